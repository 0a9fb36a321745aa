/*
 * Plays one media item, a local file or an http stream, through a lazily built ExoPlayer and maps
 * its events onto the base player's status. preload() or prepare() first call initExoPlayer(),
 * which builds the player, load control and caching data source only while playerReleased is true;
 * prepareExoPlayer() then points the caching data source at a web-cache file and sets the media
 * source. trimMemory() and release() tear the player down through releasePlayer(), and
 * trimMemory() saves the position that prepare() seeks back to. Seeks made before READY are stored
 * in pendingSeek and replayed from onPlayerStateChanged. Frame stepping uses frameDurationUs,
 * which the inner VideoRenderer measures.
 */
package player;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.util.State;

import app.core.AppConfig;
import app.format.FormatUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.upstream.CachedHttpDataSource;
import com.google.android.exoplayer2.upstream.CachedHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;

import media.MediaItem2;

public final class VideoPlayer extends BasePlayer implements Player.Listener {
  public ExoPlayer exoPlayer;
  /**
   * Deferred seek in milliseconds, with -1 meaning none; seekTo stores it while the status is not
   * READY and clears it once a seek goes through.
   */
  public long pendingSeek = -1L;
  /**
   * Rebuilt by every initExoPlayer() call because releasePlayer() destroys the previous one.
   */
  public CachedHttpDataSource cachedHttpDataSource;
  /**
   * Starts as the item's path and is replaced when the download listener reports a finished
   * download; an empty value marks a non-file item as not yet cached.
   */
  public String localPath;
  /**
   * Zero until VideoRenderer has seen two frames; then it holds the gap between their presentation
   * times, for example 40000 us for 25 fps.
   */
  public long frameDurationUs;
  /**
   * Zero until the first READY state, after which getDuration returns this value instead of asking
   * ExoPlayer.
   */
  public long cachedDurationMs;
  public long downloadedBytes;
  public long totalBytes;
  /**
   * Set to true by onTracksChanged when a track's MIME type contains "audio"; getVolume reports 0
   * while it is false.
   */
  public boolean hasAudioTrack;
  public DefaultAllocator allocator;
  /**
   * Position in milliseconds saved by trimMemory before release and consumed, then zeroed, by
   * prepare().
   */
  public long resumePositon;
  /**
   * Clip bounds in milliseconds, with -1 meaning unset; they are multiplied by 1000 because
   * ClippingMediaSource takes microseconds.
   */
  public long clipStartPosition = -1L;
  public long clipEndPosition = -1L;
  /**
   * Gates initExoPlayer, releasePlayer and setPlaybackSpeed so the player is built and released at
   * most once per cycle.
   */
  public boolean playerReleased = true;

  public VideoPlayer(Context context, MediaItem2 item) {
    super(context, item);
    localPath = item.getPath();
  }

  @Override
  public void release() {
    releasePlayer();
    Log.d(getLogTag(), "Video player released");
  }

  @Override
  public void setRange(long start, long end) {
    // Clipping 2000 to 5000 ms gives a source from 2,000,000 to 5,000,000 us that loops under
    // REPEAT_MODE_ONE; any deferred seek is dropped since it referred to the old timeline.
    // exoPlayer must already exist.
    clipStartPosition = start;
    clipEndPosition = end;
    exoPlayer.stop();
    pendingSeek = -1L;
    MediaSource mediaSource = createMediaSource();
    ClippingMediaSource clipSource = new ClippingMediaSource(mediaSource, start * 1000, end * 1000);
    exoPlayer.setMediaSource(clipSource);
    exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
    exoPlayer.prepare();
    exoPlayer.play();
  }

  @Override
  public void seekTo(long position) {
    // Seeks on a remote item that is not yet cached locally are ignored entirely, not deferred.
    if (isRemoteNotCached()) return;
    if (playerStatus.state != PlaybackState.Status.READY) {
      pendingSeek = position;
      return;
    }
    exoPlayer.seekTo(position);
    pendingSeek = -1L;
  }

  @Override
  public void setPlaybackSpeed(float speed) {
    // The speed is stored even while released so initExoPlayer can reapply it. With the keep-pitch
    // preference on, pitch stays 1; otherwise pitch follows speed, so 2x also raises the tone.
    this.playbackSpeed = speed;
    if (playerReleased) return;
    boolean keepTone = AppConfig.prefs.getBoolean(AppConfig.KEY_KEEP_AUDIO_PITCH, true);
    float pitch = keepTone ? 1f : speed;
    exoPlayer.setPlaybackParameters(new PlaybackParameters(speed, pitch));
  }

