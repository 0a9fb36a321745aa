/*
 * Hosts a swipeable media viewer. A ViewPager2 shows one page per item from ViewerPagerViewModel,
 * and an auto-hiding on-screen display (OSD) sits above it with playback, clip-range, speed, zoom
 * and item-action controls. onCreateView inflates the view tree and wraps it in binding objects by
 * hand, then onViewCreated sets up the pager and wires each control to listener classes that call
 * back into this fragment. While the OSD is visible, a runnable on the main-thread handler calls
 * updateProgress again and again to keep the time labels, seek bar and range bar in step with the
 * view model's player. Slideshow mode swaps in a rebuilt, optionally shuffled item list, and
 * stopping it restores the original order at the same item; private items get FLAG_SECURE and can
 * finish the activity on pause.
 */
package com.zalvatro.storage.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.util.State
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import androidx.widget.PreciseSeekBar
import com.zalvatro.storage.viewmodel.ViewerPagerViewModel
import com.zalvatro.storage.widget.RangeProgressBar
import com.zalvatro.storage.widget.safeSetCurrentItem
import com.zalvatro.storage.widget.setCurrentItem
import com.zalvatro.widget.AutoHideContentLayout
import com.zalvatro.widget.SlowImageButton
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.RangeSlider
import com.dalvenor.huangwei.gifviewerfree.R
import databinding.OsdBinding
import databinding.OsdSettingsBinding
import databinding.ViewerPagerBinding
import app.edit.DispatchClickListener
import app.edit.SaveResultCallback
import app.core.AppConfig
import app.core.ViewerHostActivity
import media.MediaItem2
import app.storage.document.DialogUtils
import app.storage.document.FileUtil
import app.viewer.BaseFragment
import app.viewer.ClickBinder
import app.viewer.ContentVisibilityListener
import app.viewer.PagerLongClickListener
import app.viewer.SeekBarListener
import app.viewer.ViewerActionListener
import app.viewer.ViewerItemFragment
import app.viewer.ViewerPagerAdapter
import app.viewer.ViewerSeekListener
import app.viewer.ViewerSettingsListener
import app.format.FormatUtils
import transform.DefaultPageTransformer
import transform.StyledPageTransformer
import player.BasePlayer
import java.util.Collections
import java.util.Locale
import java.util.Random

/**
 * InflateParams is suppressed because onCreateView inflates the root layout with a null parent and
 * builds its bindings by hand.
 */
