/*
 * Supplies a sticky-header grid with the items of every folder from GifLocalContents, laid end to
 * end in folder order. Each folder shows at most the limit (6 by default), and when a folder holds
 * more, its last shown item is marked as a shortcut anchor. The grid position is turned into a
 * folder and an index by a running sum of the visible counts.
 */
package com.dalvenor.huangwei.omnigif.adapter;

import com.dalvenor.huangwei.omnigif.data.GifContentFolder;
import com.dalvenor.huangwei.omnigif.data.GifContentItem;
import com.dalvenor.huangwei.omnigif.data.GifLocalContents;

import java.util.ArrayList;

public class GifDataSourceAllFolders implements IGifContentsDisplayDataSource {
	private GifLocalContents mGifContents;

	/**
	 * Changing this through resetTruncatedFolderDisplayLimit does not notify any adapter, so the
	 * caller has to refresh the grid.
	 */
	private int mTruncatedFolderDisplayLimit = 6;

	public GifDataSourceAllFolders(
			GifLocalContents mainPageRelatedDatas) {
		this.mGifContents = mainPageRelatedDatas;
	}

	public void resetTruncatedFolderDisplayLimit(
			int truncatedFolderDisplayLimit) {
		this.mTruncatedFolderDisplayLimit = truncatedFolderDisplayLimit;
	}

	@Override
	public int getTotaVisiblelItemCountForFolderHeaderDisplay() {
		int count = 0;
		ArrayList<GifContentFolder> allItemsInFolders = this.mGifContents
				.getAllItemsInFolders();
		for (int i = 0; i < allItemsInFolders.size(); i++) {
			GifContentFolder gifContentFolder = allItemsInFolders.get(i);
			count += getFolderHeaderVisibleItemCount(gifContentFolder);
		}
		return count;
	}

	@Override
	public int getFoldersCount() {
		return mGifContents.getFoldersCount();
	}

	@Override
	public GifContentFolder getGifFolder(int headerPosition) {
		return mGifContents.getGifFolder(headerPosition);
	}

	@Override
	public int getFolderHeaderVisibleItemCount(GifContentFolder folder) {
		int folderItemCount = folder.getItemCount();
		// A folder with exactly the limit shows all of its items, the same as any smaller folder.
		return folderItemCount >= mTruncatedFolderDisplayLimit ? mTruncatedFolderDisplayLimit
				: folderItemCount;
	}

	@Override
	public GifContentItem getItemWithAnchorFlagForFolderHeaderDisplay(int position) {
		GifContentItem gifContentItem = null;
		int tempCount = 0;
		int beforeTempCount = 0;
		GifContentFolder gifContentFolder = null;
		ArrayList<GifContentFolder> allItemsInFolders = this.mGifContents
				.getAllItemsInFolders();
		for (int i = 0; i < allItemsInFolders.size(); i++) {
			gifContentFolder = allItemsInFolders.get(i);
			int folderHeaderVisibleItemCount = getFolderHeaderVisibleItemCount(gifContentFolder);
			tempCount += folderHeaderVisibleItemCount;
			if (position > (tempCount - 1)) {
				beforeTempCount = tempCount;
				continue;
			}
			int relativeIndexInThisFolder = position - beforeTempCount;
			gifContentItem = gifContentFolder.getItem(relativeIndexInThisFolder);

			// Only a folder that has more items than it shows gets its last visible slot flagged;
			// in the example, position 5 is index 5 of the 10-item folder and becomes the anchor,
			// while a folder of exactly 6 gets no anchor.
			if (gifContentFolder.getItemCount() > mTruncatedFolderDisplayLimit
					&& relativeIndexInThisFolder == mTruncatedFolderDisplayLimit - 1) {
				gifContentItem.setAsShortcutAnchor(true);
			} else {
				gifContentItem.setAsShortcutAnchor(false);
			}
			break;
		}

		return gifContentItem;
	}

}
