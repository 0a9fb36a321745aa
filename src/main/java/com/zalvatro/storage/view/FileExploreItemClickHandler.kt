package com.zalvatro.storage.view

import androidx.util.State
import app.core.MediaConstants
import media.MediaItem2
import app.storage.document.DialogUtils
import app.storage.document.PermissionUtil
import app.viewer.BlockedTypeFilter
import app.viewer.ItemViewHolder
import app.viewer.PrivateContentCallback
import com.dalvenor.huangwei.gifviewerfree.R

/**
 * Click handler taking an adapter position: folders are opened, supported media files start the
 * viewer.
 */
class FileExploreItemClickHandler(private val fragment:FileExploreFragment):((Int) -> Unit){
    override fun invoke(itemPos: Int) {
        // Item clicks do nothing while an action mode is active.
        if (fragment.actionMode != null) {
            return
        }
        // An out-of-range position is reported to State and dropped, so childItems is never
        // indexed with it.
        if (itemPos < 0 || itemPos >= fragment.viewModel.getChildCount()) {
            State.recordException(RuntimeException("Try to perform on item pos=" + itemPos + " itemCount=" + fragment.viewModel.getChildCount()))
            return
        }
        // Access the item from the ViewModel
        val clickedItem = fragment.viewModel.childItems[itemPos]

        if (clickedItem.isFolder) {
            // Handle folder navigation
            if (fragment.viewModel.isPrivateRoot(clickedItem) && !fragment.unlocked && PermissionUtil.isProtected(
                    fragment.requireContext()
                )
            ) {
                fragment.awaitingUnlock = true
                PermissionUtil.requestPermission(fragment, PrivateContentCallback(fragment, clickedItem))
            } else {
                // A folder that is itself among the items waiting to be pasted cannot be opened as
                // a target; a snackbar explains why.
                if (fragment.pasteItems != null && fragment.pasteItems!!.any { it.uri == clickedItem.uri }) {
                    // paste to source folder not allowed
                    DialogUtils.INSTANCE.showSnackbar(
                        fragment.getSnackbarAnchor(),
                        fragment.getString(R.string.paste_not_in_original_folder), -1, "OK", null
                    )
                } else {
                    fragment.openFolderKeepingScroll(clickedItem)
                }
            }
        } else {
            // The paste toolbar is hidden on any file click, even when the file then turns out to
            // be unsupported.
            fragment.hidePasteToolbar()

            // Handle file selection
            val selectedItem = fragment.viewModel.childItems[itemPos]

            // Check if the item is of an unsupported file type
            if (!MediaConstants.getFileExtensions().contains(MediaItem2.fileTypeOf(clickedItem.type))) {
                DialogUtils.INSTANCE.showSnackbar(
                    fragment.binding.recyclerView,
                    fragment.getString(R.string.unsupported_file), -1, "OK", null
                )
                return
            }

            // Build a list of files to be played
            val mediaList = ArrayList<MediaItem2>()
            // Only children that pass the filter are added to mediaList. selectedIndex therefore
            // counts within that filtered list, not the adapter, and is -1 if the clicked item was
            // left out.
            val filter = BlockedTypeFilter(mediaList)
            for (i in 0 until fragment.viewModel.getChildCount()) {
                filter(fragment.viewModel.getChild(i))
            }

            // Find the index of the selected file in the media list
            val selectedIndex = mediaList.indexOf(clickedItem)

            // The clicked row needs a bound ItemViewHolder, because its image view is handed to the
            // viewer; without one the click is dropped.
            val holder = fragment.binding.recyclerView.findViewHolderForAdapterPosition(itemPos) as? ItemViewHolder ?: return
            //show the viewer
            fragment.playItems(
                mediaList, selectedIndex,
                holder.imageView,
                selectedItem.thumbnailUri(), false
            )
        }
    }
}
