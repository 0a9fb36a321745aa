/*
 * Shows the children of the view model's current folder in a RecyclerView and turns selection,
 * action-mode and options-menu events into file operations on FileExploreViewModel. FileAdapter
 * reads childItems by position and uses that position as its stable id, so every selection key is
 * a position that selectedItems maps back to a child through getChild. The listing has two modes,
 * split by canNavigateUp: at the top level it lists accessible root folders with access and home
 * actions, and inside a folder it offers delete, copy, cut, rename and media-scan actions. Before
 * descending, the scroll state of the folder being left is saved per Uri in scrollPositions. While
 * pasteItems is non-null, the selection predicate refuses every selection change until the paste
 * is done.
 */
package com.zalvatro.storage.view

import android.content.Context
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zalvatro.storage.repository.DocumentFileRepository
import com.zalvatro.storage.repository.FileRepository
import com.zalvatro.storage.viewmodel.FileExploreViewModel
import com.zalvatro.storage.viewmodel.ItemBrowseViewModel
import com.zalvatro.storage.widget.BottomSheetAlert
import com.dalvenor.huangwei.gifviewerfree.R

import app.core.AppConfig
import app.core.ArgsStore
import app.edit.DispatchClickListener
import app.explore.CreateFolderAction
import app.explore.EmptyFolderNamesCollector
import app.explore.ItemDeleteAction
import app.explore.ItemRenameAction
import app.explore.ItemTransferAction
import app.explore.MoveItemFilter
import app.format.FormatUtils
import app.format.InsetsListener
import media.FileType
import media.MediaItem2
import app.storage.document.DialogUtils
import app.storage.document.DocumentUtils
import app.storage.document.TextInputDialog
import app.viewer.DeleteEmptyFoldersAction
import app.viewer.FileExploreClickListener
import app.viewer.FileExploreObserver
import app.viewer.ItemBrowseFragment
import app.viewer.ItemViewHolder
import app.viewer.MediaScanListener
import app.viewer.SelectionActionListener

import java.util.Locale

/**
 * 文件浏览fragment
 */
class FileExploreFragment : ItemBrowseFragment() {

    /**
     * Path header view, set in onViewCreated after the header stub is inflated; being lateinit, it
     * must not be read before then.
     */
    lateinit var currentPath: TextView
    lateinit var safHelp: View
    /**
     * Kept as a field so openFolderKeepingScroll can read the first visible row of the list it
     * lays out.
     */
    lateinit var listLayoutManager: LinearLayoutManager
    /**
     * Dereferenced with !! in navigateUp and openFolderKeepingScroll, so it must be non-null
     * whenever either of them runs.
     */
    var savedFolder: MediaItem2? = null
    /**
     * When true, onResume does not reopen the current folder.
     */
    var hasSavedFolder = false
    var restoreScroll = false
    var unlocked = false
    var awaitingUnlock = false

    /**
     * The factory block runs once, on first access of fileViewModel, and needs an attached
     * activity. It builds the repository by looking up DocumentFileRepository's Context
     * constructor and passing the ArgsStore instance; newInstance throws if that constructor is
     * absent.
     */
    val fileViewModel: FileExploreViewModel by viewModels {
        val application: ArgsStore = ArgsStore.getInstance(requireActivity())
        Log.d("StorageAPP", "Use repository impl class " + "DocumentFileRepository")
        val repositoryImpl: FileRepository = DocumentFileRepository::class.java.getConstructor(Context::class.java).newInstance(application) as FileRepository
        ArgsStore.ViewModelFactory(application, repositoryImpl)
    }

    override fun getViewModel(): FileExploreViewModel {
        return fileViewModel
    }

    override fun getActionMenuRes(): Int
        = R.menu.action_file_explore
    /**
     * Falls back to mode 0 when no sort preference has been stored.
     */
    override fun getSortMode(): Int
        = AppConfig.prefs.getInt(AppConfig.KEY_FILE_EXPLORE_SORT_METHOD, 0)

