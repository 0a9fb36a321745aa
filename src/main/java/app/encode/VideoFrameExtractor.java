/*
 * Decodes the video track of a media item and hands selected frames to a callback as ARGB bitmaps.
 * extractFrames feeds compressed samples from a MediaExtractor into a MediaCodec decoder, keeps
 * only decoded frames that fall inside the start/end window on the chosen interval grid, and
 * converts each one to a bitmap. imageToYuvBytes packs the decoder's YUV image into one byte array
 * for a RenderScript YUV-to-RGB intrinsic. FrameRotator then turns the bitmap by the track's
 * rotation. FrameRotator must be configured before rotate is called, and the bitmaps it hands out
 * are reused from frame to frame.
 */
package app.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.ByteBuffer;

import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import media.MediaItem2;
import script.RotateScript;

/**
 * Extract Bitmap frame with
 * new MediaExtractor and MediaCodec Api.
 *
 * <p>
 * Precondition:
 * 1. has a video track
 * 2. has video codec (mime type starts with "video")
 */
@SuppressWarnings("unused")
public final class VideoFrameExtractor extends BitmapProvider {

    /**
     * Runs the whole decode loop on the calling thread and invokes onResult once per kept frame.
     * The Bitmap passed to onResult is the same object on every call: targetBitmap when rotation
     * is 0, otherwise the rotator's own target. A consumer that keeps a frame must copy it before
     * the next frame overwrites it.
     */
    @Override
    public void extractFrames(Function1<? super Bitmap, Unit> onResult) {

        try {

            final String TAG = "FrameExtract";

            final MediaExtractor extractor = new MediaExtractor();

            // The descriptor is closed in the finally block whether or not setDataSource throws.
            // The extractor is only given it for that one call.
            final ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(item.getUri(), "r");
            assert pfd != null;
            try {
                extractor.setDataSource(pfd.getFileDescriptor());
            } finally {
                pfd.close();
            }

            // findVideoTrack returns -1 when no track has a video MIME type, so the class's
            // precondition of having a video track is relied on here.
            final int videoTrack = findVideoTrack(extractor);

            extractor.selectTrack(videoTrack);

            final MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);

            // Get width and height
            final int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            // These are the coded track dimensions, which are used for the RGBA output allocation
            // and the target bitmap below.
            final int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);

            // Get video rotation degrees
            final int rotation = inputFormat.containsKey(MediaFormat.KEY_ROTATION) ?
                    inputFormat.getInteger(MediaFormat.KEY_ROTATION) % 360 : 0;

            Log.d(TAG, "Video size is " + width + " x " + height + ", rotation = " + rotation);

            // Create decoder codec
            final String mime = inputFormat.getString(MediaFormat.KEY_MIME);
            // A null MIME type becomes the placeholder string, so createDecoderByType fails with
            // an exception rather than a null argument. That exception is rewrapped by the catch
            // at the end.
            final MediaCodec decoder = MediaCodec.createDecoderByType(mime == null ? "N/A" : mime);
            decoder.configure(inputFormat, null, null, 0);
            decoder.start();

            // startTime, endTime and interval are treated as milliseconds and scaled to the
            // microsecond units the extractor reports. For example, a start of 1500 becomes
            // 1,500,000 us.
            final long startTimeUs = startTime * 1000;
            final long endTimeUs = endTime * 1000;
            final int intervalUs = interval * 1000;

            // Seek to the very start, this may seek to a sync frame before the start point
            if (startTimeUs > 0) {
                // Seeking to the previous sync frame gives the decoder a keyframe to start from.
                // Frames decoded between that keyframe and the start point are dropped by the
                // frameTime filter below.
                extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }

            // RenderScript context
            final RenderScript renderScript = RenderScript.create(context);

            // Yuv tool
            final ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

