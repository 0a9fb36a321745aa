/*
 * Holds the playback state and display settings common to concrete players, and leaves decoding,
 * seeking and surface work to abstract methods. Status changes go into playerStatus, one mutable
 * object that setStatus and notifyLoopCompleted update and then post through statusLiveData, so
 * observers receive the same instance each time. Zoom, flip and mirror go to displayController,
 * which must be assigned before adjustZoom, setMirrored, setFlipped or refreshToggleScales is
 * called. onPause uses canPlay to record whether onResume should call play again.
 */
package player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.SurfaceHolder
import android.view.TextureView
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import app.core.AppConfig
import app.format.FormatUtils
import media.MediaItem2

abstract class BasePlayer(@JvmField val context: Context, @JvmField val item: MediaItem2) {

    lateinit var displayController: PlaybackController
    var positionMs = 0L
    var durationMs = 0L

    @JvmField var sourceWidth = 0f
    @JvmField var sourceHeight = 0f
    @JvmField var width = 0
    @JvmField var height = 0

    @JvmField var textureView: TextureView? = null
    @JvmField var surfaceHolder: SurfaceHolder? = null

    @JvmField var surfaceMode: Int = 1

    abstract val isReady: Boolean

    abstract val isPlaying: Boolean

    @JvmField var keepScreenOn = false

    /**
     * Fills the resource with the scaled source width, the source height, a " (w x h)" suffix only
     * when the view size is set and differs from the source, the file size (byteRange.second for
     * http-scheme URIs, item.length otherwise), the duration in seconds, and measured then
     * declared FPS. Measured FPS counts framesRendered from startTime to lastFrameTime, or to now
     * if no frame was stamped after startTime; 120 frames over 4000 ms gives 30.00.
     */
    @SuppressLint("DefaultLocale")
    fun buildInfoText(@StringRes stringId: Int): String = context.getString(
        stringId,
        (sourceWidth * scaleFactor).toInt(),
        sourceHeight.toInt(),
        if (width * height != 0 && (width != sourceWidth.toInt() || height != sourceHeight.toInt()))
            " ($width x $height)" else "",
        FormatUtils.formatFileSize(if (item.uri.scheme?.startsWith("http") == true) byteRange.second else item.length),
        duration.let { if (it > 0) "%.2f s".format(it / 1000f) else "n/a" },
        if (duration != 0L) String.format(
            "%s | %s FPS",
            FormatUtils.formatTwoDecimals(
                if (lastFrameTime < startTime)
                    framesRendered.toFloat() * 1000 / (System.currentTimeMillis() - startTime)
                else
                    framesRendered.toFloat() * 1000 / (lastFrameTime - startTime)
            ),
            FormatUtils.formatTwoDecimals(frameRate)
        ) else "n/a"
    )

    val logTag: String
        get() = tagProvider.value