    /**
     * apply() writes the preference asynchronously; the folder is then reopened so it is listed
     * again after the change.
     */
    override fun setSortMode(mode: Int) {
        AppConfig.prefs.edit().putInt(AppConfig.KEY_FILE_EXPLORE_SORT_METHOD, mode).apply()
        fileViewModel.openFolder(fileViewModel.currentFolder)
    }

    /**
     * First is the adapter position of the first fully visible row and second is that row's top in
     * pixels, e.g. (12, 8). If no row is fully visible, the position is NO_POSITION (-1),
     * findViewByPosition finds no view and the offset stored is 0.
     */
    val scrollPositions = HashMap<Uri, Pair<Int, Int>>() // path -> (index, offset)

    /**
     * 回退到上一级目录。
     */
    fun navigateUp() {
        // Drops the saved entry for the folder being left; the parent's entry, stored when it was
        // descended from, is kept.
        scrollPositions.remove(savedFolder!!.getUri())
        // A null parent, returned when there is nothing above, leaves the current folder open.
        val parent = fileViewModel.repository.getParentItem(fileViewModel.currentFolder)
        parent?.apply { fileViewModel.openFolder(this) }
    }

    /**
     * 进入下一级目录。
     */
    fun openFolderKeepingScroll(folder: MediaItem2) {
        val fromPath = savedFolder!!.getUri()
        val lm = listLayoutManager
        // Records the row and its offset before openFolder replaces the list contents, after which
        // these positions would refer to the new folder.
        val index = lm.findFirstCompletelyVisibleItemPosition()
        val view = lm.findViewByPosition(index)
        val offset = view?.top ?: 0
        scrollPositions[fromPath] = Pair(index, offset)
        fileViewModel.openFolder(folder)
    }

    /**
     * Any change in granted folder access restarts the listing from rootItem.
     */
    override fun onUriAccessUpdated() {
        fileViewModel.openFolder(fileViewModel.rootItem)
    }

    /**
     * Passed to showPasteToolbar as the paste callback. pasteCut picks a move (MoveItemFilter) or
     * a copy (ItemTransferAction) over the pending items. It returns true even when nothing is
     * pending.
     */
    private fun performPasteOp(): Boolean {
        val items = pasteItems
        if (items != null) {
            if (pasteCut) {
                fileViewModel.runOnItems(items, MoveItemFilter(fileViewModel))
            } else {
                fileViewModel.runOnItems(items, ItemTransferAction(fileViewModel))
            }
        }
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Read once, because each read of selectedItems builds a new list from the tracker.
        val selectedItems = selectedItems
        if (selectedItems.isEmpty()) {
            Log.w("NaviFragment", "Selection is empty, user has cleared selection already, abort.")
            return true
        }
        // Branches that return here leave the action mode to their dialog or listener; only
        // add-to-library and cut/copy fall through to mode.finish() at the end.
        when (item.itemId) {
            R.id.action_release_access -> {
                DialogUtils.INSTANCE.showAlert(requireContext(), getString(R.string.warning), getString(R.string.revoke_folder_access_permission), SelectionActionListener(this, selectedItems, mode))
                return true
            }
            R.id.action_delete -> {
                // The sheet is given the action mode, and the delete runs only from the confirm
                // callback.
                BottomSheetAlert.showForActionMode(requireContext(), mode, getString(R.string.delete_item_permanently)) { fileViewModel.runOnItems(selectedItems, ItemDeleteAction(fileViewModel)) }
                return true
            }
            R.id.action_edit -> {
                val finalSelectedItems: List<MediaItem2> = selectedItems
                // The dialog starts with the first item's name. The rename is skipped only for a
                // single item whose name is unchanged; with several items, the same text goes to
                // ItemRenameAction. The mode finishes after any submit.
                TextInputDialog(binding.recyclerView.context, getString(R.string.rename), selectedItems[0].getName(), TextInputDialog.OnTextSubmittedListener { text: String ->
                    if (finalSelectedItems.size > 1 || text != finalSelectedItems[0].getName()) {
                        fileViewModel.runOnItems(finalSelectedItems, ItemRenameAction(fileViewModel, text))
                    }
                    mode.finish()
                }).dialog.show()
                return true
            }
            R.id.action_add_library -> {
                // analyze selection
                val paths: MutableList<String> = ArrayList()
                val mimeTypes: MutableList<String> = ArrayList()
                for (selectedItem in selectedItems) {
                    paths.add(DocumentUtils.INSTANCE.getFilePathFromUri(selectedItem.getUri()))
                    mimeTypes.add(MediaItem2.CREATOR.mimeTypeOf(selectedItem.getType()))
                }
                MediaScannerConnection.scanFile(requireContext(), paths.toTypedArray(), mimeTypes.toTypedArray(), MediaScanListener.instance)
                DialogUtils.INSTANCE.showSnackbar(snackbarAnchor, getString(R.string.scan_media_items), 0, "OK", null)
            }
            // The cut flag tells showPasteToolbar whether performPasteOp later moves or copies.
            R.id.action_cut, R.id.action_copy -> showPasteToolbar(selectedItems, item.itemId == R.id.action_cut, ::performPasteOp)
            R.id.action_select_all -> {
                // Select-all and select-range differ only in the boolean passed to
                // getSelectedItemIds.
                selectionTracker.setItemsSelected(getSelectedItemIds(this, false, RecyclerView.INVALID_TYPE, 0, null), true)
                return true
            }
            R.id.action_select_range -> {
                selectionTracker.setItemsSelected(getSelectedItemIds(this, true, RecyclerView.INVALID_TYPE, 0, null), true)
                return true
            }
            R.id.action_home -> {
                DialogUtils.INSTANCE.showAlertRes(requireContext(), R.string.warning, R.string.set_directory_as_home, SelectionActionListener(selectedItems, mode, this))
                return true
            }
            else -> {
                return true
            }
        }
        mode.finish()
        return true
    }