            // Target bitmap
            final Bitmap targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Frame rotator
            final FrameRotator rotator = new FrameRotator(context);
            // With rotation 0, configure allocates nothing, and rotate later returns its input
            // unchanged.
            rotator.configure(width, height, rotation);

            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int extractedFrameCount = 0;
            // This is the anchor of the extraction grid in presentation microseconds. A value of
            // -1 means no frame has been kept yet.
            long lastExtractedTime = -1;

            long firstSampleTimestampUs = -1; // First frame us
            // This stays -1 until two output frames have been seen. Until then, frameTime below is
            // simply the presentation time minus one.
            long frameIntervalUs = -1; // Interval between the first two frames

            long totalExtractionTime = 0L;
            // Both totals accumulate nanoseconds from elapsedRealtimeNanos and are only used for
            // the closing log line.
            long totalRotationTime = 0L;

            boolean done = false;
            boolean inputDone = false;
            while (!done) {

                // Once end of stream has been queued, no more input buffers are requested, but the
                // loop keeps draining output until the decoder reports end of stream or the end
                // time is passed.
                final int inIndex = inputDone ? -1 : decoder.dequeueInputBuffer(10000);
                if (inIndex >= 0) {

                    // Get input buffer with index
                    final ByteBuffer byteBuffer = decoder.getInputBuffer(inIndex);
                    assert byteBuffer != null;

                    // Get buffer size
                    final int sampleSize = extractor.readSampleData(byteBuffer, 0);

                    // A negative size means the extractor has no more samples. An empty buffer
                    // flagged END_OF_STREAM tells the decoder to flush its remaining frames.
                    if (sampleSize < 0) {
                        Log.d(TAG, "Extract read BUFFER_FLAG_END_OF_STREAM");
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }

                // Get decoded buffer
                final int outIndex = decoder.dequeueOutputBuffer(info, 10000);

                // Non-negative values are buffer indices and fall to the default branch. The three
                // negative status codes only log, and the loop polls again.
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                        Log.d(TAG, "Dequeue output buffer got INFO_OUTPUT_BUFFERS_CHANGED, ignore... ");
                        break;
                    }
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                        Log.d(TAG, "Output format changed");
                        break;
                    }
                    case MediaCodec.INFO_TRY_AGAIN_LATER: {
                        Log.d(TAG, "Dequeue output buffer timeout, try again later...");
                        break;
                    }
                    default: {
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            done = true;
                            // An end-of-stream buffer that carries data is still processed as a
                            // frame. An empty one is released and ends the loop.
                            if (info.size == 0) {
                                decoder.releaseOutputBuffer(outIndex, false);
                                break;
                            }
                        }
                        // Calculate the first sample timestamp and the frame interval for frame filtering use
                        if (frameIntervalUs < 0) {
                            if (firstSampleTimestampUs < 0) {
                                firstSampleTimestampUs = info.presentationTimeUs;
                            } else {
                                frameIntervalUs = info.presentationTimeUs - firstSampleTimestampUs;
                            }
                        }

