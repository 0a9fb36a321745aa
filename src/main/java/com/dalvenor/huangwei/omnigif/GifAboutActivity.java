/*
 * Shows the about screen: HTML from a string resource goes into a text view with tappable links,
 * and Up closes the activity.
 */
package com.dalvenor.huangwei.omnigif;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class GifAboutActivity extends GifBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_gif_about);
		getSupportActionBar().a(true);
		
		TextView view = (TextView)findViewById(R.id.about_text);
		view.setText(Html.fromHtml(getString(R.string.about_content)));
		// Without a link movement method, the anchors parsed from the HTML would be styled but
		// would not respond to taps.
		view.setMovementMethod(LinkMovementMethod.getInstance());	
	}
	
	@Override
	public boolean onSupportNavigateUp(){
		finish();
		return true;
	}
}
