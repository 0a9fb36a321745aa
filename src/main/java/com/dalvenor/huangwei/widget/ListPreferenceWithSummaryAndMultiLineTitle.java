/*
 * ListPreference that shows the label of the selected entry as its summary and lets its title wrap
 * onto several lines.
 */
package com.dalvenor.huangwei.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ListPreferenceWithSummaryAndMultiLineTitle extends ListPreference{

	public ListPreferenceWithSummaryAndMultiLineTitle(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListPreferenceWithSummaryAndMultiLineTitle(Context context) {
		super(context);
	}
	

	
	@Override
	public void setValue(String value) {
	    super.setValue(value);
	    // The value is passed only as a placeholder, because setSummary replaces it with the entry
	    // label for the value just stored.
	    setSummary(value);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView titleView = (TextView)view.findViewById(android.R.id.title);
        if (titleView != null) {
        	titleView.setSingleLine(false);
        }
        
	}


	@Override
	public void setSummary(CharSequence summary) {
		
		// The argument is always ignored, so any summary set from XML or code shows the current
		// entry label instead, or nothing when no entry matches.
		super.setSummary(getEntry());
	}
}
