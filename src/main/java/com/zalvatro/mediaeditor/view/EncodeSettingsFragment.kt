/*
 * Shows the export settings panel of the media editor and mirrors each control into editViewModel.
 * The layout is bound by hand in inflateViewBinding. onViewCreated then sets each spinner, radio
 * and option group from the view model and attaches listeners that write later changes back to it.
 * Orientation changes rewire ConstraintLayout anchors: landscape gives two columns around a
 * central guideline, and any other orientation gives one stacked column. Each time the panel
 * becomes visible, the force re-encode checkbox and the engine controls are shown, hidden or
 * locked, depending on whether the player's current edits already need re-encoding.
 */
package com.zalvatro.mediaeditor.view

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.databinding.ExportOptionsBinding
import app.ui.BaseViewBindingFragment
import app.ui.EncodeCheckListener
import app.ui.EncodeClickListener

import com.dalvenor.huangwei.gifviewerfree.R

import kotlin.math.pow

class EncodeSettingsFragment : BaseViewBindingFragment() {

    /**
     * Assigned only at the end of inflateViewBinding, once every child view has been found. It is
     * lateinit, so any method or listener that reads it before then throws.
     */
    lateinit var binding: ExportOptionsBinding
    /**
     * One listener serves all five spinners. It tells them apart by the parent's view id and
     * stores the chosen position in the matching editViewModel field.
     */
    val spinnerListener = object : SimpleItemSelectedListener() {

        override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, rowId: Long) {
            when (parent.id) {
                R.id.spinnerFlip -> {
                    editViewModel.flip = position
                    // The choice is saved even when getPlayer returns null. Position 0 clears both
                    // flags, 1 sets flipped only and 2 sets mirrored only; any other position is
                    // stored but leaves the player unchanged.
                    getPlayer()?.let { player ->
                        when (editViewModel.flip) {
                            0 -> {
                                player.setFlipped(false)
                                player.setMirrored(false)
                            }
                            1 -> {
                                player.setFlipped(true)
                                player.setMirrored(false)
                            }
                            2 -> {
                                player.setFlipped(false)
                                player.setMirrored(true)
                            }
                        }
                    }
                }
                R.id.spinnerRotate -> {
                    // Positions become degrees, so position 3 stores 270. onViewCreated divides by
                    // 90 to turn the stored value back into a position.
                    editViewModel.rotation = position * 90
                    getPlayer()?.displayController?.zoomBy(editViewModel.rotation.toFloat())
                }
                R.id.spinnerOptimize -> {
                    editViewModel.optimizeLevel = position
                }
                R.id.spinnerQuantizer -> {
                    // The quantizer position is kept as threadCount unchanged, with no table from
                    // entry to value.
                    editViewModel.threadCount = position
                }
                R.id.spinnerDither -> {
                    editViewModel.selectedIndex = position
                }
            }
        }
    }
    val maxColorListener = object : SimpleSeekBarListener() {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress p gives 2^(p+1) colours. Progress 0 gives 2, progress 7 gives 256 and
            // progress 8 gives 512, which the title then shows as "256+".
            editViewModel.maxSize = 2.0.pow((progress + 1.0)).toInt()
            // The title is refreshed on every progress change, including programmatic ones where
            // fromUser is false.
            updateMaxColorText()
        }
    }
    val gifskiQualityListener = object : SimpleSeekBarListener() {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Integer division maps progress to values from 50 up. Progress 0 gives 50, 15 gives
            // 57 and 100 gives 100, so two progress steps move the stored value by one.
            editViewModel.progressMax = 50 + progress / 2
        }
    }

    /**
     * Builds ExportOptionsBinding by looking up each child of fragment_encode_settings one at a
     * time. The layout is inflated with no parent, so the root's XML layout attributes are not
     * resolved against a container.
     */
    override fun inflateViewBinding(inflater: LayoutInflater): ViewBinding {
        val view = inflater.inflate(R.layout.fragment_encode_settings, null, false)
        // Look up every child view; the id of the first missing one is reported
        var id = R.id.btnClose
        // id is updated before each lookup. When a lookup returns null, return@missingId leaves
        // this block with id still naming the missing view. When every lookup succeeds, the return
        // inside the block exits the whole method instead.
        run missingId@{
            val btnClose = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@missingId
            id = R.id.centralDivider
            val centralDivider = ViewBindings.findChildViewById<View>(view, id) ?: return@missingId
            id = R.id.checkbox_force_encode
            val checkboxForceEncode = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@missingId
            id = R.id.checkboxGifskiFastEncode
            val checkboxGifskiFastEncode = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@missingId
            id = R.id.checkboxGrayscale
            val checkboxGrayscale = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@missingId
            id = R.id.checkboxLossyCompress
            val checkboxLossyCompress = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@missingId
            id = R.id.checkboxPingpong
            val checkboxPingpong = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@missingId
            id = R.id.checkboxReverseOrder
            val checkboxReverseOrder = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@missingId
            id = R.id.groupBurstlinkerOptions
            val groupBurstlinkerOptions = ViewBindings.findChildViewById<Group>(view, id) ?: return@missingId
            id = R.id.groupGifskiOptions
            val groupGifskiOptions = ViewBindings.findChildViewById<Group>(view, id) ?: return@missingId
            id = R.id.guidelineCentralVertical
            val guidelineCentralVertical = ViewBindings.findChildViewById<Guideline>(view, id) ?: return@missingId
            id = R.id.radioEngineBurstlinker
            val radioEngineBurstlinker = ViewBindings.findChildViewById<RadioButton>(view, id) ?: return@missingId
            id = R.id.radioEngineGifski
            val radioEngineGifski = ViewBindings.findChildViewById<RadioButton>(view, id) ?: return@missingId
            id = R.id.radioGroupEncodeEngines
            val radioGroupEncodeEngines = ViewBindings.findChildViewById<RadioGroup>(view, id) ?: return@missingId
            id = R.id.seekBarGifskiQuality
            val seekBarGifskiQuality = ViewBindings.findChildViewById<AppCompatSeekBar>(view, id) ?: return@missingId
            id = R.id.seekBarMaxColor
            val seekBarMaxColor = ViewBindings.findChildViewById<SeekBar>(view, id) ?: return@missingId
            id = R.id.spinnerDither
            val spinnerDither = ViewBindings.findChildViewById<Spinner>(view, id) ?: return@missingId
            id = R.id.spinnerFlip
            val spinnerFlip = ViewBindings.findChildViewById<Spinner>(view, id) ?: return@missingId
            id = R.id.spinnerOptimize
            val spinnerOptimize = ViewBindings.findChildViewById<Spinner>(view, id) ?: return@missingId
            id = R.id.spinnerQuantizer
            val spinnerQuantizer = ViewBindings.findChildViewById<Spinner>(view, id) ?: return@missingId
            id = R.id.spinnerRotate
            val spinnerRotate = ViewBindings.findChildViewById<Spinner>(view, id) ?: return@missingId
            id = R.id.textDither
            val textDither = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            id = R.id.textEncodeEngine
            val textEncodeEngine = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            id = R.id.textFlip
            val textFlip = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            id = R.id.textGifSkiQuality
            val textGifSkiQuality = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            id = R.id.textMaxColorTitle
            val textMaxColorTitle = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            id = R.id.textOptimize
            val textOptimize = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            id = R.id.textQuantizer
            val textQuantizer = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            id = R.id.textRotate
            val textRotate = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            // The cast requires the layout's top-level view to be a ConstraintLayout. The
            // constructor arguments are positional, so adding a view means adding both a lookup
            // above and an argument in the matching slot here.
            binding = ExportOptionsBinding(
                view as ConstraintLayout,
                btnClose, centralDivider, checkboxForceEncode, checkboxGifskiFastEncode,
                checkboxGrayscale, checkboxLossyCompress, checkboxPingpong, checkboxReverseOrder,
                groupBurstlinkerOptions, groupGifskiOptions, guidelineCentralVertical,
                radioEngineBurstlinker, radioEngineGifski, radioGroupEncodeEngines,
                seekBarGifskiQuality, seekBarMaxColor,
                spinnerDither, spinnerFlip, spinnerOptimize, spinnerQuantizer, spinnerRotate,
                textDither, textEncodeEngine, textFlip, textGifSkiQuality,
                textMaxColorTitle, textOptimize, textQuantizer, textRotate
            )
            return binding
        }
        // Reached only after a failed lookup. The resource name turns the numeric id into a
        // readable entry for the exception message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Anchors are set for the current orientation before anything else, because
        // onConfigurationChanged only covers later changes.
        applyOrientation(resources.configuration.orientation)
        // Only listeners are attached to the seek bars here. Each writes straight into
        // editViewModel whenever the progress changes, whether the user or code moved it.
        binding.seekBarMaxColor.setOnSeekBarChangeListener(maxColorListener)
        binding.seekBarGifskiQuality.setOnSeekBarChangeListener(gifskiQualityListener)

        // Each spinner gets its stored position before its listener is attached. The shared
        // spinnerListener then routes later selections back by view id.
        binding.spinnerFlip.setupSpinner(
            R.array.flip_entries, editViewModel.flip, spinnerListener
        )
        // Rotation is stored in degrees, one spinner entry per 90 degrees
        binding.spinnerRotate.setupSpinner(
            R.array.rotate_entries, editViewModel.rotation / 90, spinnerListener
        )
        binding.spinnerOptimize.setupSpinner(
            R.array.optimize_entries, editViewModel.optimizeLevel, spinnerListener
        )
        // The quantizer spinner reads and writes editViewModel.threadCount, the same field
        // spinnerListener sets for this id.
        binding.spinnerQuantizer.setupSpinner(
            R.array.quantizer_methods, editViewModel.threadCount, spinnerListener
        )
        binding.spinnerDither.setupSpinner(
            R.array.dither_methods, editViewModel.selectedIndex, spinnerListener
        )
        // Engine and option listeners
        binding.radioEngineGifski.setOnClickListener(
            EncodeClickListener(
                this, 0
            )
        )
        // speed 1 stands for the Gifski engine and 0 for Burstlinker, matching what
        // onEngineSelected writes. The integer passed to EncodeClickListener is a different value:
        // the Gifski radio passes 0 while its speed is 1.
        binding.radioEngineGifski.isChecked = editViewModel.speed == 1
        binding.groupGifskiOptions.visibility =
            if (editViewModel.speed == 1) View.VISIBLE else View.GONE

        binding.radioEngineBurstlinker.setOnClickListener(
            EncodeClickListener(
                this, 1
            )
        )
        // If speed is neither 0 nor 1, neither radio is checked and both option groups start
        // hidden.
        binding.radioEngineBurstlinker.isChecked = editViewModel.speed == 0
        binding.groupBurstlinkerOptions.visibility =
            if (editViewModel.speed == 0) View.VISIBLE else View.GONE

        // Force re-encode uses a click listener rather than a checked-change listener. The
        // programmatic isChecked writes in updateControlVisibility therefore do not reach it.
        binding.checkboxForceEncode.setOnClickListener(
            EncodeClickListener(
                this, 2
            )
        )
        // The checkboxes get EncodeCheckListener numbers 0 to 4 in this order: pingpong, reverse
        // order, grayscale, lossy compress and Gifski fast encode.
        binding.checkboxPingpong.setOnCheckedChangeListener(
            EncodeCheckListener(
                this, 0
            )
        )
        binding.checkboxReverseOrder.setOnCheckedChangeListener(
            EncodeCheckListener(
                this, 1
            )
        )
        binding.checkboxGrayscale.setOnCheckedChangeListener(
            EncodeCheckListener(
                this, 2
            )
        )
        binding.checkboxLossyCompress.setOnCheckedChangeListener(
            EncodeCheckListener(
                this, 3
            )
        )
        binding.checkboxGifskiFastEncode.setOnCheckedChangeListener(
            EncodeCheckListener(
                this, 4
            )
        )
        // Others
        updateMaxColorText()
    }

    /**
     * Builds an adapter from a string-array resource, with separate layouts for the closed spinner
     * and its dropdown rows. It calls requireContext, so it must run while the fragment is
     * attached. The spinnerListener parameter shadows the property of the same name.
     */
    fun Spinner.setupSpinner(
        entriesResId: Int, selectedPosition: Int, spinnerListener: AdapterView.OnItemSelectedListener
    ) {
        val adapter = ArrayAdapter.createFromResource(
            requireContext(), entriesResId, R.layout.spinner_selected_textview
        )
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_textview)
        this.adapter = adapter
        // The stored position must fall within the array's entries for the saved choice to be
        // shown.
        this.setSelection(selectedPosition)
        this.onItemSelectedListener = spinnerListener
    }

    /**
     * Re-applies the anchors when a configuration change reaches this fragment without recreating
     * it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyOrientation(newConfig.orientation)
    }

    /**
     * Repositions six controls for the given orientation. In landscape, left-column views end at
     * the central guideline with a 16dp margin. Right-column views start at the guideline and take
     * both the top and bottom of a left-column partner, which centres them on that partner's row.
     * For any other orientation, views are pinned to the parent edges and stacked below their
     * partner. Here -1 is ConstraintLayout's unset value and 0 is its parent id.
     */
    fun applyOrientation(orientation: Int) {
        val guidelineID = R.id.guidelineCentralVertical
        var bottomID: Int
        var topID: Int
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                binding.centralDivider.visibility = View.VISIBLE
                // Pingpong
                binding.checkboxPingpong.layoutParams = (binding.checkboxPingpong.layoutParams as
                        LayoutParams).apply {
                    rightToLeft = guidelineID
                    // Clears the old right-to-right anchor so the view ends at the guideline
                    // alone.
                    rightToRight = -1
                    // densityDpi / 160 converts dp to pixels, so the margin is 48 px at 480 dpi
                    // and 16 px at 160 dpi, truncated by toInt. The same expression repeats for
                    // the rotate spinner and the engine radios.
                    rightMargin = (requireContext().resources.displayMetrics.densityDpi / 160f * 16).toInt()
                }
                // requestLayout after each assignment queues a layout pass, so the changed
                // constraints take effect.
                binding.checkboxPingpong.requestLayout()
                // GrayScale
                binding.checkboxGrayscale.layoutParams = (binding.checkboxGrayscale.layoutParams as
                        LayoutParams).apply {
                    leftToLeft = -1
                    leftToRight = guidelineID
                    // Top and bottom both take the pingpong checkbox's id, so grayscale sits on
                    // pingpong's row and is centred vertically against it.
                    topID = binding.checkboxPingpong.id
                    topToTop = topID
                    bottomID = binding.checkboxPingpong.id
                    bottomToBottom = bottomID

                }
                binding.checkboxGrayscale.requestLayout()
                // Rotate spinner
                binding.spinnerRotate.layoutParams = (binding.spinnerRotate.layoutParams as
                        LayoutParams).apply {
                    rightToLeft = guidelineID
                    rightToRight = -1
                    rightMargin = (requireContext().resources.displayMetrics.densityDpi / 160f * 16).toInt()
                }
                binding.spinnerRotate.requestLayout()
                // Lossy Compress
                binding.checkboxLossyCompress.layoutParams = (binding.checkboxLossyCompress.layoutParams as
                        LayoutParams).apply {
                    leftToLeft = -1
                    leftToRight = guidelineID
                    // Lossy compress pairs with spinnerFlip, not with the rotate spinner
                    // repositioned just above.
                    topID = binding.spinnerFlip.id
                    topToTop = topID
                    bottomID = binding.spinnerFlip.id
                    bottomToBottom = bottomID
                }
                binding.checkboxLossyCompress.requestLayout()
                // Engine Radios
                binding.radioGroupEncodeEngines.layoutParams = (binding.radioGroupEncodeEngines.layoutParams as
                        LayoutParams).apply {
                    rightToLeft = guidelineID
                    rightToRight = -1
                    rightMargin = (requireContext().resources.displayMetrics.densityDpi / 160f * 16).toInt()
                }
                binding.radioGroupEncodeEngines.requestLayout()
                // Gifski fast encode
                binding.checkboxGifskiFastEncode.layoutParams = (binding.checkboxGifskiFastEncode.layoutParams as
                        LayoutParams).apply {
                    leftToLeft = -1
                    leftToRight = guidelineID
                    // Fast encode and the quantizer spinner both pair with the engine radio group,
                    // so both are placed on its row to the right of the guideline.
                    topID = binding.radioGroupEncodeEngines.id
                    topToTop = topID
                    bottomID = binding.radioGroupEncodeEngines.id
                    bottomToBottom = bottomID
                }
                binding.checkboxGifskiFastEncode.requestLayout()
                // Quantizer spinner
                binding.spinnerQuantizer.layoutParams = (binding.spinnerQuantizer.layoutParams as
                        LayoutParams).apply {
                    leftToLeft = -1
                    leftToRight = guidelineID
                    topID = binding.radioGroupEncodeEngines.id
                    topToTop = topID
                    bottomID = binding.radioGroupEncodeEngines.id
                    bottomToBottom = bottomID
                }
                binding.spinnerQuantizer.requestLayout()
            }
            else -> {
                // The divider is hidden because there is only one column.
                binding.centralDivider.visibility = View.GONE
                // Pingpong
                binding.checkboxPingpong.layoutParams = (binding.checkboxPingpong.layoutParams as
                        LayoutParams).apply {
                    rightToLeft = -1
                    // Parent id 0 ends the view at the parent's right edge, and the landscape
                    // margin is reset to zero.
                    rightToRight = 0
                    rightMargin = 0
                }
                binding.checkboxPingpong.requestLayout()
                // GrayScale
                binding.checkboxGrayscale.layoutParams = (binding.checkboxGrayscale.layoutParams as
                        LayoutParams).apply {
                    leftToLeft = 0
                    leftToRight = -1
                    topID = -1
                    topToTop = topID
                    // Clears the landscape top and bottom anchors and stacks grayscale directly
                    // below pingpong. The same pattern repeats for lossy compress below
                    // spinnerFlip, and for fast encode and the quantizer below the engine radios.
                    topToBottom = binding.checkboxPingpong.id
                    bottomID = -1
                    bottomToBottom = bottomID
                }
                binding.checkboxGrayscale.requestLayout()
                // Rotate spinner
                binding.spinnerRotate.layoutParams = (binding.spinnerRotate.layoutParams as
                        LayoutParams).apply {
                    rightToLeft = -1
                    rightToRight = 0
                    rightMargin = 0
                }
                binding.spinnerRotate.requestLayout()
                // Lossy Compress
                binding.checkboxLossyCompress.layoutParams = (binding.checkboxLossyCompress.layoutParams as
                        LayoutParams).apply {
                    leftToLeft = 0
                    leftToRight = -1
                    topID = -1
                    topToTop = topID
                    topToBottom = binding.spinnerFlip.id
                    bottomID = -1
                    bottomToBottom = bottomID
                }
                binding.checkboxLossyCompress.requestLayout()
                // Engine Radios
                binding.radioGroupEncodeEngines.layoutParams = (binding.radioGroupEncodeEngines.layoutParams as
                        LayoutParams).apply {
                    rightToLeft = -1
                    rightToRight = 0
                    rightMargin = 0
                }
                binding.radioGroupEncodeEngines.requestLayout()
                // Gifski fast encode
                binding.checkboxGifskiFastEncode.layoutParams = (binding.checkboxGifskiFastEncode.layoutParams as
                        LayoutParams).apply {
                    leftToLeft = 0
                    leftToRight = -1
                    topID = -1
                    topToTop = topID
                    topToBottom = binding.radioGroupEncodeEngines.id
                    bottomID = -1
                    bottomToBottom = bottomID
                }
                binding.checkboxGifskiFastEncode.requestLayout()
                // Quantizer spinner
                binding.spinnerQuantizer.layoutParams = (binding.spinnerQuantizer.layoutParams as
                        LayoutParams).apply {
                    leftToLeft = 0
                    leftToRight = -1
                    topID = -1
                    topToTop = topID
                    topToBottom = binding.radioGroupEncodeEngines.id
                    bottomID = -1
                    bottomToBottom = bottomID
                }
                binding.spinnerQuantizer.requestLayout()
            }
        }
    }

    /**
     * Any maxSize above 256 is shown as "256+". maxColorListener writes powers of two, so 512 and
     * 1024 both display that way.
     */
    fun updateMaxColorText() {
        binding.textMaxColorTitle.text = getString(
            R.string.encoding_max_color,
            if (editViewModel.maxSize > 256) "256+" else editViewModel.maxSize.toString()
        )
    }


    /**
     * Refreshes only when the panel becomes visible; hiding it leaves the controls as they are.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) { updateControlVisibility() }
    }

    /**
     * Needs a player: getPlayer()!! throws if it returns null. When the player's edits already
     * need re-encoding, force re-encode is checked and disabled. Otherwise the checkbox is enabled
     * and shows forceReencode.
     */
    fun updateControlVisibility() {
        getPlayer()!!.let { player ->
            val shouldReencode = editViewModel.shouldReencode(player)
            // When re-encoding is already required, the force option is locked on. Otherwise the
            // user may toggle it, starting from forceReencode.
            if (shouldReencode) {
                binding.checkboxForceEncode.isEnabled = false
                binding.checkboxForceEncode.isChecked = true
            } else {
                binding.checkboxForceEncode.isEnabled = true
                binding.checkboxForceEncode.isChecked = (editViewModel.forceReencode)
            }
            // Visibility follows forceReencode in the view model, not the checkbox itself. When
            // shown, only the checked engine's group is made visible. The other group keeps the
            // GONE state set by onViewCreated or onEngineSelected.
            if (shouldReencode || editViewModel.forceReencode) {
                binding.textEncodeEngine.visibility = View.VISIBLE
                binding.radioGroupEncodeEngines.visibility = View.VISIBLE
                if (binding.radioEngineGifski.isChecked) {
                    binding.groupGifskiOptions.visibility = View.VISIBLE
                } else if (binding.radioEngineBurstlinker.isChecked) {
                    binding.groupBurstlinkerOptions.visibility = View.VISIBLE
                }

            } else {
                binding.textEncodeEngine.visibility = View.GONE
                binding.radioGroupEncodeEngines.visibility = View.GONE
                binding.groupGifskiOptions.visibility = View.GONE
                binding.groupBurstlinkerOptions.visibility = View.GONE
            }
        }
    }

    companion object {

        /**
         * Records the engine in speed and swaps the option groups for the tapped radio. The
         * outgoing group is hidden before beginDelayedTransition captures the scene, so the Slide
         * animates only the incoming group: from the left for Gifski and from the right for
         * Burstlinker. requireView throws if the fragment has no view, and any other radio id is
         * ignored.
         */
        @JvmStatic
        fun onEngineSelected(fragment: EncodeSettingsFragment, radio: View) {

            when (radio.id) {
                R.id.radioEngineGifski -> {
                    fragment.editViewModel.speed = 1
                    fragment.binding.groupBurstlinkerOptions.visibility = View.GONE
                    val transition = Slide(Gravity.LEFT)
                    val viewGroup = (fragment.requireView() as ViewGroup)
                    TransitionManager.beginDelayedTransition(viewGroup, transition)
                    fragment.binding.groupGifskiOptions.visibility = View.VISIBLE
                }
                R.id.radioEngineBurstlinker -> {
                    fragment.editViewModel.speed = 0
                    fragment.binding.groupGifskiOptions.visibility = View.GONE
                    val transition = Slide(Gravity.RIGHT)
                    val viewGroup = (fragment.requireView() as ViewGroup)
                    TransitionManager.beginDelayedTransition(viewGroup, transition)
                    fragment.binding.groupBurstlinkerOptions.visibility = View.VISIBLE
                }
            }
        }


        @JvmField
        val ZERO = 0

    }

}
