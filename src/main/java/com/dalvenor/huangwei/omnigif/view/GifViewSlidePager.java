package com.dalvenor.huangwei.omnigif.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * While swipe is disabled the pager neither intercepts nor consumes touches, so drags are not
 * turned into page changes. Only touch paging is blocked; setCurrentItem is unaffected.
 */
public class GifViewSlidePager extends ViewPager {
	private boolean swipeEnabled = true; 

	public GifViewSlidePager(Context context) {
		super(context);
	}

	public GifViewSlidePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
     * Enable the swipe gesture.
     */
    public void enableSwipe() {
         this.swipeEnabled = true;
    }
    
    /**
     * Disable the swipe gesture.
     */
    public void disableSwipe() {
         this.swipeEnabled = false;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
         // Only allow swiping between pages while swipe is enabled
    	return swipeEnabled ? super.onInterceptTouchEvent(event) : false;
         
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
         // Only allow swiping between pages while swipe is enabled
         return swipeEnabled ? super.onTouchEvent(event) : false;
    }
}
