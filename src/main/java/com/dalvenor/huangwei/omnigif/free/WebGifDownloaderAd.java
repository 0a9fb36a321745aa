/*
 * Adds an ad area to the download panel. It builds a RelativeLayout, loads an ad into it and
 * attaches it inside the panel's control group. The layout spans from below the close button to
 * the bottom of that group. No reference to the controller or the ad layout is kept after
 * construction.
 */
package com.dalvenor.huangwei.omnigif.free;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.referenceimpls.util.ImageFetcher;
import com.dalvenor.huangwei.gifviewerfree.R;
import com.dalvenor.huangwei.omnigif.GifBaseActivity;
import com.dalvenor.huangwei.omnigif.WebGifDownloader;
import com.dalvenor.huangwei.omnigif.free.ads.AdController;
import com.dalvenor.huangwei.omnigif.free.ads.AdControllerFactory;
import com.dalvenor.huangwei.omnigif.web.GifWebSite;

public class WebGifDownloaderAd extends WebGifDownloader {

	public WebGifDownloaderAd(GifBaseActivity context, GifWebSite gifSite,
			ViewGroup rootLayout, ImageFetcher imageFetcher) {
		super(context, gifSite,
				rootLayout, imageFetcher);
		// The lookup must return a RelativeLayout, or the cast throws ClassCastException.
		RelativeLayout dowingControls = (RelativeLayout)getDownloadViewRoot().findViewById(R.id.gif_site_downloading_controls);
		RelativeLayout adLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams clps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// With both ALIGN_PARENT_BOTTOM and BELOW, the layout stretches from under the close
		// button to the parent's bottom edge. The gravity then holds the ad at the bottom centre
		// of that space.
		clps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		clps.addRule(RelativeLayout.BELOW, R.id.gif_site_downloading_closebtn);
		adLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		AdController adController = AdControllerFactory.create(context, null);
		// The ad is requested before the layout is attached to the panel.
		adController.loadAd("GifDownloadAD", adLayout, 1, 0);
		
		dowingControls.addView(adLayout, clps);
	}
	
}
