/*
 * Keeps at most one modal wait dialog. showDialog builds and shows it only when none exists.
 * hideDialog dismisses it and clears the field so that the next show builds a fresh one.
 */
package com.dorvarex.ui.view;

import android.app.Activity;
import android.widget.TextView;

import com.lanrelix.russula.R;

/**
 * 自定义的等待对话框
 * */
public class WaitDialog {
	
	public CustomDialog dialog = null;//自定义对话框
	
	public WaitDialog(){
		
	}
	
	public void showDialog(Activity mActivity,String text,Boolean cancle){
		// A second call while a dialog is still up is ignored, including its new text.
		if (dialog == null) {
			dialog = new CustomDialog(mActivity,R.layout.common_dialog,R.style.Theme_dialog) ;
			dialog.setCancelable(cancle);//设置是否可取消
			dialog.setCanceledOnTouchOutside(false) ;//设置点击外部不可取消
			TextView tv = (TextView)dialog.findViewById(R.id.message);
			tv.setText(text);
			dialog.show();
		}
	}
	
	/**
	 * 隐藏对话框
	 * */
	public void hideDialog(Activity mActivity){
		if (dialog != null ) {
			if (mActivity != null && !mActivity.isFinishing()) {
				try {
					dialog.dismiss() ;
				} catch (Exception e) {
					e.printStackTrace() ;
					dialog.hide();
				} 
			}
			// Cleared even when the activity is finishing, so a later showDialog is not blocked.
			dialog = null ;
		}
	}
}