    /**
     * Handled ids return true; unknown ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.menu_new_folder -> {
                // The new folder is requested under the fixed name "NewFolder".
                fileViewModel.launchTask(CreateFolderAction(fileViewModel, "NewFolder"))
            }
            R.id.menu_info -> {
                // Locale.ROOT keeps the digits unlocalised. The first count takes "s" only above
                // 1, and the second drops it only at 1 or below, so 0 gives "0 files" and 1 gives
                // "1 file".
                DialogUtils.INSTANCE.showSnackbar(snackbarAnchor,
                        String.format(Locale.ROOT, "%d folder%s; %d file%s (%s)",
                                fileViewModel.scrollPosition,
                                if (fileViewModel.scrollPosition > 1) "s" else "",
                                fileViewModel.selectedIndex,
                                if (fileViewModel.selectedIndex <= 1) "" else "s",
                                FormatUtils.formatFileSize(fileViewModel.lastRefreshTime)), 0, "OK", null)
            }
            R.id.menu_clear_empty -> {
                // The collector is given DeleteEmptyFoldersAction for this fragment as its
                // follow-up step.
                fileViewModel.launchTask(EmptyFolderNamesCollector(fileViewModel, DeleteEmptyFoldersAction(this)))
            }
            R.id.menu_request_access -> launchTreeAccess(61726)
            R.id.menu_release_access -> releaseUnusedPermissions(null)
            R.id.menu_settings -> {
                showHomeDirDialog()
            }
            R.id.menu_help -> {
                openTutorialVideo()
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    /**
     * open or refresh the active folder
     */
    override fun onResume() {
        super.onResume()
        // Nothing is reloaded when returning from settings. A private folder is always reset to
        // the root; otherwise the current folder is reopened unless a saved folder exists.
        if (!returnedFromSettings) {
            when {
                fileViewModel.isPrivateFolder -> fileViewModel.openFolder(fileViewModel.rootItem)
                !hasSavedFolder -> fileViewModel.openFolder(fileViewModel.currentFolder)
                else -> Unit
            }
        }
    }

