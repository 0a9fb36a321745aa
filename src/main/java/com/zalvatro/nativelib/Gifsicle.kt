package com.zalvatro.nativelib

import android.graphics.Rect
import android.util.Log
import android.util.Size
import java.io.File

class Gifsicle(val options: Options) {
    class Options {
        var inputPath = ""
        var outputPath = ""
        var crop = Rect()
        var rotateDegrees = 0
        var flipMode = 0 // 0=None, 1=Horizontal, 2=Vertical
        var scale: Float = 1.0f
        var delayMs = 0
        var colorCount = 0
        var grayscale = false
        var lossy = false
        var optimizeLevel = 0
        var startFrame = 0
        var frameCount = 0
        var endFrame = -1
        var selectReversed = false
        var selectFromEnd = false
        var selectedFrames = arrayListOf<Int>()
    }

    val args = arrayListOf<String>()

    // Thread polling the native progress while an edit runs
    var watchThread: ProgressWatcher? = null

    fun abort(reason: String = "") {
        nativeRequestAbort(reason)
        // Do we want to stop the progress thread here?
        watchThread?.interrupt()
        watchThread = null
    }

    class ProgressWatcher(
        private val progressListener: (Triple<Int, Int, Int>) -> Unit
    ) :
        Thread() {
        var running = false
        /**
         * Polls every 100 ms and calls the listener on this thread; running is never cleared here,
         * so the loop ends only through interrupt().
         */
        override fun run() {
            running = true
            try {
                while (running) {
                    val elapsed = nativeGetProgress()
                    // Only the first three values of the native progress are passed on.
                    progressListener.invoke(Triple(elapsed[0], elapsed[1], elapsed[2]))
                    sleep(100)
                }
            } catch (ex: java.lang.InterruptedException) {
                Log.d("XXX", "Watch thread interrupted")
            }
            Log.d("XXX", "Watch thread exited");
        }
    }


    // Explode GIF frames to the provided output folder
    // returns the absolute paths of the files in that folder, or null on failure
    fun explode(gifPath: String, explodedOutputFolderPath: String): List<String>? {
        val outDir = File(explodedOutputFolderPath)
        val explodeArgs = arrayListOf<String>().apply {
            add("gifsicle")
            // Unoptimize first so each exploded frame is a whole image.
            add("-U")
            add("-e") // gifedit explode
            add(gifPath)
            add("-o") // output -> folder
            add("${explodedOutputFolderPath}/frames")
        }
        val retCode = nativeEdit(explodeArgs.size, explodeArgs.toTypedArray())
        return if (retCode == 0)
            // Lists every file in the folder, not only those just written; null if the folder
            // can't be listed.
            outDir.listFiles()?.map { it.absolutePath }
                ?.sorted()
        else
            null
    }

    // Last native error message up to the first ':'
    val lastError: String
        get() {
            // With no ':' the whole message is returned.
            return nativeGetLastErr().substringBefore(":")
        }

    // Create GIF from the frames, each shown for its delay in milliseconds
    fun createGif(frames: List<String>, delays: List<Int>, outputPath: String): Int {
        val gifArgs = arrayListOf<String>().apply {
            // merge the frames into one animation
            add("gifsicle")
            add("-m")
            for (i in frames.indices) {
                // Each -d applies to the frame name that follows it.
                add("-d")
                // Integer division truncates, e.g. 95 ms becomes 9 cs; delays needs at least as
                // many entries as frames.
                val delayCs = "%d".format(delays[i]/10) // delay in centiseconds
                add(delayCs)
                add(frames[i])
            }
            add("-o")
            add(outputPath)

        }

        return Gifsicle.nativeEdit(gifArgs.size, gifArgs.toTypedArray())
    }

