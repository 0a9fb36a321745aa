/*
 * A RelativeLayout that passes its layout, visibility, window-visibility and detach callbacks on
 * to one optional listener, always after the framework's own handling. This lets ad code follow
 * when its container is placed, shown, hidden or removed from the window. With no listener set,
 * the events are simply handled by the base class.
 */
package com.dalvenor.huangwei.omnigif.free;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class GifAdWrapperLayout extends RelativeLayout {
	public interface AdWrapperViewEventListener {
		void onAdWrapperLayoutChanged(View v, boolean changed, int left, int top, int right, int bottom);
	    void onAdWrapperVisibilityChanged(View changedView, int visibility);
	    void onAdWrapperWindowVisibilityChanged(int visibility);
	    void onAdWrapperDetachedFromWindow();
	    
	}
	
	private AdWrapperViewEventListener mAdWrapperViewEventListener;
		
	public GifAdWrapperLayout(View adView, Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public GifAdWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GifAdWrapperLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// super runs first, so child positions are final before the listener sees the bounds.
		super.onLayout(changed, left, top, right, bottom);
		if(mAdWrapperViewEventListener != null){
			mAdWrapperViewEventListener.onAdWrapperLayoutChanged(this, changed, left, top, right, bottom);
		}
	}

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // changedView can be this layout or an ancestor whose visibility changed.
        super.onVisibilityChanged(changedView, visibility);
        if(mAdWrapperViewEventListener != null){
			mAdWrapperViewEventListener.onAdWrapperVisibilityChanged(changedView, visibility);
		}
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(mAdWrapperViewEventListener != null){
			mAdWrapperViewEventListener.onAdWrapperWindowVisibilityChanged(visibility);
		}
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Runs after the base detach handling, so the listener sees the view already leaving the
        // window.
        super.onDetachedFromWindow();
        if(mAdWrapperViewEventListener != null){
			mAdWrapperViewEventListener.onAdWrapperDetachedFromWindow();
		}
    }
    

	/**
	 * Only one listener is held; a new call replaces the old one, and null turns forwarding off.
	 */
	public void setAdWrapperViewEventListener(AdWrapperViewEventListener mAdWrapperViewEventListener) {
		this.mAdWrapperViewEventListener = mAdWrapperViewEventListener;
	}

}