    override fun onViewCreated(itemView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(itemView, savedInstanceState)
        // The header must be inflated before the header lookups below, which use !! and would
        // throw on a missing view.
        val stub: ViewStub = binding.viewHeader
        stub.layoutResource = R.layout.file_explorer_header
        stub.inflate()

        safHelp = itemView.findViewById<View>(R.id.layoutSafHelp)!!
        itemView.findViewById<ImageButton>(R.id.btnHelp)!!.setOnClickListener(FileExploreClickListener(this, 0))
        itemView.findViewById<TextView>(R.id.noAccessibleDirMsg)!!.movementMethod = ScrollingMovementMethod()
        currentPath = itemView.findViewById<TextView>(R.id.documentFilePath)!!
        currentPath.visibility = View.VISIBLE
        currentPath.movementMethod = ScrollingMovementMethod()
        currentPath.setOnClickListener(FileExploreClickListener(this, 1))
        ViewCompat.setOnApplyWindowInsetsListener(safHelp, InsetsListener(Rect(16, -1, 16, 0), false))
        ViewCompat.setOnApplyWindowInsetsListener(currentPath, InsetsListener(Rect(16, -1, 16, -1), false))
        // The layout manager and adapter are attached before the selection tracker is created on
        // the same RecyclerView.
        listLayoutManager = LinearLayoutManager(context)
        viewAdapter = FileAdapter()
        binding.recyclerView.addItemDecoration(DividerItemDecoration(binding.recyclerView.context, DividerItemDecoration.VERTICAL))
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = listLayoutManager
        binding.recyclerView.adapter = viewAdapter
        // The tracker consults selectionPredicate before a key changes and notifies
        // selectionObserver afterwards.
        selectionTracker = createSelectionTracker(binding.recyclerView, "DocumentSelection", selectionPredicate, selectionObserver)
        // Observers are tied to viewLifecycleOwner, so they detach when the view is destroyed; the
        // integer picks which handler FileExploreObserver applies.
        fileViewModel._openDirResult.observe(viewLifecycleOwner, FileExploreObserver(this, 0))
        fileViewModel.isLoading.observe(viewLifecycleOwner, FileExploreObserver(this, 1))
        fileViewModel.errorMessage.observe(viewLifecycleOwner, FileExploreObserver(this, 2))
    }

    override fun onSelectionStart() {
        // Plays the current selection with the last flag false, then closes the action mode.
        playItems(selectedItems, 0, null, null, false)
        actionMode?.finish()
    }

    override fun onSelectionEnd() {
        // A single item opens the edit activity; several items are played with the last flag true.
        val allItems = selectedItems
        if (allItems.size <= 1) {
            ArgsStore.getInstance(requireContext()).openEditActivity(requireActivity(), allItems[0])
        } else {
            playItems(allItems, 0, null, null, true)
        }
        actionMode?.finish()
    }