    fun mergeGifs(inputFiles: List<String>, outputPath: String, outputSize: Size?): Int{
        // Setup for scaling output of the provided gifs
        var scaledGifPaths = arrayListOf<String>()
        var mergeImageList = ArrayList(inputFiles) // default. override below
        val scaleOutputArgs = arrayListOf<String>()
        var retVal = 0

        // Optionally resize all images to the same pixel size
        outputSize?.also{ out ->
            val outputSizeString = "%dx%d".format(out.width, out.height)
            Log.d("Gifsicle", "mergeGifs with specified output size $outputSizeString")
            for ((i, g) in mergeImageList.withIndex()) {
                scaleOutputArgs.clear()
                scaleOutputArgs.add("gifsicle")
                scaleOutputArgs.add("--resize")
                scaleOutputArgs.add(outputSizeString)
                scaleOutputArgs.add(g)
                scaleOutputArgs.add("-o")
                // Temp name, e.g. "out.gif.0.320x240", kept beside the output.
                val resizeTo = "%s.%d.%s".format(outputPath, i, outputSizeString)
                scaleOutputArgs.add(resizeTo)
                retVal = Gifsicle.nativeEdit(scaleOutputArgs.size, scaleOutputArgs.toTypedArray())
                // On a failed resize the merge is skipped, and the files already resized are still
                // deleted below.
                if (retVal != 0) {
                    // bail out
                    break
                } else {
                    scaledGifPaths.add(resizeTo)
                    Log.d("Gifsicle", "mergeGifs: resize file $g as $resizeTo")
                }
            }
            // From here only the resized copies are merged.
            mergeImageList = scaledGifPaths
        }
        // Only do this merge step if the scale operations were okay
        if (retVal == 0) {
            scaleOutputArgs.clear()

            // Now merge the inputs that are possibly scaled
            val mergeArgs = arrayListOf<String>().apply {
                add("gifsicle")
                add("-m")
                for (file in mergeImageList) {
                    add(file)
                }
                add("-o")
                add(outputPath)
            }

            // Execute the Merge operation
            retVal = Gifsicle.nativeEdit(mergeArgs.size, mergeArgs.toTypedArray())
        }

        // Clean up temporary files used for scaling
        if (scaledGifPaths.isNotEmpty()) {
            for (pth in scaledGifPaths) {
                val f = File(pth)
                if (f.exists()) {
                    Log.d("Gifsicle", "mergeGifs: delete temp file ${f.name}")
                    f.delete()
                }
            }
        }

        return retVal
    }

