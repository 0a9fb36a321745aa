/*
 * Handles a tap on a user-added site's delete indicator in the site list. It finds that row's site
 * and asks for confirmation. On confirm it removes the site by its baseUrl from the stored info
 * and then from the factory list that the adapter reads.
 */
package com.dalvenor.huangwei.omnigif;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dalvenor.huangwei.omnigif.data.GifLocalSavedInfo;
import com.dalvenor.huangwei.omnigif.web.GifWebSiteFactory;
import com.dalvenor.huangwei.omnigif.web.GifWebSiteFactory$GifWebSiteListItem;

class GifSiteDeleteClickListener implements View.OnClickListener {
	final GifWebsiteExploreFragment fragment;
	
	GifSiteDeleteClickListener(GifWebsiteExploreFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// The listener is attached to the indicator, so its parent is passed to resolve the row
		// position. The item is captured now, so the dialog acts on this site.
		final int position = fragment.mListViewGifWebsites.getPositionForView((View)v.getParent());
		final GifWebSiteFactory$GifWebSiteListItem item = (GifWebSiteFactory$GifWebSiteListItem) GifWebSiteFactory.GifWebSiteListItems.get(position);
		AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
			.setTitle(R.string.delete_gif_site)
			.setMessage(fragment.getString(R.string.delete_gif_site_confirmation, item.info.name))
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The stored info is reloaded, changed and written back before the in-memory
					// list is changed.
					GifLocalSavedInfo savedInfo = GifLocalSavedInfo.loadOrCreate(fragment.getActivity());
					savedInfo.deleteGifWebSite(item.info.baseUrl);
					savedInfo.writeIntoFile(fragment.getActivity());
					GifWebSiteFactory.deleteGifWebSite(item.info.baseUrl);
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create();
		dialog.show();
	}

}
