/*
 * EditViewModel holds the settings of a media edit (crop, zoom, aspect stretch, flip, rotation,
 * trim range, frame order and timing, caption and watermark) and turns them into output geometry
 * and frame orders. Companion helpers draw the caption and watermark onto bitmaps, build the frame
 * order, and check whether the cached extraction snapshot still matches the current settings.
 * runGifsicle runs the native edit while a ProgressWatcher thread reports progress, and onEditDone
 * posts the outcome as a (progress, message, path) Triple to progressLiveData. A Gifsicle must not
 * already have a watchThread when runGifsicle is called, or require throws.
 */
package com.zalvatro.mediaeditor.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.Size
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.zalvatro.nativelib.Gifsicle
import com.dalvenor.huangwei.gifviewerfree.R
import app.core.AppConfig
import player.BasePlayer
import player.ImagePlayer
import app.encode.ModelRefreshObserver
import app.encode.ProgressListener
import app.encode.TextOverlayRenderer
import app.encode.WatermarkObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import media.FileType
import java.io.File
import kotlin.math.roundToInt

class EditViewModel(app: Application) : BaseEditViewModel(app) {
    companion object {
        @JvmField
        val OUTPUT_SUFFIXES = arrayOf(
                "_BL_",
                "_GS_",
                "_SC_"
        )

        /**
         * Draws the caption only when it is not blank, scaling font size and bottom padding by
         * zoomScale so text keeps its size relative to the scaled frame: font 24 at zoom 0.5 draws
         * at 12.
         */
        @JvmStatic
        fun drawCaption(mView: EditViewModel, inputBitmap: Bitmap) {
            mView.run {
                val txt = captionText
                if (txt.isNotBlank()) {
                    TextOverlayRenderer.INSTANCE.drawTextOverlay(
                            inputBitmap, txt,
                            captionFontSize * zoomScale, captionFontColor, captionOutlineColor,
                            captionOutlineWidth, captionBottomPadding * zoomScale,
                            captionFontSize * zoomScale
                    )
                }
            }
        }

        /**
         * Anchors the bold italic watermark at the bottom right, with startY used as the text
         * baseline. Example: bitmap width 400, text width 100, textSize 18 gives startX 400 - 100
         * - 9 = 291. SRC_ATOP paints only over pixels the bitmap already has, so transparent areas
         * stay clear.
         */
        @JvmStatic
        fun drawWaterMark(mView: EditViewModel, inputBitmap: Bitmap) {
            val markText = mView.waterMarkText
            if (markText.isNotBlank()) {
                val fontSize = mView.waterMarkFontSize * mView.zoomScale
                val fontColor = mView.waterMarkFontColor
                TextPaint().apply {
                    color = fontColor
                    textSize = fontSize
                    typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC)
                    isAntiAlias = true
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                }.also { paint ->
                    val textBounds = Rect()
                    paint.getTextBounds(markText, 0, markText.length, textBounds)
                    val startX = (inputBitmap.width - textBounds.width() - paint.textSize / 2).toInt()
                    val startY = inputBitmap.height - textBounds.height() / 2
                    val canvas = Canvas(inputBitmap)
                    canvas.drawText(markText, startX.toFloat(), startY.toFloat(), paint)
                }
            }
        }

        /**
         * Builds the frame order: all frames in sequence, then either the inner frames
         * backwards again (reverseOrder) or the whole list reversed (reverse).
         */
        @JvmStatic
        fun buildFrameList(mView: EditViewModel, frameCount: Int): ArrayList<Int> {
            // Example with frameCount 4: frames start as [0,1,2,3]. reverseOrder appends 2,1 for a
            // ping-pong [0,1,2,3,2,1], while reverse alone gives [3,2,1,0]; reverseOrder wins if
            // both are set.
            val frames = ArrayList<Int>()
            if (frameCount > 0) {
                (0 until frameCount).forEach { index -> frames.add(index) }
            }
            if (mView.reverseOrder) {
                // The range is empty when frameCount is 2 or less, so short clips get no extra
                // frames.
                for (index in (frameCount - 2) downTo 1) {
                    frames.add(index)
                }
            } else if (mView.reverse) {
                frames.reverse()
            }
            return frames
        }

        @JvmStatic
        fun onEditDone(mView: EditViewModel, gifsicle: Gifsicle, result: Int,
                       outputFile: String) {
            // Zero means success and posts 100 with the completed text; any other code deletes the
            // partial output file and posts -1 with gifsicle's last error message.
            if (result == 0) {
                mView.progressLiveData.postValue(
                        Triple(100, mView.getApplication<Application>().getString(R.string.completed), outputFile))
            } else {
                val outputTmp = File(outputFile)
                outputTmp.delete()
                mView.progressLiveData.postValue(Triple(-1, gifsicle.lastError, outputFile))
            }
        }

