/*
 * Shows the frames taken from a picked URI in a grid and lets the user edit them, then saves the
 * result through the view model. Long-pressing or tapping items changes the SelectionTracker,
 * whose observer starts or ends an ActionMode. Each action edits the selected entries of
 * model.frames in place (caption, delay, deleted flag), posts updatedFramesLiveData, then finishes
 * the mode, which clears the selection. FrameAdapter draws each Frame with its selection and
 * delete state, using positions as item ids so selection keys are frame indices.
 */
package app.ui

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.util.State

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zalvatro.mediaeditor.viewmodel.FrameViewModel
import com.dalvenor.huangwei.gifviewerfree.R

import app.databinding.LayoutFrameItemBinding
import app.format.FormatUtils
import app.viewer.BaseFragment
import app.viewer.SnackbarBaseFragment
import model.Frame

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.Locale

@Suppress("DEPRECATION")
open class FrameEditFragment : BaseRecyclerFragment(), ActionMode.Callback {

    /**
     * Created on first use and scoped to this fragment, so it lives as long as the fragment does.
     */
    val model by lazy { ViewModelProvider(this)[FrameViewModel::class.java] }
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var selectionTracker: SelectionTracker<Long>
    /**
     * Non-null only while the contextual action bar is shown; selectionObserver and handleBack
     * check it to avoid starting a second mode or to close the open one.
     */
    var actionMode: ActionMode? = null
    override fun getLayoutResId(): Int = R.layout.layout_frame_edit_desc
    /**
     * Read from resources each time, so after a configuration change it gives the value for the
     * new configuration.
     */
    val gridColumns get() = this.resources.getInteger(R.integer.frame_edit_grid_column_num)

    @JvmField var adapter = FrameAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.iconView.setImageResource(R.drawable.ic_save_close)

        binding.projectRecycler.layoutManager = GridLayoutManager(requireContext(), gridColumns)
        binding.projectRecycler.adapter = adapter

        // Touching selectionObserver here runs its lazy initializer, which needs selectionTracker
        // only later, when the selection changes.
        selectionTracker = this.createSelectionTracker(
                binding.projectRecycler,
                "FrameSelect",
                BaseFragment.DefaultSelectionPredicate(),
                selectionObserver
        )
        // Without this the adapter treats every item as unselected.
        adapter.selectionTracker = selectionTracker