    override fun handleBack(): Boolean {
        // Inside a folder, back goes up one level. At the top level it defers to the superclass
        // but still reports the event as consumed.
        if (fileViewModel.canNavigateUp()) {
            navigateUp()
            return true
        } else {
            super.handleBack()
            return true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_file_explore, menu)
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu?): Boolean {
        // Inside a folder, delete, copy, edit and cut are shown. At the top level, release-access
        // is shown, and home is shown only with exactly one item selected. Add-to-library also
        // needs a non-private folder and a selection without folders.
        val isAppDir = fileViewModel.canNavigateUp()
        if (menu != null) {
            menu.findItem(R.id.action_home).isVisible = (!isAppDir && selectionTracker.selection.size() == 1)
            menu.findItem(R.id.action_release_access).isVisible = (!isAppDir)
            menu.findItem(R.id.action_delete).isVisible = isAppDir
            menu.findItem(R.id.action_copy).isVisible = isAppDir
            menu.findItem(R.id.action_edit).isVisible = isAppDir
            menu.findItem(R.id.action_cut).isVisible = isAppDir
            menu.findItem(R.id.action_add_library).isVisible = (fileViewModel.canNavigateUp() && !fileViewModel.isPrivateFolder && !isMixedSelection)
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Top level shows only help; inside a folder, new-folder, clear-empty, sort and info are
        // shown and help is hidden.
        val isFileItem = !fileViewModel.canNavigateUp()
        if (isFileItem) {
            menu.findItem(R.id.menu_new_folder).isVisible = false
            menu.findItem(R.id.menu_clear_empty).isVisible = false
            menu.findItem(R.id.menu_sort).isVisible = false
            menu.findItem(R.id.menu_info).isVisible = false
            menu.findItem(R.id.menu_help).isVisible = true
        } else {
            menu.findItem(R.id.menu_new_folder).isVisible = true
            menu.findItem(R.id.menu_clear_empty).isVisible = true
            menu.findItem(R.id.menu_sort).isVisible = true
            menu.findItem(R.id.menu_info).isVisible = true
            menu.findItem(R.id.menu_help).isVisible = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Clears FLAG_SECURE on the host activity's window each time this fragment stops.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Keys are adapter positions, because getItemId returns the position, so toInt gives the child
     * index in the current listing.
     */
    private val selectedItems: ArrayList<MediaItem2>
        get() = ArrayList(selectionTracker.selection.map { itemId: Long -> fileViewModel.getChild(itemId.toInt()) })

    // true when the selection contains at least one folder
    private val isMixedSelection: Boolean
        get() {
            val items: List<MediaItem2> = selectedItems
            // The scan stops at the first folder; its index is only compared against -1.
            var folderPos = -1
            for (i in items.indices) {
                if (items[i].isFolder) {
                    folderPos = i
                    break
                }
            }
            return folderPos >= 0
        }
    /**
     * While a paste is pending, every key is refused and a snackbar is shown on each attempt.
     */
    private val selectionPredicate: SelectionTracker.SelectionPredicate<Long> = object : SelectionTracker.SelectionPredicate<Long>() {
        override fun canSetStateForKey(key: Long, nextState: Boolean): Boolean {
            if (pasteItems != null) {
                DialogUtils.INSTANCE.showSnackbar(binding.recyclerView, getString(R.string.finish_paste_first), -1, "OK", null)
                return false
            }

            // Position 0 is refused when its item is the private root; the adapter draws that item
            // with a lock icon. The touch listener is added only when no action mode is active.
            if (key.toInt() == ROOT_POSITION && fileViewModel.isPrivateRoot(fileViewModel.getChild(key.toInt()))) {
                Toast.makeText(requireContext(), R.string.private_folder_no_op_allowed, Toast.LENGTH_LONG).show()
                if (actionMode == null) {
                    binding.recyclerView.addOnItemTouchListener(TouchDismissListener())
                }
                return false
            }
            return true
        }

        // Position-based changes and multi-selection are blocked during a paste as well.
        override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean {
            return pasteItems == null
        }

        override fun canSelectMultiple(): Boolean {
            return pasteItems == null
        }
    }
    private val selectionObserver: SelectionTracker.SelectionObserver<Long> = object : SelectionTracker.SelectionObserver<Long>() {
        // Invalidating makes onPrepareActionMode recompute item visibility for the new selection.
        override fun onItemStateChanged(key: Long, selected: Boolean) {
            if (actionMode != null) {
                actionMode!!.invalidate()
            }
        }

        override fun onSelectionChanged() {
            // The first selection starts the action mode with this fragment as its callback.
            if (selectionTracker.hasSelection()) {
                if (actionMode == null) binding.recyclerView.startActionMode(this@FileExploreFragment)
                // A single file shows the play FAB, and the edit FAB only outside the private
                // folder; a single folder leaves both FABs unchanged.
                if (selectionTracker.selection.size() == 1) {
                    if (!selectedItems[0].isFolder) {
                        setPlayFabVisible(this@FileExploreFragment, true, R.drawable.ic_play_arrow, 0, null)
                        setEditFabVisible(!fileViewModel.isPrivateFolder, R.drawable.ic_image_edit)
                    }
                } else {
                    // Several items with no folder show play and the projector edit FAB; a single
                    // folder in the selection hides both.
                    if (!isMixedSelection) {
                        setPlayFabVisible(this@FileExploreFragment, true, R.drawable.ic_play_arrow, 0, null)
                        setEditFabVisible(true, R.drawable.ic_projector)
                    } else {
                        setPlayFabVisible(this@FileExploreFragment, false, R.drawable.ic_play_arrow, 0, null)
                        setEditFabVisible(false, R.drawable.ic_image_edit)
                    }
                }
                // The title shows the selection count, e.g. "x 3".
                actionMode?.title = "x " + selectionTracker.selection.size()
            } else {
                // An empty selection hides both FABs and closes the action mode.
                setPlayFabVisible(this@FileExploreFragment, false, R.drawable.ic_play_arrow, 0, null)
                setEditFabVisible(false, R.drawable.ic_image_edit)
                if (actionMode != null) {
                    actionMode!!.finish()
                }
            }
        }
    }

    /**
     * The item count and rows come from the view model. Stable ids equal positions, which the
     * position-keyed selection relies on.
     */
    private inner class FileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
        init {
            setHasStableIds(true)
        }

        override fun getItemCount(): Int {
            return fileViewModel.getChildCount()
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as ItemViewHolder
            val mi = fileViewModel.childItems[position]
            when (mi.getType()) {
                // Top level: the row at ROOT_POSITION gets the home icon only when its Uri string
                // equals the stored home directory URI, and a missing preference (null) never
                // matches. The subtext is the repository's display path.
                FileType.DIR -> if (!fileViewModel.canNavigateUp()) {
                    var iconId = R.drawable.ic_folder_accessible
                    if (position == ROOT_POSITION) {
                        val isAppHome = mi.getUri().toString() == AppConfig.prefs.getString(AppConfig.KEY_APP_HOME_DIR_URI, null)
                        if (isAppHome) iconId = R.drawable.ic_folder_home
                    }
                    itemHolder.imageView.setImageResource(iconId)
                    itemHolder.subtextView.text = fileViewModel.repository.getDisplayPath(mi)
                } else {
                    // Inside a folder, getLength is read as a child count: negative gives no text,
                    // 1 gives "1 item", 0 gives "0 item" and 5 gives "5 items".
                    val iconId = if (position == ROOT_POSITION && fileViewModel.isPrivateRoot(mi)) R.drawable.ic_lock else R.drawable.ic_folder
                    itemHolder.imageView.setImageResource(iconId)
                    val subtitle: String
                    val fileCount = mi.getLength()
                    subtitle = when {
                        fileCount < 0 -> ""
                        fileCount > 1 -> {
                            "$fileCount items"
                        }
                        else -> {
                            "$fileCount item"
                        }
                    }
                    itemHolder.subtextView.text = String.format(Locale.ROOT, "%s    %s", FormatUtils.formatStandardDateTime(mi.getTime()), subtitle)
                }
                // Plain files get a generic icon; other non-folder types load a thumbnail from
                // their Uri through Glide, scaled centerInside.
                FileType.FILE -> itemHolder.imageView.setImageResource(R.drawable.ic_file)
                else -> Glide.with(requireContext())
                        .asBitmap()
                        .load(mi.getUri())
                        .centerInside()
                        .into(itemHolder.imageView)
            }
            itemHolder.titleText.text = mi.getName()
            // Non-folder rows get the date and formatted size; folder subtext was already set
            // above.
            if (mi.getType() != FileType.DIR) itemHolder.subtextView.text = String.format(Locale.ROOT, "%s    %s", FormatUtils.formatStandardDateTime(mi.getTime()), FormatUtils.formatFileSize(mi.getLength()))
            // The selection is looked up by position, matching getItemId.
            val isActivated = selectionTracker.isSelected(position.toLong())
            holder.itemView.isActivated = isActivated
            itemHolder.selectionFlag.visibility = if (isActivated) View.VISIBLE else View.GONE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.icon_text_item_view, parent, false)
            val holder = ItemViewHolder(itemView)
            // Subtext is made visible once per holder, since every row type writes to it.
            holder.subtextView.visibility = View.VISIBLE
            // One click listener is made per created holder and reused across binds.
            holder.itemView.setOnClickListener(DispatchClickListener(FileExploreItemClickHandler(this@FileExploreFragment), holder))
            return holder
        }

        /**
         * Because ids are positions, a selection key refers to whatever child sits at that index
         * after a reload.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    companion object {
    /**
     * The row index checked for the private root lock and the home-folder icon.
     */
    const val ROOT_POSITION = 0 // in viewer mode
    }
}
