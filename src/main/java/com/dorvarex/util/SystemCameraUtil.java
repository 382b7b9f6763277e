/*
 * Reads the device's ANDROID_ID and processes a camera capture result. It finds a content Uri for
 * the photo, saving a returned thumbnail bitmap to the media store when the camera gave no Uri,
 * and can then launch a system crop screen on that Uri.
 */
package com.dorvarex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.dorvarex.application.MyApplication;

/**
 * 手机唯一编号
 * 拍图模块
 */
public class SystemCameraUtil {
	
	/**
	 * 获取设备的ANDROID_ID
	 * @return 字符串的手机编号
	 * */
	public static String getDeviceId(){
		return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * 处理拍图返回的数据，需要时启动剪图
	 * @param   data 拍图返回的intent
	 * */
	public static void cameraPicsProcesser(Intent data,Context context,boolean isDoCrop){
		// A null result intent ends processing; no crop is started.
		if (data ==null) return;
		
		Uri imageFileUri = data.getData();
		
		// Without a data Uri, the image is read from the "data" extra as a Bitmap and inserted
		// into the media store to obtain one.
		if(imageFileUri ==null){
			Bitmap bitmap = (Bitmap)data.getParcelableExtra("data");
			// insertImage returns null if saving fails; there is then nothing to crop.
			String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(),bitmap,null,null);
			imageFileUri = inserted == null ? null : Uri.parse(inserted);
		}
		// Cropping is skipped when it is not requested or when no Uri could be obtained.
		if(isDoCrop && imageFileUri !=null){
			doCrop(imageFileUri,context);
		}
	} 
	
	private static void doCrop(Uri imgUri,Context context){  
        Intent innerIntent = new Intent("com.android.camera.action.CROP");  
        innerIntent.setDataAndType(imgUri, "image/*");  
        // Requests a square 300x300 output at a 1:1 aspect ratio, scaled, with the result returned
        // as data in the result intent.
        innerIntent.putExtra("outputX", 300);  
        innerIntent.putExtra("outputY", 300);  
        innerIntent.putExtra("aspectX", 1);  
        innerIntent.putExtra("aspectY", 1);  
        innerIntent.putExtra("scale", true);  
        innerIntent.putExtra("return-data", true);  
        
        // The chooser lets the user pick a crop app. The result comes back to onActivityResult
        // with request code 3, so the context must be an Activity.
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        ((Activity)context).startActivityForResult(wrapperIntent, 3);  
    } 
}
