/*
 * Decodes an image through PictureDecoder on a dedicated HandlerThread and draws its frames onto a
 * Surface that comes from a SurfaceHolder or TextureView callback. Control flows as messages.
 * prepare() builds and starts the thread, whose looper queues MSG_PREPARE; decoding posts the size
 * and a completion message to a main-thread handler, then MSG_DRAW_FRAME polls until a surface
 * exists. Each MSG_SCHEDULE_FRAME draws the current frame and, while playing, advance() picks the
 * next frame and re-posts the tick with that delay. The surface and the locked canvas are shared
 * between the main thread and the player thread under the instance lock. trimMemory() can drop the
 * thread, and the next prepare() then builds a new one.
 */
package player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;

import app.core.AppConfig;
import app.format.FormatUtils;
import media.MediaItem2;
import player.PlaybackState.Status;

/**
 * A simple image player drawing static or animated images onto a surface.
 */
public final class ImagePlayer extends BasePlayer {

    /**
     * The player thread's PlayerHandler handles the non-negative codes; the main-thread handler
     * built in the constructor handles the negative ones.
     */
    private static final int MSG_PREPARE = 10;
    private static final int MSG_DRAW_FRAME = 20;
    private static final int MSG_SCHEDULE_FRAME = 100;
    private static final int MSG_LOOP_COMPLETED = 1000;
    private static final int MSG_SIZE_MIGHT_CHANGE = -10;
    private static final int MSG_DECODE_COMPLETED = -100;

    private static final class FrameDelay {
        /**
         * Divides a frame duration by the speed, subtracts the time already spent and floors the
         * result at zero: duration 100, speed 2 and time 70 give 50 − 70, clamped to 0.
         */
        static long computeDelay(final int duration, final float speed, final long time) {
            return Math.max(0L, (long)(duration / speed) - time);
        }
    }

