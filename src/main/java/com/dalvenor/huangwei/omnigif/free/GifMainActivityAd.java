/*
 * Adds ads to the main activity. It creates an ad controller in onCreate and, on promotion builds,
 * shows the ad dialog once on resume. It also appends a drawer item that opens the same dialog.
 */
package com.dalvenor.huangwei.omnigif.free;

import android.os.Bundle;

import com.dalvenor.huangwei.gifviewerfree.R;
import com.dalvenor.huangwei.omnigif.GifMainActivity;
import com.dalvenor.huangwei.omnigif.free.ads.AdController;
import com.dalvenor.huangwei.omnigif.free.ads.AdControllerFactory;

public class GifMainActivityAd extends GifMainActivity {
	AdController mAdController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdController = AdControllerFactory.create(this, null);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set right after the dialog is shown, so later resumes skip it.
		if(GifAppAd.isPromotionVersion()
				&& !GifAppAd.getPromotionCongratulationDisplayed()){
			mAdController.showAdDialog();
			GifAppAd.setPromotionCongratulationDisplayed();
		}
	}
	
	@Override
	protected void initDrawerItemData() {
		super.initDrawerItemData();
		// Added after the base items.
		mDrawerItems.add(new NavigationDrawerItemGifAD(this));
	}
	
	/**
	 * handleClick reads mAdController through the activity reference at click time, not when the
	 * item is built.
	 */
	class NavigationDrawerItemGifAD extends NavigationDrawerItem{
		final GifMainActivityAd adActivity;
		
        public NavigationDrawerItemGifAD(GifMainActivityAd activity) {
			super(activity, R.drawable.ic_menu_block, R.string.block_ad);
			adActivity = activity;
		}

		@Override
        public void handleClick() {
        	adActivity.mAdController.showAdDialog();
        }
    }

}
