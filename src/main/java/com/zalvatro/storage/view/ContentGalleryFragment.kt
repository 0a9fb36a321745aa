/*
 * Shows media as a grid of group header rows, each followed by that group's item cells, and lets
 * the user enter one group, select cells and run actions on them. A subclass supplies the view
 * model factory and may supply an empty-state message. Every adapter position runs through
 * viewInfoAt, which lays the cells out as a flat list: one header per group, then that group's row
 * item count of cells. Item count, span sizes, binding, clicks and selection all depend on that
 * layout. The view model's focusedIndex switches between the all-groups view and a single group;
 * enterGroup saves the scroll position and handleBack restores it. onViewCreated must run before
 * any other view work, because it creates the layout manager, the adapter and the selection
 * tracker.
 */
package com.zalvatro.storage.view

import android.app.AlertDialog
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.util.State
import com.bumptech.glide.Glide
import com.zalvatro.storage.viewmodel.GalleryViewModel
import com.zalvatro.storage.viewmodel.ItemBrowseViewModel
import com.zalvatro.storage.widget.BottomSheetAlert
import com.dalvenor.huangwei.gifviewerfree.R
import app.core.AppConfig
import app.core.ArgsStore
import app.ui.DialogClickListener as BlockFoldersListener
import app.format.FormatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.MediaItem2
import app.storage.document.DialogUtils
import app.storage.document.DialogClickListener as WallpaperListener
import app.viewer.BaseFragment
import app.viewer.ItemBrowseFragment
import java.util.Locale
import java.util.Random

/**
 * Shows all content groups as header rows followed by their items in a grid.
 * Tapping a group enters it and shows only the items of that group in the same grid.
 */
abstract class ContentGalleryFragment : ItemBrowseFragment() {
    /** Item type for each of the RecyclerView rows. */
    enum class ItemKind {
        /**
         * The ordinal of each constant is used as the adapter view type. UNKNOWN is returned for
         * positions past the last group's cells.
         */
        ITEM,
        GROUP,
        UNKNOWN
    }

    /**
     * Group info of each cell in the grid.
     * @param type values among GROUP and ITEM
     * @param groupIndex index of the group the cell belongs to
     * @param itemIndexOfGroup index of item in the group, only valid when type is ITEM
     * @param adapterPosition position of the cell in the adapter
     */
    data class GroupItemViewInfo(
        var type: ItemKind,
        var groupIndex: Int,
        var itemIndexOfGroup: Int,
        var adapterPosition: Int
    )

    /**
     * Set in onViewCreated. enterGroup, handleBack and spanSizeLookup read it, so they must only
     * run after the view is created.
     */
    private lateinit var gridLayoutManager: GridLayoutManager
    // Scroll position saved when entering a group, restored when going back to all groups.
    private var savedFirstVisiblePosition = 0
    /**
     * Pixel top of the first visible child when the group was entered, or 0 if that child had no
     * view. It is passed back as the offset in handleBack.
     */
    private var savedTopOffset = 0
    // Type of the current selection; only cells of this type may be selected.
    private var selectionType = ItemKind.UNKNOWN
    /**
     * Always true here, and returned as-is by shouldRequestPermission.
     */
    private val privateEnabled = true
    /**
     * Lazy delegate. The view model is built with the subclass's factory on the first read of
     * galleryViewModel.
     */
    private val viewModelLazy = viewModels<GalleryViewModel> { createViewModelFactory() }
    override fun getViewModel(): ItemBrowseViewModel =
        galleryViewModel
    val galleryViewModel: GalleryViewModel
        get() = viewModelLazy.value

    /**
     * Called once, from the viewModels delegate, when galleryViewModel is first read.
     */
    abstract fun createViewModelFactory(): ViewModelProvider.Factory
    override fun shouldRequestPermission(): Boolean = privateEnabled
    override fun onUriAccessUpdated() {
        // Do a reload of content tree, as content visibility depends on permission grant state.
        galleryViewModel.reload()
    }
    open val emptyMessage: String
        get() = "" // Override to provide specific label for this view.

    // True by default; sub-classes may disable editing of a single selected item.
    open fun isEditEnabled() = editEnabled
    private val editEnabled = true

