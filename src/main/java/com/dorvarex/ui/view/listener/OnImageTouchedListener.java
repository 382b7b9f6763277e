/*
 * Callback invoked when an image view is tapped; it takes no arguments.
 */
package com.dorvarex.ui.view.listener;

public interface OnImageTouchedListener {
   /**
    * imageview 被点击后的监听器
    * 
    */
	public void onImageTouched();
}