                        // Filter out unwanted frames
                        final long presentationTimeUs = info.presentationTimeUs;
                        // This keeps a frame whose successor would already reach the start point,
                        // so the frame just before the start is not lost. For example, with start
                        // 1,000,000, a frame spacing of 33,333 and a frame at 970,000, frameTime
                        // is 1,003,333 and the frame is kept.
                        final long frameTime = presentationTimeUs + frameIntervalUs;
                        if (frameTime >= startTimeUs) {
                            // If no frame has been extracted yet, a frame past the end time falls
                            // through and is still converted. This means a window that contains no
                            // frame yields one frame instead of none.
                            if (presentationTimeUs > endTimeUs) {
                                // When out of range, finish once at least one frame was extracted
                                if (extractedFrameCount > 0) {
                                    Log.d(TAG, "Get frame @" + info.presentationTimeUs + ", endTime=" + endTimeUs +
                                          ", extractedFrames=" + extractedFrameCount + ", finish");
                                    done = true;
                                    break;
                                }
                            } else if (lastExtractedTime >= 0) {
                                // Quick skip
                                final long delta = presentationTimeUs - lastExtractedTime;
                                // Frames closer than one interval to the grid point are dropped
                                // before any conversion cost is paid.
                                if (delta < intervalUs) {
                                    Log.d(TAG, "Skip frame @" + info.presentationTimeUs +
                                          ", lastExtractedTime=" + lastExtractedTime +
                                          ", delta=" + delta +
                                          ", interval=" + intervalUs + ".");
                                    decoder.releaseOutputBuffer(outIndex, false);
                                    break;
                                }
                            }

                            // Update last extracted time
                            if (lastExtractedTime < 0) {
                                lastExtractedTime = presentationTimeUs;
                            } else {
                                // The anchor advances by exactly one interval instead of jumping
                                // to the frame's own time, so kept frames stay on a grid fixed by
                                // the first one. With interval 1,000,000 and a first frame at
                                // 40,000, a frame at 1,033,000 is skipped (delta 993,000), one at
                                // 1,066,000 is kept, and the anchor becomes 1,040,000.
                                lastExtractedTime += intervalUs;
                            }

                            // Try to save extracted frame with scripts
                            // which will deal with the frame's rotation
                            final long frameExtractStartTime = SystemClock.elapsedRealtimeNanos();
                            final Image image = decoder.getOutputImage(outIndex);
                            assert image != null;
                            // The byte array holds the cropped luma plane followed by interleaved
                            // V/U chroma, which is the layout the YUV intrinsic reads from a flat
                            // U8 allocation.
                            final byte[] rawBytes = imageToYuvBytes(image);
                            // Convert from bytes to bitmap
                            final Allocation yuvTypeIn = Allocation.createTyped(renderScript,
                                    (new Type.Builder(renderScript, Element.U8(renderScript))).setX(rawBytes.length).create(), Allocation.USAGE_SCRIPT);
                            // The output allocation uses the track width and height, so copyTo
                            // below needs targetBitmap to have the same size.
                            final Allocation outRGBA = Allocation.createTyped(renderScript,
                                    (new Type.Builder(renderScript, Element.RGBA_8888(renderScript))).setX(width).setY(height).create(), Allocation.USAGE_SCRIPT);
                            yuvTypeIn.copyFrom(rawBytes);

                            yuvToRgbIntrinsic.setInput(yuvTypeIn);
                            yuvToRgbIntrinsic.forEach(outRGBA);
                            // Copy to targetBitmap
                            outRGBA.copyTo(targetBitmap);
                            // Both allocations are created and destroyed for every kept frame.
                            // Only the intrinsic, the RenderScript context and targetBitmap live
                            // for the whole loop.
                            yuvTypeIn.destroy();
                            outRGBA.destroy();

                            final long frameRendered = SystemClock.elapsedRealtimeNanos();

                            final Bitmap frameBitmap = rotator.rotate(targetBitmap);
                            final long frameRotated = SystemClock.elapsedRealtimeNanos();

                            extractedFrameCount += 1;
                            totalExtractionTime += (frameRendered - frameExtractStartTime);
                            totalRotationTime += (frameRotated - frameRendered);

                            onResult.invoke(frameBitmap);

                            // The output buffer is released only after the callback returns, so
                            // the decoder cannot reuse it while the frame is being handled.
                            decoder.releaseOutputBuffer(outIndex, false);
                        } else {
                            Log.d(TAG, "Skip frame @" + info.presentationTimeUs + ", startTime=" + startTimeUs + ", frameInterval=" + frameIntervalUs);
                            decoder.releaseOutputBuffer(outIndex, false);
                        }
                    }
                }
            }

            // Teardown runs only when the loop finishes normally. An exception jumps straight to
            // the catch blocks.
            decoder.stop();
            decoder.release();
            extractor.release();
            renderScript.destroy();

            // Avoid dividing by zero when no frame was extracted
            final long averageDivisor = Math.max(extractedFrameCount, 1);
            // Dividing nanosecond totals by 1,000,000 gives milliseconds. For example, 45,000,000
            // ns over 3 frames logs 15.0ms.
            Log.d(TAG, "Total " + extractedFrameCount + " frames extracted" +
                  ", avg extracting cost " + ((totalExtractionTime / averageDivisor) / 1_000_000F) + "ms" +
                  ", avg rotation cost " + ((totalRotationTime / averageDivisor) / 1_000_000F) + "ms" +
                  " done by " + FrameRotator.class.getSimpleName());
        } catch (Exception e) {
            // Every checked or runtime exception is rethrown as a RuntimeException carrying only
            // the original message, not the cause.
            throw new RuntimeException(e.getMessage());
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is converted the same way. String.valueOf turns a null message into
            // the text "null".
            throw new RuntimeException((String.valueOf(e.getMessage())));
        }
    }

    /**
     * Scans tracks in index order and returns the first whose MIME type starts with "video/". It
     * returns -1 if there is none, including when the file has no tracks.
     */
    public final int findVideoTrack(@NonNull MediaExtractor extractor) {

        final String TAG = "FrameExtract";

        for (int i = 0, count = extractor.getTrackCount(); i < count; ++i) {

            final MediaFormat inputFormat = extractor.getTrackFormat(i);

            String mime = (inputFormat.getString(MediaFormat.KEY_MIME));
            // Substituting a placeholder for a missing MIME type lets the prefix test run without
            // a null check, and such a track is never selected.
            if (mime == null) mime = "N/A";

            if (mime.startsWith("video/")) {
                Log.d(TAG, "Extractor selected track " + i + " (" + mime + "): " + inputFormat);
                return i;
            }
        }

        return -1;
    }

    /**
     * Copies the cropped planes of a YUV image into one byte array,
     * with the chroma samples interleaved as V/U pairs after the luma plane.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public final byte[] imageToYuvBytes(Image image) {

        // Only the crop rectangle is copied, so padding the decoder adds around the picture is
        // left out.
        final Rect crop = image.getCropRect();

        // This holds the image format constant, which getBitsPerPixel uses to size the output. For
        // a 12-bit-per-pixel YUV format and a 4x2 crop, that is 4*2*12/8 = 12 bytes.
        final int formatHashCode = image.getFormat();
        final int targetWidth = crop.width();
        final int targetHeight = crop.height();

        final Image.Plane[] planes = image.getPlanes();
        byte[] targetBytes = new byte[targetWidth * targetHeight * ImageFormat.getBitsPerPixel(formatHashCode) / 8];

        // This scratch row is sized from the luma plane's row stride and is reused for every
        // strided row of all planes.
        byte[] rowData = new byte[planes[0].getRowStride()];

        int outputStride = 0;
        int channelOffset = 0;

        for (int i = 0, planesCount = planes.length; i < planesCount; i += 1) {
            switch (i) {
                case 0: { // plane-y
                    channelOffset = 0;
                    outputStride = 1;
                    break;
                }
                case 1: { // plane-u (cb)
                    // U samples land on odd positions after the luma block and V samples on even
                    // ones. For a 4x2 crop, V goes to 8 and 10 and U goes to 9 and 11, giving V/U
                    // pairs.
                    channelOffset = targetWidth * targetHeight + 1;
                    outputStride = 2;
                    break;
                }
                case 2: { // plane-v (cr)
                    channelOffset = targetWidth * targetHeight;
                    outputStride = 2;
                    break;
                }
            }

            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();

            // The chroma planes are subsampled by two in both directions, so their width, height
            // and crop origin are halved. For example, a 4x2 crop gives 2x1 chroma samples.
            int shift = (i == 0 ? 0 : 1);
            int w = targetWidth >> shift;
            int h = targetHeight >> shift;

            int left = crop.left >> shift;

            // The read position starts at the crop's top-left sample of this plane, measured in
            // the plane's own row and pixel strides.
            buffer.position(rowStride * (crop.top >> shift) + pixelStride * left);

            for (int row = 0; row < h; row++) {

                int length;
                // Tightly packed rows copied to consecutive output bytes can be read in one bulk
                // get. Every other case goes through the scratch row and picks every
                // pixelStride-th byte.
                if (pixelStride == 1 && outputStride == 1) {
                    length = w;
                    buffer.get(targetBytes, channelOffset, length);
                    channelOffset += length;
                } else {
                    // Reading only up to the last needed sample, rather than a full row stride,
                    // avoids running past the end of a plane whose last row is short.
                    length = (w - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);

                    for (int col = 0; col < w; col++) {
                        targetBytes[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }

                // Last row is special in some devices and may not contain the full
                // rowStride.
                if (row < h - 1) {
                    // This moves from the end of what was just read to the same crop column on the
                    // next row. The step is skipped after the last row because the buffer may end
                    // there.
                    buffer.position((buffer.position() + rowStride) - length);
                }
            }
        }

        return targetBytes;
    }

    /**
     * This base holds the rotation in degrees, which stays 0 until a subclass sets it, and the
     * Context used to create RenderScript resources.
     */
    public abstract static class ProcessorBase {

        public int rotation;
        public final Context context;

        public ProcessorBase(Context context) {
            this.context = context;
        }
    }

    /**
     * Rotates ARGB bitmaps by 90, 180 or 270 degrees with a RotateScript kernel. It runs in its
     * own RenderScript context, and its result bitmap and allocation are reused across calls.
     */
    public static final class FrameRotator extends ProcessorBase {

        public RenderScript renderScript;
        public RotateScript cScript;

        public Bitmap targetBitmap;
        public Allocation targetAllocation;

        public FrameRotator(@NonNull Context context) {
            super(context);
        }

        /**
         * A rotation of 0 returns without creating the script, bitmap or allocation. Calling the
         * getters afterwards therefore throws UninitializedPropertyAccessException.
         */
        public ProcessorBase configure(int w, int h, int r) {
            if (r == 0) {
                /* No need to rotate */
            } else {

                this.rotation = r;

                renderScript = RenderScript.create(context);

                cScript = new RotateScript(renderScript);

                // Set width and height
                synchronized (getScript()) {
                    // Script variable slots 1 and 2 receive the source width and height. Each
                    // write is made while holding the script's monitor.
                    getScript().setVar(1, w);
                }
                synchronized (getScript()) {
                    getScript().setVar(2, h);
                }

                Bitmap bitmap;
                // Quarter turns swap the output dimensions. For example, a 1920x1080 source with r
                // = 90 gets a 1080x1920 target.
                if (r == 90 || r == 270) {
                    // Readjust width and height for 90 and 270 rotations to avoid stretch
                    bitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
                targetBitmap = bitmap;

                // The allocation is backed by targetBitmap's size and format, and rotate reads the
                // kernel's result from it.
                targetAllocation = Allocation.createFromBitmap(renderScript, getTargetBitmap(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            }

            return this;
        }

        /**
         * Returns the input itself when rotation is 0. Otherwise it returns the shared
         * targetBitmap, which is overwritten by the next call.
         */
        public Bitmap rotate(Bitmap inputBitmap) {
            if (rotation == 0) return inputBitmap;

            // A fresh allocation wraps each input bitmap and is destroyed at the end of the call,
            // after the result has been copied out.
            Allocation inAllocation = Allocation.createFromBitmap(renderScript, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

            synchronized (getScript()) {
                // The input is bound both through variable slot 0 and through the script's input
                // field. Both writes happen under the script's monitor.
                getScript().setVar(0, inAllocation);
                getScript().input = inAllocation;
            }

            switch (rotation) {
                case 90: {
                    final RotateScript script = getScript();
                    final Allocation ain = getTargetAllocation();
                    final Allocation aout = getTargetAllocation();
                    if (!ain.getType().getElement().isCompatible(script.u8x4Element)) {
                        throw new RSRuntimeException("Type mismatch with U8_4!");
                    }
                    if (!aout.getType().getElement().isCompatible(script.u8x4Element)) {
                        throw new RSRuntimeException("Type mismatch with U8_4!");
                    }
                    final Type inType = ain.getType();
                    final Type outType = aout.getType();
                    if (inType.getCount() != outType.getCount() || inType.getX() != outType.getX()
                            || inType.getY() != outType.getY() || inType.getZ() != outType.getZ()
                            || inType.hasFaces() != outType.hasFaces() || inType.hasMipmaps() != outType.hasMipmaps()) {
                        throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
                    }
                    // Rotation 90 runs kernel slot 2, 180 runs slot 3, and 270 runs slot 1, each
                    // writing into the target allocation.
                    script.forEach(2, ain, aout, null, null);
                    break;
                }
                case 180: {
                    final RotateScript script = getScript();
                    final Allocation ain = getTargetAllocation();
                    final Allocation aout = getTargetAllocation();
                    if (!ain.getType().getElement().isCompatible(script.u8x4Element)) {
                        throw new RSRuntimeException("Type mismatch with U8_4!");
                    }
                    if (!aout.getType().getElement().isCompatible(script.u8x4Element)) {
                        throw new RSRuntimeException("Type mismatch with U8_4!");
                    }
                    final Type inType = ain.getType();
                    final Type outType = aout.getType();
                    if (inType.getCount() != outType.getCount() || inType.getX() != outType.getX()
                            || inType.getY() != outType.getY() || inType.getZ() != outType.getZ()
                            || inType.hasFaces() != outType.hasFaces() || inType.hasMipmaps() != outType.hasMipmaps()) {
                        throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
                    }
                    script.forEach(3, ain, aout, null, null);
                    break;
                }
                case 270: {
                    final RotateScript script = getScript();
                    final Allocation ain = getTargetAllocation();
                    final Allocation aout = getTargetAllocation();
                    if (!ain.getType().getElement().isCompatible(script.u8x4Element)) {
                        throw new RSRuntimeException("Type mismatch with U8_4!");
                    }
                    if (!aout.getType().getElement().isCompatible(script.u8x4Element)) {
                        throw new RSRuntimeException("Type mismatch with U8_4!");
                    }
                    final Type inType = ain.getType();
                    final Type outType = aout.getType();
                    if (inType.getCount() != outType.getCount() || inType.getX() != outType.getX()
                            || inType.getY() != outType.getY() || inType.getZ() != outType.getZ()
                            || inType.hasFaces() != outType.hasFaces() || inType.hasMipmaps() != outType.hasMipmaps()) {
                        throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
                    }
                    script.forEach(1, ain, aout, null, null);
                    break;
                }
                // Any other angle runs no kernel, but the target allocation is still copied out
                // and returned.
                default:
                    break;
            }

            // Copying the allocation back into targetBitmap is what makes the kernel's output
            // visible to the caller.
            getTargetAllocation().copyTo(getTargetBitmap());
            inAllocation.destroy();
            return getTargetBitmap();
        }

        /**
         * These three getters throw UninitializedPropertyAccessException when configure has not
         * created the field. This happens in every case where rotation is 0.
         */
        public final RotateScript getScript() {
            if (this.cScript == null) {
                throw new UninitializedPropertyAccessException("cScript");
            }
            return this.cScript;
        }

        public final Allocation getTargetAllocation() {
            if (this.targetAllocation == null) {
                throw new UninitializedPropertyAccessException("targetAllocation");
            }
            return this.targetAllocation;
        }

        public final Bitmap getTargetBitmap() {
            if (this.targetBitmap == null) {
                throw new UninitializedPropertyAccessException("targetBitmap");
            }
            return this.targetBitmap;
        }
    }

    /**
     * This media item's URI is opened read-only when extractFrames runs.
     */
    public final MediaItem2 item;

    public VideoFrameExtractor(
        @NonNull Context context,
        @NonNull MediaItem2 item,
        long start,
        long end,
        int interval
    ) {
        // The start, end and interval values are passed to the superclass, and extractFrames later
        // reads them as milliseconds.
        super(context, start, end, interval);
        this.item = item;
    }
}