    override fun getActionMenuRes(): Int =
        R.menu.action_content_gallery
    /**
     * Hands the whole current selection to playItems, starting at index 0 with no shared view or
     * thumbnail and the last flag false, then closes the contextual action bar.
     */
    override fun onSelectionStart() {
        playItems(getSelectedItems(), 0, null, null, false)
        actionMode?.finish()
    }
    override fun onSelectionEnd() {
        // The edit path applies only to a selection of items (not groups) with at most one entry.
        // It then edits the first entry of getSelectedItems. Group selections and multi-item
        // selections fall through to the slideshow.
        if (selectionType != ItemKind.GROUP && selectionTracker.selection.size() <= 1) {
            // Edit the single selected item.
            ArgsStore.getInstance(requireContext()).openEditActivity(requireActivity(), getSelectedItems()[0])
        } else {
            // Start a slideshow, optionally at a random position.
            val items = getSelectedItems()
            // When shuffle is on, the start index is drawn from 0 until the item count, e.g. 0..4
            // for five items. The seed is the current time in milliseconds modulo 1000.
            val startPos = if (AppConfig.prefs.getBoolean(AppConfig.KEY_SHUFFLE_SLIDESHOW, false)) {
                Random(System.currentTimeMillis() % 1000).nextInt(items.size)
            } else {
                0
            }
            playItems(items, startPos, null, null, true)
        }
        actionMode?.finish()
    }

    /**
     * In the all-groups view, the sort mode is the stored preference (default 0). Inside a group,
     * it is the repository's per-group method for focusedIndex, which must be non-null whenever
     * isShowingAll is false.
     */
    override fun getSortMode(): Int {
        return if (galleryViewModel.isShowingAll) {
            AppConfig.prefs.getInt(AppConfig.KEY_ITEM_BROWSE_SORT_METHOD, 0)
        } else {
            galleryViewModel.repository.getGroupSortMethod(galleryViewModel.focusedIndex!!)
        }
    }
    /**
     * Same split as getSortMode. Globally, the preference is saved and the whole tree reloaded.
     * Inside a group, only the focused group is re-sorted, on the IO dispatcher.
     */
    override fun setSortMode(mode: Int) {
        if (galleryViewModel.isShowingAll) {
            AppConfig.prefs.edit().putInt(AppConfig.KEY_ITEM_BROWSE_SORT_METHOD, mode).apply()
            galleryViewModel.reload()
        } else {
            // The view model is captured in a local before launching, so the coroutine does not
            // read the fragment property off the main thread. isLoading is posted before the work
            // starts, so the progress bar shows for the whole sort.
            val viewModelRef = galleryViewModel
            viewModelRef.isLoading.postValue(true) // Show progress bar while sorting.
            CoroutineScope(Dispatchers.IO).launch { viewModelRef.sortFocusedGroup(mode) }
        }
    }

    /** Maps an adapter position to its group header or item cell. */
    fun viewInfoAt(position: Int): GroupItemViewInfo {
        // Walks the groups in order. Each group takes one header position, then getRowItemCount
        // item positions. Example with row counts 3 and 2: position 0 is group 0's header, 1..3
        // are its items 0..2, 4 is group 1's header, 5..6 are its items 0..1, and 7 or more is
        // UNKNOWN.
        val groupCount = galleryViewModel.itemCount
        var groupStart = 0
        for (groupIndex in 0 until groupCount) {
            if (position == groupStart) {
                return GroupItemViewInfo(ItemKind.GROUP, groupIndex, -1, position)
            }
            // Skips past the header. nextGroupStart is then the first position after this group's
            // cells. For position 5 in the example: the group-1 header sits at 4, groupStart
            // becomes 5, nextGroupStart is 7, and 7 > 5 gives item index 5 - 5 = 0.
            groupStart++
            val nextGroupStart = galleryViewModel.getRowItemCount(groupIndex) + groupStart
            if (nextGroupStart > position) {
                return GroupItemViewInfo(ItemKind.ITEM, groupIndex, position - groupStart, position)
            }
            groupStart = nextGroupStart
        }
        // Reached when the position is beyond all groups, or when there are no groups at all.
        return GroupItemViewInfo(ItemKind.UNKNOWN, -1, -1, position)
    }
    /** Construct a collection of items from current selection. */
    fun getSelectedItems(): ArrayList<MediaItem2> {
        // Selected positions are resolved in the selection's order. Item cells add their own item.
        // Header cells add every item of the group from the repository, not only the visible rows,
        // so the list can be longer than the selection count.
        val items = ArrayList<MediaItem2>()
        for (i in selectedPositions) {
            val info = viewInfoAt(i)
            if (info.type == ItemKind.ITEM) {
                items.add(galleryViewModel.getItem(info.groupIndex, info.itemIndexOfGroup))
            } else if (info.type == ItemKind.GROUP) {
                // A selected group contributes all of its items.
                val groupItems = ArrayList<MediaItem2>()
                for (index in 0 until galleryViewModel.repository.getGroupItemCount(info.groupIndex)) {
                    groupItems.add(galleryViewModel.repository.getItem(info.groupIndex, index))
                }
                items.addAll(groupItems)
            }
        }
        return items
    }
    /**
     * Read from resources on every access, so it follows the current configuration's column count.
     */
    private val spanCount: Int
        get() {
            return resources.getInteger(R.integer.gallery_view_num_of_columns)
        }
    /**
     * Must agree with viewInfoAt: the group count plus the sum of row item counts. Example: two
     * groups with 3 and 2 visible items give 2 + 5 = 7 positions. With zero groups the result
     * stays 0.
     */
    private fun totalItemCount(): Int {
        val viewModel = this.galleryViewModel
        var result = viewModel.itemCount
        if (result > 0) {
            for (i in 0 until viewModel.itemCount) {
                result += viewModel.getRowItemCount(i)
            }
        }
        return result
    }

