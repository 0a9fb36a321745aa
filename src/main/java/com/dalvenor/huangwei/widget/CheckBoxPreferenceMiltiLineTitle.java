/*
 * CheckBoxPreference whose title can wrap onto several lines instead of being held to one line.
 */
package com.dalvenor.huangwei.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CheckBoxPreferenceMiltiLineTitle extends CheckBoxPreference{

	public CheckBoxPreferenceMiltiLineTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxPreferenceMiltiLineTitle(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView titleView = (TextView)view.findViewById(android.R.id.title);
        // The title is looked up by the platform id, so a row layout without that view is left as
        // it is.
        if (titleView != null) {
        	titleView.setSingleLine(false);
        }
        
	}
}
