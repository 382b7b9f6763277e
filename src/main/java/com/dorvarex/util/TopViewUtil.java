/*
 * Configures a container that holds alternative top bars. Each processingView overload shows the
 * bar whose id matches, sets its title and the visibility of its left and right buttons, and hides
 * every other bar. processingGrandson separately sets a bar's button images, texts or backgrounds
 * according to the bar's id and the flag strings defined here. Both methods rely on a fixed child
 * layout in each bar: index 0 is the left button, 1 the right button and 2 the title.
 */
package com.dorvarex.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelix.russula.R;

public class TopViewUtil {

	/**
	 * Flag strings passed to processingGrandson, which compares them with equals, so an unknown or
	 * null flag matches no case.
	 */
	public static final String NONE_BTN = "none_btn";
	public static final String BACK_BTN = "back_btn";
	public static final String EDIT_BTN = "edit_btn";
	public static final String SAVE_BTN = "save_btn";
	public static final String SHARE_BTN = "share_btn";
	public static final String HOME_BTN = "home_btn";
	public static final String DIAL_BTN = "dial_btn";
	public static final String CAST_BTN = "cast_btn";
	public static final String SEND_BTN = "send_btn";
	public static final String GENGDUO_BTN = "gengduo_btn";
	public static final String SEARCH_BTN = "search_btn";

	/** 处理顶部视图的变化 */
	public static void processingView(LinearLayout topbarcontainer, int rid_child, int rid_text, boolean btnLeftDefault, boolean btnRightDefault) {
		// Each child is checked: one whose id equals rid_child is shown and configured, and every
		// other one is set GONE.
		for (int i = 0; i < topbarcontainer.getChildCount(); i++) {
			// Every child must be a RelativeLayout, or this cast throws ClassCastException.
			RelativeLayout rl = (RelativeLayout) topbarcontainer.getChildAt(i);
			if (rl.getId() == rid_child) {
				rl.setVisibility(View.VISIBLE);
				TextView txt = (TextView) rl.getChildAt(2);
				// rid_text is a string resource id, so setText(int) looks up the text rather than
				// showing the number.
				txt.setText(rid_text);
				View leftchild = rl.getChildAt(0);
				View rightchild = rl.getChildAt(1);
				// Each flag maps true to VISIBLE and false to GONE, so a hidden button takes no
				// space.
				if (btnLeftDefault) {
					leftchild.setVisibility(View.VISIBLE);
				} else {
					leftchild.setVisibility(View.GONE);
				}
				if (btnRightDefault) {
					rightchild.setVisibility(View.VISIBLE);
				} else {
					rightchild.setVisibility(View.GONE);
				}
				// Only bar layout_topbar_10 takes the color from the container's getSolidColor()
				// as its background; other bars keep their own.
				if (rid_child == R.id.layout_topbar_10) {
					View parent = (View) rl.getParent() ;
					rl.setBackgroundColor(parent.getSolidColor()) ;
				}
			} else {
				rl.setVisibility(View.GONE);
			}
		}
	}
	
	
	/** 处理顶部视图的变化 */
	public static void processingView(LinearLayout topbarcontainer, int rid_child, String titleinfo, boolean btnLeftDefault, boolean btnRightDefault) {
		// Same steps as the overload above, but the title is set from a plain string instead of a
		// resource id.
		for (int i = 0; i < topbarcontainer.getChildCount(); i++) {
			RelativeLayout rl = (RelativeLayout) topbarcontainer.getChildAt(i);
			if (rl.getId() == rid_child) {
				rl.setVisibility(View.VISIBLE);
				TextView txt = (TextView) rl.getChildAt(2);
				txt.setText(titleinfo);
				View leftchild = rl.getChildAt(0);
				View rightchild = rl.getChildAt(1);
				if (btnLeftDefault) {
					leftchild.setVisibility(View.VISIBLE);
				} else {
					leftchild.setVisibility(View.GONE);
				}
				if (btnRightDefault) {
					rightchild.setVisibility(View.VISIBLE);
				} else {
					rightchild.setVisibility(View.GONE);
				}
				if (rid_child == R.id.layout_topbar_10) {
					View parent = (View) rl.getParent() ;
					rl.setBackgroundColor(parent.getSolidColor()) ;
				}
			} else {
				rl.setVisibility(View.GONE);
			}
		}
	}
	