    /**
     * Compares the estimate with the heap still free below maxMemory, and more than one eighth
     * counts as high, so 12 MB against 80 MB available (0.15) returns true.
     */
    fun checkMemoryRisk(estimatedBytes: Int): Boolean {
        val rt = Runtime.getRuntime()
        val available = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())
        val riskHigh = estimatedBytes.toFloat() / available > 0.125f
        Log.w(logTag, "Estimated mem=$estimatedBytes, available=$available, OOM risk is ${if (riskHigh) "high" else "low"}")
        return riskHigh
    }

    @JvmField val statusLiveData: MutableLiveData<PlaybackState> = MutableLiveData()
    @JvmField val playerStatus = PlaybackState()
    abstract val position: Long
    abstract val duration: Long
    open val volume: Float
        get() = 0f

    open val path: String
        get() = item.path

    open val byteRange: Pair<Long, Long>
        get() = 100L to 100L
    abstract val frameRate: Float
    @JvmField var autoPlay = false
    @JvmField var looping = true
    @JvmField var startTime = System.currentTimeMillis()
    @JvmField var lastFrameTime = 0L
    @JvmField var framesRendered = 0L
    @JvmField var scaleFactor = 1f

    @JvmField var overlayColor: Int = Color.BLACK

    open fun onReset() {}
    var resumable = true
    var paused = false

    /**
     * Speeds from AppConfig plus 1.0 pass through a set to drop duplicates, then are sorted
     * ascending.
     */
    @JvmField val playbackRates: MutableList<Float> = AppConfig.getShortcutSpeeds().toMutableSet().apply {
        add(1.0f)
    }.sorted().toMutableList()

    @JvmField var playbackSpeed = 1f

    @JvmField val toggleScales: ArrayList<Float> = arrayListOf(0.25f, 0.5f, 1.0f, 2.0f, 4.0f)

    /**
     * LiveData.setValue must run on the main thread, unlike the postValue used by the status
     * methods, so the player has to be constructed there.
     */
    init {
        statusLiveData.value = playerStatus
    }

    /**
     * Cycles zoom from the current scaleX: from 1 up to 2 it goes to 2, from 2 up to 4 it goes to
     * 4, and any other value, including below 1 or 4 and above, goes back to 1.
     */
    fun adjustZoom(xOffset: Float, yOffset: Float) {
        val scaleTarget: Float = when {
            displayController.scaleX >= 1 && displayController.scaleX < 2 -> 2f
            displayController.scaleX >= 2 && displayController.scaleX < 4 -> 4f
            else -> 1f
        }
        displayController.run {
            setTransform(scaleTarget, xOffset, yOffset)
        }
    }

    abstract fun stepBackward()
    fun setMirrored(mirrored: Boolean) {
        displayController.setMirrored(mirrored)
    }

    abstract fun canPlay(): Boolean

    /**
     * durationMs takes the subclass duration, or 0 when it is not positive, before onResetCore
     * resets subclass state.
     */
    fun reset() {
        positionMs = 0L
        durationMs = when {
            duration > 0 -> duration
            else -> 0L
        }
        onResetCore()
    }

    fun notifyLoopCompleted() {
        playerStatus.currentLoopCount++
        Log.d(logTag, "notifyLoopCompleted: playerStatus.currentLoopCount = ${playerStatus.currentLoopCount}")
        statusLiveData.postValue(playerStatus)
    }

    /**
     * Once the state is ERROR, later calls change nothing, so the error is kept.
     */
    fun setStatus(status: PlaybackState.Status) {
        when {
            playerStatus.state != PlaybackState.Status.ERROR -> {
                playerStatus.state = status
                statusLiveData.postValue(playerStatus)
            }
        }
    }

    abstract fun release()

    abstract fun stepForward()
    abstract fun setBackgroundColor(color: Int)
    abstract fun setPlaybackSpeed(speed: Float)
    open fun setVolume(volume: Float) {}
    abstract fun seekTo(position: Long)
    fun setFlipped(flipped: Boolean) {
        displayController.setFlipped(flipped)
    }

    abstract fun trimMemory()
    abstract fun prepare()
    abstract fun onResetCore()

    abstract fun setRange(start: Long, end: Long)
    abstract fun setSurfaceMode(mode: Int)

    /**
     * resumable starts true, so a resume with no earlier pause still plays.
     */
    open fun onResume() {
        paused = false
        when {
            resumable -> play()
            else -> {}
        }
    }

    abstract fun play()
    open fun onPause() {
        paused = true
        // This records whether playback could continue, which onResume checks before calling
        // play.
        resumable = when {
            canPlay() -> true
            else -> false
        }
        pause()
    }

    abstract fun pause()
    abstract fun preload()
    /**
     * Each shared value is copied only when its AppConfig switch is on; otherwise the controller
     * field keeps its value.
     */
    fun applyDisplaySettings(controller: PlaybackController): PlaybackController {
        when {
            AppConfig.isScale() -> controller.zoom = sharedScale
        }
        when {
            AppConfig.isFlip() -> controller.enabled = sharedFlip
        }
        when {
            AppConfig.isMirror() -> controller.visible = sharedMirror
        }
        return controller
    }

    /**
     * Rebuilds the default scales, then adds the current scale, 1 / scaleY, when it is not already
     * listed, keeping the list ascending.
     */
    fun refreshToggleScales() {
        toggleScales.clear()
        toggleScales.addAll(arrayOf(0.25f, 0.5f, 1.0f, 2.0f, 4.0f))
        val currentScale = 1F / displayController.scaleY
        when {
            toggleScales.contains(currentScale) -> return
        }
        // Insert the current scale before the first larger entry, or at the end
        var index = 0
        // The index ends just past the last entry at or below the current scale: scaleY 0.8 gives
        // 1.25, inserted after 1 at index 3, while scaleY 0.125 gives 8, appended at index 5.
        val s = toggleScales.size - 1
        when {
            s >= 0 -> run {
                var j = 0
                while (true) {
                    if (toggleScales[j] <= currentScale) {
                        index = when (j) {
                            toggleScales.size - 1 -> toggleScales.size
                            else -> j + 1
                        }
                        if (j == s) break
                        j++
                    } else break
                }
            }
        }
        toggleScales.add(index, currentScale)
    }

    companion object {

        @JvmField var sharedSpeed = 1f
        @JvmField var sharedScale = 1f

        @JvmField var sharedFlip = false

        @JvmField var sharedMirror = false

        @JvmField var sharedAutoPlay = false

        @JvmField
        var backgroundColor: Int = Color.BLACK
    }

    /**
     * Names of up to 16 characters are used whole, and longer ones keep the first 8 and the last 7
     * characters joined by "..". It is built on the first read of logTag.
     */
    val tagProvider = lazy {
        "P_${when (item.name.length <= 16) {
            true -> item.name
            else -> "${item.name.substring(0..7)}..${item.name.substring(item.name.length - 7)}"
        }}"
    }
}