    /**
     * The first selected cell sets selectionType in the selection observer. Until then the type is
     * UNKNOWN and any cell may be selected.
     */
    private val selectionPredicate = object : BaseFragment.DefaultSelectionPredicate() {
        // SelectionTracker should only allow item of the same type to be selected.
        override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean {
            val fragment = this@ContentGalleryFragment
            // The check is the same whether selecting or deselecting, so a cell of another type
            // can never change state while a selection exists.
            return (fragment.selectionType == ItemKind.UNKNOWN
                    || (fragment.selectionType == fragment.viewInfoAt(position).type))
        }
    }
    // Observes user actions and show mode-specific features.
    private val selectionObserver = object : SelectionTracker.SelectionObserver<Long>() {
        // Runs on every selection change. It keeps the action mode, the floating buttons, the
        // wallpaper entry and the title in step with the selection size and type.
        override fun onSelectionChanged() {
            if (selectionTracker.hasSelection()) {
                val size = selectionTracker.selection.size()
                // selectionType is fixed only when the action mode starts, from the first selected
                // position. This fragment is passed as the action mode callback.
                if (actionMode == null) { // Show contextual action bar window.
                    // Disallow selection of different ItemKind types.
                    selectionType = viewInfoAt(selectedPositions[0]).type
                    binding.recyclerView.startActionMode(this@ContentGalleryFragment)
                }
                setPlayFabVisible(this@ContentGalleryFragment, true, 0, 2, null)
                // A group, or more than one item, can only start a slideshow. A single item shows
                // the edit button, but only if the subclass allows editing.
                if (selectionType == ItemKind.GROUP || size > 1) {
                    // Use projector button for starting slideshow.
                    setEditFabVisible(true, R.drawable.ic_projector)
                } else {
                    setEditFabVisible(isEditEnabled(), R.drawable.ic_image_edit)
                }
                // The wallpaper entry shows only for exactly one selected item whose MIME type is
                // not "image/jpeg".
                actionMode?.menu?.findItem(R.id.action_wallpaper)?.setVisible(
                    size == 1 && selectionType != ItemKind.GROUP
                        && MediaItem2.mimeTypeOf(getSelectedItems()[0]) != "image/jpeg"
                )
                actionMode?.title = "x $size" // For display and accessibility reader.
            } else {
                // An empty selection hides both buttons, clears selectionType so the next
                // selection may be of either kind, and closes the action mode.
                setPlayFabVisible(this@ContentGalleryFragment, false, 0, 2, null)
                setEditFabVisibleDefault(this@ContentGalleryFragment, false, 0, 2, null)
                selectionType = ItemKind.UNKNOWN
                actionMode?.finish()
            }
        }
    }
    // Reloads contents after the user granted a MediaStore write or delete request.
    @JvmField val mediaStoreCallback: BaseFragment.ActionCallback = object : BaseFragment.ActionCallback {
        // Passed to delete, favorite and paste-related MediaStore requests. Only a granted request
        // triggers a full reload, and a denial is only logged.
        override fun onResult(isGranted: Boolean) {
            if (isGranted) {
                Log.w("NaviFragment", "MediaStore action request completed, reload contents.")
                galleryViewModel.reload()
            } else {
                Log.w("NaviFragment", "MediaStore action request failed.")
            }
        }
    }

