/*
 * Adapts an IGifContentsDisplayDataSource to a StickyGridHeaders grid, with one header per folder
 * and the folder's visible items beneath it. The item count, items, header count and per-header
 * counts all come from the current source, and changeDataSource swaps the source to switch views,
 * for example between the all-folders and single-folder sources. Headers show the folder path,
 * taken from the folder's first item relative to the sdcard root.
 */
package com.dalvenor.huangwei.omnigif.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dalvenor.huangwei.omnigif.R;
import com.dalvenor.huangwei.omnigif.data.GifContentFolder;
import com.dalvenor.huangwei.omnigif.data.GifContentItem;
import com.dalvenor.huangwei.omnigif.view.GifGridHeaderView;
import com.dalvenor.huangwei.omnigif.view.GifGridItemView;
import com.dalvenor.huangwei.util.FileUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

public class GifFoldersGridViewAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

	private Activity mActivity;
	private IGifContentsDisplayDataSource mDataSource;

	private View.OnClickListener mOnFavoriteFlagClickedListener;
	private int mHeaderLayoutRes;
	private int mItemLayoutRes;

	public GifFoldersGridViewAdapter(Activity activity, IGifContentsDisplayDataSource initSource,
			View.OnClickListener onFavoriteClickListener, int itemLayoutRes, int headerLayoutRes) {
		super();
		this.mActivity = activity;

		this.mDataSource = initSource;
		this.mOnFavoriteFlagClickedListener = onFavoriteClickListener;
		this.mItemLayoutRes = itemLayoutRes;
		this.mHeaderLayoutRes = headerLayoutRes;
	}

	public void changeDataSource(IGifContentsDisplayDataSource dataSource) {
		this.mDataSource = dataSource;
		// The grid only re-queries counts and items after this notification.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mDataSource.getTotaVisiblelItemCountForFolderHeaderDisplay();
	}

	@Override
	public GifContentItem getItem(int position) {
		return mDataSource.getItemWithAnchorFlagForFolderHeaderDisplay(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the content item, so it depends on the data source returning the same
		// item for a position.
		return getItem(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GifGridItemView itemView = (GifGridItemView) convertView;
		if (itemView == null) {
			// A new view gets a fixed height from a dimension resource and the favorite listener;
			// recycled views already have both.
			itemView = (GifGridItemView) mActivity.getLayoutInflater().inflate(this.mItemLayoutRes, null);
			itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) mActivity.getResources().getDimension(R.dimen.local_gif_grid_item_height)));
			itemView.setOnFavoriteFlagOnClickListenter(this.mOnFavoriteFlagClickedListener);
		}
		// Item lookup runs on every bind, which also resets the item's anchor flag through the
		// source.
		itemView.setItemContent(this.getItem(position));
		return itemView;
	}

	@Override
	public int getCountForHeader(int headerPosition) {
		GifContentFolder gifFolder = mDataSource.getGifFolder(headerPosition);
		// A null folder counts as an empty header instead of failing.
		return gifFolder != null ? mDataSource.getFolderHeaderVisibleItemCount(gifFolder) : 0;
	}

	@Override
	public View getHeaderView(int headerPosition, View convertView, ViewGroup parent) {
		GifGridHeaderView headerView = (GifGridHeaderView) (convertView == null ? mActivity.getLayoutInflater()
				.inflate(this.mHeaderLayoutRes, null) : convertView);
		headerView.setImage(R.drawable.ic_folder);
		headerView.setText(getFolderDisplayingHeaderPath(headerPosition));
		return headerView;
	}

	@Override
	public int getNumHeaders() {
		return mDataSource.getFoldersCount();
	}

	/**
	 * Relies on the folder having at least one item, since it reads item 0; the single-folder
	 * source reports no header when its folder is empty.
	 */
	public String getFolderDisplayingHeaderPath(int headerPosition) {
		GifContentItem gifItem = mDataSource.getGifFolder(headerPosition).getItem(0);
		String pathFromSdcardRoot = FileUtil.getPathFromSdcardRoot(gifItem.getFilePath());
		// Cuts off the last path segment (the file name), so a relative path such as
		// DCIM/gifs/a.gif gives DCIM/gifs, and a path without a slash is returned whole.
		return pathFromSdcardRoot.contains("/") ? pathFromSdcardRoot.substring(0,
				pathFromSdcardRoot.lastIndexOf("/")) : pathFromSdcardRoot;
	}

	public String getDisplayingRootPath() {
		return FileUtil.getPathFromSdcardRoot(FileUtil.getRootPath());
	}

}