@SuppressLint("InflateParams")
class ViewerPagerFragment : BaseFragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException, which the try block in onConfigurationChanged catches.
     */
    lateinit var binding: ViewerPagerBinding
    /**
     * Created on first use and scoped to this fragment; it holds the item lists, the current
     * player, the page holder fragments and the slideshow flags that the methods here read.
     */
    val viewModel by lazy { ViewModelProvider(this).get(ViewerPagerViewModel::class.java) }
    /**
     * Both are set in onViewCreated; startSlideshow and stopSlideshow put new ViewerPagerAdapter
     * instances on the pager, while deleteCurrent reattaches the pageAdapter instance stored here.
     */
    lateinit var viewPager: ViewPager2
    lateinit var pageAdapter: FragmentStateAdapter

    /**
     * Bound to the main looper in onAttach; it carries the retryRunnable posts, and onDetach
     * clears all of its callbacks.
     */
    lateinit var handler: Handler
    @JvmField var scrollAccumulator = 0

    @JvmField var audioManager: AudioManager? = null

    lateinit var saveBtnAnimation: Animation
    /**
     * Only the start of a drag triggers an action: a user drag hides the OSD so the controls do
     * not cover the page being swiped, while page selection is only logged.
     */
    val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            Log.d("PagerFragment", "onPageScrollStateChanged state = $state")
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                binding.osdLayout.hideContent()
            }
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {}

        override fun onPageSelected(position: Int) {
            val curFragment = viewModel.currentHolder
            Log.d("PagerFragment", "onPageSelected pos = $position, currentFragment = ${curFragment?.position}")
        }
    }

    /**
     * Registered while the fragment is being constructed, which meets the Activity Result API rule
     * that registration happens before the fragment is created; SaveResultCallback receives the
     * result.
     */
    val saveLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SaveResultCallback(this))
    /**
     * The progress loop: each run calls updateProgress, which normally posts this runnable again,
     * so it keeps ticking until the OSD is hidden or its callbacks are removed.
     */
    val retryRunnable = Runnable { updateProgress() }

    /**
     * A single instance serves as both the change listener and the touch listener of
     * rangebarRepeat, so the values recorded at touch start are shared with onValueChange and
     * onStopTrackingTouch.
     */
    val clipListener = ClipRangeListener()

    /**
     * Turns drags on the two-thumb repeat bar into a clip range on the current player. Touch start
     * pauses playback and the progress loop, each user move seeks to the moved thumb, and touch
     * end applies or clears the range and resumes playback.
     */
    inner class ClipRangeListener : RangeSlider.OnSliderTouchListener, RangeSlider.OnChangeListener {
        // clipStart and clipEnd hold the thumb values from the latest user move; lastStart and
        // lastEnd hold the values seen last, which tell which thumb moved.
        var clipStart: Long = 0L
        var clipEnd: Long = 0L
        var lastStart = 0L
        var lastEnd = 0L

        override fun onValueChange(slider: RangeSlider, value: Float, fromUser: Boolean) {
            // Programmatic changes, such as updateRangeSlider setting values, are ignored, so they
            // neither seek nor overwrite the clip fields.
            if(!fromUser)return
            val videoView = currentPlayer() ?: return
            slider.values.apply {
                clipStart = this[0].toLong()
                clipEnd = this[1].toLong()
                // One thumb is expected to move per event, and the start thumb is checked first;
                // with last values [2000, 9000] and new values [2000, 7500], the end branch runs
                // and lastEnd becomes 7500.
                if(clipStart != lastStart) {
                    // seekTo takes a position in the player's clipped source, which begins at
                    // positionMs, the clip start stored when the last drag ended. With positionMs
                    // 5000 and a new start of 8000, the call is seekTo(3000).
                    videoView.seekTo(clipStart - videoView.positionMs)
                    lastStart = clipStart
                    Log.d("PagerFragment", "Change clip start = $lastStart")
                }else if(clipEnd != lastEnd) {
                    // The end thumb is previewed the same way, relative to the stored clip start.
                    videoView.seekTo(clipEnd - videoView.positionMs)
                    lastEnd = clipEnd
                    Log.d("PagerFragment", "Change clip end = $lastEnd")
                }
            }
        }

        // Takes a baseline of both thumbs, stops the progress loop so it cannot move the bar under
        // the finger, and pauses playback for the length of the drag.
        override fun onStartTrackingTouch(slider: RangeSlider) {
            slider.values.apply {
                lastStart = this[0].toLong()
                lastEnd = this[1].toLong()
            }
            handler.removeCallbacks(retryRunnable)
            currentPlayer()?.pause()
        }

        override fun onStopTrackingTouch(slider: RangeSlider) {
            val videoView = currentPlayer() ?: return
            // A range is applied only when it is narrower than the full media. With duration
            // 60000, [0, 60000] goes to reset, while [0, 45000] sets positionMs 0, durationMs
            // 45000 and the range. The values come from the last user move, so a touch without
            // movement reuses the previous clipStart and clipEnd.
            if (clipStart > 0 || clipEnd < videoView.duration) {
                videoView.positionMs = clipStart
                videoView.durationMs = clipEnd
                videoView.setRange(clipStart, clipEnd)
                Log.d("PagerFragment", "Set clip range : [$clipStart, $clipEnd]")
            } else {
                videoView.reset()
            }
            // The loop stopped at touch start is restarted before playback resumes.
            postRetry()
            currentPlayer()?.play()
        }
    }

    /**
     * Refreshes the time labels, and either the seek bar or the repeat range bar, from the current
     * player, then schedules itself again through postRetry.
     */
    fun updateProgress() {
        // Returning here without posting ends the loop; it resumes only when something calls
        // updateProgress or postRetry again.
        if (binding.osd.osd.visibility != View.VISIBLE) return
        currentPlayer()?.let {
            val duration = it.duration
            // An unknown duration (0 or less) hides every time-based control and polls again after
            // 200 ms; the return exits updateProgress itself, because let is inline, so the
            // immediate postRetry at the end is skipped.
            if (duration <= 0) {
                binding.osd.txtOsdPlayProgress.visibility = View.GONE
                binding.osd.txtOsdPlayDuration.visibility = View.GONE
                binding.osd.btnRangeRepeat.visibility = View.GONE
                binding.osd.btnFullLoop.visibility = View.GONE
                binding.osd.seekBarOsdPlayProgress.visibility = View.GONE
                binding.osd.rangebarRepeat.visibility = View.GONE
                handler.postDelayed(retryRunnable, 200)
                return
            }
            val position = it.position
            // Scales the position into the bar's 0..max range: with max 1000, position 30000 and
            // duration 120000, the progress is 250.
            val progress = (binding.osd.seekBarOsdPlayProgress.max * position / duration).toInt()
            binding.osd.txtOsdPlayProgress.text = FormatUtils.formatDuration(position)
            binding.osd.txtOsdPlayDuration.text = FormatUtils.formatDuration(duration)
            binding.osd.txtOsdPlayProgress.visibility = View.VISIBLE
            binding.osd.txtOsdPlayDuration.visibility = View.VISIBLE
            // The range bar's current visibility decides the mode. In range mode the full-loop
            // button shows and the range bar tracks the position, and the plain seek bar is
            // INVISIBLE so it keeps its layout space. Otherwise the range-repeat button and the
            // seek bar are used.
            if (binding.osd.rangebarRepeat.visibility == View.VISIBLE) {
                binding.osd.btnRangeRepeat.visibility = View.GONE
                binding.osd.btnFullLoop.visibility = View.VISIBLE
                binding.osd.seekBarOsdPlayProgress.visibility = View.INVISIBLE
                binding.osd.rangebarRepeat.setProgress(position.toFloat())
            } else {
                binding.osd.btnRangeRepeat.visibility = View.VISIBLE
                binding.osd.btnFullLoop.visibility = View.GONE
                binding.osd.seekBarOsdPlayProgress.visibility = View.VISIBLE
                binding.osd.seekBarOsdPlayProgress.progress = progress
            }
            updatePlayPauseIcon()
            // For items with a relative path, the secondary progress is set to full once the
            // player reports a non-empty path; until then it is the fraction r.first over
            // r.second.
            if (viewModel.hasRelativePath()) {
                if (it.path.isNotEmpty()) {
                    binding.osd.seekBarOsdPlayProgress.apply {
                        secondaryProgress = max
                    }
                    // Once a non-local item has a path, the view model's first item is replaced
                    // with it and the action buttons are refreshed; this runs on each tick while
                    // the condition holds.
                    if (!viewModel.isLocalFile()) {
                        viewModel.replaceFirstItem(it.path)
                        updateButtons()
                    }
                } else {
                    binding.osd.btnRangeRepeat.visibility = View.GONE
                    binding.osd.btnFullLoop.visibility = View.GONE
                    // Example: r.first 500000 and r.second 2000000 with max 1000 give a secondary
                    // progress of 250.
                    val r = it.byteRange
                    binding.osd.seekBarOsdPlayProgress.apply {
                        secondaryProgress = (r.first * max / r.second).toInt()
                    }
                }
            }
        }
        // Also reached when there is no player, so the loop keeps polling until one appears.
        postRetry()
    }

    /**
     * Chooses which item actions the OSD offers. For items with a relative path, all four actions
     * start hidden, Save may appear with its bounce animation, and Edit and Share return only once
     * the view model has a current item. Other items show Edit and Share unless private, show
     * Delete only when the preference allows it, and never show Save.
     */
    fun updateButtons() {
        val hasRelative = viewModel.hasRelativePath()
        if (hasRelative) {
            with(binding.osd) {
                btnOsdEditContent.visibility = View.GONE
                btnOsdDeleteContent.visibility = View.GONE
                btnOsdShareContent.visibility = View.GONE
                btnOsdSaveContent.visibility = View.GONE
            }
            if (viewModel.isLocalFile()) {
                // showSaveAnimation reads saveBtnAnimation, which onViewCreated loads only when
                // hasRelativePath is true, so this branch relies on that same condition.
                if (viewModel.currentItem == null) showSaveAnimation()
            } else {
                // For non-local items, once the player's path is non-empty it becomes the first
                // item and Save is offered.
                val curPath = currentPlayer()?.path
                if (curPath != null && curPath.isNotEmpty()) {
                    viewModel.replaceFirstItem(curPath)
                    showSaveAnimation()
                }
            }
            viewModel.currentItem?.let {
                binding.osd.btnOsdEditContent.visibility = View.VISIBLE
                binding.osd.btnOsdShareContent.visibility = View.VISIBLE
            }
        } else {
            binding.osd.btnOsdEditContent.visibility =
                if (viewModel.privateItems) View.GONE else View.VISIBLE
            binding.osd.btnOsdDeleteContent.visibility =
                if (AppConfig.prefs.getBoolean(AppConfig.KEY_SHOW_DELETE_WHEN_PLAY, false)) View.VISIBLE
                else View.GONE
            binding.osd.btnOsdShareContent.visibility =
                if (viewModel.privateItems) View.GONE else View.VISIBLE
            binding.osd.btnOsdSaveContent.visibility = View.GONE
        }
    }

    /**
     * Moves the speed seek bar to match the player's speed through speedToProgress.
     */
    fun updateSpeedSlider() {
        currentPlayer()?.let {
            val newProgress = speedToProgress(it.playbackSpeed)
            binding.osd.additionalSettings.seekbarOsdSpeedSetting.progress = newProgress
        }
    }

    /**
     * Uses the default locale, unlike showSpeedOverlay, so in a decimal-comma locale a speed of
     * 1.5 shows as "x 1,500".
     */
    fun updateSpeedLabel() {
        currentPlayer()?.let {
            val label = String.format("x %.3f", it.playbackSpeed)
            binding.osd.btnOsdSpeedToggle.text = label
            binding.osd.additionalSettings.txtOsdSpeedSeekbarVal.text = label
        }
    }

    /**
     * Swiping is allowed only with at least two pages and the page-view preference on (default
     * true); onViewCreated and setSwipeEnabled both go through this check.
     */
    fun canSwipePages(): Boolean {
        return pageAdapter.itemCount > 1
                && AppConfig.prefs.getBoolean(AppConfig.KEY_PAGE_VIEW, true)
    }


    /**
     * Starts slideshow mode: keeps the screen on, tints the button with the accent color, sets
     * infiniteScroll, optionally shuffles the items, and rebuilds the pager at the same index
     * before hiding the OSD.
     */
    fun startSlideshow() {
        // The flag is added only when the keep-screen-on preference is off, and stopSlideshow
        // clears it under the same test, so the window flag is left untouched when the preference
        // is on.
        if (!AppConfig.prefs.getBoolean(AppConfig.KEY_KEEP_SCREEN_ON, false)) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        binding.osd.btnOsdSlideShow.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.colorAccent),
            PorterDuff.Mode.MULTIPLY
        )
        val pos = viewPager.currentItem
        viewModel.apply {
            infiniteScroll = true
            if (AppConfig.prefs.getBoolean(AppConfig.KEY_SHUFFLE_SLIDESHOW, false)) {
                // The shuffle works on a new copy, so originalItems keeps the order that
                // stopSlideshow restores; pos must be a valid index in originalItems.
                val newItems = ArrayList<MediaItem2>()
                newItems.addAll(originalItems)
                // The current item is taken out before shuffling so that only the other items are
                // randomized. It is then put back at the pager's position. The seed is the current time
                // modulo 1000, so it ranges from 0 to 999.
                val curItem = newItems.removeAt(pos)
                Collections.shuffle(
                    newItems,
                    Random(System.currentTimeMillis() % 1000)
                )
                newItems.add(pos, curItem)
                viewModel.items = newItems
            }
        }
        // A new adapter makes the pager drop its cached pages and bind to the new item list; the
        // index is then restored without animation.
        viewPager.adapter = ViewerPagerAdapter(this)
        viewPager.safeSetCurrentItem(pos, false)
        binding.osd.btnSaveShareDelete.visibility = View.GONE
        binding.osdLayout.hideContent()
    }

    /**
     * Runs each of the OSD updaters, then sets the labels, switches and icons that depend on the
     * current player.
     */
    fun refreshOsd() {
        updateButtons()
        updateDetailedInfo()
        updateProgress()
        updateDirectionIcon()
        updateSpeedLabel()
        updateSpeedSlider()
        // Prev and Next are managed only when swipe paging is turned off and there is more than
        // one item. Prev hides on the first page and Next on the last, so at index 4 of 5 only
        // Prev shows.
        if (pageAdapter.itemCount > 1 && !AppConfig.prefs.getBoolean(AppConfig.KEY_PAGE_VIEW, true)) {
            binding.osd.btnOsdPrev.visibility = if(viewPager.currentItem>0) View.VISIBLE else View.GONE
            binding.osd.btnOsdNext.visibility = if(viewPager.currentItem<pageAdapter.itemCount-1) View.VISIBLE else View.GONE
        }
        updateRangeSlider()
        currentPlayer()?.let { it ->
            binding.osd.txtOsdContentTitle.text = it.item.name
            binding.osd.btnOsdPingpongPlay.visibility = if (it.isReady) View.VISIBLE else View.GONE
            val c = it.displayController
            binding.osd.additionalSettings.switchOsdFlip.isChecked = c.isFlipped()
            binding.osd.additionalSettings.switchOsdMirror.isChecked = c.isMirrored()
            // The frame-by-frame switch shows the inverse of autoPlay.
            binding.osd.additionalSettings.switchOsdFrameByFrame.isChecked = !it.autoPlay
            binding.osd.additionalSettings.switchOsdWhiteBg.isChecked = it.overlayColor == Color.WHITE

            // The zoom shown is the product of both scales: scaleX 1.5 and scaleY 1.5 read "x
            // 2.250".
            val zoom = c.scaleX * c.scaleY
            binding.osd.btnOsdZoomToggle.text = String.format("x %.3f", zoom)
            val duration = it.duration
            // The returned step picks a matching icon, so 10000L selects ic_forward10. Values
            // outside the six listed fall back to ic_forward5, while replay falls back to the
            // plain ic_replay.
            val forward = AppConfig.getForwardOperationUsage(duration)
            binding.osd.btnOsdForward.setImageResource(when (forward) {
                1000L -> R.drawable.ic_forward1
                3000L -> R.drawable.ic_forward3
                5000L -> R.drawable.ic_forward5
                10000L -> R.drawable.ic_forward10
                15000L -> R.drawable.ic_forward15
                30000L -> R.drawable.ic_forward30
                else -> R.drawable.ic_forward5
            })
            val replay = AppConfig.getReplayOperationUsage(duration)
            binding.osd.btnOsdReplay.setImageResource(when (replay) {
                1000L -> R.drawable.ic_replay1
                3000L -> R.drawable.ic_replay3
                5000L -> R.drawable.ic_replay5
                10000L -> R.drawable.ic_replay10
                15000L -> R.drawable.ic_replay15
                30000L -> R.drawable.ic_replay30
                else -> R.drawable.ic_replay
            })
            // The text width of the two toggles may have changed, so a layout pass is requested.
            binding.osd.btnOsdSpeedToggle.requestLayout()
            binding.osd.btnOsdZoomToggle.requestLayout()
        }
    }


    /**
     * Back is consumed only to leave slideshow mode; otherwise false lets the caller handle it.
     */
    override fun handleBack(): Boolean {
        if (viewModel.infiniteScroll) {
            stopSlideshow()
            return true
        }
        return false
    }

    /**
     * FLAG_SECURE keeps private items out of screenshots and the recent-apps preview. The handler
     * is created here, so it exists before any view code posts to it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (viewModel.privateItems) {
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        handler = Handler(context.mainLooper)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is inflated without a parent or attachment, and the fragment framework adds the
        // returned view to the container. Each required view is then looked up by id, and a
        // missing one fails at once through requireChild.
        val rootView = inflater.inflate(R.layout.fragment_pagerviewer, null, false)
        val layout = rootView as FrameLayout
        val osdView = rootView.requireChild<View>(R.id.osd)
        val barrierOsdBottomAdditionalControls = osdView.requireChild<Barrier>(R.id.barrierOsdBottomAdditionalControls)
        val barrierOsdBottomPlayControls = osdView.requireChild<Barrier>(R.id.barrierOsdBottomPlayControls)
        val btnFullLoop = osdView.requireChild<ImageButton>(R.id.btnFullLoop)
        val btnOsdDeleteContent = osdView.requireChild<SlowImageButton>(R.id.btnOsdDeleteContent)
        val btnOsdDetailedInfo = osdView.requireChild<ImageButton>(R.id.btnOsdDetailedInfo)
        val btnOsdEditContent = osdView.requireChild<SlowImageButton>(R.id.btnOsdEditContent)
        val btnOsdForward = osdView.requireChild<ImageButton>(R.id.btn_osd_forward)
        val btnOsdNext = osdView.requireChild<ImageButton>(R.id.btnOsdNext)
        val btnOsdPingpongPlay = osdView.requireChild<ImageButton>(R.id.btnOsdPingpongPlay)
        val btnOsdPlayPause = osdView.requireChild<ImageButton>(R.id.btnOsdPlayPause)
        val btnOsdPrev = osdView.requireChild<ImageButton>(R.id.btnOsdPrev)
        val btnOsdReplay = osdView.requireChild<ImageButton>(R.id.btnOsdReplay)
        val btnOsdRotate = osdView.requireChild<ImageButton>(R.id.btnOsdRotate)
        val btnOsdSaveContent = osdView.requireChild<SlowImageButton>(R.id.btnOsdSaveContent)
        val btnOsdShareContent = osdView.requireChild<SlowImageButton>(R.id.btnOsdShareContent)
        val btnOsdSlideShow = osdView.requireChild<ImageButton>(R.id.btnOsdSlideShow)
        val btnOsdSpeedToggle = osdView.requireChild<Button>(R.id.btnOsdSpeedToggle)
        val btnOsdStepBackward = osdView.requireChild<ImageButton>(R.id.btnOsdStepBackward)
        val btnOsdStepForward = osdView.requireChild<ImageButton>(R.id.btnOsdStepForward)
        val btnOsdToggleSettings = osdView.requireChild<ImageButton>(R.id.btnOsdToggleSettings)
        val btnOsdZoomToggle = osdView.requireChild<Button>(R.id.btnOsdZoomToggle)
        val btnRangeRepeat = osdView.requireChild<ImageButton>(R.id.btnRangeRepeat)
        val btnSaveShareDelete = osdView.requireChild<LinearLayout>(R.id.btnSaveShareDelete)
        val extraView = osdView.requireChild<View>(R.id.extra)
        val groupOsdAdditionalSpeedSettings = extraView.requireChild<Group>(R.id.groupOsdAdditionalSpeedSettings)
        val imgOsdSpeedIcon = extraView.requireChild<ImageView>(R.id.imgOsdSpeedIcon)
        val extraLayout = extraView as ConstraintLayout
        val seekbarOsdSpeedSetting = extraView.requireChild<SeekBar>(R.id.seekbarOsdSpeedSetting)
        val switchOsdFlip = extraView.requireChild<Switch>(R.id.switchOsdFlip)
        val switchOsdFrameByFrame = extraView.requireChild<Switch>(R.id.switchOsdFrameByFrame)
        val switchOsdMirror = extraView.requireChild<Switch>(R.id.switchOsdMirror)
        val switchOsdWhiteBg = extraView.requireChild<Switch>(R.id.switchOsdWhiteBg)
        val txtOsdSpeedSeekbarVal = extraView.requireChild<TextView>(R.id.txtOsdSpeedSeekbarVal)
        // The arguments are positional and must follow the binding constructor's order;
        // extraLayout fills two slots.
        val additionalSettings = OsdSettingsBinding(
            extraLayout, groupOsdAdditionalSpeedSettings, imgOsdSpeedIcon, extraLayout,
            seekbarOsdSpeedSetting, switchOsdFlip, switchOsdFrameByFrame, switchOsdMirror,
            switchOsdWhiteBg, txtOsdSpeedSeekbarVal
        )
        val osdLayoutView = osdView as ConstraintLayout
        val osdAdditionalSettingsAndInfoContainer = osdView.requireChild<FrameLayout>(R.id.osdAdditionalSettingsAndInfoContainer)
        val osdGuidelineBottom = osdView.requireChild<Guideline>(R.id.osdGuidelineBottom)
        val osdGuidelineTop = osdView.requireChild<Guideline>(R.id.osdGuidelineTop)
        val rangebarRepeat = osdView.requireChild<RangeProgressBar>(R.id.rangebarRepeat)
        val seekBarOsdPlayProgress = osdView.requireChild<PreciseSeekBar>(R.id.seekBarOsdPlayProgress)
        val txtOsdContentTitle = osdView.requireChild<TextView>(R.id.txtOsdContentTitle)
        val txtOsdDetailedInfo = osdView.requireChild<TextView>(R.id.txtOsdDetailedInfo)
        val txtOsdPlayDuration = osdView.requireChild<TextView>(R.id.txtOsdPlayDuration)
        val txtOsdPlayProgress = osdView.requireChild<TextView>(R.id.txtOsdPlayProgress)
        // The same positional rule applies here; osdLayoutView is passed in two slots.
        val osd = OsdBinding(
            osdLayoutView, barrierOsdBottomAdditionalControls, barrierOsdBottomPlayControls,
            btnFullLoop, btnOsdDeleteContent, btnOsdDetailedInfo, btnOsdEditContent,
            btnOsdForward, btnOsdNext, btnOsdPingpongPlay, btnOsdPlayPause,
            btnOsdPrev, btnOsdReplay, btnOsdRotate, btnOsdSaveContent,
            btnOsdShareContent, btnOsdSlideShow, btnOsdSpeedToggle, btnOsdStepBackward,
            btnOsdStepForward, btnOsdToggleSettings, btnOsdZoomToggle, btnRangeRepeat,
            btnSaveShareDelete, additionalSettings, osdLayoutView, osdAdditionalSettingsAndInfoContainer,
            osdGuidelineBottom, osdGuidelineTop, rangebarRepeat, seekBarOsdPlayProgress,
            txtOsdContentTitle, txtOsdDetailedInfo, txtOsdPlayDuration, txtOsdPlayProgress
        )
        val osdIndicator = rootView.requireChild<TextView>(R.id.osdIndicator)
        val osdLayout = rootView.requireChild<AutoHideContentLayout>(R.id.osdLayout)
        val viewpager = rootView.requireChild<ViewPager2>(R.id.viewpager)
        // layout is passed twice, and binding.layout is where onViewCreated adds the tutorial
        // overlay.
        binding = ViewerPagerBinding(layout, layout, osd, osdIndicator, osdLayout, viewpager)
        return layout
    }

    // Looks up a view that the layout requires, failing with its resource name when it is missing.
    private fun <T : View> View.requireChild(id: Int): T =
        ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + this.resources.getResourceName(id))

    /**
     * With private items and content protection on (default true), leaving the screen finishes the
     * activity, so the content is not shown on return.
     */
    override fun onPause() {
        super.onPause()
        if (viewModel.privateItems &&
            AppConfig.prefs.getBoolean(AppConfig.KEY_CONTENT_PROTECTION, true)) {
            requireActivity().finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The gesture tutorial is shown once: the preference is cleared right after the overlay is
        // added.
        if (AppConfig.prefs.getBoolean(AppConfig.KEY_SHOW_GESTURE_TUTORIAL, true)) {
            val tutorialView = layoutInflater.inflate(R.layout.extended_gesture_tutorial, binding.layout, false)
            tutorialView.setOnClickListener(DispatchClickListener(this, tutorialView))
            binding.layout.addView(tutorialView)
            AppConfig.prefs.edit { putBoolean(AppConfig.KEY_SHOW_GESTURE_TUTORIAL, false) }
        }

        pageAdapter = ViewerPagerAdapter(this)
        viewPager = view.findViewById<ViewPager2>(R.id.viewpager)!!.apply {
            // Keeps one page on each side of the current one alive.
            offscreenPageLimit = 1
            adapter = pageAdapter
            // The transformer preference is stored as a string, so toInt throws
            // NumberFormatException on non-numeric text. Indexes 1 and 3 pick
            // StyledPageTransformer with arguments 1 and 0, index 2 picks a 32-pixel margin, and
            // anything else picks the default.
            val transformerIdx = AppConfig.prefs.getString(AppConfig.KEY_PAGE_TRANSFORM, "0")?.toInt() ?: 0
            setPageTransformer(when (transformerIdx) {
                3 -> StyledPageTransformer(0)
                2 -> MarginPageTransformer(32)
                1 -> StyledPageTransformer(1)
                else -> DefaultPageTransformer()
            })
            // The start index is applied before the callback is registered, and swipe input is
            // enabled only when canSwipePages allows it.
            safeSetCurrentItem(viewModel.startIndex, false)
            registerOnPageChangeCallback(pageChangeListener)
            isUserInputEnabled = canSwipePages()
        }

        binding.osdLayout.setContentVisibilityChangedListener(ContentVisibilityListener(this))
        // With the large-button preference on, each listed control gets the larger height, and its
        // other layout params stay as inflated.
        if (AppConfig.prefs.getBoolean(AppConfig.KEY_LARGE_PLAY_BTN, false)) {
            val buttonSize = resources.getDimension(R.dimen.osd_single_ctrl_size_large).toInt()
            val largeControls = arrayOf(
                binding.osd.seekBarOsdPlayProgress,
                binding.osd.btnOsdSlideShow,
                binding.osd.btnOsdPingpongPlay,
                binding.osd.btnOsdSpeedToggle,
                binding.osd.btnOsdZoomToggle,
                binding.osd.btnOsdReplay,
                binding.osd.btnOsdStepBackward,
                binding.osd.btnOsdPlayPause,
                binding.osd.btnOsdStepForward,
                binding.osd.btnOsdForward
            )
            for (control in largeControls) {
                control.layoutParams = control.layoutParams.apply {
                    height = buttonSize
                }
            }
        }

        // Edit gets a handler only for non-private items, and Save only for items with a relative
        // path, which is also the only case where saveBtnAnimation is loaded.
        if (!viewModel.privateItems) {
            binding.osd.btnOsdEditContent.setOnClickListener(ViewerActionListener(this, 0))
        }
        if (viewModel.hasRelativePath()) {
            saveBtnAnimation = AnimationUtils.loadAnimation(binding.osd.btnOsdSaveContent.context, R.anim.bounce)
            binding.osd.btnOsdSaveContent.setOnClickListener(ViewerActionListener(this, 10))
        }
        binding.osd.btnOsdShareContent.setOnClickListener(ViewerActionListener(this, 16))
        binding.osd.txtOsdContentTitle.movementMethod = ScrollingMovementMethod()
        binding.osd.txtOsdDetailedInfo.visibility = View.GONE
        ClickBinder.bindButtonClick(this, 17, binding.osd.btnOsdDetailedInfo)
        binding.osd.btnOsdDeleteContent.setOnClickListener(ViewerActionListener(this, 18))
        binding.osd.additionalSettings.groupOsdAdditionalSpeedSettings.visibility = View.GONE
        ClickBinder.bindButtonClick(this, 19, binding.osd.btnOsdToggleSettings)
        binding.osd.additionalSettings.seekbarOsdSpeedSetting.setOnSeekBarChangeListener(ViewerSeekListener(this))
        binding.osd.additionalSettings.switchOsdMirror.setOnCheckedChangeListener(ViewerSettingsListener(this, 0))
        binding.osd.additionalSettings.switchOsdFlip.setOnCheckedChangeListener(ViewerSettingsListener(this, 1))
        binding.osd.additionalSettings.switchOsdFrameByFrame.setOnCheckedChangeListener(ViewerSettingsListener(this, 2))
        binding.osd.additionalSettings.switchOsdWhiteBg.setOnCheckedChangeListener(ViewerSettingsListener(this, 3))
        // The same clipListener handles value changes and touches, and the thumb labels show
        // values formatted as durations.
        binding.osd.rangebarRepeat.run {
            addOnChangeListener(clipListener)
            addOnSliderTouchListener(clipListener)
            setLabelFormatter(LabelFormatter { value -> FormatUtils.formatDuration(value.toLong()) })
        }
        ClickBinder.bindButtonClick(this, 1, binding.osd.btnRangeRepeat)
        ClickBinder.bindButtonClick(this, 2, binding.osd.btnFullLoop)
        binding.osd.seekBarOsdPlayProgress.setOnSeekBarChangeListener(SeekBarListener(this))
        // A slideshow needs more than one item, so its button is bound and shown only then.
        if (viewModel.getCount() > 1) {
            ClickBinder.bindButtonClick(this, 3, binding.osd.btnOsdSlideShow)
            binding.osd.btnOsdSlideShow.visibility = View.VISIBLE
        } else {
            binding.osd.btnOsdSlideShow.visibility = View.GONE
        }
        ClickBinder.bindButtonClick(this, 4, binding.osd.btnOsdPingpongPlay)

        binding.osd.btnOsdSpeedToggle.setOnClickListener(ViewerActionListener(this, 5))
        binding.osd.btnOsdZoomToggle.setOnClickListener(ViewerActionListener(this, 6))

        ClickBinder.bindButtonClick(this, 7, binding.osd.btnOsdRotate)
        ClickBinder.bindButtonClick(this, 8, binding.osd.btnOsdForward)
        binding.osd.btnOsdReplay.setOnClickListener(ViewerActionListener(this, 9))
        binding.osd.btnOsdReplay.setOnLongClickListener(PagerLongClickListener(this))
        ClickBinder.bindButtonClick(this, 11, binding.osd.btnOsdPlayPause)
        ClickBinder.bindButtonClick(this, 12, binding.osd.btnOsdStepForward)
        ClickBinder.bindButtonClick(this, 13, binding.osd.btnOsdStepBackward)
        ClickBinder.bindButtonClick(this, 14, binding.osd.btnOsdPrev)
        binding.osd.btnOsdNext.setOnClickListener(ViewerActionListener(this, 15))
        // A slideshow requested by the view model starts only after all wiring is done, since
        // startSlideshow uses the pager and the OSD views.
        if (viewModel.slideshow) startSlideshow()
    }

    fun updateRangeSlider() {
        currentPlayer()?.let {
            binding.osd.rangebarRepeat.apply {
                // valueTo is set before values because RangeSlider rejects values outside
                // valueFrom..valueTo. An unknown duration uses 24 hours, 86,400,000. The end thumb
                // is durationMs when set, else valueTo, so with duration 60000, positionMs 5000
                // and durationMs 0 the thumbs are [5000, 60000].
                valueTo = if (it.duration > 0) it.duration.toFloat()
                else (24 * 60 * 60 * 1000).toFloat()
                values = listOf(
                    it.positionMs.toFloat(),
                    if (it.durationMs > 0) it.durationMs.toFloat() else valueTo
                )
            }
        }
    }

    /**
     * Exposed to Java as getCurrentPlayer; it returns whatever player the view model holds, or
     * null.
     */
    @JvmName("getCurrentPlayer")
    fun currentPlayer(): BasePlayer? {
        return viewModel.player
    }

    /**
     * Reverses startSlideshow: resets the tint to white, clears infiniteScroll, restores
     * originalItems, and reselects the item that was showing by finding its index in the original
     * list.
     */
    fun stopSlideshow() {
        if (!AppConfig.prefs.getBoolean(AppConfig.KEY_KEEP_SCREEN_ON, false)) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        binding.osd.btnOsdSlideShow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)

        viewModel.apply {
            // The position is read and resolved with getItem before items is replaced, so it
            // refers to the slideshow list that was on screen.
            val pos = viewPager.currentItem
            infiniteScroll = false
            val item = getItem(pos)
            val newPos = originalItems.indexOf(item)
            items = originalItems
            viewPager.adapter = ViewerPagerAdapter(this@ViewerPagerFragment)
            viewPager.safeSetCurrentItem(newPos, false)
        }
        binding.osd.btnSaveShareDelete.visibility = View.VISIBLE
        binding.osdLayout.hideContent()
    }

    /**
     * Releases the player, announces the deletion by broadcast, removes the item, and reattaches
     * pageAdapter so the pager rebinds. The index is clamped: deleting index 4 of 5 leaves 4 items
     * and selects 3, and deleting the only item leaves the viewer through onBackPressed.
     */
    fun deleteCurrent() {
        currentPlayer()?.release()
        requireActivity().sendBroadcast(Intent("item_deleted_in_viewer"))
        binding.osdLayout.hideContent()
        val currentPosition = viewPager.currentItem
        viewModel.items.removeAt(currentPosition)
        val count = viewModel.getCount()
        if (count > 0) {
            viewPager.adapter = pageAdapter
            viewPager.safeSetCurrentItem(minOf(currentPosition, count-1), false)
        } else {
            (requireActivity() as ViewerHostActivity).onBackPressed()
        }
    }

    /**
     * Moves to the page after curFrameCount unless the pager already shows it, which drops
     * repeated requests. A smooth transition, through the setCurrentItem overload with 500L, is
     * used only when autoPlay is false and the slideshow-transition preference is on (default
     * true); otherwise the jump is instant.
     */
    fun proceedToNextFrame(curFrameCount: Int, autoPlay: Boolean) {
        val nextFrameCount = curFrameCount + 1
        if (nextFrameCount == viewPager.currentItem) {
            Log.w("PagerFragment", "Request from $curFrameCount to proceed to $nextFrameCount" +
                    " while current is already ${viewPager.currentItem}, ignore.")
            return
        }
        Log.d("PagerFragment", "Proceed to next frame: $nextFrameCount from $curFrameCount " +
                "transition=${!autoPlay}")
        val transitionEnabled = with(AppConfig.prefs) {
            !autoPlay && getBoolean(AppConfig.KEY_SLIDESHOW_TRANSITION, true)
        }
        if (transitionEnabled) {
            viewPager.setCurrentItem(nextFrameCount, 500L)
        } else {
            viewPager.safeSetCurrentItem(nextFrameCount, false)
        }
    }

    /**
     * looping takes precedence; after it, keepScreenOn chooses between the backward and forward
     * arrows.
     */
    fun updateDirectionIcon() {
        currentPlayer()?.let {
            binding.osd.btnOsdPingpongPlay.setImageResource(when {
                it.looping -> R.drawable.ic_two_way_arrow
                it.keepScreenOn -> R.drawable.ic_two_way_arrow_backward
                else -> R.drawable.ic_two_way_arrow_forward
            })
        }
    }

    /**
     * Shows the pause icon while the player reports canPlay, and the play icon otherwise.
     */
    fun updatePlayPauseIcon() {
        currentPlayer()?.let {
            binding.osd.btnOsdPlayPause.setImageResource(
                if (it.canPlay()) R.drawable.ic_pause
                else R.drawable.ic_play_arrow
            )
        }
    }

    /**
     * Settings and details share one container and never show together. Showing one calls the
     * other with false, and that hide branch does not call back, so there is no recursion.
     * beginDelayedTransition runs before the visibility change, so the change animates as a slide
     * from the top.
     */
    fun setSettingsVisible(visible: Boolean) {
        if (visible) {
            setDetailsVisible(false)
            TransitionManager.beginDelayedTransition(
                binding.osd.osdAdditionalSettingsAndInfoContainer,
                Slide(Gravity.TOP)
            )
            binding.osd.additionalSettings.groupOsdAdditionalSpeedSettings.visibility = View.VISIBLE
            binding.osd.btnOsdToggleSettings.setImageResource(R.drawable.ic_close)
        } else {
            TransitionManager.beginDelayedTransition(
                binding.osd.osdAdditionalSettingsAndInfoContainer,
                Slide(Gravity.TOP)
            )
            binding.osd.additionalSettings.groupOsdAdditionalSpeedSettings.visibility = View.GONE
            binding.osd.btnOsdToggleSettings.setImageResource(R.drawable.ic_tune)
        }
    }

    /**
     * The details text is rebuilt before it slides in, so it matches the current player.
     */
    fun setDetailsVisible(visible: Boolean) {
        if (visible) {
            setSettingsVisible(false)
            updateDetailedInfo()
            TransitionManager.beginDelayedTransition(
                binding.osd.osdAdditionalSettingsAndInfoContainer,
                Slide(Gravity.TOP)
            )
            binding.osd.txtOsdDetailedInfo.visibility = View.VISIBLE
        } else {
            TransitionManager.beginDelayedTransition(
                binding.osd.osdAdditionalSettingsAndInfoContainer,
                Slide(Gravity.TOP)
            )
            binding.osd.txtOsdDetailedInfo.visibility = View.GONE
        }
    }

    /**
     * The icon is drawn above the text; 0 for the other three sides means no drawable there.
     */
    fun showOverlayText(iconRes: Int, text: String) {
        binding.osdIndicator.apply {
            setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
            this.text = text
            visibility = View.VISIBLE
        }
    }

    /**
     * Needs saveBtnAnimation, which is loaded only when hasRelativePath was true in onViewCreated.
     */
    fun showSaveAnimation() {
        binding.osd.btnOsdSaveContent.visibility = View.VISIBLE
        binding.osd.btnOsdSaveContent.run { startAnimation(saveBtnAnimation) }
    }

    /**
     * Locale.ROOT keeps a decimal point whatever the device locale: 0.5 becomes "x 0.500".
     */
    fun showSpeedOverlay(speed: Float) {
        val message = String.format(Locale.ROOT, "x %.3f", speed)
        showOverlayText(R.drawable.ic_slow_motion_video, message)
    }

    /**
     * Does nothing unless autoPlayMode is true; then it runs setup once and applyToItem on every
     * held page fragment except the current one, so a change can spread to the pages kept in
     * memory.
     */
    fun applyToOtherItems(
        autoPlayMode: Boolean,
        setup: () -> Unit,
        applyToItem: (ViewerItemFragment) -> Unit
    ) {
        if (autoPlayMode) {
            setup()
            for (fragment in viewModel.holders.values) {
                if (fragment != viewModel.currentHolder) {
                    applyToItem(fragment)
                }
            }
        }
    }

    /**
     * Maps a speed to a seek-bar position: below 1 in steps of lowSpeedStep counted from 0.125,
     * and from 1 up in steps of highSpeedStep counted from 50. A speed of 0.5 gives 0.375 / 0.0175
     * = 21.4, truncated to 21; 1.0 gives 50; 2.0 gives 1 / 0.14 + 50 = 57.1, so 57.
     */
    fun speedToProgress(value: Float): Int {
        return if (value < 1) (((value - 0.125f) / lowSpeedStep).toInt())
        else ((value - 1) / highSpeedStep + 50).toInt()
    }


    /**
     * Reapplies the OSD padding for the new configuration, keeps the OSD's current top padding,
     * and hides the OSD. The try catches failures such as an uninitialized binding when no view
     * exists yet.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val hPadding: Int = resources.getDimension(R.dimen.osd_horizontal_padding).toInt()
        val bottomPadding: Float = resources.getDimension(R.dimen.osd_bottom_padding)
        try {
            val newBottom: Int = bottomPadding.toInt()
            binding.osdLayout.setPadding(hPadding, binding.osd.osd.paddingTop, hPadding, newBottom)
            binding.osdLayout.hideContent()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes every pending post, including retryRunnable, so no update runs after detaching.
     */
    override fun onDetach() {
        super.onDetach()
        handler.removeCallbacksAndMessages(null)
    }


    override fun onResume() {
        super.onResume()
        State.log("Fragment view on ViewerPagerFragment")
    }

    /**
     * The argument can only narrow canSwipePages: passing true still leaves swiping off when there
     * is a single page.
     */
    fun setSwipeEnabled(enabled: Boolean) {
        viewPager.isUserInputEnabled = enabled && canSwipePages()
    }

    /**
     * Moves one page, with 0 or any positive direction counting as forward. At either end the
     * index is unchanged and no call is made, as with direction -1 at index 0.
     */
    fun skipPage(direction: Int) {
        var nextItem = viewPager.currentItem
        if (direction >= 0) {
            if (nextItem < (pageAdapter.itemCount - 1)) {
                nextItem++
            }
        } else {
            if (nextItem > 0) {
                nextItem--
            }
        }
        if (nextItem != viewPager.currentItem) {
            viewPager.safeSetCurrentItem(nextItem, false)
        }
    }

    fun updateDetailedInfo() {
        currentPlayer()?.let {
            binding.osd.txtOsdDetailedInfo.text = it.buildInfoText(R.string.content_detailed_info)
        }
    }

    /**
     * A delay of 0 posts for the next pass of the main looper. Each call adds another post, and
     * pending posts are removed in onStartTrackingTouch and onDetach.
     */
    fun postRetry(delay:Long = 0) {
        handler.postDelayed(retryRunnable, delay)
    }

    companion object {
        const val NO_OFFSET = 0

        /**
         * Handles the end of a save. It hides the progress indicator first and stops if the
         * fragment has left its activity. It then refreshes the buttons and shows the saved
         * display path, or shows a failure snackbar when item is null.
         */
        @JvmStatic
        fun onSaveResult(fragment: ViewerPagerFragment, item: MediaItem2?) {
            fragment.showProgress(false, R.string.loading, null, null)
            if (fragment.activity == null) return
            if (item != null) {
                fragment.updateButtons()
                val savedPath = FileUtil.getDisplayPath(fragment.requireContext(), item.uri)
                Log.d("PagerFragment", "Item saved at $savedPath")
                val msg = fragment.getString(R.string.saved_at_path, savedPath)
                DialogUtils.showSnackbarDefault(DialogUtils.INSTANCE, fragment.viewPager, msg, 0, null, null, 12)
            } else {
                val msg = fragment.getString(R.string.cannot_save)
                DialogUtils.showSnackbarDefault(DialogUtils.INSTANCE, fragment.viewPager, msg, 0, null, null, 12)
            }
        }
    }

    /**
     * Step sizes used by speedToProgress, for speeds below 1 and from 1 up.
     */
    val lowSpeedStep = 0.0175f
    val highSpeedStep = 0.14f
    @JvmField var maxVolume = 64
    @JvmField var volumeStep = 6
    @JvmField var brightnessStep = 16
}
