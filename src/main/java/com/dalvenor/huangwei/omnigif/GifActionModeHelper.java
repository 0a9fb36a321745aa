/*
 * Abstract base for grid or list multi-choice listeners. Subclasses set mActionMode and
 * mIsActionModeOn in their callbacks, so finishActionMode does nothing until a mode has been
 * created.
 */
package com.dalvenor.huangwei.omnigif;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.widget.AbsListView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class GifActionModeHelper implements AbsListView.MultiChoiceModeListener {
	protected 	boolean 			mIsActionModeOn;
	protected 	ActionMode   		mActionMode;
	
	public boolean isActionModeOn() {
		return mIsActionModeOn;
	}
	
	public void finishActionMode() {
		if(mActionMode != null) {
			mActionMode.finish();
		}
	}
}