        // The second argument tells FragmentObserver which LiveData fired: 0 processing, 1
        // frames, 2 updated frames, 3 error.
        model.loadingLiveData.observe(viewLifecycleOwner, FragmentObserver(this, 0))
        model.framesLiveData.observe(viewLifecycleOwner, FragmentObserver(this, 1))
        model.updatedFramesLiveData.observe(viewLifecycleOwner, FragmentObserver(this, 2))
        model.errorLiveData.observe(viewLifecycleOwner, FragmentObserver(this, 3))
    }

    override fun onUriSelected(uri: Uri) {
        // The returned job is stored on the model.
        model.outputJob = model.extractFramesFrom(uri)
    }

    /**
     * Picking several URIs does nothing here.
     */
    override fun onUrisSelected(uris: List<Uri>) {}

    override fun onContentReady() {
        // Receives the saved file path, or null when saving failed
        val onSaved: (String?) -> Unit = { file ->
            if (activity != null) {
                // The callback may run after the fragment has left its activity, so the result is
                // dropped then.
                if (file != null) {
                    openPreview(file)
                } else {
                    SnackbarBaseFragment.showSnackbarWithDefaults(this, binding.rootView, getString(R.string.failed_to_save_modified), 0, null, null, null, true, 60, null)
                }
            }
        }
        model.outputJob = model.applyModification(onSaved)
    }

    /**
     * Back first closes an open action mode; otherwise it defers to super but still reports the
     * event as handled.
     */
    override fun handleBack(): Boolean {
        if (this.actionMode != null) {
            this.actionMode?.finish()
            return true
        }

        super.handleBack()
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only the span count is updated, so the same adapter and layout manager keep their state.
        val layoutManager = binding.projectRecycler.layoutManager as GridLayoutManager
        layoutManager.spanCount = gridColumns
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        this.actionMode = mode
        mode.menuInflater.inflate(R.menu.frame_edit_actions, menu)

        // The drawer stays locked until onDestroyActionMode unlocks it.
        setDrawerLocked(true)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.frame_edit_options, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Called again after each invalidateOptionsMenu, so the restore option appears once any
        // frame is marked deleted.
        menu.findItem(R.id.option_restore).isVisible = model.hasDeletedFrames()
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        this.actionMode = null
        // Clearing the selection fires selectionObserver, but actionMode is already null there, so
        // it does not call finish again.
        selectionTracker.clearSelection()

        setDrawerLocked(false)
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Keys are adapter positions because getItemId returns the position, so each becomes an
        // index into model.frames.
        val frameIndices: List<Int> = selectionTracker.selection.map { it.toInt() }

        // An empty selection returns without finishing the mode.
        if (frameIndices.isEmpty()) {
            Log.w("NaviFragment", "Selection is empty, user has cleared selection already, abort.")
            return true
        }

        when (item.itemId) {
            // The indices are captured by the lambda, so they still hold when the dialog confirms
            // after the mode has finished.
            R.id.action_caption -> TextInputDialogHelper(
                    requireContext(),
                    getString(R.string.change_frame_caption),
                    "",
                    "").show { caption ->
                for (index in frameIndices) {
                    model.frames[index].overlayText = caption
                }
                model.updatedFramesLiveData.postValue(model.frames)
            }

            R.id.action_duration -> {
                // The first selected frame seeds the dialog; a frameDelay of 70 becomes 7.
                val frame = model.frames[frameIndices[0]]
                val currentDurationCs = frame.frameDelay / 10

                val dialog = SeekBarDialog(
                        requireContext(),
                        getString(R.string.change_frame_duration),
                        currentDurationCs, 10, 0, 16
                )
                // The chosen value is multiplied back by 10, so 5 sets every selected frame's
                // frameDelay to 50.
                dialog.progressListener = { durationCs ->
                    val delay = durationCs * 10
                    for (index in frameIndices) {
                        model.frames[index].frameDelay = delay
                    }
                    model.updatedFramesLiveData.postValue(model.frames)
                }
                dialog.dialog.show()
            }

            R.id.action_delete -> {
                for (index in frameIndices) {
                    // Frames are only flagged, not removed, so positions and indices stay the
                    // same.
                    model.frames[index].deleted = true
                }
                model.updatedFramesLiveData.postValue(model.frames)
            }
            // Selected indices are passed on; the option menu's restore passes null instead.
            R.id.action_restore -> model.resetFrames(frameIndices)

            else -> {}
        }

        // Rebuilds the options menu so option_restore reflects the change, then finishing the mode
        // clears the selection.
        requireActivity().invalidateOptionsMenu()
        mode.finish()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.option_restore -> {
                model.resetFrames(null)
                requireActivity().invalidateOptionsMenu()
                true
            }

            R.id.option_watermark -> { showWatermarkDialog(); true }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Open so a subclass can replace the watermark dialog.
     */
    open fun showWatermarkDialog() {
        val helper = TextInputDialogHelper(
                requireContext(),
                getString(R.string.edit_watermark),
                model.watermarkText,
                getString(R.string.edit_watermark_blank_hint))

        // The new text is stored even with no frames, but a redraw is posted only when frames
        // exist.
        helper.show { watermarkText ->
            model.watermarkText = watermarkText
            if (model.frames.isNotEmpty()) {
                model.updatedFramesLiveData.postValue(model.frames)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        State.log("Fragment view on ${this::class.java.simpleName}")
    }

    /**
     * Starts the action mode on the first selection and ends it when the selection becomes empty.
     */
    val selectionObserver by lazy { object : SelectionTracker.SelectionObserver<Long>() {
        override fun onSelectionChanged() {
            if (selectionTracker.hasSelection()) {
                if (actionMode == null)
                    actionMode = binding.projectRecycler.startActionMode(this@FrameEditFragment)
            } else actionMode?.finish()
        }
    } }

    /**
     * Keeps references to the item's views so binding does not look them up again.
     */
    class FrameViewHolder(binding: LayoutFrameItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val frameImage = binding.frameImage
        val frameImageWrapper = binding.frameImageWrapper
        val frameInfo = binding.frameInfo
        val frameDelay = binding.frameDelay
        val frameCaption = binding.frameCaption
        val selectionIndicator = binding.selectionIndicator
        val deleteIndicator = binding.deleteIndicator
    }

    class FrameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * While null the adapter reports zero items.
         */
        @JvmField var frames: List<Frame>? = null
        var selectionTracker: SelectionTracker<Long>? = null
        /**
         * Every item gets this width and height, so items are 0 by 0 until it is set.
         */
        @JvmField var itemSize: Size = Size(0, 0)

        init {
            // Stable ids are the positions, matching the Long keys the selection tracker uses.
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): RecyclerView.ViewHolder {
            return FrameViewHolder(LayoutFrameItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemCount(): Int {
            return frames?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val frames = frames ?: return
            val h = holder as FrameViewHolder
            val frame = frames[position]
            // With no tracker set, the item counts as unselected.
            val selected = this.selectionTracker?.isSelected(position.toLong()) ?: false

            h.itemView.layoutParams = ViewGroup.LayoutParams(itemSize.width, itemSize.height)
            // Both Glide caches are skipped, so each bind loads frame.imagePath again.
            Glide.with(h.frameImage).asBitmap().load(frame.imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).centerInside().into(h.frameImage)

            // Locale.ROOT keeps the number format fixed, giving "#3" followed by four spaces and
            // the formatted timestamp.
            h.frameInfo.text = String.format(Locale.ROOT, "#%d    %s",
                    frame.index, FormatUtils.formatDuration(frame.timestamp.toLong()))

            h.frameCaption.text = frame.overlayText
            // A blank caption hides the view instead of showing empty space.
            h.frameCaption.isVisible = !frame.overlayText.isBlank()

            // The delay shows only after it was changed, so a frame with frameDelay and
            // originalDelay both 100 shows nothing.
            h.frameDelay.text = if (frame.frameDelay != frame.originalDelay)
                frame.frameDelay.toString() else ""

            h.deleteIndicator.isVisible = frame.deleted
            h.frameImageWrapper.isSelected = selected

            // Effects
            if (selected) {
                h.selectionIndicator.visibility = View.VISIBLE
                // A selected item shrinks to 90 percent over 100 ms; unselected ones return to
                // full size.
                h.frameImageWrapper.animate().scaleX(.9f).scaleY(.9f).setDuration(100).start()
            } else {
                h.selectionIndicator.visibility = View.GONE
                h.frameImageWrapper.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            }
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
