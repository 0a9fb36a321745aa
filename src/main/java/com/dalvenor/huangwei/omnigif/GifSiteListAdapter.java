/*
 * Feeds the site list view straight from GifWebSiteFactory.GifWebSiteListItems and keeps no copy,
 * so rows show whatever that list holds when the view next redraws. Each row shows the item's
 * text. Sites that are not built in also get a delete indicator wired to the fragment's delete
 * listener.
 */
package com.dalvenor.huangwei.omnigif;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.huangwei.omnigif.web.GifWebSiteFactory;
import com.dalvenor.huangwei.omnigif.web.GifWebSiteFactory$GifWebSiteListItem;

class GifSiteListAdapter extends BaseAdapter {
	final GifWebsiteExploreFragment fragment;
	
	GifSiteListAdapter(GifWebsiteExploreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return GifWebSiteFactory.GifWebSiteListItems.size();
	}

	@Override
	public Object getItem(int index) {
		return GifWebSiteFactory.GifWebSiteListItems.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports -1; clicks are resolved by position only.
		return -1;
	}

	@Override
	public View getView(final int id, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are inflated once and their child views cached in the tag, so recycled rows skip
		// the lookups.
		if (view == null) {
			view = fragment.getActivity().getLayoutInflater().inflate(R.layout.gif_website_list_item, null);
			final ChildViews childViews = new ChildViews();
			childViews.name = (TextView)view.findViewById(R.id.gif_website_item_name);
			childViews.indicator = (ImageView) view.findViewById(R.id.gif_website_item_indicator);
			view.setTag(childViews);
		}
		final ChildViews childViews = (ChildViews) view.getTag();
		final View indicator = childViews.indicator;
		final GifWebSiteFactory$GifWebSiteListItem item = (GifWebSiteFactory$GifWebSiteListItem) getItem(id);
		childViews.name.setText(item.toString());
		// Only user-added sites can be deleted
		if (item.isBuiltIn) {
			// Visibility is set in both branches because a recycled row may still carry the
			// previous item's state.
			indicator.setVisibility(View.INVISIBLE);
		} else {
			indicator.setVisibility(View.VISIBLE);
			indicator.setOnClickListener(fragment.mOnClickDeleteWebSiteListener);
		}
		return view;
	}

}
