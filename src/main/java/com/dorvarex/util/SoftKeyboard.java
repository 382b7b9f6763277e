/*
 * Shows or hides the soft keyboard for an EditText through the input method service, looked up
 * from the application context.
 */
package com.dorvarex.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorvarex.application.MyApplication;

public class SoftKeyboard {

	public static void show(EditText edit) {  
        InputMethodManager imm = (InputMethodManager)MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);  
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, for example by hide
        // below.
        imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED); 
	}
	
	public static void hide(EditText edit) {  
        InputMethodManager imm = (InputMethodManager)MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);  
        // Hiding is tied to the EditText's window token; flag 0 adds no extra conditions.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);  
	}
}