  @Override
  public void setVolume(float volume) {
    exoPlayer.setVolume(volume);
  }

  @Override
  public void setBackgroundColor(int color) {
    overlayColor = color;
  }

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public boolean isPlaying() {
    // ExoPlayer's play-when-ready flag stays true while buffering, so this reports the intent to
    // play rather than frames moving.
    return exoPlayer.getPlayWhenReady();
  }

  @Override
  public boolean canPlay() {
    return exoPlayer.getPlayWhenReady();
  }

  @Override
  public void stepBackward() {
    if (playerStatus.state != PlaybackState.Status.READY) return;
    if (isRemoteNotCached()) return;
    pause();
    // frameDurationUs is in microseconds and positions in milliseconds: at 1000 ms with 33367 us
    // the target is 1000 - 33 = 967 ms, clamped to 0. Before a frame duration is measured the step
    // is zero.
    long pos = exoPlayer.getCurrentPosition() - frameDurationUs / 1000;
    seekExact(pos < 0 ? 0 : pos);
  }

  @Override
  public void pause() {
    exoPlayer.setPlayWhenReady(false);
  }

  @Override
  public void stepForward() {
    if (playerStatus.state != PlaybackState.Status.READY) return;
    if (isRemoteNotCached()) return;
    pause();
    long pos = exoPlayer.getCurrentPosition();
    long loc = pos + frameDurationUs / 1000;
    // The forward target is clamped to the duration so a step near the end never seeks past it.
    seekExact(loc > getDuration() ? getDuration() : loc);
  }

  /**
   * Uses EXACT for this one seek and then leaves PREVIOUS_SYNC, so after a frame step ordinary
   * seekTo calls snap to the previous sync frame rather than the exact position set up in
   * initExoPlayer.
   */
  public final void seekExact(long loc) {
    exoPlayer.setSeekParameters(SeekParameters.EXACT);
    exoPlayer.seekTo(loc);
    exoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
  }

  @Override
  public void onResume() {
    // Remote items without a local copy skip the base lifecycle handling.
    if (isRemoteNotCached()) return;
    super.onResume();
  }

  @Override
  public void onPause() {
    if (isRemoteNotCached()) return;
    super.onPause();
  }

  @Override
  public void play() {
    exoPlayer.setPlayWhenReady(true);
  }

  @Override
  public void prepare() {
    Log.d(getLogTag(), "Come to front, exoplayerNeedInit = " + playerReleased);
    initExoPlayer();
    // Only an idle player is prepared. A position saved by trimMemory is restored here, and it is
    // deferred until READY.
    if (playerStatus.state == PlaybackState.Status.IDLE) {
      Log.d(getLogTag(), "Prepare ExoPlayer since its state is " + playerStatus.state);
      prepareExoPlayer();
      if (resumePositon > 0) {
        seekTo(resumePositon);
        resumePositon = 0;
      }
    }
  }

  /**
   * Releases the player when its allocated memory is at risk, remembering the playback position.
   */
  @Override
  public void trimMemory() {
    int memory = allocator.getTotalBytesAllocated();
    if (checkMemoryRisk(memory)) {
      // The position must be read before release so that prepare() can seek back to it.
      resumePositon = exoPlayer.getCurrentPosition();
      releasePlayer();
      Log.d(getLogTag(), "Go to background, release exoplayer memory " + FormatUtils.formatFileSize(memory) + " of video [" + sourceWidth + " x " + sourceHeight + "] ");
    } else {
      Log.d(getLogTag(), "Go to background, keep exoplayer instance memory " + FormatUtils.formatFileSize(memory) + "  video size [" + sourceWidth + " x " + sourceHeight + "] ");
    }
  }

  @Override
  public long getDuration() {
    // Before the first READY this falls through to ExoPlayer, which reports C.TIME_UNSET while the
    // duration is unknown.
    return cachedDurationMs == 0L ? exoPlayer.getDuration() : cachedDurationMs;
  }

  @Override
  public float getVolume() {
    return hasAudioTrack ? exoPlayer.getVolume() : 0f;
  }

  @Override
  public String getPath() {
    return localPath;
  }