    /**
     * Wraps the SurfaceTexture in a Surface it owns, and releases that wrapper only after the
     * player has been detached from it.
     */
    public static final class TextureCallback implements TextureView.SurfaceTextureListener {
        final ImagePlayer player;
        @Nullable
        private Surface textureSurface;
        public TextureCallback(final ImagePlayer owner) {
            player = owner;
        }

        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
            textureSurface = new Surface(surface);
            player.setSurface(textureSurface);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
            player.setSurface(null);
            if (null != textureSurface) {
                textureSurface.release();
                textureSurface = null;
            }
            // Returning true leaves the release of the SurfaceTexture itself to the TextureView.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
            // Runs on every texture update, so the display controller's onReset is called after
            // each frame that reaches the texture.
            player.getDisplayController().onReset();
        }
    }

    private final class PlayerHandler extends Handler {
        PlayerHandler(final Looper looper) {
            super(looper);
        }

        /**
         * Runs on the player thread. Any Exception that escapes a case sets the player to ERROR,
         * and the looper keeps handling later messages.
         */
        @Override
        public void handleMessage(@NonNull final Message msg) {
            try {
                switch (msg.what) {
                    case MSG_SCHEDULE_FRAME:
                        // A play request that arrives before decoding (state still IDLE, for
                        // example when prepareImage deferred for memory) becomes a prepare;
                        // prepareImage then sees playing set and decodes.
                        if (playerStatus.state == Status.IDLE) {
                            Log.w(getLogTag(), "User requested to play, but current player state is IDLE, start preparing.");
                            sendEmptyMessage(MSG_PREPARE);
                            break;
                        }
                        // The time spent drawing goes to advance(), which subtracts it from the
                        // next frame's delay.
                        final long st = System.currentTimeMillis();
                        drawFrame();
                        if (playing) {
                            framesRendered++;
                            advance(System.currentTimeMillis() - st);
                        }
                        break;

                    case MSG_DRAW_FRAME:
                        checkSurfaceReady();
                        break;

                    case MSG_PREPARE:
                        try {
                            prepareImage();
                        } catch (final OutOfMemoryError oom) {
                            Log.e(getLogTag(), "OOM while decoding the image, try 1s later...");
                            System.gc();
                            sendEmptyMessageDelayed(MSG_PREPARE, 1000);
                        }
                        break;

                    case MSG_LOOP_COMPLETED:
                        notifyLoopCompleted();
                        break;
                }
            } catch (final Exception e) {
                setStatus(Status.ERROR);
                Log.e(getLogTag(), "Error handling player thread message(" + msg.what + "): " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes SurfaceHolder events to the player: creation attaches the holder's surface,
     * destruction detaches it, and a change resets the display controller.
     */
    public static final class SurfaceCallback implements SurfaceHolder.Callback {
        final ImagePlayer player;

        public SurfaceCallback(final ImagePlayer owner) {
            player = owner;
        }

        @Override
        public void surfaceChanged(@NonNull final SurfaceHolder holder, final int format, final int width, final int height) {
            player.getDisplayController().onReset();
        }

        @Override
        public void surfaceCreated(@NonNull final SurfaceHolder holder) {
            player.setSurface(holder.getSurface());
        }

        @Override
        public void surfaceDestroyed(@NonNull final SurfaceHolder holder) {
            player.setSurface(null);
        }
    }

    private static final FrameDelay companion = new FrameDelay();

    private int frameIndex;
    @NonNull
    private final Paint paint;
    private boolean firstFrameShown;

    @Nullable
    private Surface surface;
    @Nullable
    private Canvas canvas;

    /**
     * The player thread sets this in onLooperPrepared. It is null before that and after
     * releaseThread, and while it is null the schedule methods do nothing.
     */
    @Nullable
    private Handler playerHandler;
    @NonNull
    private HandlerThread playerThread;
    /**
     * Set until a thread has been built, and set again by trimMemory after it drops the thread;
     * createPlayerThread builds a thread only while this is set.
     */
    private boolean threadPending;

    @Nullable
    public PictureDecoder backend;
    /**
     * Set by play() and cleared by pause(). It gates frame advancing, deferred decoding and the
     * timing restart in checkSurfaceReady.
     */
    private boolean playing;

    private final Handler uiHandler;

    /**
     * Wall-clock time at which frameIndex last changed; getPosition measures progress within the
     * frame from it.
     */
    private long frameStartTime;

    private SurfaceCallback surfaceCallback;
    /**
     * Estimated memory cost in bytes. ImageSizeLoader computes it on the first getMemorySize call
     * and the value is cached after that.
     */
    final kotlin.Lazy memorySize;

    public ImagePlayer(@NonNull final Context context, @NonNull final MediaItem2 item) {
        super(context, item);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        this.paint = paint;
        threadPending = true;

        final Looper uiLooper = context.getMainLooper();
        // Receives decoder results on the main thread, so the source size, scale and display
        // position are updated there.
        uiHandler = new Handler(uiLooper) {
            @Override
            public void handleMessage(@NonNull final Message msg) {
                switch (msg.what) {
                    case MSG_SIZE_MIGHT_CHANGE:
                        // The width and height travel in arg1 and arg2 of the message built in
                        // prepareImage.
                        sourceWidth = msg.arg1;
                        sourceHeight = msg.arg2;
                        scaleFactor = 1f;
                        getDisplayController().setPosition(sourceWidth * scaleFactor,
                                sourceHeight);

                        refreshToggleScales();

                        // width and height take the decoder's display size when it reports one;
                        // otherwise they keep their previous values.
                        if (null != backend) {
                            final Size presentationSize = backend.getDisplaySize();
                            if (presentationSize != null) {
                                width = presentationSize.getWidth();
                                height = presentationSize.getHeight();
                            }
                        }
                        break;

                    case MSG_DECODE_COMPLETED:
                        setStatus(Status.READY);
                        break;
                }
            }
        };
        memorySize = kotlin.LazyKt.lazy(new ImageSizeLoader(context, item));
    }

    /**
     * Runs on the player thread for MSG_DRAW_FRAME. Without a surface it re-posts itself every 100
     * ms, and polling stops once the thread has quit. When a surface exists and playback is on, it
     * resets the timing counters and posts an immediate frame tick.
     */
    private void checkSurfaceReady() {
        if (null == surface) {
            scheduleDraw(100);
            Log.w(getLogTag(), "Surface is not ready yet, check 100ms later...");
        } else if (!playerThread.isAlive()) {
            Log.w(getLogTag(), "Surface becomes ready too late, player thread has already quited.");
        } else {
            if (playing) {
                startTime = System.currentTimeMillis();
                framesRendered = 0;
                scheduleNextFrame(0);
            }
        }
    }

    @androidx.annotation.WorkerThread
    private void prepareImage() throws java.io.IOException {
        // When not playing and the estimated size is risky, decoding is skipped and the status is
        // left as it was. A later play() then reaches MSG_SCHEDULE_FRAME with state IDLE and asks
        // for MSG_PREPARE again, this time with playing set.
        if (!playing && checkMemoryRisk(getMemorySize())) {
            Log.w(getLogTag(), "Wait until play requested to avoid OOM.");
            return;
        }

        setStatus(Status.BUFFERING);
        androidx.util.State.INSTANCE.log("PrepareImagePlayer name=" + item.getName() + " size=" + item.getLength());

        final Context context = this.context;
        final Uri uri = item.getUri();
        final PictureDecoder loader = PictureDecoder.decode(context, uri);
        // A missing decoder or a zero width or height counts as failure: backend stays null and
        // the status becomes ERROR.
        if (loader == null || loader.getSize().getWidth() == 0 || loader.getSize().getHeight() == 0) {
            backend = null;
            setStatus(Status.ERROR);
            if (null == loader) {
                Log.e(getLogTag(), "Cannot decode item from " + uri + '}');
            } else {
                Log.e(getLogTag(), "Invalid image size " + loader.getSize() + " after decoding item from " + uri + '}');
            }
        } else {
            backend = loader;
            // Average frame length by integer division: 1000 ms over 10 frames gives 100, and a
            // decoder reporting duration 0 gives 0. A frame count of zero throws
            // ArithmeticException, which PlayerHandler turns into ERROR.
            final int duration = loader.getDuration() / loader.getFrameCount();

            playerStatus.frameDuration = duration;
            statusLiveData.postValue(playerStatus);

            final Size size = loader.getSize();
            // The size is handed to the main thread, which updates the display controller and the
            // size fields.
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SIZE_MIGHT_CHANGE, size.getWidth(), size.getHeight()));

            // Now the frames are ready, check surface status and try draw.
            scheduleDraw(0);
            Log.d(getLogTag(), "Item is decoded, check surface before drawing.");
        }
        uiHandler.sendEmptyMessage(MSG_DECODE_COMPLETED);
    }

    public final int getMemorySize() {
        return ((Number) memorySize.getValue()).intValue();
    }

    @Override
    public boolean isReady() {
        // Only a decoder with a positive total duration counts as ready, so both a player without
        // a decoder and a zero-duration image report false.
        return getDuration() > 0;
    }

    /**
     * Builds the thread without starting it; startPlayerThread starts it. onLooperPrepared queues
     * MSG_PREPARE before it publishes the handler, so decoding is the first message the thread
     * handles. The status goes back to IDLE each time a thread is built.
     */
    public final void createPlayerThread() {
        if (threadPending) {
            playerThread = new HandlerThread("ImgThrd_" + getLogTag()) {
                @Override
                public void onLooperPrepared() {
                    super.onLooperPrepared();
                    Log.d(getLogTag(), "LooperPlayer thread " + Thread.currentThread().getId() + " started.");
                    final PlayerHandler handler = new PlayerHandler(getLooper());
                    handler.sendEmptyMessage(MSG_PREPARE);
                    ImagePlayer.this.playerHandler = handler;
                }

                @Override
                public void run() {
                    super.run();
                    Log.d(getLogTag(), "LooperPlayer thread " + Thread.currentThread().getId() + " finished.");
                }
            };

            setStatus(Status.IDLE);
            threadPending = false;
        }
    }
    /**
     * Drops every queued message, quits the looper and forgets the decoder. The quit thread object
     * stays in place until createPlayerThread replaces it, which happens only when threadPending
     * is set again.
     */
    public final void releaseThread() {
        if (null != playerHandler) {
            playerHandler.removeCallbacksAndMessages(null);
        }
        playerHandler = null;
        playerThread.quit();
        backend = null;
    }

    /**
     * Posts a surface check. It does nothing before the thread's handler is published or after the
     * thread has stopped.
     */
    public final void scheduleDraw(final long delay) {
        if (playerThread.isAlive()) {
            if (null != playerHandler) {
                playerHandler.sendEmptyMessageDelayed(MSG_DRAW_FRAME, delay);
            }
        }
    }

    public final void scheduleNextFrame(final long delay) {
        if (playerThread.isAlive()) {
            final Handler handler;
            if (null != (handler = playerHandler)) {
                // Removing the pending tick first keeps at most one MSG_SCHEDULE_FRAME queued, so
                // repeated calls never start parallel frame loops.
                handler.removeMessages(MSG_SCHEDULE_FRAME);
                handler.sendEmptyMessageDelayed(MSG_SCHEDULE_FRAME, delay);
            }
        }
    }

    @Override
    public void onReset() {
        // A static image or a paused animation is redrawn at once; a playing animation's frame
        // loop redraws it anyway.
        if (getDuration() <= 0L || !playing) {
            scheduleNextFrame(0);
        }
    }

    @Override
    public void onResetCore() {
        // Rewinds the decoder and the frame position together, so drawFrame and getPosition both
        // start from the first frame.
        if (null != backend) {
            backend.reset();
        }
        frameIndex = 0;
        frameStartTime = 0L;
    }

    @Override
    public void pause() {
        final Handler handler;

        if (playing) {
            playing = false;
            // Removes pending ticks and the static-image loop timer so nothing advances while
            // paused.
            lastFrameTime = System.currentTimeMillis();
            if (null != (handler = playerHandler)) {
                handler.removeMessages(MSG_SCHEDULE_FRAME);
                handler.removeMessages(MSG_LOOP_COMPLETED);
            }
        }
    }

    /**
     * Picks the next frame and its delay. The delay is the timestamp gap divided by
     * playbackSpeed, minus computeTime: timestamps 0 and 100 at playbackSpeed 2 with computeTime 10
     * give 40 ms. When keepScreenOn is set, frames are walked backwards.
     */
    private void advance(final long computeTime) {
        long delay;
        final PictureDecoder backend = this.backend;

        // A non-positive duration means a static image here: the frame stays where it is, and only
        // a loop-completed timer and the next redraw are scheduled.
        if (getDuration() <= 0L) {
            // Static images stay for the duration defined by the user.
            final long staticImageDuration = Long.parseLong(AppConfig.prefs.getString(AppConfig.KEY_STATIC_IMAGE_DURATION, "5")) * 1000L;
            // The preference holds seconds as text, defaulting to "5", which gives 5000 ms. A
            // non-numeric value throws NumberFormatException, which PlayerHandler turns into
            // ERROR.
            delay = staticImageDuration;

            final Handler playerHandler = this.playerHandler;

            if (null != playerHandler) {
                playerHandler.sendEmptyMessageDelayed(MSG_LOOP_COMPLETED, staticImageDuration);
            }
        } else {
            int frame = frameIndex;
            int loopFrame = 0;
            final int frameCount = backend.getFrameCount();

            // The labelled block lets the search loops skip the end-of-sequence handling once they
            // find a next frame. Falling out of a loop means the sequence edge was reached.
            searchNext:
            {
                if (keepScreenOn) {
                    while (--frame >= 0) {
                        // When walking backwards, the delay is the gap from the earlier frame's
                        // timestamp to the current one, divided by the speed, minus the draw time.
                        final long frameDelay = (long) ((backend.getTimeStamp(frameIndex) - backend.getTimeStamp(frame)) / playbackSpeed - computeTime);
                        // Late frames are skipped while the player thread is alive.
                        if (autoPlay && playbackSpeed > 1f && frameDelay < 0 && playerThread.isAlive()) {
                            continue;
                        }
                        delay = frameDelay;
                        break searchNext;
                    }
                    // With looping the direction flips, so frame 0 is shown next and playback runs
                    // forwards; without looping it wraps to the last frame and keeps going
                    // backwards.
                    if (looping) {
                        keepScreenOn = false;
                    } else {
                        loopFrame = frameCount - 1;
                    }
                } else {
                    while (++frame < frameCount) {
                        final long frameDelay = (long) ((backend.getTimeStamp(frame) - backend.getTimeStamp(frameIndex)) / playbackSpeed - computeTime);
                        // Late frames are skipped while the player thread is alive.
                        if (autoPlay && playbackSpeed > 1f && frameDelay < 0 && playerThread.isAlive()) {
                            continue;
                        }
                        delay = frameDelay;
                        break searchNext;
                    }
                    // With looping the direction reverses at the last frame, which gives a
                    // back-and-forth cycle; without looping playback wraps to frame 0.
                    if (looping) {
                        loopFrame = frameCount - 1;
                        keepScreenOn = true;
                    } else {
                        loopFrame = 0;
                    }
                }
                // The end of the frames is reached.
                final int duration = backend.getFrameDuration(frameCount - 1);
                // At an edge the wait is the last frame's duration passed through computeDelay.
                // With 3 frames at 0/100/200 ms, a last duration of 100, speed 1 and draw time 10,
                // loopFrame is shown after 90 ms. Each edge reached also notifies a completed
                // loop.
                frame = loopFrame;
                delay = FrameDelay.computeDelay(duration, playbackSpeed, computeTime);
                notifyLoopCompleted();
            }
            frameIndex = frame;
            frameStartTime = System.currentTimeMillis();
        }
        // Handler treats a negative delay from the search as zero, so a late frame is drawn
        // immediately.
        scheduleNextFrame(delay);
    }

    @Override
    public void stepForward() {
        // Pausing first stops the frame loop, so the stepped frame stays on screen after the
        // single redraw.
        pause();
        stepFrame(1);
        scheduleNextFrame(0);
    }

    @Override
    public void stepBackward() {
        pause();
        stepFrame(-1);
        scheduleNextFrame(0);
    }

    /**
     * Moves by step and wraps at both ends: with 5 frames, index 0 and step −1 give 4, and index 4
     * and step 1 give 0. Without a decoder it does nothing.
     */
    public final void stepFrame(final int step) {
        final PictureDecoder backend = this.backend;
        if (null == backend) {
            return;
        }
        int frame = frameIndex + step;
        if (frame < 0) {
            frame = backend.getFrameCount() - 1;
        }
        frameIndex = frame >= backend.getFrameCount() ? 0 : frame;
        frameStartTime = System.currentTimeMillis();
    }

    @Override
    public void seekTo(final long progress) {
        if (null == backend) {
            return;
        }
        // Picks the first frame whose end time lies beyond progress: with frames at 0, 100 and 200
        // ms lasting 100 each, progress 150 selects frame 1. A progress at or past the last
        // frame's end leaves the frame unchanged.
        for (int i = 0, size = backend.getFrameCount(); i < size; i++) {
            final long time = backend.getTimeStamp(i);
            final long duration = backend.getFrameDuration(i);
            if (time + duration > progress) {
                frameIndex = i;
                scheduleNextFrame(0);
                break;
            }
        }
    }

    private void drawFrame() {
        // Holds the instance lock while the canvas is locked, and setSurface is synchronized on
        // the same object, so it cannot swap the surface in the middle of a draw.
        synchronized (this) {
            if (null == surface) {
                return;
            }
            final Canvas canvas;
            try {
                // If locking the canvas throws, this frame is skipped and the next tick tries
                // again.
                canvas = surface.lockCanvas(null);
            } catch (final Exception ignored) {
                return;
            }
            if (null == canvas) {
                return;
            }
            // Keeps the locked canvas in a field so setSurface(null) can unlock and post it when
            // the surface goes away.
            this.canvas = canvas;
            final PictureDecoder backend = this.backend;
            Bitmap frame = null;

            if (null != backend) {
                // Moves the decoder to the current frame's timestamp before asking it for a
                // bitmap.
                backend.seekTo(backend.getTimeStamp(frameIndex));
                frame = backend.drawFrame(false);
            }
            // Without a frame the canvas is posted untouched, so the surface is not left locked.
            if (null == frame) {
                surface.unlockCanvasAndPost(canvas);
                this.canvas = null;
                return;
            }
            // Fills with overlayColor, then the display controller draws the bitmap using the
            // shared anti-aliased paint.
            canvas.drawColor(overlayColor);
            getDisplayController().drawFrame(frame, canvas, paint);

            // If the surface became invalid during drawing, the canvas is dropped without being
            // posted.
            if (surface.isValid()) {
                surface.unlockCanvasAndPost(canvas);
                this.canvas = null;
                // firstFrameShown lets the first-frame flag be published through the status
                // LiveData only once per player.
                if (!firstFrameShown) {
                    playerStatus.firstFrameReady = true;
                    statusLiveData.postValue(playerStatus);

                    Log.d(getLogTag(), "drawCurrentFrame: notify first frame rendered");
                    firstFrameShown = true;
                }
            } else {
                Log.e(getLogTag(), "surface becomes invalid during drawing, abort posting...");
                this.canvas = null;
            }
        }
    }

    @Override
    public void prepare() {
        // Builds a thread only while threadPending is set, then starts it if it has never run.
        createPlayerThread();
        startPlayerThread();
    }

    public final synchronized void setSurface(@Nullable final Surface newSurface) {
        Log.d(getLogTag(), "Set new surface = " + newSurface);
        // A canvas still held on the old surface is unlocked and posted before the surface is
        // dropped.
        if (null == newSurface && null != surface && null != canvas && surface.isValid()) {
            Log.w(getLogTag(), "Surface is destroyed, unlock current one.");
            surface.unlockCanvasAndPost(canvas);
            canvas = null;
        }

        surface = newSurface;
        // A new surface on a READY player replaces the 100 ms surface polling with an immediate
        // frame tick.
        if (null != surface && statusLiveData.getValue().state == Status.READY) {
            final Handler handler;
            if (null != (handler = playerHandler)) {
                handler.removeMessages(MSG_DRAW_FRAME);
            }
            scheduleNextFrame(0);
        }
    }

    @Override
    public void release() {
        final SurfaceCallback surfaceCallback;

        // Stops the thread and forgets the decoder, detaches the surface, then unregisters the
        // SurfaceHolder callback if one is set.
        releaseThread();
        setSurface(null);

        if (null != (surfaceCallback = this.surfaceCallback)) {
            final SurfaceHolder holder = this.surfaceHolder;
            if (null != holder) {
                holder.removeCallback(surfaceCallback);
            }
        }
        Log.d(getLogTag(), "Image Player released");
    }

    @Override
    public void play() {
        // Resets the timing counters and posts an immediate tick; if decoding has not run yet,
        // that tick turns into MSG_PREPARE.
        playing = true;
        startTime = System.currentTimeMillis();
        framesRendered = 0L;
        scheduleNextFrame(0);
    }

    public final void startPlayerThread() {
        // A Thread can be started only once, so only a NEW thread is started; a quit thread is
        // replaced by createPlayerThread once threadPending is set.
        if (playerThread.getState() == Thread.State.NEW) {
            Log.w(getLogTag(), "Player thread is not alive, start player thread.");
            playerThread.start();
        } else {
            Log.w(getLogTag(), "Player thread is running, and state is " + playerStatus.state + ", ignore start command.");
        }
    }

    @Override
    public void preload() {
        // Starts the existing thread without building one; decoding then begins through the
        // MSG_PREPARE queued in onLooperPrepared.
        startPlayerThread();
    }

    @Override
    public void setBackgroundColor(final int color) {
        overlayColor = color;
        // Redraws right away so the new colour fills the background.
        scheduleNextFrame(0);
    }

    @Override
    public void setSurfaceMode(final int value) {
        surfaceMode = value;
        // The display controller is cast to ImageFitController; any other type throws
        // ClassCastException.
        final ImageFitController controller = (ImageFitController) getDisplayController();
        controller.mode = value;
    }

    @Override
    public boolean canPlay() {
        return playing;
    }

    @Override
    public long getPosition() {
        // Returns the current frame's timestamp plus the time elapsed in that frame, capped at the
        // frame's duration; when walking backwards, the elapsed part counts down. A frame at 200
        // ms lasting 100, with 30 ms elapsed, gives 230 forwards and 270 backwards.
        final PictureDecoder backend = this.backend;
        long position;
        if (null == backend) {
            position = 0;
        } else {
            position = backend.getTimeStamp(frameIndex);
            if (playing) {
                final long duration = backend.getFrameDuration(frameIndex);
                final long frameRemain = System.currentTimeMillis() - frameStartTime;
                final long rest = frameRemain > duration ? duration : frameRemain;
                if (!keepScreenOn) {
                    position += rest;
                } else {
                    position += duration - rest;
                }
            }
        }
        return position;
    }

    @Override
    public long getDuration() {
        final PictureDecoder backend = this.backend;
        return null == backend ? 0L : backend.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlaybackSpeed(final float speed) {
        playbackSpeed = speed;
    }

    @Override
    public void setRange(final long start, final long end) {
        final PictureDecoder backend = this.backend;
        if (null != backend) {
            // The bounds are narrowed to int for the decoder, and playback rewinds to the first
            // frame.
            backend.setRange((int) start, (int) end);
        }
        frameIndex = 0;
        frameStartTime = 0L;
    }

    @Override
    public void trimMemory() {
        // Above the memory risk threshold, the thread and decoder are dropped and threadPending is
        // set, so the next prepare() builds a new thread and decodes again. Otherwise the decoded
        // image is kept.
        if (checkMemoryRisk(getMemorySize())) {
            Log.d(getLogTag(), "Image player release memory " + FormatUtils.formatFileSize(getMemorySize()) + "  of size " + sourceWidth + " x " + sourceHeight + " before go to background");
            releaseThread();
            threadPending = true;
        } else {
            Log.d(getLogTag(), "Image player keep instance  " + FormatUtils.formatFileSize(getMemorySize()) + "  of size " + sourceWidth + " x " + sourceHeight + " while go to background");
        }
        return;
    }

    @Override
    public float getFrameRate() {
        final PictureDecoder backend = this.backend;
        if (null != backend) {
            final float duration = backend.getDuration();
            if (duration != 0.0f) {
                final float numberOfFrames = backend.getFrameCount();
                // Frames per second from the total duration: 10 frames over 500 ms give 20.
                // Without a decoder or with zero duration the result is 0.
                return numberOfFrames * 1000 / duration;
            }
        }
        return 0f;
    }
}
