/*
 * Places an ad into the pager viewer's root layout once the base activity has built its views.
 */
package com.dalvenor.huangwei.omnigif.free;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.dalvenor.huangwei.gifviewerfree.R;
import com.dalvenor.huangwei.omnigif.GifViewerPagerActivity;
import com.dalvenor.huangwei.omnigif.free.ads.AdController;
import com.dalvenor.huangwei.omnigif.free.ads.AdControllerFactory;

public class GifViewerPagerActivityAd extends GifViewerPagerActivity {
	private AdController mAdController;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdController = AdControllerFactory.create(this, null);
		// The lookup must follow super.onCreate so the layout exists; the cast needs the root to
		// be a RelativeLayout.
		RelativeLayout root = (RelativeLayout)findViewById(R.id.activity_view_root);
		mAdController.loadAd("GifPagerViewAD", root, 0, 0);
	}
	
}
