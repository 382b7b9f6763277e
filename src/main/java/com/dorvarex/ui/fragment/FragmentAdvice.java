/*
 * Builds the consultation screen with three entries: leave a message, show the business location
 * on a map, and open the dialer with the support number. The inflated view is kept in rootView and
 * reused across onCreateView calls, and customer info is loaded only on the first inflation. The
 * location and call helpers are static and read the cached CustomerInfo, so any Activity can call
 * them. Map display uses the Baidu Map app when its package is installed; otherwise it falls back
 * to a geo: URI and then to a market page.
 */
package com.dorvarex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.CustomerInfo;
import com.dorvarex.cache.CacheCustomerInfo;
import com.dorvarex.task.TaskGetCustomerInfo;
import com.dorvarex.ui.activity.BookingEditActivity;
import com.dorvarex.ui.activity.LeaveMessagesActivity;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class FragmentAdvice extends Fragment implements View.OnClickListener{

	/**
	 * Inflated once and kept across view recreation, so the setup and the customer-info load are
	 * not repeated.
	 */
	private View rootView = null;
	
	/**
	 * 当Fragment中的视图被呈现第一次时调用
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if ( null == rootView ) {
			view = inflater.inflate(R.layout.fragment_advice, null);
			initView(view);
			loadCustomerInfo();
			rootView = view;
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before being returned; adding it while still attached would throw.
			ViewGroup parent =(ViewGroup) rootView.getParent();  
            if( null != parent )  
            {  
                parent.removeView(rootView);  
            }  
            view = rootView;  
		}
	    return view;
	}
	
	private void initView(View view){
		
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout)view.findViewById(R.id.top_topbar_containerlinearlayout);
		if(MyApplication.getInstance().theme_style == 803){
			// theme_style values 803 and 802 pick their own top bar layouts; every other value
			// uses layout_topbar.
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, "在线咨询", false, false);
		}else if(MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, "在线咨询", false, false);
		}else{
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, "在线咨询", false, false);
		}
		
		View layout_advice = view.findViewById(R.id.layout_advice);
		View layout_location = view.findViewById(R.id.layout_location);
		View layout_phone = view.findViewById(R.id.layout_phone);
		
		// All three entry layouts share the child ids icon and bg, so one helper sets the icon
		// image and the background for each entry.
		setImage(layout_advice, R.drawable.frame_advice_icon_advice, R.drawable.anniu_zaixianliuyan);
		setImage(layout_location, R.drawable.frame_advice_icon_location, R.drawable.anniu_diliweizhi);
		setImage(layout_phone, R.drawable.frame_advice_icon_phone, R.drawable.anniu_zixundianhua);
		
		layout_advice.setOnClickListener(this);
		layout_location.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
	}
	
	private void setImage(View layout,int iconResId,int bgResId){
		ImageView icon = (ImageView)layout.findViewById(R.id.icon);
		ImageView bg = (ImageView)layout.findViewById(R.id.bg);
		icon.setImageResource(iconResId);
		bg.setBackgroundResource(bgResId);
	}
	
	/**
	 * 加载相关信息
	 */
	private void loadCustomerInfo() {
		// 实例化获取用户信息
		new TaskGetCustomerInfo(new TaskGetCustomerInfo.OnTaskGetCustomerInfoListener() {
			// Runs when the task reports the fetched info; the customerInfo argument is not read
			// here, and only goToOnlineTalkActivity is called.
			@Override
			public void onTaskGetCustomerInfoListener(CustomerInfo customerInfo) {
				// 获取成功之后的回调
				goToOnlineTalkActivity();
			}
		}).execute();
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the tapped entry's id; any other id does nothing.
		switch(v.getId()){
		case R.id.layout_advice:
			Intent intent = new Intent(getActivity(), LeaveMessagesActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_location:
			goLocation(getActivity());
			break;
		case R.id.layout_phone:
			makeCall(getActivity());
			break;
		}
	}
	
	private void goToOnlineTalkActivity() {
	}
	
	public static void makeCall(Activity activity) {
		CacheCustomerInfo cacheCustomerInfo = new CacheCustomerInfo();
		CustomerInfo customerInfo = cacheCustomerInfo.getCustomerInfo();
		// ACTION_DIAL only opens the dialer with the number filled in; no call is placed, so no
		// call permission is needed.
		String uri = "tel:" + customerInfo.kf_telephone;
		Uri number  = Uri.parse(uri);
		Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
		activity.startActivity(callIntent);
	}
	
	public static void startBookingActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, BookingEditActivity.class);
		// Request code 1 is the value the calling activity's onActivityResult receives for the
		// booking result.
		activity.startActivityForResult(intent, 1);
	}

	public static void goLocation(Activity activity ) {
		CacheCustomerInfo cacheCustomerInfo = new CacheCustomerInfo();
		CustomerInfo customerInfo = cacheCustomerInfo.getCustomerInfo();
		// Takes the first entry of address_list, so the cached info needs at least one address;
		// the coordinates stay strings and are pasted into the URI text unchanged.
		String latitude = customerInfo.address_list.get(0).latitude;
		String longitude = customerInfo.address_list.get(0).longitude;
		String company_name = customerInfo.company_name;
		String address = customerInfo.address_list.get(0).address;	
			goLocationMap(activity, latitude, longitude, company_name,address);
	}

	public static void goLocationMap(Activity activity, String latitude, String longitude, String company_name, String address) {
		if(isAvilible(activity, "com.baidu.BaiduMap")){//传入指定应用包名				
			// Builds an intent: URI with the marker location, title and content, ending in a
			// #Intent section that names the bdapp scheme and the Baidu Map package.
			// Intent.getIntent parses that text into an Intent, and a malformed string throws
			// URISyntaxException, which is only printed.
			String baiduMarkerUrl = "intent://map/marker?location="+ latitude + "," + longitude;
			String baiduTitle = "&title=" + company_name + "&content=" + address;
			String baiduSrc = "&src=yourCompanyName|yourAppName";
			String baiduCoodType = "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			try {
				String urlString = baiduMarkerUrl + baiduTitle + baiduSrc + baiduCoodType;
				Intent it = Intent.getIntent(urlString);
				activity.startActivity(it);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}									
		}else{//未安装
			try {
				// Fallback geo: URI with the coordinates and a query made of the company name, a
				// newline and the address. If starting it throws, for example when no app handles
				// geo:, the catch opens the market page for Baidu Map.
				String url = "geo:" + latitude + "," + longitude + "?q=" + company_name + "\n" +address;
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {				
				// 跳转到应用商店,无百度地图
				Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
				e.printStackTrace();
			}
		}
	}
    /**  
     * 判断手机是否安装某客户端  
     *   
     * @param context  
     * @param packageName  
     *            包名  
     * @return boolean  
     */  
	public static boolean isAvilible(Context context, String packageName) {  
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager  
		// Flags 0 asks for basic package info, which still carries packageName. The whole
		// installed list is copied into names and then searched linearly, so the cost grows with
		// the number of installed apps.
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息  
			List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名  
			// 从pinfo中将包名字逐一取出，压入pName list中  
			if (packageInfos != null) {  
			for (int i = 0; i < packageInfos.size(); i++) {  
		String packName = packageInfos.get(i).packageName;  
				packageNames.add(packName);  
			}  
		}  
	// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE  
	return packageNames.contains(packageName);  
	}
}
