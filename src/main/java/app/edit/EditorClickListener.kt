/*
 * Handles two editor buttons, chosen by kind. Kind 0 starts an export: it pauses the player,
 * builds an output file name, picks a frame source that matches the player type, and launches one
 * of three tasks on Dispatchers.IO. The Job of that task is stored in model.frameSource. Any other
 * kind reads a CheckBox and applies an opaque white or black background to the filter panel, the
 * player and the view model.
 */
package app.edit

import android.view.View
import android.widget.CheckBox
import app.encode.BitmapProvider
import app.encode.EditTaskCoroutine
import app.encode.EncodeTask
import app.encode.FrameExtractor
import app.encode.StaticImageTask
import app.encode.VideoFrameExtractor
import app.format.FormatUtils
import com.zalvatro.mediaeditor.viewmodel.EditViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import player.ImagePlayer
import player.VideoPlayer

class EditorClickListener(private val owner: EditActivity,private val kind: Int) : View.OnClickListener {
    override fun onClick(view:View) {
        when (kind) {
            0 -> {
                owner.listener?.pause()
                val model = owner.getViewModel()
                val player = owner.listener!!
                // Creates the output folder before a task is launched, because each task writes
                // its file into it.
                File(model.encodeDir).mkdirs()
                val reencode = model.forceReencode || model.shouldReencode(player)
                var baseName = player.item.name.substringBeforeLast(".")
                val size = model.getOutputSize(true)
                // Builds a name such as
                // "<encodeDir>/<base><suffix>[480x270]_[1000-5000]_<timestamp>". The size comes
                // from getOutputSize(true) and the range from startTime and endTime. Each task
                // adds its own extension.
                val fileName = StringBuilder().append(model.encodeDir).append('/').apply {
                    // Only the first matching suffix is removed, and substringBefore cuts at its
                    // first occurrence, so exporting an exported file does not repeat the suffix.
                    for (suffix in EditViewModel.OUTPUT_SUFFIXES) if (baseName.endsWith(suffix)) {
                        baseName = baseName.substringBefore(suffix)
                        break
                    }
                    // The base name is cut to at most 32 characters.
                    if (baseName.length > 32) baseName = baseName.substring(0, 32)
                    append(baseName)
                }.append(
                    if (reencode)
                        EditViewModel.OUTPUT_SUFFIXES[model.speed]
                    else
                        EditViewModel.OUTPUT_SUFFIXES[2]
                ).append('[').append(size.width).append('x').append(size.height).append("]_[")
                    .append(model.startTime).append('-').append(model.endTime).append("]_")
                    .append(FormatUtils.formatNowCompact()).toString()
                val item = player.item
                // The sample interval, or 0 to take every frame when no interval is set.
                val interval = if (model.sampleIntervalEnabled) {
                    model.sampleInterval
                } else {
                    0
                }
                // A VideoPlayer reads frames from the item itself. Any other player is cast to
                // ImagePlayer, and its backend must be non-null.
                val bitmapProvider: BitmapProvider = if (player is VideoPlayer) {
                    VideoFrameExtractor(
                        owner.application, item, model.startTime,
                        model.endTime, interval
                    )
                } else {
                    FrameExtractor(
                        owner.application, (player as ImagePlayer).backend!!,
                        model.startTime, model.endTime, interval
                    )
                }
                // A zero total duration or an empty range gives a single still frame saved as
                // .jpg. The operator `or` evaluates both sides.
                if ((model.totalDuration == 0L) or (model.startTime == model.endTime))
                    model.frameSource = CoroutineScope(Dispatchers.IO).launch(block = StaticImageTask(model, "$fileName.jpg", bitmapProvider, null) as suspend CoroutineScope.() -> Unit)
                else if (reencode) {
                    // A re-encode uses EncodeTask, which also receives the player. Otherwise
                    // EditTaskCoroutine writes the .gif from the item.
                    model.frameSource = CoroutineScope(Dispatchers.IO).launch(block = EncodeTask(model, "$fileName.gif",  bitmapProvider, player, null) as suspend CoroutineScope.() -> Unit)
                } else model.frameSource = CoroutineScope(Dispatchers.IO).launch(block = EditTaskCoroutine(bitmapProvider, model, "$fileName.gif", item, null) as suspend CoroutineScope.() -> Unit)
            }
            else -> {
                // A checked box gives opaque white (toInt is -1), and an unchecked one gives
                // opaque black (-16777216).
                val color = if ((view as CheckBox).isChecked)
                    0xFFFFFFFF.toInt()
                else
                    0xFF000000.toInt()
                owner.binding.videoFilterPanel.setBackgroundColor(color)
                owner.listener?.setBackgroundColor(color)
                owner.getViewModel().backgroundColor = color
            }
        }
    }
}
