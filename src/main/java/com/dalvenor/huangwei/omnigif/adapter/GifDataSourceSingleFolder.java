/*
 * Shows every item of one folder under a single header, with no truncation, and clears the anchor
 * flag on each item it returns. It reports one header when the folder has items and none when it
 * is empty, and getGifFolder returns that folder for any header index.
 */
package com.dalvenor.huangwei.omnigif.adapter;

import com.dalvenor.huangwei.omnigif.data.GifContentFolder;
import com.dalvenor.huangwei.omnigif.data.GifContentItem;

public class GifDataSourceSingleFolder implements IGifContentsDisplayDataSource {
	private GifContentFolder mCurrentDisplayingSingleFolder;

	public GifDataSourceSingleFolder(
			GifContentFolder singleFolder) {
		this.mCurrentDisplayingSingleFolder = singleFolder;
	}

	@Override
	public int getTotaVisiblelItemCountForFolderHeaderDisplay() {
		return mCurrentDisplayingSingleFolder.getItemCount();
	}

	@Override
	public int getFolderHeaderVisibleItemCount(GifContentFolder folder) {
		return folder.getItemCount();
	}

	@Override
	public int getFoldersCount() {
		return mCurrentDisplayingSingleFolder.getItemCount() > 0 ? 1 : 0;
	}

	@Override
	public GifContentFolder getGifFolder(int headerPosition) {
		return mCurrentDisplayingSingleFolder;
	}

	@Override
	public GifContentItem getItemWithAnchorFlagForFolderHeaderDisplay(
			int position) {
		GifContentItem gifItem = mCurrentDisplayingSingleFolder
				.getItem(position);
		gifItem.setAsShortcutAnchor(false);
		return gifItem;
	}

}
