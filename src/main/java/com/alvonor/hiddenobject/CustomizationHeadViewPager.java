/*
 * A ViewPager that declines an ACTION_DOWN at or below 260/348 of its height, about 75%, by
 * returning false, and otherwise uses normal ViewPager touch handling; with a height of 348 px, a
 * press at y=300 is declined.
 */
package com.alvonor.hiddenobject;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomizationHeadViewPager extends ViewPager {

	public CustomizationHeadViewPager(Context context) {
		super(context);
	}

	public CustomizationHeadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	 @Override
	 public boolean onTouchEvent(MotionEvent ev) {
	     // touches starting in the lower part of the view are ignored
	     if (ev.getY() < ((getHeight()*260)/348))
	     {  
	         return super.onTouchEvent(ev);
	     }
	     else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	    	 return false;
	     }
	     return super.onTouchEvent(ev);
	 }
}