  @Override
  public kotlin.Pair<Long, Long> getByteRange() {
    return new kotlin.Pair<>(downloadedBytes, totalBytes);
  }

  @Override
  public long getPosition() {
    // Positions are reported on the full item's timeline: with a clip starting at 2000 ms and the
    // player at 500 ms this returns 2500; an unset clip start of -1 adds 0.
    return exoPlayer.getCurrentPosition() + Math.max(clipStartPosition, 0L);
  }

  @Override
  public float getFrameRate() {
    // A frame duration of 40000 us yields 1000000 / 40000 = 25 fps; 0 means not yet measured.
    return frameDurationUs > 0 ? 1000000f / frameDurationUs : 0f;
  }

  @Override
  public void preload() {
    initExoPlayer();
    // Items up to 10 MB are prepared right away
    if (item.getLength() <= 10485760L) {
      Log.d(getLogTag(), "Item size is " + FormatUtils.formatFileSize(item.getLength()) + " call prepareExoPlayer() in prepareOnce");
      prepareExoPlayer();
    }
  }

  @Override
  public void onResetCore() {
    // Clears the clip so the next prepareExoPlayer does not reapply it, then restarts the
    // unclipped source looping.
    clipStartPosition = -1;
    clipEndPosition = -1;
    exoPlayer.stop();
    exoPlayer.setMediaSource(createMediaSource());
    exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
    exoPlayer.prepare();
    exoPlayer.play();
  }

  public final void initExoPlayer() {
    if (playerReleased) {
      // Remote streams keep the full buffer, local files a tenth of it
      int divider = item.getUri().toString().startsWith("http") ? 1 : 10;
      // Arguments are min buffer, max buffer, buffer needed to start and buffer needed after a
      // rebuffer: remote items keep 50000 ms min and max, local ones 5000 ms; playback may start
      // with nothing buffered and resumes after a rebuffer once 5000 ms are buffered.
      DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(50000 / divider, 50000 / divider, 0, 5000).build();
      // Kept so trimMemory can read how many bytes the player has allocated.
      allocator = (DefaultAllocator) loadControl.getAllocator();
      // The custom renderers factory installs VideoRenderer so frame duration can be measured.
      exoPlayer = new ExoPlayer.Builder(context, new RenderersFactory(context)).setLoadControl(loadControl).build();
      // A texture view takes precedence; with a surface holder the stored scaling mode is applied
      // first, which needs the newly built player.
      if (textureView != null) {
        exoPlayer.setVideoTextureView(textureView);
      } else if (surfaceHolder != null) {
        setSurfaceMode(surfaceMode);
        exoPlayer.setVideoSurfaceHolder(surfaceHolder);
      }
      exoPlayer.addListener(this);
      exoPlayer.addListener(this);
      // Exact seeks are the default until seekExact switches the player to PREVIOUS_SYNC.
      exoPlayer.setSeekParameters(SeekParameters.EXACT);
      cachedHttpDataSource = (CachedHttpDataSource) new CachedHttpDataSourceFactory(context.getPackageName(), null).createDataSource();
      // Reapplies the speed stored in playbackSpeed, which setPlaybackSpeed records even while the
      // player is released.
      if (playbackSpeed != 1f) exoPlayer.setPlaybackParameters(new PlaybackParameters(playbackSpeed, AppConfig.prefs.getBoolean(AppConfig.KEY_KEEP_AUDIO_PITCH, true) ? 1f : playbackSpeed));
      playerReleased = false;
    }
  }

  public final boolean isRemoteNotCached() {
    // Any URI not starting with "file", such as an http one, counts as remote until localPath
    // holds a path.
    return !item.getUri().toString().startsWith("file") && localPath.isEmpty();
  }

  public final void prepareExoPlayer() {
    // The cache file name is derived from the URI and item name with an mp4 extension, placed
    // under the web cache directory.
    String cacheName = FormatUtils.buildFileName(item.getUri().toString(), item.getName(), "mp4");
    String savePath = AppConfig.webCacheDir + '/' + cacheName;
    // Listener and save path are set before the source is created so download progress and
    // completion reach this player.
    cachedHttpDataSource.setDownloadListener(downloadListener);
    cachedHttpDataSource.setLocalSavePath(savePath);
    MediaSource mediaSource = createMediaSource();
    // Reapplies a range stored by setRange, so a player rebuilt after trimMemory keeps its clip.
    if (clipStartPosition >= 0 || clipEndPosition >= 0) {
      mediaSource = new ClippingMediaSource(mediaSource, clipStartPosition * 1000, clipEndPosition * 1000);
    }
    exoPlayer.setMediaSource(mediaSource);
    exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
    exoPlayer.prepare();
    State.INSTANCE.log("PrepareExoPlayer name=" + item.getName() + " size=" + item.getLength());
  }