    // When inside a single group, going back returns to the all groups view.
    override fun handleBack(): Boolean {
        // Clearing focusedIndex turns the view model back to the all-groups view. Positions are
        // then rebuilt before the saved scroll is restored.
        if (!galleryViewModel.isShowingAll) {
            galleryViewModel.focusedIndex = null
            viewAdapter.notifyDataSetChanged()
            // Restore the scroll position saved when the group was entered.
            gridLayoutManager.scrollToPositionWithOffset(savedFirstVisiblePosition, savedTopOffset)
            requireActivity().invalidateOptionsMenu()
            State.log("${this.javaClass.simpleName} Back to all groups view")
        } else {
            return super.handleBack()
        }
        // Back is consumed after returning to the all groups view.
        return true
    }

    /**
     * The scroll position must be captured before focusedIndex changes, because the same adapter
     * positions mean different cells once the group is entered.
     */
    private fun enterGroup(groupIndex: Int) {
        savedFirstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition()
        val firstView = gridLayoutManager.findViewByPosition(savedFirstVisiblePosition)
        savedTopOffset = firstView?.top ?: 0

        // topLevelName is taken from getItemPath for the entered group, right after focusedIndex
        // is set.
        this.galleryViewModel.apply {
            this.focusedIndex = groupIndex
            topLevelName = getItemPath(groupIndex)
        }
        requireActivity().invalidateOptionsMenu() // Force calling onPrepareOptionsMenu()
        viewAdapter.notifyDataSetChanged()
        // A group opens at its top, whatever position was shown in the all-groups view.
        gridLayoutManager.scrollToPosition(0)
        State.log("${this.javaClass.simpleName} Enter single content group")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads the visible rows for the current column count before the adapter first asks for
        // its item count.
        galleryViewModel.loadVisibleRows(spanCount)

        val headerStub: ViewStub = binding.viewHeader
        headerStub.layoutResource = R.layout.gallery_view_header
        // The header layout is set on the stub before inflation, since a ViewStub can be inflated
        // only once.
        headerStub.inflate() // insert this stub layout into the parent container.

        val emptyHint: TextView = view.findViewById(R.id.noContentMessage)!!
        emptyHint.text = emptyMessage

        viewAdapter = GalleryAdapter()
        val recyclerView = binding.recyclerView
        State.log("${recyclerView.javaClass.simpleName} setup GridLayoutManager spanCount=$spanCount")
        gridLayoutManager = GridLayoutManager(recyclerView.context, spanCount)
        // The lookup is installed before the layout manager is attached, so header rows span the
        // full width from the first layout.
        gridLayoutManager.spanSizeLookup = this.spanSizeLookup
        recyclerView.apply {
            layoutManager = gridLayoutManager
            adapter = viewAdapter
            // Disable animations of selectionTracker state updates.
            itemAnimator = null
        }
        // Created after the adapter is attached, because the tracker relies on the adapter's
        // stable ids. The predicate and observer above hold the same-type selection rule.
        selectionTracker = this.createSelectionTracker(
            binding.recyclerView, "ContentGallerySelection",
            selectionPredicate, selectionObserver)
        // Each time loading finishes, the view model is reset and the grid fully rebound. The
        // empty hint shows when the adapter reports zero positions, which happens only when there
        // are no groups.
        galleryViewModel.isLoading.observe(viewLifecycleOwner, {
            showProgress(it, R.string.loading, null, null)
            if (!it) {
                Log.d("NaviFragment", "ViewModel loading completed, notify view adapter data set change.")
                galleryViewModel.reset()
                emptyHint.visibility = if (viewAdapter.itemCount == 0) View.VISIBLE else View.GONE
                viewAdapter.notifyDataSetChanged()
            }
        })
        galleryViewModel.operationResult.observe(viewLifecycleOwner, {
            // Destructured as source items, destination items and a success flag. Both counts
            // appear in the message, e.g. "3 of 5 …".
            val (src, dest, ok) = it
            if (ok) {
                // Offer to delete the originals of the items copied to private.
                BottomSheetAlert.showMessage(requireContext(),
                    "${dest.size} of ${src.size} ${getString(
                        R.string.delete_items_copied_to_private)}") {
                    // On R and above, the originals are deleted through a MediaStore confirmation,
                    // and mediaStoreCallback reloads on grant. Below R, the view model deletes
                    // them directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        requestDelete(dest.map { mediaItem: MediaItem2 -> mediaItem.uri }, mediaStoreCallback)
                    } else {
                        galleryViewModel.deleteItems(dest)
                    }
                }
            } else {
                // A failed copy only shows a snackbar with the moved count over the total.
                DialogUtils.INSTANCE.showSnackbar(
                    snackbarAnchor,
                    "${dest.size} of ${src.size} ${getString(R.string.items_moved_out_of_private)}", 0, "OK", null)
            }
        })
    }

    /**
     * Selection keys are adapter positions, because getItemId returns the position. The Long keys
     * convert straight back to positions.
     */
    private val selectedPositions: List<Int>
        get() = selectionTracker.selection.map { key: Long -> key.toInt() }
    /**
     * Both lists come from getSelectedItems, so a selected group expands to the ids or URIs of all
     * its items.
     */
    val selectedIds: List<Long>
        get() = getSelectedItems().map { mediaItem: MediaItem2 -> mediaItem.id }
    val selectedUris: List<Uri>
        get() = getSelectedItems().map { mediaItem: MediaItem2 -> mediaItem.uri }

    // Group headers span the full row, items take a single column.
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // UNKNOWN positions also take the full row, like group headers.
            return when (viewInfoAt(position).type) {
                ItemKind.ITEM -> 1
                else -> gridLayoutManager.spanCount
            }
        }
    }

    // ViewHolder for the item cells of the grid.
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set on every bind. The click handler reads it to find the tapped item.
         */
        lateinit var bindingItem: MediaItem2
        /**
         * Each view is looked up once per holder, and the !! throws if the inflated layout lacks
         * the id.
         */
        val image: ImageView = itemView.findViewById(R.id.item_image)!!
        val typeFlag: ImageView = itemView.findViewById(R.id.item_type_flag)!!
        val favoriteFlag: ImageView = itemView.findViewById(R.id.item_favorite_flag)!!
        val numHint: TextView = itemView.findViewById(R.id.item_num_hint)!!
        val imageWrapper: View = itemView.findViewById(R.id.item_image_wrapper)!!
        val selectionFlag: ImageView = itemView.findViewById(R.id.item_selection_flag)!!
    }
    // ViewHolder for the group header rows of the grid.
    class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById(R.id.item_image)!!
        val text: TextView = itemView.findViewById(R.id.item_text)!!
        val selectionFlag: ImageView = itemView.findViewById(R.id.item_selection_flag)!!
    }

    // The adapter of the gallery grid.
    inner class GalleryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Group headers plus the items of all groups.
        override fun getItemCount(): Int {
            // Kept in step with viewInfoAt, which every other adapter call uses to read a
            // position.
            return totalItemCount()
        }

        override fun getItemViewType(position: Int): Int {
            // The ordinal is matched in onCreateViewHolder. Only ITEM gets the item layout, while
            // GROUP and UNKNOWN both get the header layout.
            return viewInfoAt(position).type.ordinal
        }

        init {
            // Stable ids are what the selection tracker's Long keys rely on. Here the id is just
            // the position.
            setHasStableIds(true)
        }
        // Also use position as id
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val info = viewInfoAt(position)
            // The tracker is asked by position, the same value returned as the stable id.
            val isSelected = selectionTracker.isSelected(position.toLong())
            when (info.type) {
                ItemKind.GROUP -> {
                    // The cast holds because GROUP positions always get a FolderViewHolder from
                    // onCreateViewHolder.
                    val groupHolder = holder as FolderViewHolder
                    val displayPath = galleryViewModel.getItemPath(info.groupIndex)
                    groupHolder.image.setImageResource(R.drawable.ic_folder)
                    groupHolder.text.text = displayPath
                    groupHolder.itemView.isActivated = isSelected
                    groupHolder.selectionFlag.visibility = if (isSelected) View.VISIBLE else View.GONE
                }
                ItemKind.ITEM -> {
                    val itemHolder = holder as ItemViewHolder
                    val mediaItem = galleryViewModel.getItem(info.groupIndex, info.itemIndexOfGroup)
                    // Check if this item marks the end of visible items.
                    val isLastVisibleItem = galleryViewModel.isLastVisibleItem(info.groupIndex, info.itemIndexOfGroup)
                    val groupItemCount = galleryViewModel.repository.getGroupItemCount(info.groupIndex)
                    // Shown as a count on the last visible item, e.g. groupItemCount 12 with
                    // maxVisibleItems 8 shows "4 +".
                    val numHiddenItems = groupItemCount - galleryViewModel.maxVisibleItems

                    itemHolder.bindingItem = mediaItem
                    // Glide loads the bitmap into the reused ImageView, so a recycled holder's
                    // earlier request is replaced rather than shown.
                    Glide.with(itemHolder.image.context)
                        .asBitmap()
                        .load(mediaItem.uri)
                        .centerInside()
                        .into(itemHolder.image)

                    // Video and motion photos share one badge and animated items get another.
                    // Every other type gets a transparent resource, so a recycled badge is
                    // cleared.
                    itemHolder.typeFlag.setImageResource(when (MediaItem2.Type.of(mediaItem.type)) {
                        MediaItem2.Type.VIDEO, MediaItem2.Type.MOTION_PHOTO -> R.drawable.ic_video_small
                        MediaItem2.Type.ANIMATED -> R.drawable.ic_gif_small
                        else -> android.R.color.transparent
                    })
                    // Private items never show the favorite star. Others show a filled or empty
                    // star from isFavorite.
                    if (mediaItem.isPrivate) {
                        itemHolder.favoriteFlag.visibility = View.GONE
                    } else {
                        itemHolder.favoriteFlag.visibility = View.VISIBLE
                        itemHolder.favoriteFlag.setImageResource(
                            if (mediaItem.isFavorite) R.drawable.ic_star else R.drawable.ic_star_border
                        )
                    }
                    // Only the last visible item shows the hidden-item count. The text is
                    // formatted with Locale.ROOT so the digits do not depend on the device locale.
                    if (isLastVisibleItem) {
                        val hidden = String.format(Locale.ROOT, "%d +", numHiddenItems)
                        itemHolder.numHint.text = hidden
                        itemHolder.numHint.visibility = View.VISIBLE
                    } else {
                        itemHolder.numHint.visibility =  View.GONE
                    }

                    // Selected items shrink to 85% over 100 ms, and deselected ones animate back
                    // to full size. The flag visibility follows the same state.
                    itemHolder.imageWrapper.isActivated = isSelected
                    if (isSelected) {
                        itemHolder.imageWrapper.animate().scaleX(0.85f).scaleY(0.85f)
                            .setDuration(100).start()
                        itemHolder.selectionFlag.visibility = View.VISIBLE
                    } else {
                        itemHolder.imageWrapper.animate().scaleX(1.0f).scaleY(1.0f)
                            .setDuration(100).start()
                        itemHolder.selectionFlag.visibility = View.GONE
                    }
                }
                ItemKind.UNKNOWN -> {
                    // UNKNOWN positions bind nothing and are only reported with the position,
                    // total count and group count.
                    State.recordException(RuntimeException("Cannot bind ViewHolder for unknown type, pos=$position total=$itemCount nGroup=${galleryViewModel.itemCount}"))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // create a new view
            val holder = if (viewType == ItemKind.ITEM.ordinal) {
                val imageItem = LayoutInflater.from(parent.context)
                    .inflate(R.layout.group_grid_item_view, parent, false)
                ItemViewHolder(imageItem)
            } else {
                val textItem = LayoutInflater.from(parent.context)
                    .inflate(R.layout.icon_text_item_view, parent, false)
                FolderViewHolder(textItem)
            }

            // Taps are ignored while an action mode is open, because the selection tracker handles
            // taps then.
            val clickHandler: (RecyclerView.ViewHolder, Int) -> Unit = { viewHolder, pos ->
                if (actionMode == null) {
                    if (viewHolder is ItemViewHolder) {
                        // The last visible item of a group enters the group instead of opening.
                        // Any other item opens in the viewer with its group's item list and index,
                        // using its image and thumbnail for the transition.
                        val info = viewInfoAt(pos)
                        // The last visible item of a group acts as the "enter group" target.
                        if (galleryViewModel.isLastVisibleItem(info.groupIndex, info.itemIndexOfGroup)) {
                            enterGroup(info.groupIndex)
                        } else {
                            val result = galleryViewModel.getItemsWithIndex(viewHolder.bindingItem)
                            val items: ArrayList<MediaItem2> = result.first
                            val currentPosition = result.second
                            playItems(items, currentPosition, viewHolder.image, viewHolder.bindingItem.thumbnailUri(), false)
                        }
                    } else if (viewHolder is FolderViewHolder) {
                        // Only allow to enter group when showing all items.
                        if (galleryViewModel.isShowingAll) {
                            // Header taps inside a group do nothing, since there is no deeper
                            // level.
                            enterGroup(viewInfoAt(pos).groupIndex)
                        }
                    }
                }
            }
            // The position is read when the click happens, not when the holder is created, so it
            // stays correct after rebinding.
            holder.itemView.setOnClickListener { clickHandler(holder, holder.adapterPosition) }
            return holder
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_info) {
            // Passes the focused group index, or -1 in the all-groups view. The text uses "item"
            // for counts up to 1 and "items" above, e.g. "3 items (…)".
            val (count, totalSize) = galleryViewModel.repository.getGroupSizeInfo(galleryViewModel.focusedIndex ?: -1)
            DialogUtils.INSTANCE.showSnackbar(binding.materialActionViewsContainer,
                String.format(Locale.ROOT, "%d %s (%s)",
                    count, if (count > 1) "items" else "item", FormatUtils.formatFileSize(totalSize)), 0, "OK", null)
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu?): Boolean {
        // Favorites apply only to item selections.
        menu?.findItem(R.id.action_add_favorite)?.isVisible = selectionType != ItemKind.GROUP
        // Blocking folders is offered for group selections under the first three sort methods only.
        menu?.findItem(R.id.action_block)?.isVisible = if (selectionType == ItemKind.GROUP) {
            // Reads the global sort preference even inside a group, default 0.
            val sortMethod = AppConfig.prefs.getInt(AppConfig.KEY_ITEM_BROWSE_SORT_METHOD, 0)
            sortMethod == 0 || sortMethod == 1 || sortMethod == 2
        } else {
            false
        }
        super.onPrepareActionMode(mode, menu)
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
        // Computed once for every branch. An empty list means the selection was cleared before the
        // click.
        val uris = selectedUris
        if (uris.isEmpty()) {
            Log.w("NaviFragment", "Selection is empty, user has cleared selection already, abort.")
            return true // Consume mode action only, no necessity to reload
        }

        val itemId = menuItem.itemId
        // On R and above, deleting needs a MediaStore request, and the mode is closed after the
        // request. Below R, the view model deletes the selected items directly.
        if (itemId == R.id.action_delete) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                BottomSheetAlert.showForActionMode(requireContext(), mode, getString(R.string.delete_item_permanently)) {
                    requestDelete(uris, mediaStoreCallback)
                    mode.finish()
                }
            } else {
                BottomSheetAlert.showForActionMode(requireContext(), mode, getString(R.string.delete_item_permanently)) {
                    this.galleryViewModel.deleteItems(getSelectedItems())
                }
            }

        } else if (itemId == R.id.action_add_favorite) {
            // With access granted, favorites are set through the view model by id. Otherwise a
            // MediaStore favorite request is made, and mediaStoreCallback reloads on grant.
            BottomSheetAlert.showForActionMode(requireContext(), mode, getString(R.string.add_item_to_favorite)) {
                if (this.galleryViewModel.isAccessGranted()) {
                    this.galleryViewModel.addToFavorite(selectedIds)
                } else {
                    requestFavorite(uris, true, mediaStoreCallback)
                }
            }
        } else if (itemId == R.id.action_move_private) {
            // Moving to private needs a private root first. Without one, only the home directory
            // dialog is shown.
            if (ArgsStore.getInstance(requireContext()).getPrivateRoot(true) == null) {
                showHomeDirDialog() // Force user to set home dir first.
            } else {
                BottomSheetAlert.showForActionMode(requireContext(), mode, getString(R.string.move_item_to_private)) {
                    this.galleryViewModel.copyToPrivate(requireContext(), getSelectedItems())
                }
            }
        } else if (itemId == R.id.action_cut || itemId == R.id.action_copy) {
            // Once write access is granted, show the paste toolbar for the selected items.
            val actionCallback: BaseFragment.ActionCallback = object : BaseFragment.ActionCallback {
                // getSelectedItems is read when the result arrives, so it uses the selection at
                // that moment. The action mode is closed on both grant and denial.
                override fun onResult(ok: Boolean) {
                    if (ok) {
                        showPasteToolbar(getSelectedItems(), menuItem.itemId == R.id.action_cut,
                            this@ContentGalleryFragment::performPasteOp)
                    }
                    mode.finish() // finish ActionMode
                }
            }
            // Below R no request is made, so actionCallback runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val intent = MediaStore.createWriteRequest(requireContext().contentResolver, uris)
                launchUserConfirmation(intent, actionCallback)
            } else {
                actionCallback.onResult(true)
            }

        } else if (itemId == R.id.action_block) {
            // Collect the folders of all selected groups.
            val positions = selectedPositions
            // Each selected header adds the folder of its group's first item, e.g. "/a/b/c.jpg"
            // gives "/a/b". A path without "/" is added whole.
            val folders: ArrayList<String> = ArrayList()
            for (i in positions) {
                val info = viewInfoAt(i)
                if (info.type == ItemKind.GROUP) {
                    val groupIndex = info.groupIndex
                    val item = galleryViewModel.getItem(groupIndex, 0)
                    // Cut off the file name at the last slash, so that we get the parent folder.
                    folders.add(item.path.substringBeforeLast("/"))
                }
            }
            // The collected folders, one per selected group, are listed in the alert and passed to
            // the listener along with the action mode.
            DialogUtils.INSTANCE.showAlert(requireContext(), getString(R.string.block_selected_folders), folders.joinToString("\n\n"),
                BlockFoldersListener(this@ContentGalleryFragment, folders, mode))

        } else if (R.id.action_wallpaper == itemId) {
            // Cancel only dismisses the dialog. The next button hands this fragment and the action
            // mode to the wallpaper listener.
            val b = AlertDialog.Builder(requireContext())
            b.setTitle(R.string.set_wallpaper)
                .setMessage(R.string.set_wallpaper_notice)
                .setNegativeButton(R.string.cancel, null) // null for instant dismiss
                .setPositiveButton(R.string.next, WallpaperListener(this, mode))
            b.create().show()
        }
        // Every branch reports the action as handled, including menu ids that match none of the
        // branches.
        return true
    }
    /**
     * Pasting is refused in the all-groups view, and false is returned with a snackbar. Inside a
     * group, any pending paste items go to the focused group on the IO dispatcher, and true is
     * returned even when there is nothing to paste.
     */
    private fun performPasteOp(): Boolean {
        if (galleryViewModel.isShowingAll) {
            DialogUtils.INSTANCE.showSnackbar(binding.recyclerView, getString(R.string.paste_in_single_folder), -1, "OK", null)
            return false
        } else {
            val pasted = pasteItems
            if (pasted != null) {
                val viewModelRef = galleryViewModel
                viewModelRef.isLoading.postValue(true) // Show progress bar until paste op completes.
                CoroutineScope(Dispatchers.IO).launch { viewModelRef.pasteIntoFocusedGroup(pasted) }
            }
            return true
        }
    }
    /**
     * The column count is reapplied to the existing layout manager, and visible rows are reloaded
     * for it, before the grid is rebound.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        State.log("${this.javaClass.simpleName} on configuration changed, orientation=${newConfig.orientation}")
        val recyclerView = this.binding.recyclerView
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        layoutManager.spanCount = spanCount
        State.log("${layoutManager.javaClass.simpleName} orientation=${newConfig.orientation} setSpanCount=$spanCount")

        galleryViewModel.loadVisibleRows(spanCount)
        viewAdapter.notifyDataSetChanged()
        val maxVisibleRows = AppConfig.prefs.getString(AppConfig.KEY_GALLERY_TOP_LEVEL_VISIBLE_ROWS, "2")!!
        if (maxVisibleRows.toInt() < 99999999) {
            actionMode?.finish()
        }
    }

    companion object {
        const val DEFAULT_SELECTION_FLAG = 0
    }
}
