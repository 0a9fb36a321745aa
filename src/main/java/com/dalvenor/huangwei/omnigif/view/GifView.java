/*
 * Plays an animated GIF with zoom, pan, rotation, speed and seeking. loadFile starts a GifLoader
 * thread, and onDraw drives playback from the package-private gifDecoder in one of two modes.
 * Without background decoding, the frame time comes from elapsed uptime times speed. With it, the
 * view steps through frameTimes and has a GifPlayTimer schedule the next draw. markForInit defers
 * size reading, zoom setup and restart to the next onLayout, and helper classes share state
 * through package-private fields and final methods.
 */
package com.dalvenor.huangwei.omnigif.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dalvenor.huangwei.graphics.GifDecoder;
import com.dalvenor.huangwei.omnigif.GifApp;
import com.dalvenor.huangwei.omnigif.R;

import java.io.File;
import java.util.ArrayList;

public class GifView extends View {
	
	/**
	 * Decoded once and shared by every GifView; it is drawn centered when an error is shown.
	 */
	private static Bitmap errorBitmap;
	private Handler frameHandler, errorHandler, completeHandler;
	private int completeMessage, frameMessage, errorMessage;
	GifDecoder gifDecoder;
	
	private String filePath;
	String fileName;
	
	private int viewWidth, viewHeight;
	int gifWidth, gifHeight;
	
	private Paint paint;
    /**
     * These are uptime millis. resume shifts startTime by the paused span, so elapsed-time
     * playback continues from the same frame.
     */
    long startTime, pauseTime;
    private int currentFrameTime;
    int duration;
    
	private float scale = 1;
    float speed = 1;
	private float offsetX = 0, offsetY = 0;
	private int rotation = 0;
	private boolean antiAlias = true;
	
	private Boolean destroyed = false;
	/**
	 * This is the frameTimes index for background mode; -1 means before the first frame, so the
	 * first increment in onDraw lands on 0.
	 */
	int frameIndex = -1;
	private int frameTimes[];
	private int frameCount = 0;
	private boolean hasFrameTimes = false;
	
	private GestureDetectorCompat gestureDetector;
	private GestureDetector.SimpleOnGestureListener simpleGestureListener = new GifGestureListener(this);
	private ScaleGestureDetector scaleDetector;
	
	boolean stopped = false, paused = false, decodeInBackground;
	
	GifPlaybackListener viewGestureListener;
	private GifScaleChangedListener scaleChangedListener;
	private GifScaleBoundsListener scaleBoundsListener;
	private GifGestureListener2 playCompletedListener;
	
	private static final float SPEED_LEVELS[] = new float[]{0.25f,0.5f,1f,2f,4f};
	private int speedIndex = -1;
	private int zoomIndex = -1;
	private float[] zoomSteps;
	private int zoomMode = 0;
	private float fitScale;
	
	boolean laidOut;
	private boolean needsInit;
	
	boolean decodeDone;
	boolean errorShown;
	boolean loaded;
	
	private GifPlayTimer frameTimer;
	boolean autoStartAfterDecode = false;
	
	public GifView(Context context) {
		this(context, null);
	}
	