  public final MediaSource createMediaSource() {
    // DefaultDataSource handles file, asset and content URIs itself and passes other schemes such
    // as http to the wrapped cachedHttpDataSource, so initExoPlayer must have run first.
    ContextDataSourceFactory cacheDataSourceFactory = new ContextDataSourceFactory(context, cachedHttpDataSource);
    DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, cacheDataSourceFactory);
    return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(item.getUri()));
  }

  @Override
  public void setSurfaceMode(int mode) {
    surfaceMode = mode;
    // Mode 1 fills the view and crops; any other value fits the whole frame inside it.
    if (mode == 1) {
      exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    } else {
      exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
    }
  }

  /**
   * Creates a [DefaultDataSource] that wraps the given [DataSource].
   */
  public static final class ContextDataSourceFactory implements DataSource.Factory {
    public final Context context;
    public final DataSource dataSource;

    public ContextDataSourceFactory(Context context, DataSource dataSource) {
      this.context = context;
      this.dataSource = dataSource;
    }

    @Override
    public DataSource createDataSource() {
      // Each call makes a new DefaultDataSource, but all of them share the one upstream data
      // source passed in.
      return new DefaultDataSource(context, dataSource);
    }
  }

  public final CachedHttpDataSource.CachedHttpDataSourceListener downloadListener = new CachedHttpDataSource.CachedHttpDataSourceListener() {
    @Override
    public void onHttpDataSourceDownloadComplete(String localPath) {
      Log.d("XXX", "Http data source completely downloaded at " + localPath);
      // Once this path is set, isRemoteNotCached turns false for a non-empty path and seeking and
      // frame stepping are allowed.
      VideoPlayer.this.localPath = localPath;
    }

    @Override
    public void onHttpDataSourceDownloadProgress(long currentBytes, long totalBytes) {
      // Stored for getByteRange, which returns the pair of downloaded and total bytes.
      downloadedBytes = currentBytes;
      VideoPlayer.this.totalBytes = totalBytes;
    }
  };

  /**
   * Measures the frame duration from the first two rendered frames and counts the frames rendered while started.
   */
  public final class VideoRenderer extends MediaCodecVideoRenderer {
    /**
     * Presentation time of the first rendered frame in microseconds, -1 until one is seen.
     */
    public long firstTimeStamp = -1L;
    public boolean started;

    public VideoRenderer(Context ctx, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs, Handler eventHandler, VideoRendererEventListener eventListener, int maxDroppedFrameCountToNotify) {
      super(ctx, mediaCodecSelector, allowedJoiningTimeMs, eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }

    @Override
    public void onStarted() {
      super.onStarted();
      started = true;
      startTime = System.currentTimeMillis();
      framesRendered = 0L;
    }

    @Override
    public void onStopped() {
      super.onStopped();
      started = false;
      lastFrameTime = System.currentTimeMillis();
    }

    @Override
    public void renderOutputBufferV21(MediaCodecAdapter codec, int index, long presentationTimeUs, long releaseTimeNs) {
      super.renderOutputBufferV21(codec, index, presentationTimeUs, releaseTimeNs);
      // Measured only once: with frames at 0 and 33367 us the duration is 33367 us, published as
      // 33 ms in the status.
      if (frameDurationUs == 0L) {
        if (firstTimeStamp < 0) {
          firstTimeStamp = presentationTimeUs;
        } else {
          frameDurationUs = presentationTimeUs - firstTimeStamp;
          playerStatus.frameDuration = (int) (frameDurationUs / 1000);
          statusLiveData.postValue(playerStatus);
        }
      }
      if (started) framesRendered++;
    }

    @Override
    public boolean shouldDropOutputBuffer(long earlyUs, long elapsedRealtimeUs, boolean isLastBuffer) {
      // Late buffers are dropped only while autoPlay is true; otherwise every frame is rendered
      // however late, so single frame steps always show.
      return autoPlay && super.shouldDropOutputBuffer(earlyUs, elapsedRealtimeUs, isLastBuffer);
    }

    @Override
    public boolean shouldDropBuffersToKeyframe(long earlyUs, long elapsedRealtimeUs, boolean isLastBuffer) {
      return autoPlay && super.shouldDropBuffersToKeyframe(earlyUs, elapsedRealtimeUs, isLastBuffer);
    }
  }

  /**
   * Builds a [VideoRenderer] as the only video renderer.
   */
  public final class RenderersFactory extends DefaultRenderersFactory {
    public RenderersFactory(Context context) {
      super(context);
    }

    @Override
    public void buildVideoRenderers(Context context, @ExtensionRendererMode int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, Handler eventHandler, VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs, ArrayList<Renderer> out) {
      // Replaces the default video renderer list with one VideoRenderer; the extension mode and
      // decoder fallback flag are not used.
      out.add(new VideoRenderer(context, mediaCodecSelector, allowedVideoJoiningTimeMs, eventHandler, eventListener,
              MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY));
    }
  }

  /** Event listener  */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, @Player.State int state) {
    switch (state) {
      case Player.STATE_IDLE:
        setStatus(PlaybackState.Status.IDLE);
        break;
      case Player.STATE_BUFFERING:
        setStatus(PlaybackState.Status.BUFFERING);
        break;
      case Player.STATE_READY:
        setStatus(PlaybackState.Status.READY);
        // A seek deferred by seekTo or by prepare's resume position is replayed on reaching READY.
        if (pendingSeek >= 0) {
          seekTo(pendingSeek);
        }
        if (cachedDurationMs == 0L) {
          // cachedDurationMs is zero here, so getDuration reads ExoPlayer; for a clipped source
          // this is the clip length.
          cachedDurationMs = getDuration();
        }
        break;
      case Player.STATE_ENDED:
        setStatus(PlaybackState.Status.ENDED);
        break;
      default:
        break;
    }
  }

  @Override
  public void onPlayerError(PlaybackException error) {
    setStatus(PlaybackState.Status.ERROR);
  }

  public final void releasePlayer() {
    // Guarded so repeated calls do nothing; the player is stopped and released before its data
    // source is destroyed.
    if (!playerReleased) {
      exoPlayer.stop();
      exoPlayer.release();
      cachedHttpDataSource.destroy();
      playerReleased = true;
    }
  }

  @Override
  public void onRenderedFirstFrame() {
    playerStatus.firstFrameReady = true;
    statusLiveData.postValue(playerStatus);
  }

  @Override
  public void onVideoSizeChanged(VideoSize videoSize) {
    int w = videoSize.width;
    int h = videoSize.height;
    float ratio = videoSize.pixelWidthHeightRatio;
    // The display size is refreshed only on change, with width scaled by the pixel ratio: 720 x
    // 576 at ratio 1.4222 gives about 1024 x 576.
    if (w != (int) this.sourceWidth || h != (int) this.sourceHeight || ratio != this.scaleFactor) {
      this.sourceWidth = (float) w;
      this.sourceHeight = (float) h;
      this.scaleFactor = ratio;
      getDisplayController().setPosition(sourceWidth * scaleFactor, (float) h);
      refreshToggleScales();
    }
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, @Player.DiscontinuityReason int reason) {
    // Under REPEAT_MODE_ONE every wrap back to the start arrives as an automatic transition, so
    // each one counts as a completed loop.
    if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
      notifyLoopCompleted();
    }
  }

  @Override
  public void onTracksChanged(Tracks tracks) {
    if (!tracks.isEmpty()) {
      for (int i = 0; i < tracks.getGroups().size(); i++) {
        for (int j = 0; j < tracks.getGroups().get(i).length; j++) {
          String mimeType = tracks.getGroups().get(i).getTrackFormat(j).sampleMimeType;
          // The scan stops at the first matching MIME type such as "audio/mp4a-latm"; a track list
          // with no audio leaves hasAudioTrack unchanged.
          if (mimeType != null && mimeType.contains("audio")) {
            hasAudioTrack = true;
            Log.d("VideoPlayer", "onTracksChanged, has audio track = TRUE");
            return;
          }
        }
      }
    }
    Log.d("VideoPlayer", "onTracksChanged, has audio track = FALSE");
  }
}
