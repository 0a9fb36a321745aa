package com.dalvenor.huangwei.omnigif;

import android.support.v4.app.Fragment;

public class GifBaseFragment extends Fragment {
	private boolean mIsActive;
	
	/** called when back key is pressed
	 * return value : true if the event is consumed by the Fragment, otherwise, false is returned
	 */
	public boolean onBackPressed() {
		return false;
	}
	
	public void setActive(boolean active) {
		mIsActive = active;
	}
	
	public boolean isActive() {
		return mIsActive;
	}
}