    /*
     * Builds the gifsicle command line for frame selection and transformation
     * from the options. The args are cleared when no option changes the output.
     */
    fun buildArgs(): Gifsicle {
        // Set when any option changes the output
        var reencode = false

        // args is only ever added to, so every call appends another full command line.
        args.add("gifsicle")

        // -U option
        // Unoptimize before editing; allows rectangle transformations on (already optimized)
        // input GIFs. Used when selecting, reversing or repeating frames.
        if (options.selectReversed || options.selectFromEnd || options.selectedFrames.isNotEmpty()) {
            args.add("-U")
            reencode = true
        }

        // 2. Crop
        with(options.crop) {
            // The default empty Rect is all zeros, so a crop is added only once right and bottom
            // are set; the form is corner to corner.
            if (right != 0 && bottom != 0) {
                args.add("--crop")
                args.add("${left},${top}-${right},${bottom}")
                reencode = true
            }
        }

        // 3. Flip horizontal or vertical
        when(options.flipMode) {
            1 -> {
                args.add("--flip-horizontal")
                reencode = true
            }
            2 -> {
                args.add("--flip-vertical")
                reencode = true
            }
            else -> args.add("--no-flip")
        }

        // 4. Rotate only if requested
        when(options.rotateDegrees) {
            90, 180, 270 -> {
                args.add("--rotate-${options.rotateDegrees}")
                reencode = true
            }
            else -> args.add("--no-rotate")
        }

        // 5. Scale output must be increased or decreased from 1.0
        if (options.scale != 1.0f) {
            args.add("--scale")
            args.add("${options.scale}")
            reencode = true
        }

        // 6. Frame delay in centiseconds, set if at least 10ms
        if (options.delayMs >= 10) {
            args.add("--delay")
            // E.g. 250 ms becomes 25; anything under 10 ms would round to 0 and is skipped.
            args.add("${options.delayMs/10}")
            reencode = true
        }

        // the input GIF
        args.add(options.inputPath)

        // 7. Max colors per frame
        if (options.colorCount in 2..256) {
            args.add("--colors")
            args.add("${options.colorCount}")
            reencode = true
        }

        // 8. Gray scale
        if (options.grayscale) {
            args.add("--use-colormap")
            args.add("gray")
            reencode = true
        }

        // 9. Handle the selected frames
        if (options.selectedFrames.isNotEmpty()) {
            // Ping-pong over the list, e.g. [2,5,7] becomes [2,5,7,5]: the reversed copy drops
            // both ends so no frame plays twice at a turn. One frame stays [x]; two frames [a,b]
            // stay [a,b].
            if (options.selectFromEnd) {
                val origFrames = ArrayList(options.selectedFrames)
                // Reverses options.selectedFrames in place before it is replaced, so options is
                // changed by this call.
                options.selectedFrames.reverse()
                // append the reversed frames without their first and last frames
                if (options.selectedFrames.size > 1)
                    origFrames.addAll(options.selectedFrames.subList(1, options.selectedFrames.size - 1))
                options.selectedFrames = origFrames
            }
            else if (options.selectReversed)
                options.selectedFrames.reverse()
            for (i in options.selectedFrames)
                args.add("#$i")
            reencode = true
        }
        else {
            if (options.selectFromEnd) {
                // play the range forward, then back without its end frames
                if (options.frameCount == 0 && options.startFrame == 0 && options.endFrame == -1) {
                    // whole animation: forward, then from the second-to-last frame back to frame 1
                    args.add("#0--1")
                    args.add("#-2-1")
                } else {
                    // E.g. start 2, end 6 gives "#2-6" then "#5-3", which plays 2..6 then 5,4,3.
                    args.add("#${options.startFrame}-${options.endFrame}")
                    args.add("#${options.endFrame - 1}-${options.startFrame + 1}")
                }
                reencode = true
            } else if (options.selectReversed) {
                // reverse the whole sequence
                if (options.frameCount == 0 && options.startFrame == 0 && options.endFrame == -1)
                    args.add("#-1-0")
                else
                    args.add("#${options.endFrame}-${options.startFrame}")
                reencode = true
            } else {
                // take a range of frames forward
                if (options.frameCount > 0 && (options.startFrame > 0 || options.endFrame < (options.frameCount - 1))) {
                    args.add("#${options.startFrame}-${options.endFrame}")
                    reencode = true
                }
            }
        }
        // 10. loss of quality yields more compression
        if (options.lossy) {
            args.add("--lossy")
            reencode = true
        }

        // 11. Finally optimize at level 1-3, keeping empty frames
        if (options.optimizeLevel > 0) {
            // Levels above 3 are clamped and written back to options.
            if (options.optimizeLevel > 3)
                options.optimizeLevel = 3
            args.add("-O${options.optimizeLevel}")
            args.add("-Okeep-empty")
            reencode = true
        }

        args.add("-o")
        args.add(options.outputPath)

        // With nothing to change the whole command is dropped; hasArgs() then reports false.
        if (!reencode)
            args.clear()

        return this
    }


    /**
     * Used by create() with default Options.
     */
    private constructor() : this(Options())

    fun hasArgs(): Boolean
    {
        return args.size>0
    }

    companion object {
        fun create() = Gifsicle()

        @JvmStatic
        external fun nativeEdit(argc: Int, argv: Array<String>): Int

        @JvmStatic
        external fun nativeGetLastErr(): String

        @JvmStatic
        external fun nativeGetProgress(): IntArray

        @JvmStatic
        external fun nativeRequestAbort(reason: String)

        /**
         * Loads the native library before any external function can be called.
         */
        init {
            System.loadLibrary("gifnative")
        }
    }
}