	/** 
	 * 动态更改topbar的样式 
	 * */  
	public static void processingGrandson(RelativeLayout rl,ImageView leftchild,View rightchild,String leftBtnFlag,String rightBtnFlag){  
        // The branch is chosen by the bar's id; a bar with any other id is left unchanged.
        if(rl.getId() == R.id.layout_topbar){  
        	// Only INVISIBLE children are skipped: VISIBLE and GONE ones still get their images set.
        	if(leftchild.getVisibility() != View.INVISIBLE){
        		// For this bar the left image is always the back icon, and leftBtnFlag is not
        		// read.
        		leftchild.setImageResource(R.drawable.icon_back);
        	}
        	if(rightchild.getVisibility() != View.INVISIBLE){
        		// Right-button flags apply only when the view is an ImageView; any other view type
        		// is left as it is.
        		if(rightchild instanceof ImageView){
        			// Flags with no case here, such as NONE_BTN, DIAL_BTN or SEARCH_BTN, leave the
        			// current image in place.
        			if(EDIT_BTN.equals(rightBtnFlag)){
	        			((ImageView)rightchild).setImageResource(R.drawable.icon_edit);
        			}else if(SAVE_BTN.equals(rightBtnFlag)){
        				((ImageView)rightchild).setImageResource(R.drawable.fragment_user_save);
        			}else if(SHARE_BTN.equals(rightBtnFlag)){
        				((ImageView)rightchild).setImageResource(R.drawable.icon_share);
        			}else if(HOME_BTN.equals(rightBtnFlag)){
        				((ImageView)rightchild).setImageResource(R.drawable.top_shouye2);
        			}else if(CAST_BTN.equals(rightBtnFlag)){
        				((ImageView)rightchild).setImageResource(R.drawable.zhuanjia12);
        			}else if(SEND_BTN.equals(rightBtnFlag)){
        				((ImageView)rightchild).setImageResource(R.drawable.fasong_new2);
        			}
        		}
        	}
        }else if(rl.getId() == R.id.layout_topbar_10){
        	if(leftchild.getVisibility() != View.INVISIBLE){
        		// This bar also ignores leftBtnFlag and always uses its own back image.
        		leftchild.setImageResource(R.drawable.fanhui);
        	}
        	if(rightchild.getVisibility() != View.INVISIBLE){
        		if(rightchild instanceof ImageView){
        			// Handles the same six right-button flags as the first bar, mapped to this
        			// bar's images; SEND_BTN uses the same drawable in both.
        			if(EDIT_BTN.equals(rightBtnFlag)){
	        			((ImageView)rightchild).setImageResource(R.drawable.bianji2);
        			}else if(SAVE_BTN.equals(rightBtnFlag)){
        				((ImageView)rightchild).setImageResource(R.drawable.baocun2);
        			}else if(SHARE_BTN.equals(rightBtnFlag)){
        				((ImageView)rightchild).setImageResource(R.drawable.fasonghaoyou);
        			}else if(HOME_BTN.equals(rightBtnFlag)){
        				((ImageView)rightchild).setImageResource(R.drawable.top_shouye1);
        			}else if(CAST_BTN.equals(rightBtnFlag)){
        				((ImageView)rightchild).setImageResource(R.drawable.muban1_pailei12);
        			}else if(SEND_BTN.equals(rightBtnFlag)){
        				((ImageView)rightchild).setImageResource(R.drawable.fasong_new2);
        			}
        		}
        	}
        }else if(rl.getId() == R.id.layout_topbar_11){
        	if(leftchild.getVisibility() != View.INVISIBLE){
        		if(leftchild instanceof ImageView){
        			// Only this bar reads leftBtnFlag. Any flag other than BACK_BTN or SEARCH_BTN,
        			// null included, gives the same drawable as GENGDUO_BTN.
        			if(BACK_BTN.equals(leftBtnFlag)){
        				leftchild.setImageResource(R.drawable.fanhui3);
        			}else if(GENGDUO_BTN.equals(leftBtnFlag)){
        				leftchild.setImageResource(R.drawable.gengduo3);
        			}else if(SEARCH_BTN.equals(leftBtnFlag)){
        				leftchild.setImageResource(R.drawable.sousuo3);
        			}else{
        				leftchild.setImageResource(R.drawable.gengduo3);
        			}
        		}
        	}
        	if(rightchild.getVisibility() != View.INVISIBLE){
        		// Here the right button must be a TextView. EDIT_BTN and SAVE_BTN set its text,
        		// while the other handled flags replace its background drawable and leave any text
        		// in place.
        		if(rightchild instanceof TextView){
        			// BACK_BTN, NONE_BTN and GENGDUO_BTN have no case here and leave the view
        			// unchanged.
        			if(EDIT_BTN.equals(rightBtnFlag)){
        				((TextView)rightchild).setText("编辑");
        			}else if(SAVE_BTN.equals(rightBtnFlag)){
        				((TextView)rightchild).setText("保存");
        			}else if(SHARE_BTN.equals(rightBtnFlag)){
        				((TextView)rightchild).setBackgroundResource(R.drawable.top_fenxiang3);
        			}else if(SEARCH_BTN.equals(rightBtnFlag)){
        				((TextView)rightchild).setBackgroundResource(R.drawable.sousuo3);
        			}else if(DIAL_BTN.equals(rightBtnFlag)){
        				((TextView)rightchild).setBackgroundResource(R.drawable.dhzixun3);
        			}else if(CAST_BTN.equals(rightBtnFlag)){
        				((TextView)rightchild).setBackgroundResource(R.drawable.muban4_pailei103);
        			}else if(HOME_BTN.equals(rightBtnFlag)){
        				((TextView)rightchild).setBackgroundResource(R.drawable.top_huishouye3);
        			}else if(SEND_BTN.equals(rightBtnFlag)){
        				((TextView)rightchild).setBackgroundResource(R.drawable.fasong_3);
        			}
        		}
        	}
        }
    }  
}