        /**
         * Returns false when there is no snapshot or its frame list is empty, forcing
         * re-extraction. Otherwise every listed setting must equal the current one; the Rect is
         * compared by coordinates and the Floats exactly.
         */
        @JvmStatic
        fun isUpToDate(mView: EditViewModel): Boolean = mView.run {
            extractedFramesCache?.run {
                lastCrop == cropRect && scale == zoomScale && start == startTime
                        && end == endTime && interval == sampleInterval && flip == mView.flip
                        && rotate == rotation && frames.isNotEmpty()
                        && captionText == mView.captionText && captionFontSize == mView.captionFontSize
                        && captionOutlineWidth == mView.captionOutlineWidth
                        && captionBottomPadding == mView.captionBottomPadding
                        && captionFontColor == mView.captionFontColor
                        && captionOutlineColor == mView.captionOutlineColor
                        && waterMarkText == mView.waterMarkText
            } ?: false
        }

        @JvmStatic
        fun runGifsicle(mView: EditViewModel, gifsicle: Gifsicle): Int = mView.run {
            // Publishing the running instance makes it reachable from other code through
            // runningGifsicle while the blocking native call runs.
            runningGifsicle = gifsicle
            val listener = ProgressListener(mView)
            require(gifsicle.watchThread == null) { "Processing in progress, do not start too many tasks." }
            val watcher = Gifsicle.ProgressWatcher(listener)
            // The watcher is started before nativeEdit, so progress is reported while the native
            // call is still running.
            watcher.start()
            gifsicle.watchThread = watcher
            // With no arguments the native call is skipped and 0 is returned, which onEditDone
            // treats as success.
            val result = if (gifsicle.hasArgs()) {
                Gifsicle.nativeEdit(gifsicle.args.size, gifsicle.args.toTypedArray())
            } else {
                0
            }
            // Stops the watcher by interrupting it and clearing its running flag, then clears both
            // references so the next run passes the require check.
            gifsicle.watchThread?.let { thread ->
                thread.interrupt()
                thread.running = false
            }
            gifsicle.watchThread = null
            runningGifsicle = null
            return@run result
        }
    }

    // Snapshot of the settings used for the last frame extraction.
    data class ExtractedFramesDesc(
            var lastCrop: Rect, val scale: Float, val start: Long, val end: Long, val interval: Int,
            val flip: Int, val rotate: Int, val frames: ArrayList<String>,
            val captionText: String, val captionFontSize: Int, val captionOutlineWidth: Float,
            val captionBottomPadding: Int, val captionFontColor: Int, val captionOutlineColor: Int,
            val waterMarkText: String) {
        init {
            // Without this copy the snapshot would share the live cropRect, which is mutated in
            // place, so isUpToDate would always see the crop as unchanged.
            this.lastCrop = Rect(lastCrop) // Detach from cropRect.
        }
    }

    @JvmField val cropLiveData = MutableLiveData<Rect>()
    @JvmField val previewLiveData = MutableLiveData<EditViewModel>()
    @JvmField val editedLiveData = MutableLiveData<EditViewModel>()
    @JvmField val progressLiveData = MutableLiveData<Triple<Int, String, String>>()
    @JvmField var aspectScale = 1.0f
    @JvmField var previewSize: Size = Size(0, 0)
    @JvmField var zoomScale = 1.0f
    /**
     * Starts empty because previewSize is still 0 by 0 here; being a val, it is changed in place,
     * and cropRectCopy hands out independent copies.
     */
    @JvmField val cropRect = Rect(0, 0, previewSize.width, previewSize.height)
    @JvmField var totalDuration = 0L
    @JvmField var startTime = 0L
    /**
     * Starts at 0, because totalDuration is still 0 when this field is initialized.
     */
    @JvmField var endTime = totalDuration // same as total
    var captionText: String by ModelRefreshObserver(this, "")
    var captionFontSize: Int by ModelRefreshObserver(this, 24)
    var captionOutlineWidth: Float by ModelRefreshObserver(this, 0.5f)
    var captionBottomPadding: Int by ModelRefreshObserver(this, 16)
    var captionFontColor: Int by ModelRefreshObserver(this, ContextCompat.getColor(app, R.color.colorPrimary))
    var captionOutlineColor: Int by ModelRefreshObserver(this, -1)
    var waterMarkText: String by WatermarkObserver(this, AppConfig.prefs.getString(AppConfig.KEY_WATERMARK_TEXT, "")!!)
    var waterMarkFontSize: Int by WatermarkObserver(this, 18)
    var waterMarkFontColor: Int by WatermarkObserver(this, 0x66FFFFFF)
        /**
         * The private setter applies only to waterMarkFontColor.
         */
        private set
    /**
     * Returns a copy of cropRect.
     */
    fun cropRectCopy(): Rect = Rect(cropRect)
    /**
     * Maps the crop into 0..1 fractions of the preview: left 50 on a width of 200 gives 0.25. With
     * a zero preview size the Float divisions yield NaN or Infinity.
     */
    fun getNormalizedCrop(): RectF = RectF(
            cropRect.left.toFloat() / previewSize.width,
            cropRect.top.toFloat() / previewSize.height,
            cropRect.right.toFloat() / previewSize.width,
            cropRect.bottom.toFloat() / previewSize.height)
    fun buildTransformMatrix(): Matrix {
        // flip 1 mirrors horizontally and flip 2 vertically by negating that axis's scale;
        // aspectScale stretches only the x axis, and rotation is applied after scaling, about the
        // origin.
        val flipScaleX = if (flip == 1) -zoomScale else zoomScale
        val flipScaleY = if (flip == 2) -zoomScale else zoomScale
        val effectBuilder = Matrix()
        effectBuilder.postScale(flipScaleX * aspectScale, flipScaleY)
        effectBuilder.postRotate(rotation.toFloat())
        return effectBuilder
    }
    override fun onCleared() {
        super.onCleared()
        // The directory is removed on the IO dispatcher in a scope of its own, so clearing the
        // model does not wait for the deletion.
        CoroutineScope(Dispatchers.IO).launch {
            File(framesDir).deleteRecursively()
        }
    }
    fun shouldReencode(player: BasePlayer): Boolean {
        // Any video, any caption or watermark, or any non-GIF type always needs re-encoding.
        if (player.item.isVideo().not() && captionText.isBlank()
                && waterMarkText.isBlank() && player.item.getType() == FileType.GIF) {
            // This only applies to a still GIF with no caption or watermark. Re-encoding is needed
            // only for an animated decoder with trimming, a set frame duration or reordering.
            // backend must be non-null here.
            return player is ImagePlayer
                    && player.backend!!.isAnimated()
                    && (startTime > 0L || frameDurationEnabled || reverse || reverseOrder)
        }
        return true
    }
    /**
     * mapRect returns the bounding box of the transformed crop, so flips do not give negative
     * sizes and a 90 degree rotation swaps width and height. Example: a 200 by 100 crop at zoom
     * 0.5 rotated 90 gives 50 by 100. keepAspectRatio divides the width by aspectScale to undo the
     * stretch.
     */
    fun getOutputSize(keepAspectRatio: Boolean): Size = buildTransformMatrix().run {
        val mappingRect = RectF(cropRect)
        this.mapRect(mappingRect)
        if (keepAspectRatio) {
            Size((mappingRect.width() / aspectScale).roundToInt(), mappingRect.height().roundToInt())
        } else {
            Size(mappingRect.width().roundToInt(), mappingRect.height().roundToInt())
        }
    }
    @JvmField var sampleInterval = 30
    @JvmField var frameDelay = 0
    @JvmField var frameDurationEnabled: Boolean = false
    @JvmField var optimizeLevel = 0
    @JvmField var outputFrameDuration = 30
    @JvmField var sourceFrameDuration = 30
    @JvmField var chosenSampleInterval = 30
    @JvmField var sampleIntervalEnabled = false
    @JvmField var keepAspect = false
    @JvmField var maxSize = 512
    @JvmField var flip = 0
    @JvmField var rotation = 0
    @JvmField var selectedIndex = 0
    @JvmField var progressMax = 100
    @JvmField var threadCount = 4
    @JvmField var currentFrame = 0
    @JvmField var forceReencode: Boolean = false
    @JvmField var reverseOrder = false
    @JvmField var reverse = false
    @JvmField var muted = false
    @JvmField var enabledByDefault = true
    @JvmField var speed = 1
    @JvmField var playbackSpeed = 1.0f
    @JvmField var sortFrames = false
    @JvmField var backgroundColor = Color.BLACK
    /**
     * Set only while runGifsicle is executing, and null at other times.
     */
    @JvmField var runningGifsicle: Gifsicle? = null
    @JvmField var frameSource: Job? = null
    /**
     * Snapshot of the last extraction's settings, compared by isUpToDate; null until an extraction
     * has been recorded.
     */
    @JvmField var extractedFramesCache: ExtractedFramesDesc? = null
}
