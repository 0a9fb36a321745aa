/*
 * Supplies the grid adapter with folder headers and a flat run of item positions, deciding how
 * many items each folder shows and which item is flagged as a shortcut anchor.
 */
package com.dalvenor.huangwei.omnigif.adapter;

import com.dalvenor.huangwei.omnigif.data.GifContentFolder;
import com.dalvenor.huangwei.omnigif.data.GifContentItem;

public interface IGifContentsDisplayDataSource {

	public abstract int getTotaVisiblelItemCountForFolderHeaderDisplay();

	public abstract int getFolderHeaderVisibleItemCount(GifContentFolder folder);

	public abstract int getFoldersCount();

	public abstract GifContentFolder getGifFolder(int headerPosition);

	public abstract GifContentItem getItemWithAnchorFlagForFolderHeaderDisplay(int position);

}