	@SuppressLint("NewApi")
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // On API 11 and later, the view uses a software layer when GifApp has hardware
        // acceleration turned off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !GifApp.getHardwareAccelerateEnabled()) {
        	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setFocusable(true);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        gestureDetector = new GestureDetectorCompat(context, simpleGestureListener);
        if (errorBitmap == null)
        	errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_image);
        scaleDetector = new ScaleGestureDetector(context, new GifScaleListener(this));
	}
	
	public void setAutoStartAfterDecode(boolean autoStart){
		this.autoStartAfterDecode = autoStart;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	public void setFile(String path){
		this.filePath = path;
		this.fileName = new File(path).getName();
	}

	@Override
	protected void onDetachedFromWindow() {
		if(gifDecoder != null){
			// Here the decoder is freed inside synchronized(destroyed) and the flag is set, so
			// computeFrameTimes on the loader thread returns at its next check.
			if(decodeInBackground){
				synchronized(destroyed){
					gifDecoder.free();
					destroyed = true;
				}
			} else
				gifDecoder.free();
		}
		super.onDetachedFromWindow();
	}
	
	public void setFrameHandler(Handler handler, int messageType){
		this.frameHandler = handler;
		this.frameMessage = messageType;
	}
	
	public void setCompleteHandler(Handler handler, int messageType){
		this.completeHandler = handler;
		this.completeMessage = messageType;
	}
	
	public void setErrorHandler(Handler handler, int messageType){
		this.errorHandler = handler;
		errorMessage = messageType;
	}
	
	final void notifyFrame(){
		if(frameHandler != null)
			frameHandler.sendEmptyMessage(frameMessage);
	}
	
	final void notifyComplete(){
		if(completeHandler != null){
			completeHandler.sendEmptyMessage(completeMessage);
		}
	}
	
	final void notifyError(){
		if(errorHandler != null){
			errorHandler.sendEmptyMessage(errorMessage);
		}
	}

	final void sendErrorText(String text) {
		if(errorHandler != null){
			Message m = errorHandler.obtainMessage(errorMessage, text);
			errorHandler.sendMessage(m);
		}
	}

	/**
	 * A fresh GifPlayTimer is made before the loader starts; zoomIndex -1 makes the next cycleZoom
	 * rebuild the zoom steps. Only filePath is updated here, not fileName.
	 */
	public void loadFile(final String name, boolean decodeInBackground, int zoomMode){
		zoomIndex = -1;
		this.decodeInBackground = decodeInBackground;
		this.zoomMode = zoomMode;
		this.filePath = name;
		if(this.decodeInBackground)
			this.frameTimer = new GifPlayTimer(this);
		
		Thread t = new Thread(new GifLoader(this, name));
		t.start();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
	
	public void setOnGifViewGestureListener(GifPlaybackListener listener) {
		this.viewGestureListener = listener;
	}
	
	private float touchX, touchY;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(scaleDetector != null)
			scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
    	float deltaX, deltaY;
		if(action == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		} else if(action != MotionEvent.ACTION_UP){
			// Panning happens only above fitScale. Finger deltas are divided by scale because the
			// offsets are in unscaled GIF pixels.
			if(scale > this.fitScale){
				deltaX = (event.getX() - touchX) / scale;
		    	deltaY = (event.getY() - touchY) / scale;
		    	touchX = event.getX();
		        touchY = event.getY();
		        
		        if(rotation == 0){
		        	offsetX = clampOffset(deltaX, offsetX, gifWidth, 0, viewWidth / scale);
		        	offsetY = clampOffset(deltaY, offsetY, gifHeight, 0, viewHeight / scale);
		        } else if(rotation == 90){
		        	offsetX += deltaY;
		        	offsetY -= deltaX;
		        } else if(rotation == 180){
		        	offsetX = clampOffset(-deltaX, offsetX, gifWidth, 0, viewWidth / scale);
		        	offsetY = clampOffset(-deltaY, offsetY, gifHeight, 0, viewHeight / scale);
		        } else {
		        	offsetX -= deltaY;
		        	offsetY += deltaX;
		        }
			}
		}
        return true;
	}
	
	/**
	 * A positive delta moves the offset toward xMin and stops at 0. A negative one moves it while
	 * the far edge lies past xMax, then stops with the edge on xMax. Example: size 400, xMax 300,
	 * offset -50, delta -80 gives -130; its edge at 270 is below 300, so the result is -100.
	 */
	private float clampOffset(float delta, float offset, int size, float xMin, float xMax){
		if(delta > 0){
			if(offset < xMin){
				offset += delta;
				if(offset > xMin)
					offset = 0;
			}
		} else {
			if(size + offset > xMax){
				offset += delta;
				if(size + offset < xMax)
					offset = xMax - size;
			} 
		}
		return offset;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// The scale follows the rotation, so offsets and the error bitmap position below are in
		// unscaled units.
		canvas.rotate(rotation, canvas.getWidth() /2, canvas.getHeight() / 2);
		canvas.scale(scale, scale);
		long now = SystemClock.uptimeMillis();
        if (startTime == 0) { 
        	startTime = now;
        }
        // In background mode nothing is drawn until computeFrameTimes has filled frameTimes.
        if (gifDecoder != null && (!decodeInBackground || this.hasFrameTimes)) {
            if (!paused) {
            	if(!decodeInBackground){
	            	// Elapsed time is scaled by speed and wrapped by duration; for example, 2500
	            	// ms at speed 1 with a 1000 ms duration shows time 500.
	            	float frameTime = (float)(now - startTime) * speed;
	            	if (frameTime > duration){
	            		if(shouldStopOnComplete())
	            			return;
	            	}
	            	currentFrameTime = (int) (frameTime % duration);
            	} else if(this.hasFrameTimes &&!frameTimer.isRunning()){
            		// One frame is advanced per draw, and only when no timer is pending. Past the
            		// last frame the index wraps to 0, and the completion listener decides whether
            		// to stop.
            		frameIndex++;
            		if(frameIndex >= frameCount){
            			frameIndex = 0;
            			if(shouldStopOnComplete())
            				return;
            		}
            		currentFrameTime = frameTimes[frameIndex];
            	}
            	gifDecoder.setTime(currentFrameTime);
            }
            Paint p = null;
            if(antiAlias){
            	p = paint;
            }
            gifDecoder.drawCurrentFrame(canvas, offsetX, offsetY, p);
        	if(!paused){
        		if(!decodeInBackground)
        			this.invalidate();
        		else if(this.hasFrameTimes && frameIndex < frameCount && !frameTimer.isRunning()){
        			int frameTime = frameTimes[frameIndex];
        			int nextFrameTime = (frameIndex == frameCount - 1) ? duration : frameTimes[frameIndex + 1];
        			// The wait is the gap to the next frame minus the time spent drawing, divided
        			// by speed. Example: frames at 0 and 100 ms, 5 ms drawing and speed 2 give 47
        			// ms. The last frame waits until duration.
        			long delay = (long) ((nextFrameTime - frameTime - (SystemClock.uptimeMillis() - now)) / speed);
        			frameTimer.schedule(delay <= 0 ? 0 : delay);
        		}else
        			frameTimer.schedule(80);
        	}
        } 
        // While no error is shown, a redraw is also posted every second. The error image is
        // centered by dividing the view size by scale.
        if(errorShown){
        	if(gifDecoder == null || !decodeDone)
        		canvas.drawBitmap(errorBitmap, (getWidth()/this.scale - errorBitmap.getWidth())/2, (getHeight()/this.scale - errorBitmap.getHeight())/2, null);
        } else {
        	postInvalidateDelayed(1000);
        }
        canvas.restore();
	}
	
	private boolean shouldStopOnComplete(){
		return playCompletedListener != null ? playCompletedListener.onGifPlayCompletedShouldStopRendering() : false;
	}
	
	/**
	 * This works only while paused. It tries 10, 20, 30 ms and so on past the current time until
	 * the decoder reports a change. It then moves currentFrameTime and pauseTime by that step, so
	 * the startTime shift in resume includes it.
	 */
	public void seekForward(){
		if(paused){
			for(int i = 1; currentFrameTime+10*i <= duration; i++){
				if(gifDecoder.setTime(currentFrameTime+10*i)){
					invalidate();
					currentFrameTime+=10*i;
					pauseTime += 10*i;
					break;
				}
			}
		}
	}
	
	public void seekBackward(){
		if(paused){
			// This mirrors seekForward but never reaches time 0.
			for(int i = 1; currentFrameTime-10*i > 0; i++){
				if(gifDecoder.setTime(currentFrameTime-10*i)){
					invalidate();
					currentFrameTime-=10*i;
					pauseTime -= 10*i;
					break;
				}
			}
		}
	}
	
	public void setSpeed(float speed){
		if(speed > 0)
			this.speed = speed;
	}
	
	public boolean isReady(){
		return loaded ? !errorShown : false;
	}
	
	public boolean isPlaying(){
		return !paused;
	}
	
	public void pause(){
		if(!paused){
			paused = true;
			pauseTime = SystemClock.uptimeMillis();
		}
	}

	public void resume(){
		if(duration <= 0 || !paused)
			return;
		paused = false;
		startTime += SystemClock.uptimeMillis() - pauseTime;
		invalidate();
	}
	
	public boolean isActive(){
		return !stopped;
	}
	
	public void reset(){
		paused = true;
		if(this.decodeInBackground)
			frameTimer.cancel();
		scale = 1;
		speed = 1;
		gifWidth = 0;
		gifHeight = 0;
		viewWidth = 0;
		viewHeight = 0;
		offsetX = 0;
		offsetY = 0;
		hasFrameTimes = false;
		frameTimes = null;
		frameIndex = -1;
		frameCount = 0;
		stopped = false;
		loaded = false;
		errorShown = false;
		decodeDone = false;
		if(gifDecoder != null)
			gifDecoder.free();
	}
	
	/**
	 * Both startTime and pauseTime are zeroed, so the closing resume sets startTime to the current
	 * uptime. frameIndex -1 restarts background mode at frame 0. If duration is not positive, the
	 * view stays paused.
	 */
	public void stop(){
		stopped = true;
		pause();
		startTime = 0;
		pauseTime = 0;
		speed = 1;
		frameIndex = -1;
		centerOffset();
		resume();
	}
	
	public float getCurrentPlaySpeed(){
		return speed;
	}
	
	public void cycleSpeed(){
		// speedIndex starts at -1, so the first call picks 0.25, then 0.5, 1, 2, 4 and back to
		// 0.25. Speeds set through setSpeed are ignored.
		speedIndex = (speedIndex+1)%SPEED_LEVELS.length;
		speed = SPEED_LEVELS[speedIndex];
	}
	
	public float getCurrentScaleValue(){
		return scale;
	}
	
	public void setOnGifScaleChangedListener(GifScaleChangedListener l){
		this.scaleChangedListener = l;
	}
	
	public void setOnGifScaleExceedDisplayBoundsListener(GifScaleBoundsListener l){
		this.scaleBoundsListener = l;
	}
	
	/**
	 * The view recenters for the new scale. While no error is shown, listeners hear the value. The
	 * bounds listener also gets true when the scale rises past fitScale, and false when it comes
	 * back to or below it.
	 */
	public void setScaleValue(float scale){
		float original = this.scale;
		this.scale = scale;
		centerOffset();
		if(!errorShown){
			if (scaleChangedListener != null){
				scaleChangedListener.onGifScaleChanged(scale);
			}
			if(scaleBoundsListener != null){
				if (original <= this.fitScale && scale > this.fitScale){
					scaleBoundsListener.onGifScaleExceedDisplayBounds(true);
				} else if(original >= this.fitScale && scale <= this.fitScale){
					scaleBoundsListener.onGifScaleExceedDisplayBounds(false);
				}
			}
			invalidate();
		}
	}
	
	/**
	 * Builds five steps along the axis with the smaller view-to-GIF ratio, swapping axes at 90 and
	 * 270 degrees, and sets fitScale and zoomIndex. Example: view 1080x1920 and GIF 400x300 give
	 * width-limited steps 1, 1.425, 1.85, 2.275 and 2.7; step 0 becomes 1x, so zoomIndex is 0.
	 */
	private float computeInitialZoom(){
		if(gifWidth == 0 || gifHeight == 0)
			return 1.0f;
		int w = viewWidth, h = viewHeight;
		if (rotation == 90 || rotation == 270){
			h = viewWidth;
			w = viewHeight;
		}
		Log.d("GifView", String.format("initFirstZoomScale logic display size = %d X %d", w, h));
		float reduceRatio = 2;
		float widthRatio = (float) w/gifWidth;
		float heightRatio = (float) h/gifHeight;
		
		float gifZoomFactorSize = gifWidth;
		float screenZoomFactorSize = w;
		if (heightRatio < widthRatio){
			gifZoomFactorSize = gifHeight;
			screenZoomFactorSize = h;
		}
		
		
		Log.d("GifView", String.format("initFirstZoomScale gifZoomFactorSize=%f, screenZoomFactorSize=%f", gifZoomFactorSize, screenZoomFactorSize));
		
		float maxZoomScale = screenZoomFactorSize / gifZoomFactorSize;
		// The minimum shrinks a GIF larger than half the screen to half the screen, and is
		// otherwise 1x. A zero view size triggers the 1 and 0.25 fallback.
		float minZoomScale = gifZoomFactorSize > (screenZoomFactorSize/reduceRatio) ? (screenZoomFactorSize/reduceRatio) / gifZoomFactorSize : 1;
		if (maxZoomScale == 0 || minZoomScale == 0) {
			maxZoomScale = 1f;
			minZoomScale = 0.25f;
		}
		
		Log.d("GifView", String.format("MAX zoom = %f, MIN zoom = %f", maxZoomScale, minZoomScale));
		
		float levelGap = (maxZoomScale - minZoomScale)/4;
		zoomSteps = new float[5];
		zoomSteps[0] = minZoomScale;
		zoomSteps[4] = maxZoomScale;
		for(int n = 1; n <= 3; n++){
			zoomSteps[n] =  n*levelGap+minZoomScale;
		}
		// Snap the step closest to 1x onto exactly 1x
		if(minZoomScale <= 1)
			for(int n = 1; n < 5; n++)
				if(zoomSteps[n] > 1){
					if(zoomSteps[n]-1 < 1-zoomSteps[n-1]){
						zoomSteps[n] = 1;
						zoomIndex = n;
					} else {
						zoomSteps[n-1] = 1;
						zoomIndex = n-1;
					}
					break;
				}
		// If no step exceeds 1, zoomIndex keeps its earlier value, or becomes 0 if it was -1.
		if(zoomIndex == -1)
			zoomIndex = 0;
		
		this.fitScale = zoomSteps[4];
		
		// Pick the initial zoom step according to the zoom mode
		if(this.zoomMode == 1){
			// Mode 1 shows a GIF larger than the screen at 1x with zoomIndex 4, so the next
			// cycleZoom wraps to step 0. Mode 2 picks the middle step when GIF and view
			// orientation match, and the fit step otherwise; other modes always fit.
			if ( this.fitScale  < 1.0 ){
				zoomIndex = 4;
				return 1.0f;
			}
			return zoomSteps[zoomIndex];
		} else if(this.zoomMode == 2){
			if(gifWidth > gifHeight){
				zoomIndex = w > h ? 2 : (4);
			} else {
				zoomIndex = w > h ? (4) : 2;
			}
		} else {
			zoomIndex = 4;
		}
		return zoomSteps[zoomIndex];
	}
	
	final void resetZoom(){
		setScaleValue(computeInitialZoom());
	}
	
	public float getFitScreenScaleValue(){
		return this.fitScale;
	}
	
	final void centerOffset(){
		// Example: view width 1080, scale 2 and GIF width 400 give offsetX (540 - 400) / 2 = 70.
		offsetX = (viewWidth/scale - gifWidth) / 2;
		offsetY = (viewHeight/scale - gifHeight) / 2;
	}
	
	public void cycleZoom(){
		if(zoomIndex == -1)
			resetZoom();
		else {
			zoomIndex = (zoomIndex+1) % 5;
			float nScale = zoomSteps[zoomIndex];
			setScaleValue(nScale);
		}
	}
	
	public boolean getIsAntiAliasEnabled(){
		return this.antiAlias;
	}
	
	public void setAntiAliasEnabled(boolean a){
		this.antiAlias = a;
	}
	
	public void animateToScale(float s){
		if(s != scale){
			GifScaleAnimation a = new GifScaleAnimation(this, scale, s);
			startAnimation(a);
		}
	}
	
	final void readViewSize(){
        viewWidth = getWidth();
        viewHeight = getHeight();
        Log.d("GifView", String.format("Init w = %d h= %d", viewWidth, viewHeight));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		laidOut = true;
		// initLayout runs once per markForInit, on the next layout when the size is known. It
		// reads the size, applies the initial zoom and restarts playback through stop.
		if(needsInit){
			needsInit = false;
			Log.d("GifView", String.format("On layout left=%d top=%d right=%d bottom=%d changed=%s", left,top,right,bottom,changed));
			initLayout();
		}
	}
	
	private void initLayout(){
		readViewSize();
		resetZoom();
		stop();
	}
	
	public void markForInit(){
		this.needsInit = true;
	}
	
	final void computeFrameTimes(){
		if(gifDecoder != null){
			long t0 = SystemClock.uptimeMillis();
			frameTimes = gifDecoder.getFrameTimeStampsArray();
			if(frameTimes == null){//if method failed
				//fall back to probing the decoder every 10 ms for frame changes
				Canvas c = new Canvas();
				// Probing draws each found frame onto an unbacked Canvas. The first frame is
				// recorded at time 1 and counted before the loop.
				gifDecoder.setTime(0);
				gifDecoder.drawCurrentFrame(c, 0, 0, null);
				frameCount++;
				ArrayList<Integer> al = new ArrayList<Integer>();
				al.add(1);
				for(int i = 10; ; i+=10){
					synchronized(destroyed){
						// When the view is detached, this check ends probing without setting
						// hasFrameTimes, so onDraw never enters background playback.
						if(destroyed){
							Log.w("GifView", "View destroyed during decoding gif "+fileName);
							return;
						}
						if(i >= gifDecoder.duration())
							break;
						if(gifDecoder.setTime(i)){
							frameCount++;
							gifDecoder.drawCurrentFrame(c, 0, 0, null);
							al.add(i);
						}
					}
				}
				frameTimes = new int[al.size()];
				for(int i = 0; i < frameTimes.length; i++)
					frameTimes[i] = al.get(i);
				synchronized(destroyed){
					if(destroyed){
						Log.w("GifView", "View destroyed during decoding gif "+fileName);
						return;
					}
					gifDecoder.setTime(0);
					gifDecoder.drawCurrentFrame(c, 0, 0, null);
				}
			} else {
				frameCount = frameTimes.length;
				Log.d("GifView", "Native init frame time stamps succeeded");
			}
			hasFrameTimes = true;
			long tdiff = SystemClock.uptimeMillis() - t0;
			Log.i("GifView", String.format("%s frames=%d, time used=%dms", fileName, frameCount, tdiff));
		}
	}
	
	/**
	 * computeInitialZoom runs only to rebuild zoomSteps and fitScale for the new orientation. The
	 * previous scale is then reapplied and recentered.
	 */
	public void rotate(){
		if(rotation == 0)
			rotation = 90;
		else if (rotation == 90)
			rotation = 180;
		else if (rotation == 180)
			rotation = 270;
		else
			rotation = 0;
		float currentScale = this.scale;
		this.computeInitialZoom();
		this.setScaleValue(currentScale);
	}

	public void setOnGifPlayCompletedListener(GifGestureListener2 listener) {
		this.playCompletedListener = listener;
	}
}
