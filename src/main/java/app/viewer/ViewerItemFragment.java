/*
 * Shows one media item as a page of a parent pager. onAttach reads the item and its page index
 * from the arguments and registers the fragment in a view model that all pages share through the
 * parent. onViewCreated builds a VideoPlayer or an ImagePlayer over the page's TextureView and
 * wires up touch gestures and the status observer. onResume and onPause start and stop playback
 * according to mute, speed, autoplay and slideshow settings. The gesture callbacks drive zoom,
 * panning, long-press speed-up, seeking, volume and brightness, and they switch the parent pager's
 * swipe off so a gesture on the page does not also turn the page. getPlayer throws until
 * onViewCreated has set the player, so every lifecycle callback that uses it depends on the view
 * having been created.
 */
package app.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.zalvatro.storage.data.OrdinaryItem;
import com.zalvatro.storage.view.ViewerPagerFragment;
import com.zalvatro.storage.viewmodel.ViewerPagerViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;
import databinding.ControlBarBinding;
import databinding.ViewerPagerBinding;
import app.format.FormatUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import media.MediaItem2;
import player.BasePlayer;
import player.ImagePlayer;
import player.MatrixDisplayController;
import player.PlaybackController;
import player.PlaybackState;
import player.VideoPlayer;
import player.ViewDisplayController;
import app.core.AppConfig;
import app.ui.ClickDispatcher;
import app.ui.LiveDataObserver;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public final class ViewerItemFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0;
    /**
     * 当前视图所展示的媒体项。
     */
    public MediaItem2 item;
    /**
     * 该页面的索引。
     */
    public int position;
    public boolean started;
    /**
     * 该页面的生命周期状态。
     */
    public boolean resumed;
    public int pageState;
    /**
     * 媒体播放器。
     */
    public BasePlayer player;
    /**
     * 是否启用扩展手势。
     */
    public boolean extendedGestureEnabled;
    /**
     * 处理页面触摸事件。
     */
    public GestureTouchListener pagerPlayerGestureDetector;
    /**
     * 是否正在进行图片缩放。
     */
    public boolean scaling;

    /**
     * View binding for the page layout, assigned in onCreateView. The gesture handlers and
     * updateControls read it without a null check, so they must not run before the view exists.
     */
    public ControlBarBinding binding;
    /**
     * View model scoped to the parent fragment and assigned in onAttach. onResume and onDetach
     * throw if it is still unset.
     */
    public ViewerPagerViewModel pagerViewModel;

    /**
     * Reads the extended-gesture preference once for each fragment instance, defaulting to true.
     * The position of -1 is what logTag reports until onAttach reads the real index.
     */
    public ViewerItemFragment() {
        this.extendedGestureEnabled = AppConfig.prefs.getBoolean(AppConfig.KEY_EXTENDED_GESTURE, true);
        this.position = -1;
        this.pageState = 1;
    }

    /**
     * Receives scale changes from the display controller. f is the scale shown on the zoom button,
     * and z is stored as the scaling flag that the gesture callbacks check before panning or
     * swiping. It reads pagerPlayerGestureDetector, which onViewCreated sets.
     */
    public final PlaybackController.OnFrameChangeListener scaleListener = new PlaybackController.OnFrameChangeListener() {
        @Override
        public void onChange(float f, boolean z) {
            ViewerItemFragment.this.scaling = z;
            Log.d(ViewerItemFragment.this.logTag(), "onContentScaleChanged, currentlyResumed=" + ViewerItemFragment.this.resumed + ", multitouchInProgress=" + ViewerItemFragment.this.pagerPlayerGestureDetector.isMultiTouch);
            if (ViewerItemFragment.this.resumed) {
                ViewerPagerFragment pagerFragment = ViewerItemFragment.this.getPagerFragment();
                boolean z2 = false;
                // Pager swipe stays on only when the content is not scaled and no multi-touch is
                // in progress. For example, z=false with one finger down gives true.
                if (!z && !ViewerItemFragment.this.pagerPlayerGestureDetector.isMultiTouch) {
                    z2 = true;
                }
                pagerFragment.setSwipeEnabled(z2);
                ViewerPagerBinding pagerBinding = pagerFragment.binding;
                if (pagerBinding != null) {
                    Button btn = pagerBinding.osd.btnOsdZoomToggle;
                    // Formats with three decimals in the default locale, so a scale of 1.5 shows
                    // as "x 1.500", or with a comma separator in some locales.
                    String format = String.format("x %.3f", Arrays.copyOf(new Object[]{f}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                    btn.setText(format);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
            // The player reset runs whether or not the page is resumed. Only the pager UI updates
            // above are limited to the resumed page.
            ViewerItemFragment.this.getPlayer().onReset();
        }
    };

    /**
     * Per-page gesture state. onPointerDown resets the scroll axis and saves the speed.
     * onLongPress starts speed-up, and onPointerMove tunes it by pressure or contact size.
     * onScroll picks an axis on its first qualifying event and then seeks or changes volume or
     * brightness. onPointerUp restores the speed and resumes playback after a horizontal seek.
     */
    public final GestureTouchListener.GestureCallbacks gestureListener = new GestureTouchListener.GestureCallbacks() {
        /**
         * 底部手势区域的起始位置（相对高度的比例）。
         */
        private double bottomThreshold;

        /**
         * 滑动手势保存的旧位置。
         */
        private long savedPosition;

        /**
         * 滑动手势时每个位置的间隔。
         */
        private long seekStep;

        /**
         * 滑动手势所基于的坐标轴，null 代表不确定，0 为水平方向，1 为垂直方向。
         */
        private Integer scrollAxis;

        /**
         * 保存的原始播放速度，用于长按加速后恢复。
         */
        private float originalSpeed = 1f;

        /**
         * 保存的原来的 touch 压力状态。
         */
        private GestureTouchListener.TouchStrength touchStrength;

        /**
         * 按下位置是否处于底部手势区域。
         */
        private boolean inBottomArea;

        /**
         * 是否处于长按加速状态。
         */
        private boolean longPressActive;

        {
            // The preference holds the bottom gesture area as a fraction of the height, stored as
            // a string. The default 0.25 gives a threshold of 0.75, so the lowest quarter counts
            // as the bottom area. parseFloat throws on text that is not a number.
            String area = AppConfig.prefs.getString(AppConfig.KEY_PROGRESS_CONTROL_GESTURE_AREA, "0.25");
            Intrinsics.checkNotNull(area);
            this.bottomThreshold = 1.0 - Float.parseFloat(area);
            // A baseline of 0.5 for both pressure and size applies until a long press records the
            // real values of the touch.
            this.touchStrength = new GestureTouchListener.TouchStrength(.5f, .5f);
        }

        @Override
        public void onScaleFocus(float distanceX, float distanceY) {
            getPlayer().getDisplayController().setFocus(distanceX, distanceY);
        }

        /**
         * 手势检测到用户单击，用于切换操作窗口的显示。
         *
         * @param event 触发事件时的位置信息。
         */
        @Override
        public void onSingleTap(MotionEvent event) {
            // Returns early when there is no parent, because getPagerFragment would throw from
            // requireParentFragment.
            if (getParentFragment() == null) return;

            ViewerPagerFragment vpf = getPagerFragment();
            ViewerPagerBinding pagerBinding = vpf.binding;
            if (pagerBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            pagerBinding.osdLayout.toggleContent();
        }

        /**
         * 手势发现用户开始触屏。
         *
         * @param event 触发事件。
         */
        @Override
        public void onPointerDown(MotionEvent event) {
            if (!ViewerItemFragment.this.extendedGestureEnabled) return;

            scrollAxis = null;
            // The touch Y divided by the container height is compared with the threshold. For
            // example, y=900 in a height of 1000 gives 0.9 > 0.75, so the touch is in the bottom
            // area and the pager swipe is switched off for it.
            inBottomArea = ((double) (event.getY() / binding.viewerContainer.getHeight())) > bottomThreshold;
            getPagerFragment().setSwipeEnabled(!inBottomArea && !scaling);
            // This speed is what a long press multiplies and what pointer-up restores.
            originalSpeed = getPlayer().playbackSpeed;
        }

        /**
         * 手势发现触屏事件移动。
         *
         * @param event 触发事件。
         */
        @Override
        public void onPointerMove(MotionEvent event) {
            // Reacts only during an active long press. It raises the speed when the pressure or
            // contact size goes above the baseline recorded at the long press.
            if (!ViewerItemFragment.this.extendedGestureEnabled || !longPressActive) return;

            float pressure = event.getPressure();
            float size = event.getSize();

            if (pressure > touchStrength.pressure || size > touchStrength.size) {

                final float tmpSpeed;

                // Pressure wins over size when both exceed the baseline. The ratio feeds
                // acceleratedSpeed; for example, pressure 0.9 over a baseline of 0.6 gives an
                // amount of 1.5.
                if (pressure > touchStrength.pressure) {
                    tmpSpeed = acceleratedSpeed(pressure / touchStrength.pressure);
                } else {
                    tmpSpeed = acceleratedSpeed(size / touchStrength.size);
                }

                // setPlaybackSpeed and showSpeed run only when the computed value differs from
                // playbackSpeed, so a steady press does not resend the same value.
                if (getPlayer().playbackSpeed != tmpSpeed) {
                    Log.d(logTag(), "onTouchPressureChanged: change speed to " + tmpSpeed);
                    getPlayer().setPlaybackSpeed(tmpSpeed);
                    getPagerFragment().showSpeedOverlay(tmpSpeed);
                }
            }
        }

        /**
         * 手势发现用户结束触屏。
         *
         * @param event 触发事件。
         */
        @Override
        public void onPointerUp(MotionEvent event) {
            if (!ViewerItemFragment.this.extendedGestureEnabled) return;

            // Ends any long press and turns the pager swipe back on unless the content is scaled.
            // It also hides the speed indicator that showSpeedOverlay displayed.
            longPressActive = false;
            getPagerFragment().setSwipeEnabled(!scaling);
            ViewerPagerBinding pagerBinding = getPagerFragment().binding;
            if (pagerBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            pagerBinding.osdIndicator.setVisibility(View.GONE);
            // Playback returns to the speed saved at pointer-down, which undoes both long-press
            // speed-up and pressure changes.
            if (originalSpeed != getPlayer().playbackSpeed) {
                Log.d(logTag(), "onFinalUp: restore player speed from " + getPlayer().playbackSpeed
                        + " to " + originalSpeed);
                getPlayer().setPlaybackSpeed(originalSpeed);
            }

            // A horizontal scroll called onPause when its axis was chosen, so only that case calls
            // onResume here. Vertical gestures leave playback alone.
            if (scrollAxis != null && scrollAxis == 0) {
                getPlayer().onResume();
            }

        }

        @Override
        public void onScale2(float distanceX) {
            // 调整旋转角度值。
            getPlayer().getDisplayController().zoomBy(distanceX);
        }

        // Swipe is off while several fingers are down or while the content is scaled.
        @Override
        public void onMultiTouchChanged(boolean isOn) {

            getPagerFragment().setSwipeEnabled(!isOn && !scaling);
        }

        /**
         * 手势检测到双击，根据设置缩放画面或切换播放状态。
         *
         * @param event 触发事件时的位置信息。
         */
        @Override
        public void onDoubleTap(MotionEvent event) {
            // Zooms at the tap point when the preference equals the zoom value (compared
            // case-sensitively, since ignoreCase is false) or when the item has no positive
            // duration. Otherwise the tap toggles playback.
            String x = AppConfig.prefs.getString(AppConfig.KEY_DOUBLE_TAP_GUESTURE_OP, "zoom");
            Intrinsics.checkNotNull(x);
            if (kotlin.text.StringsKt.equals(x, AppConfig.DOUBLE_TAP_GESTURE_ZOOM, false) || getPlayer().getDuration() <= 0) {
                getPlayer().adjustZoom(event.getX(), event.getY());
            } else {
                // 切换播放状态。
                BasePlayer player = getPlayer();
                // A true result from canPlay leads to pause, and false leads to play.
                if (player.canPlay()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (!ViewerItemFragment.this.extendedGestureEnabled) return;

            // Items with no positive duration get no speed-up, and longPressActive stays false, so
            // onPointerMove ignores them too.
            if (getPlayer().getDuration() <= 0) {
                return;
            }
            // With amount 1 the speed is double the saved speed, rounded and clamped to the range
            // 2 to 8. For example, 1.0 gives 2 and 5.0 gives 8.
            float tmpAcceleratedSpeed = acceleratedSpeed(1f);
            Log.d(logTag(), "onLongPress: originalSpeed=" + originalSpeed +
                    " tmpAcceleratedSpeed=" + tmpAcceleratedSpeed);
            longPressActive = true;
            // The pressure and size at the moment of the press become the baseline that
            // onPointerMove compares against.
            touchStrength = new GestureTouchListener.TouchStrength(event.getPressure(), event.getSize());
            getPlayer().setPlaybackSpeed(tmpAcceleratedSpeed);
            getPagerFragment().showSpeedOverlay(tmpAcceleratedSpeed);
        }

        /**
         * 手势检测到平移动作，用于调整平移距离。
         *
         * @param e1 滑动起始位置。
         * @param e2 滑动结束位置。
         * @param x  滑动 x 方向移动的距离。
         * @param y  滑动 y 方向移动的距离。
         */
        @Override
        public void onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
            // While scaled, every scroll pans the content, even when extended gestures are off.
            if (scaling) {
                getPlayer().getDisplayController().scrollBy(x, y);

            } else if (ViewerItemFragment.this.extendedGestureEnabled) {

                // Ignores multi-touch and any scroll within 250 ms of the down event, so quick
                // flicks adjust nothing.
                if (pagerPlayerGestureDetector.isMultiTouch || e2.getEventTime() - e2.getDownTime() <= 250) {
                    return;
                }

                if (scrollAxis == null) {
                    // 首次滑动时确定滑动方向。
                    scrollAxis = Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX()) ? 1 : 0;
                    if (scrollAxis == 0) {
                        // 调整视频当前播放时间。
                        savedPosition = getPlayer().getPosition();
                        final long duration = getPlayer().getDuration();
                        // The seek step is 1000 ms for items longer than a minute. Otherwise it is
                        // one hundredth of the duration, but at least 16 ms. For example, 30000 ms
                        // gives 300 ms and 1000 ms gives 16 ms.
                        seekStep = duration > 60000 ? 1000 : Math.max(16, duration / 100);
                        // Playback is paused while seeking, and onPointerUp resumes it.
                        getPlayer().onPause();
                    }

                    // The pager swipe stays off for the rest of this gesture; onPointerUp turns it
                    // back on.
                    getPagerFragment().setSwipeEnabled(false);
                    ViewerPagerFragment fragment = getPagerFragment();
                    // 为音量和亮度调整计算每一档对应的滑动距离。
                    fragment.scrollAccumulator = 0;
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        if (fragment.audioManager == null) {
                            fragment.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                        }
                        AudioManager audioManager = fragment.audioManager;
                        // volumeStep is the number of pixels per volume level over half the pager
                        // height. For example, a height of 1500 with a maximum of 15 gives 50 px.
                        // It is recomputed only when the maximum volume is positive.
                        if (audioManager != null && (fragment.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) > 0) {
                            fragment.volumeStep = fragment.viewPager.getHeight() / 2 / fragment.maxVolume;
                        }
                        // brightnessStep is the number of pixels per brightness percent, using
                        // integer division. For example, a height of 1500 gives 750 / 100 = 7 px.
                        fragment.brightnessStep = fragment.viewPager.getHeight() / 2 / 100;
                    }
                    if (fragment.getCurrentPlayer() != null) {
                        int step = fragment.viewPager.getHeight() / 2 / 100;
                    }

                } else if (scrollAxis == 1) {
                    // 垂直滑动：右半边调整音量，否则调整亮度。
                    if (e1.getX() >= binding.viewerContainer.getWidth() / 2
                            && getPlayer().getDuration() > 0 && getPlayer().getVolume() > 0) {
                        ViewerPagerFragment fragment = getPagerFragment();
                        // The scroll distance is truncated to an int and added to the accumulator
                        // held by the pager fragment. A positive step raises the value and selects
                        // the "up" icon.
                        int step = (int) y;
                        AudioManager audioManager = fragment.audioManager;
                        if (audioManager != null) {
                            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            int abs = Math.abs(fragment.scrollAccumulator += step);
                            int volumeStep = fragment.volumeStep;
                            if (abs >= volumeStep) {
                                // Whole steps become volume levels, clamped to the range 0 to the
                                // maximum, and the remainder is kept. For example, an accumulator
                                // of 120 with a step of 50 gives +2 and leaves 20, and -120 gives
                                // -2 and leaves -20.
                                int delta = fragment.scrollAccumulator / volumeStep;
                                Log.d("PagerFragment", "Extended gesture adjust volume by " + delta);
                                streamVolume = Math.min(fragment.maxVolume, Math.max(0, streamVolume + delta));
                                // Flag 0 changes the stream volume without showing the system
                                // volume UI; the page shows its own overlay below.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                                fragment.scrollAccumulator %= fragment.volumeStep;
                            }
                            fragment.showOverlayText(streamVolume <= 0 ? R.drawable.ic_volume_off
                                            : step > 0 ? R.drawable.ic_volume_up : R.drawable.ic_volume_down,
                                    streamVolume + " / " + fragment.maxVolume);
                        }
                    } else {
                        ViewerPagerFragment fragment = getPagerFragment();
                        int step = (int) y;
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            Activity currentActivity = fragment.getActivity();
                            // The value 0.16 is the fallback used when the window sets no
                            // brightness and the system is in automatic mode or its settings
                            // cannot be read.
                            float brightness = 0.16F;
                            if (currentActivity != null) {
                                float screenBrightness = currentActivity.getWindow().getAttributes().screenBrightness;
                                if (screenBrightness <= 0.0F) {
                                    // 窗口未设定亮度时，手动亮度模式下读取系统亮度。
                                    try {
                                        // Mode 0 is the platform's manual brightness mode. The
                                        // system value there runs from 0 to 255, so it is scaled
                                        // to the range 0 to 1.
                                        if (Settings.System.getInt(currentActivity.getContentResolver(),
                                                "screen_brightness_mode", 1) == 0) {
                                            brightness = Settings.System.getInt(currentActivity.getContentResolver(),
                                                    "screen_brightness") / 255.0F;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    brightness = screenBrightness;
                                }
                            }
                            int abs = Math.abs(fragment.scrollAccumulator += step);
                            int brightnessStep = fragment.brightnessStep;
                            if (abs >= brightnessStep) {
                                // Each full brightnessStep of accumulated scroll is one percent.
                                // For example, an accumulator of 25 with a step of 10 gives 0.02.
                                // The remainder is kept for the next event.
                                float delta = (float) (fragment.scrollAccumulator / brightnessStep) / 100;
                                Log.d("PagerFragment", "Extended gesture adjust brightness by " + delta);
                                // Clamped to the range 0.01 to 1, so the gesture can never set the
                                // window brightness to 0 or below.
                                brightness = Math.min(1.0F, Math.max(0.01F, brightness + delta));
                                Window window = activity.getWindow();
                                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                                attributes.screenBrightness = brightness;
                                window.setAttributes(attributes);
                                fragment.scrollAccumulator %= fragment.brightnessStep;
                            }
                            // The overlay shows the brightness as a whole percent, even when no
                            // full step has been applied yet.
                            fragment.showOverlayText(step > 0 ? R.drawable.ic_brightness_high : R.drawable.ic_brightness_low,
                                    (int) (brightness * 100) + "%");
                        }
                    }

                } else if (getPlayer().getDuration() > 0) {
                    // 调整视频播放位置。
                    final boolean phase = x < 0;
                    long duration = getPlayer().getDuration();
                    savedPosition = Math.max(0L, Math.min(phase ? savedPosition + seekStep : savedPosition - seekStep, duration));
                    ViewerPagerFragment fragment = getPagerFragment();
                    int icon = phase ? R.drawable.ic_fast_forward : R.drawable.ic_fast_rewind;
                    String text = String.format(Locale.ROOT, "%s / %s",
                            FormatUtils.formatDuration(savedPosition), FormatUtils.formatDuration(duration));
                    Intrinsics.checkNotNullExpressionValue(text, "java.lang.String.format(locale, format, *args)");
                    fragment.showOverlayText(icon, text);
                    getPlayer().seekTo(savedPosition);
                    Log.d(logTag(), "Extended gesture in bottom area, adjust progress by " + x);
                }
            }
        }

        // Multiplies the saved speed by two and by the amount, rounds to the nearest integer, and
        // clamps to the range 2 to 8. For example, a saved speed of 1.0 with an amount of 1.7
        // gives round(3.4) = 3.
        public final float acceleratedSpeed(float amount) {
            return Math.max(Math.min(MathKt.roundToInt(originalSpeed * 2 * amount), 8.0f), 2.0f);
        }
    };
    /**
     * 监听音量键：在对应的静音播放设置下，若当前音量为 0 则恢复播放音量。
     */
    public final View.OnKeyListener keyListener = new View.OnKeyListener() {
        /**
         * 监听键盘事件，处理音量键按下。
         * @param key 触发事件的视图。
         * @param keyCode 触发键盘事件的键代码。
         * @param event 触发事件。
         * @return 始终返回 false，不消耗事件。
         */
        @Override
        public boolean onKey(View key, int keyCode, KeyEvent event) {
            // Handles only the down action of the volume keys. Under mute setting "3", a player at
            // volume 0 is set back to 1.0. The listener returns false, so the system still changes
            // the stream volume.
            if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                    event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                    && event.getAction() == KeyEvent.ACTION_DOWN) {

                final String mutePlayback = AppConfig.prefs.getString(AppConfig.KEY_MUTE_PLAYBACK, "0");
                if ("3".equals(mutePlayback) && getPlayer().getVolume() == 0) {
                    getPlayer().setVolume(1.0f);
                }
            }
            return false;
        }
    };

    /**
     * Requires a parent fragment, because requireParentFragment throws without one. If the
     * arguments carry no item, a dummy item is used. The position defaults to 0 when there are no
     * arguments.
     */
    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        MediaItem2 item;
        Bundle arguments = getArguments();
        if (arguments == null) {
            item = null;
        } else {
            Objects.requireNonNull(MediaItem2.CREATOR);
            item = (MediaItem2) arguments.getParcelable(MediaItem2.ARGS_BUNDLE);
        }
        this.item = item != null ? item : OrdinaryItem.Companion.dummy();
        Bundle arguments2 = getArguments();
        if (arguments2 != null) {
            arguments2.getBoolean("start_page");
        }
        Bundle arguments3 = getArguments();
        this.position = arguments3 != null ? arguments3.getInt("position") : 0;
        // The view model is scoped to the parent fragment, so every page in the pager shares the
        // same holders map and current-page fields.
        ViewerPagerViewModel pagerViewModel = new ViewModelProvider(requireParentFragment()).get(ViewerPagerViewModel.class);
        Intrinsics.checkNotNullExpressionValue(pagerViewModel, "ViewModelProvider(requir…gerViewModel::class.java)");
        this.pagerViewModel = pagerViewModel;
        // Registering by position replaces any earlier holder at the same index, which is why
        // onDetach checks identity before removing it.
        pagerViewModel.holders.put(this.position, this);
    }

    /**
     * Inflates without a parent view, so the layout takes its params from the container the
     * fragment is added to.
     */
    @Override
    @SuppressLint({"InflateParams"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Log.d(logTag(), "onCreateView");
        ControlBarBinding itemBinding = ControlBarBinding.bind(layoutInflater.inflate(R.layout.item_viewer, null, false));
        this.binding = itemBinding;
        RelativeLayout relativeLayout = itemBinding.root;
        Intrinsics.checkNotNullExpressionValue(relativeLayout, "binding.root");
        return relativeLayout;
    }

    /**
     * Releases the player, which throws if onViewCreated never assigned it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getPlayer().release();
        Log.d(logTag(), "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ViewerPagerViewModel viewModel = this.pagerViewModel;
        if (viewModel != null) {
            // This removes the entry for this position only if it still points at this fragment.
            // The current fragment and player are cleared only if they still point at this fragment.
            if (viewModel.holders.get(Integer.valueOf(this.position)) == this) {
                viewModel.holders.remove(Integer.valueOf(this.position));
            }
            if (Intrinsics.areEqual(this, viewModel.currentHolder)) {
                viewModel.currentHolder = null;
                viewModel.player = null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("pagerViewModel");
            throw null;
        }
    }

    /**
     * resumed is cleared first, so scale events stop updating the pager UI. The play button then
     * reappears for the paused video.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag(), "onPause");
        this.resumed = false;
        getPlayer().pause();
        getPlayer().trimMemory();
        updateControls(getPlayer());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag(), "onResume");
        getPlayer().prepare();
        ViewerPagerViewModel viewerPagerViewModel = this.pagerViewModel;
        if (viewerPagerViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pagerViewModel");
            throw null;
        }
        // The private-items flag sets the starting mute state. Setting "1" keeps it, "2" and "3"
        // force mute, and any other value turns mute off. Only the mute case changes the volume; a
        // non-muted page keeps its current volume.
        boolean mute = viewerPagerViewModel.privateItems;
        final String mutePlayback = AppConfig.prefs.getString(AppConfig.KEY_MUTE_PLAYBACK, "0");
        if (mutePlayback != null) {
            switch (mutePlayback) {
                case "1":
                    break;
                case "2":
                    mute = true;
                    break;
                case "3":
                    mute = true;
                    break;
                default:
                    mute = false;
                    break;
            }
        } else {
            mute = false;
        }
        if (mute) {
            getPlayer().setVolume(0.0f);
        }
        // The static speed, auto-play and background values are shared by all players, so a page
        // that becomes current picks up changes made on another page.
        if (AppConfig.isSpeed()) {
            getPlayer().setPlaybackSpeed(BasePlayer.sharedSpeed);
        }
        if (AppConfig.isFbf()) {
            getPlayer().autoPlay = BasePlayer.sharedAutoPlay;
        }
        if (AppConfig.isWhiteBg()) {
            setBackgroundColor(BasePlayer.backgroundColor);
            getPlayer().setBackgroundColor(BasePlayer.backgroundColor);
        }
        BasePlayer currentPlayer = getPlayer();
        // The page is recorded as current before the error check, so the view model points at it
        // even when it skips playback.
        viewerPagerViewModel.currentHolder = this;
        viewerPagerViewModel.player = currentPlayer;
        this.resumed = true;
        PlaybackState playbackState = getPlayer().statusLiveData.getValue();
        // In slideshow mode, a player already in ERROR makes the page post DeferredViewAction with
        // code 0 and return before any playback starts.
        if ((playbackState == null ? null : playbackState.state) == PlaybackState.Status.ERROR
                && viewerPagerViewModel.infiniteScroll) {
            Log.d(logTag(), "Player error during slideshow, proceed to next page. ");
            View view = getView();
            if (view != null) {
                view.post(new DeferredViewAction(this, 0));
            }
            return;
        }
        // Outside slideshow mode, videos follow the autoplay preference. With autoplay off, only
        // the start-index page plays, and only on the first resume. firstStartUpDone stops any
        // later resume from playing. Images and slideshows always play.
        if (!viewerPagerViewModel.infiniteScroll && !(getPlayer() instanceof ImagePlayer)) {
            if (!AppConfig.prefs.getBoolean(AppConfig.KEY_VIDEO_AUTOPLAY, true)) {
                // 未开启自动播放时，只在首次启动的起始页面播放。
                boolean firstStart = false;
                if (!viewerPagerViewModel.firstStartUpDone && this.position == viewerPagerViewModel.startIndex) {
                    viewerPagerViewModel.firstStartUpDone = true;
                    firstStart = true;
                }
                if (firstStart) {
                    getPlayer().play();
                    updateControls(getPlayer());
                }
            } else {
                getPlayer().play();
                updateControls(getPlayer());
            }
        } else {
            getPlayer().play();
            updateControls(getPlayer());
        }
        getPagerFragment().refreshOsd();
        // DeferredViewAction with code 1 runs on the container 100 ms after the resume.
        binding.viewerContainer.postDelayed(new DeferredViewAction(this, 1), 100L);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onViewCreated(View view, Bundle bundle) {
        BasePlayer basePlayer;
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Log.d(logTag(), "onViewCreated");
        // Glide loads the thumbnail as a bitmap into the page's thumbnail view while the player
        // prepares.
        Glide.with(view.getContext()).asBitmap().load(this.item.thumbnailUri()).into(this.binding.thumbnail);
        binding.playButton.setOnClickListener(new ClickDispatcher(this));
        Context containerContext = binding.viewerContainer.getContext();
        Intrinsics.checkNotNullExpressionValue(containerContext, "binding.viewerContainer.context");
        // The detector must exist before any touch or scale event arrives, because both
        // gestureListener and scaleListener read isMultiTouch from it.
        GestureTouchListener orientationListener = new GestureTouchListener(containerContext, this.gestureListener);
        this.pagerPlayerGestureDetector = orientationListener;
        binding.viewerContainer.setOnTouchListener(orientationListener);
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        MediaItem2 item2 = this.item;
        if (item2 != null) {
            TextureView textureView = this.binding.textureView;
            Intrinsics.checkNotNullExpressionValue(textureView, "binding.textureView");
            Intrinsics.checkNotNullParameter(requireContext, "context");
            Intrinsics.checkNotNullParameter(item2, "item");
            Intrinsics.checkNotNullParameter(textureView, "textureView");
            // Items whose type ordinal is 4, 6 or 8 get a VideoPlayer with a view-based display
            // controller. Every other type gets an ImagePlayer drawn through a matrix controller.
            int ordinal = item2.getType().ordinal();
            if (ordinal == 4 || ordinal == 6 || ordinal == 8) {
                Intrinsics.checkNotNullParameter(requireContext, "context");
                Intrinsics.checkNotNullParameter(item2, "item");
                Intrinsics.checkNotNullParameter(textureView, "textureView");
                VideoPlayer videoPlayer = new VideoPlayer(requireContext, item2);
                videoPlayer.textureView = textureView;
                ViewDisplayController textureDisplayController = new ViewDisplayController(textureView);
                videoPlayer.applyDisplaySettings(textureDisplayController);
                videoPlayer.setDisplayController(textureDisplayController);
                videoPlayer.initExoPlayer();
                basePlayer = videoPlayer;
            } else {
                Intrinsics.checkNotNullParameter(requireContext, "context");
                Intrinsics.checkNotNullParameter(item2, "item");
                Intrinsics.checkNotNullParameter(textureView, "textureView");
                ImagePlayer imagePlayer = new ImagePlayer(requireContext, item2);
                imagePlayer.textureView = textureView;
                textureView.setSurfaceTextureListener(new ImagePlayer.TextureCallback(imagePlayer));
                MatrixDisplayController matrixDisplayController = new MatrixDisplayController(textureView);
                imagePlayer.applyDisplaySettings(matrixDisplayController);
                imagePlayer.setDisplayController(matrixDisplayController);
                // The listener covers a surface texture that becomes available later. One that
                // already exists is attached directly here.
                if (textureView.getSurfaceTexture() != null) {
                    imagePlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
                }
                imagePlayer.createPlayerThread();
                basePlayer = imagePlayer;
            }
            this.player = basePlayer;
            // The controller's interactive flag follows the auto-rotate preference, which defaults
            // to false.
            getPlayer().getDisplayController().interactive = AppConfig.prefs.getBoolean(AppConfig.KEY_AUTO_ROTATE, false);
            getPlayer().getDisplayController().frameChangeListener = this.scaleListener;
            // The observer is tied to the view lifecycle, so status updates stop when the view is
            // destroyed, even though the fragment may live on.
            getPlayer().statusLiveData.observe(getViewLifecycleOwner(), new LiveDataObserver(this));
            updateControls(getPlayer());
            getPlayer().preload();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("item");
        throw null;
    }

    /**
     * Produces tags such as "Fragment_3", or "Fragment_-1" before onAttach has read the position.
     */
    public final String logTag() {
        return Intrinsics.stringPlus("Fragment_", Integer.valueOf(this.position));
    }

    /**
     * Throws IllegalStateException when there is no parent, and ClassCastException when the parent
     * is a different fragment type.
     */
    public final ViewerPagerFragment getPagerFragment() {
        return (ViewerPagerFragment) requireParentFragment();
    }

    public final void setBackgroundColor(int color) {
        binding.viewerContainer.setBackgroundColor(color);
    }

    /**
     * The play button shows only for a VideoPlayer that is not playing. Images never show it.
     */
    public final void updateControls(BasePlayer basePlayer) {
        boolean z = false;
        if ((basePlayer instanceof VideoPlayer) && !basePlayer.isPlaying()) {
            z = true;
        }
        this.binding.playButton.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    /**
     * Throws until onViewCreated assigns the player, so callers depend on the view having been
     * created.
     */
    public final BasePlayer getPlayer() {
        BasePlayer basePlayer = this.player;
        if (basePlayer != null) {
            return basePlayer;
        }
        Intrinsics.throwUninitializedPropertyAccessException("player");
        throw null;
    }
}
