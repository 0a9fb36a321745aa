/*
 * Hosts a media editor screen: onCreate binds the layout, takes the first item from ArgsStore's
 * shared arguments, builds an image or video player on the control bar's TextureView, and wires
 * six tab buttons to sliding settings sheets. tabViews maps each settings container id to its
 * button and sheet, and the same id finds the fragment inside that container, while currentTab
 * holds the open one or 0 for none. toggleTab shows and hides sheets, and TabTransitionListener
 * sets transitioning while a slide runs. The lifecycle callbacks pause, resume and release the
 * player stored in the inherited listener field, and forward visibility to the open tab's
 * fragment.
 */
package app.edit;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.viewbinding.ViewBindings;

import com.bumptech.glide.Glide;
import com.zalvatro.mediaeditor.view.CropCaptionReferenceView;
import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.zalvatro.widget.SlowImageButton;
import com.dalvenor.huangwei.gifviewerfree.R;

import databinding.ControlBarBinding;
import app.core.ArgsStore;
import app.databinding.VideoEditorBinding;
import app.format.InsetsListener;
import media.MediaItem2;
import app.storage.document.DialogUtils;
import app.ui.BaseViewBindingFragment;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import player.BasePlayer;
import player.ImagePlayer;
import player.MatrixDisplayController;
import player.VideoPlayer;
import player.ViewDisplayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EditActivity extends GestureHost {
    /**
     * Built by hand in onCreate from findChildViewById lookups and null until then, so nothing may
     * read it before onCreate has bound the layout.
     */
    public VideoEditorBinding binding;
    /**
     * Set true by TabTransitionListener when a slide starts and false when it ends or is
     * cancelled; toggleTab refuses to open another tab while it is true.
     */
    public boolean transitioning;
    /**
     * Id of the container whose sheet is open, matching a tabViews key, or 0 when none is; 0 is
     * not a generated resource id, so lookups with it return null.
     */
    public int currentTab;
    public AlertDialog dialog;
    /**
     * First entry of the "items" list passed through ArgsStore; stays null when that list is
     * absent.
     */
    public MediaItem2 item;

    /**
     * Resolved on first getValue; a ViewModelProvider scoped to this activity returns the same
     * EditViewModel across configuration changes, so edit state outlives recreation.
     */
    public final Lazy<EditViewModel> viewModel = LazyKt.lazy(new Function0<EditViewModel>() {
        @Override
        public EditViewModel invoke() {
            ViewModel model = new ViewModelProvider(EditActivity.this).get(EditViewModel.class);
            return (EditViewModel) model;
        }
    });
    /**
     * Keyed by settings container id; each pair holds the tab button first and the sheet view
     * second. Filled once in onCreate, after the player is set up.
     */
    public final HashMap<Integer, Pair<View, View>> tabViews = new HashMap<>();

    /**
     * Shows (z true) or hides (z false) the tab keyed i. Showing first hides the open tab through
     * a recursive call: with currentTab = A and i = B, A's sheet goes GONE and currentTab briefly
     * becomes 0, then B's sheet slides in and currentTab becomes B. Showing the tab that is
     * already open, or any tab while a slide runs, changes no views, and an id missing from
     * tabViews does nothing at all.
     */
    public final void toggleTab(int i, boolean z) {
        Pair<View, View> pair = this.tabViews.get(Integer.valueOf(i));
        if (pair != null) {
            View buttonView = pair.getFirst();
            View sheetView = pair.getSecond();
            if (z) {
                int i2 = this.currentTab;
                if (i2 != i && !this.transitioning) {
                    toggleTab(i2, false);
                    FrameLayout frameLayout = getBinding().videoTrimMain;
                    // beginDelayedTransition has to come before the visibility change so the
                    // framework captures the old state and animates the sheet into place; the
                    // listener flips transitioning for the length of the slide.
                    Slide slide = new Slide(80);
                    slide.addListener(new TabTransitionListener(this));
                    TransitionManager.beginDelayedTransition(frameLayout, slide);
                    // 0 and 8 are View.VISIBLE and View.GONE; the button gets a fixed ARGB color
                    // to mark it as selected.
                    sheetView.setVisibility(0);
                    buttonView.setBackgroundColor(-12303292);
                    this.currentTab = i;
                }
            } else {
                FrameLayout frameLayout2 = getBinding().videoTrimMain;
                Slide slide2 = new Slide(80);
                slide2.addListener(new TabTransitionListener(this));
                TransitionManager.beginDelayedTransition(frameLayout2, slide2);
                sheetView.setVisibility(8);
                // Restores the selector background that the show branch replaced with a flat
                // color. Hiding always clears currentTab, even when i was not the open tab.
                buttonView.setBackgroundResource(R.drawable.control_btn_bg_selector);
                this.currentTab = 0;
            }
            // Runs after either branch, including a show that was skipped because the tab was
            // already open or a slide was running, so the fragment can receive
            // onVisibilityChanged(true) more than once.
            Fragment findFragmentById = getSupportFragmentManager().findFragmentById(i);
            BaseViewBindingFragment editTabFragment = findFragmentById instanceof BaseViewBindingFragment ? (BaseViewBindingFragment) findFragmentById : null;
            if (editTabFragment != null) {
                editTabFragment.onVisibilityChanged(z);
            }
            // Logs Show or Hide followed by the fragment's tag, or the text null when that
            // container holds no fragment.
            StringBuilder append = new StringBuilder().append(z ? "Show" : "Hide").append(' ');
            Fragment fragment = getSupportFragmentManager().findFragmentById(i);
            Log.d("EditActivity", append.append(fragment != null ? fragment.getTag() : null).toString());
        }
    }

    /**
     * Fragment in the open tab's container, or null when no tab is open or that fragment is not a
     * BaseViewBindingFragment.
     */
    public final BaseViewBindingFragment getCurrentFragment() {
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(this.currentTab);
        if (findFragmentById instanceof BaseViewBindingFragment) {
            return (BaseViewBindingFragment) findFragmentById;
        }
        return null;
    }

    public final VideoEditorBinding getBinding() {
        return this.binding;
    }

    public final EditViewModel getViewModel() {
        return (EditViewModel) this.viewModel.getValue();
    }

    public final MediaItem2 getItem() {
        return this.item;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        String string;
        DialogUtils dialogUtils;
        FrameLayout frameLayout;
        super.onActivityResult(i, i2, intent);
        if (i == 0) {
            if (i2 == -1) {
                String stringExtra = intent == null ? null : intent.getStringExtra("path");
                dialogUtils = DialogUtils.INSTANCE;
                frameLayout = getBinding().rootView;
                string = getString(R.string.saved_at_path, stringExtra);
            } else if (i2 != 0) {
                return;
            } else {
                dialogUtils = DialogUtils.INSTANCE;
                frameLayout = getBinding().rootView;
                string = getString(R.string.output_item_abandoned);
            }
            // Both handled branches share this one snackbar call, with the host view and message
            // chosen above.
            DialogUtils.showSnackbarWithCallbackDefault(dialogUtils, frameLayout, string, 0, null, null, null, true, 60);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        TextView textView = getBinding().videoTime;
        BasePlayer basePlayer = this.listener;
        textView.setText(basePlayer != null ? basePlayer.buildInfoText(R.string.content_detailed_info) : "N/A");
    }

    @Override
    public void onCreate(Bundle bundle) {
        String resourceName;
        super.onCreate(bundle);
        View inflate = getLayoutInflater().inflate(R.layout.activity_edit, null, false);
        // i always holds the id of the view being looked up, so when any lookup returns null the
        // chain falls through to the throw at the end, which names that view's resource.
        int i = R.id.btnSave;
        SlowImageButton slowImageButton = (SlowImageButton) ViewBindings.findChildViewById(inflate, R.id.btnSave);
        if (slowImageButton != null) {
            i = R.id.checkboxWhiteBg;
            AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) ViewBindings.findChildViewById(inflate, R.id.checkboxWhiteBg);
            if (appCompatCheckBox != null) {
                i = R.id.detailedInfo;
                TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.detailedInfo);
                if (textView != null) {
                    i = R.id.fragmentCaptionSettings;
                    FragmentContainerView fragmentContainerView = (FragmentContainerView) ViewBindings.findChildViewById(inflate, R.id.fragmentCaptionSettings);
                    if (fragmentContainerView != null) {
                        i = R.id.fragmentClipSettings;
                        FragmentContainerView fragmentContainerView2 = (FragmentContainerView) ViewBindings.findChildViewById(inflate, R.id.fragmentClipSettings);
                        if (fragmentContainerView2 != null) {
                            i = R.id.fragmentContainer;
                            FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(inflate, R.id.fragmentContainer);
                            if (frameLayout2 != null) {
                                i = R.id.fragmentCropSettings;
                                FragmentContainerView fragmentContainerView3 = (FragmentContainerView) ViewBindings.findChildViewById(inflate, R.id.fragmentCropSettings);
                                if (fragmentContainerView3 != null) {
                                    i = R.id.fragmentEncodeSettings;
                                    FragmentContainerView fragmentContainerView4 = (FragmentContainerView) ViewBindings.findChildViewById(inflate, R.id.fragmentEncodeSettings);
                                    if (fragmentContainerView4 != null) {
                                        i = R.id.fragmentFpsSettings;
                                        FragmentContainerView fragmentContainerView5 = (FragmentContainerView) ViewBindings.findChildViewById(inflate, R.id.fragmentFpsSettings);
                                        if (fragmentContainerView5 != null) {
                                            i = R.id.fragmentScaleSettings;
                                            FragmentContainerView fragmentContainerView6 = (FragmentContainerView) ViewBindings.findChildViewById(inflate, R.id.fragmentScaleSettings);
                                            if (fragmentContainerView6 != null) {
                                                i = R.id.guidelineTop;
                                                Guideline guideline = (Guideline) ViewBindings.findChildViewById(inflate, R.id.guidelineTop);
                                                if (guideline != null) {
                                                    i = R.id.insetAwareLayout;
                                                    ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(inflate, R.id.insetAwareLayout);
                                                    if (constraintLayout != null) {
                                                        // The inflated root is cast to FrameLayout and
                                                        // passed to the binding in two argument positions.
                                                        FrameLayout frameLayout = (FrameLayout) inflate;
                                                        i = R.id.layoutSettingsSwitchTabs;
                                                        LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.layoutSettingsSwitchTabs);
                                                        if (linearLayout2 != null) {
                                                            i = R.id.playerView;
                                                            View playerView = ViewBindings.findChildViewById(inflate, R.id.playerView);
                                                            if (playerView != null) {
                                                                // playerView is an included layout, so it gets its
                                                                // own ControlBarBinding, which holds the thumbnail
                                                                // and the TextureView used below.
                                                                ControlBarBinding controlBarBinding = ControlBarBinding.bind(playerView);
                                                                i = R.id.referenceView;
                                                                CropCaptionReferenceView cropCaptionReferenceView = (CropCaptionReferenceView) ViewBindings.findChildViewById(inflate, R.id.referenceView);
                                                                if (cropCaptionReferenceView != null) {
                                                                    i = R.id.tabCaptionSettings;
                                                                    ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.tabCaptionSettings);
                                                                    if (imageButton != null) {
                                                                        i = R.id.tabClipSettings;
                                                                        ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.tabClipSettings);
                                                                        if (imageButton2 != null) {
                                                                            i = R.id.tabCropSettings;
                                                                            ImageButton imageButton3 = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.tabCropSettings);
                                                                            if (imageButton3 != null) {
                                                                                i = R.id.tabEncodeSettings;
                                                                                ImageButton imageButton4 = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.tabEncodeSettings);
                                                                                if (imageButton4 != null) {
                                                                                    i = R.id.tabFpsSettings;
                                                                                    ImageButton imageButton5 = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.tabFpsSettings);
                                                                                    if (imageButton5 != null) {
                                                                                        i = R.id.tabScaleSettings;
                                                                                        ImageButton imageButton6 = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.tabScaleSettings);
                                                                                        if (imageButton6 != null) {
                                                                                            i = R.id.viewSwitchTabDivider;
                                                                                            View divider = ViewBindings.findChildViewById(inflate, R.id.viewSwitchTabDivider);
                                                                                            if (divider != null) {
                                                                                                // Argument order must match the VideoEditorBinding
                                                                                                // constructor, because getters such as sixthButton
                                                                                                // and videoPlayerFragment read these positions.
                                                                                                this.binding = new VideoEditorBinding(frameLayout, slowImageButton, appCompatCheckBox, textView, fragmentContainerView, fragmentContainerView2, frameLayout2, fragmentContainerView3, fragmentContainerView4, fragmentContainerView5, fragmentContainerView6, guideline, constraintLayout, frameLayout, linearLayout2, controlBarBinding, cropCaptionReferenceView, imageButton, imageButton2, imageButton3, imageButton4, imageButton5, imageButton6, divider);
                                                                                                setContentView(getBinding().rootView);
                                                                                                ArrayList list = null;
                                                                                                // Arguments come from the shared ArgsStore, not from
                                                                                                // the launching intent's extras.
                                                                                                Bundle extras = ArgsStore.getInstance(this).args;
                                                                                                if (extras != null) {
                                                                                                    list = extras.getParcelableArrayList("items");
                                                                                                }
                                                                                                if (list != null) {
                                                                                                    // Only the first parcelled item is edited; the list
                                                                                                    // must hold at least one entry.
                                                                                                    this.item = (MediaItem2) list.get(0);
                                                                                                    View decorView = getWindow().getDecorView();
                                                                                                    if (decorView != null) {
                                                                                                        // Immersive fullscreen
                                                                                                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                                                                                                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                                                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                                                                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
                                                                                                    }
                                                                                                    ConstraintLayout constraintLayout2 = getBinding().contentLayout;
                                                                                                    // Routes window insets for the content layout
                                                                                                    // through InsetsListener with a fixed per-edge Rect,
                                                                                                    // since the flags above let content lay out under
                                                                                                    // the system bars.
                                                                                                    ViewCompat.setOnApplyWindowInsetsListener(constraintLayout2, new InsetsListener(false, new Rect(2, -1, 2, 16)));
                                                                                                    // Glide loads the item's thumbnail as a bitmap into
                                                                                                    // the control bar while the player is still being
                                                                                                    // built.
                                                                                                    Glide.with(this).asBitmap().load(getItem().thumbnailUri()).into(getBinding().controlBar.thumbnail);
                                                                                                    MediaItem2 mediaItem2 = getItem();
                                                                                                    TextureView textureView = getBinding().controlBar.textureView;
                                                                                                    // Type ordinals 4, 6 and 8 take the VideoPlayer
                                                                                                    // path; every other type is rendered by ImagePlayer.
                                                                                                    int ordinal = mediaItem2.getType().ordinal();
                                                                                                    BasePlayer basePlayer;
                                                                                                    if (ordinal != 4 && ordinal != 6 && ordinal != 8) {
                                                                                                        ImagePlayer imagePlayer = new ImagePlayer(this, mediaItem2);
                                                                                                        basePlayer = imagePlayer;
                                                                                                        basePlayer.textureView = textureView;
                                                                                                        // ImagePlayer receives surfaces through this texture
                                                                                                        // callback. A SurfaceTexture that already exists
                                                                                                        // does not trigger the availability callback again,
                                                                                                        // so in that case the Surface is created directly
                                                                                                        // below.
                                                                                                        textureView.setSurfaceTextureListener(new ImagePlayer.TextureCallback(imagePlayer));
                                                                                                        // Each player gets a display controller matched to
                                                                                                        // how it draws: the matrix controller for
                                                                                                        // ImagePlayer and the view controller for
                                                                                                        // VideoPlayer. applyDisplaySettings runs before the
                                                                                                        // controller is stored on the player.
                                                                                                        MatrixDisplayController matrixDisplayController = new MatrixDisplayController(textureView);
                                                                                                        basePlayer.applyDisplaySettings(matrixDisplayController);
                                                                                                        basePlayer.displayController = matrixDisplayController;
                                                                                                        if (textureView.getSurfaceTexture() != null) {
                                                                                                            imagePlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
                                                                                                        }
                                                                                                        // The player thread starts only after the surface
                                                                                                        // and the display controller are in place.
                                                                                                        imagePlayer.createPlayerThread();
                                                                                                    } else {
                                                                                                        VideoPlayer videoPlayer = new VideoPlayer(this, mediaItem2);
                                                                                                        basePlayer = videoPlayer;
                                                                                                        basePlayer.textureView = textureView;
                                                                                                        ViewDisplayController viewDisplayController = new ViewDisplayController(textureView);
                                                                                                        basePlayer.applyDisplaySettings(viewDisplayController);
                                                                                                        basePlayer.displayController = viewDisplayController;
                                                                                                        // ExoPlayer is initialised before the shared preload
                                                                                                        // and prepare calls below.
                                                                                                        videoPlayer.initExoPlayer();
                                                                                                    }
                                                                                                    // preload then prepare run for both player types;
                                                                                                    // after that, status changes reach this activity
                                                                                                    // through ObserverDispatcher, bound to its
                                                                                                    // lifecycle.
                                                                                                    basePlayer.preload();
                                                                                                    basePlayer.prepare();
                                                                                                    basePlayer.statusLiveData.observe(this, new ObserverDispatcher(this, basePlayer));
                                                                                                    ZoomListener zoomListener = new ZoomListener(this, basePlayer);
                                                                                                    // ZoomListener receives frame changes from the
                                                                                                    // display controller and refits the caption overlay
                                                                                                    // to them.
                                                                                                    basePlayer.getDisplayController().frameChangeListener = zoomListener;
                                                                                                    // Storing the player in listener lets onPause,
                                                                                                    // onResume, onDestroy and onConfigurationChanged
                                                                                                    // reach it; each of them null-checks it for the case
                                                                                                    // where onCreate returned early.
                                                                                                    this.listener = basePlayer;
                                                                                                    // Keys are the settings container ids, which also
                                                                                                    // serve as fragment ids for findFragmentById in
                                                                                                    // toggleTab and getCurrentFragment.
                                                                                                    this.tabViews.put(Integer.valueOf(R.id.fragmentScaleSettings), new Pair<>(getBinding().sixthButton, getBinding().sixthFragmentContainer));
                                                                                                    this.tabViews.put(Integer.valueOf(R.id.fragmentCropSettings), new Pair<>(getBinding().thirdButton, getBinding().thirdFragmentContainer));
                                                                                                    this.tabViews.put(Integer.valueOf(R.id.fragmentClipSettings), new Pair<>(getBinding().secondButton, getBinding().secondFragmentContainer));
                                                                                                    this.tabViews.put(Integer.valueOf(R.id.fragmentFpsSettings), new Pair<>(getBinding().fifthButton, getBinding().fifthFragmentContainer));
                                                                                                    this.tabViews.put(Integer.valueOf(R.id.fragmentCaptionSettings), new Pair<>(getBinding().cancelButton, getBinding().videoPlayerFragment));
                                                                                                    this.tabViews.put(Integer.valueOf(R.id.fragmentEncodeSettings), new Pair<>(getBinding().fourthButton, getBinding().fourthFragmentContainer));
                                                                                                    // Each tab button gets a TabClickListener that
                                                                                                    // carries its own container id; HashMap iteration
                                                                                                    // order does not matter, because the listeners are
                                                                                                    // independent.
                                                                                                    Iterator<Integer> it = this.tabViews.keySet().iterator();
                                                                                                    while (it.hasNext()) {
                                                                                                        Integer tabId = it.next();
                                                                                                        Pair<View, View> pair = this.tabViews.get(tabId);
                                                                                                        if (pair != null) {
                                                                                                            pair.getFirst().setOnClickListener(new TabClickListener(this, tabId));
                                                                                                        }
                                                                                                    }
                                                                                                    FrameLayout frameLayout3 = getBinding().rootView;
                                                                                                    // Gesture handling from GestureHost is attached to
                                                                                                    // the whole root frame.
                                                                                                    setupGestures(frameLayout3);
                                                                                                    // The playback and mute buttons share
                                                                                                    // EditorClickListener and are told apart by the
                                                                                                    // index 0 or 1.
                                                                                                    getBinding().playbackButton.setOnClickListener(new EditorClickListener(this, 0));
                                                                                                    getBinding().buttonMute.setOnClickListener(new EditorClickListener(this, 1));
                                                                                                    // The four view-model streams share ObserverHandler
                                                                                                    // with indices 0 to 3, all bound to this activity's
                                                                                                    // lifecycle, so delivery stops once it is destroyed.
                                                                                                    getViewModel().cropLiveData.observe(this, new ObserverHandler(this, 0));
                                                                                                    getViewModel().previewLiveData.observe(this, new ObserverHandler(this, 1));
                                                                                                    getViewModel().editedLiveData.observe(this, new ObserverHandler(this, 2));
                                                                                                    getViewModel().progressLiveData.observe(this, new ObserverHandler(this, 3));
                                                                                                    return;
                                                                                                }
                                                                                                // No "items" list: the layout stays on screen, but
                                                                                                // no player, tabs, gestures or observers are set up.
                                                                                                return;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing; i names the lookup that failed first.
        resourceName = inflate.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroy() {
        // Releases the player, if one was created, after the superclass teardown.
        super.onDestroy();
        BasePlayer basePlayer = this.listener;
        if (basePlayer != null) {
            basePlayer.release();
        }
    }

    @Override
    public void onPause() {
        // Pauses playback and tells the open tab's fragment it is hidden; onResume reverses both.
        super.onPause();
        BasePlayer basePlayer = this.listener;
        if (basePlayer != null) {
            basePlayer.pause();
        }
        BaseViewBindingFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        currentFragment.onVisibilityChanged(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts only when the view model's muted flag is false; the open fragment is
        // told it is visible either way.
        if (!getViewModel().muted) {
            BasePlayer basePlayer = this.listener;
            if (basePlayer != null) {
                basePlayer.play();
            }
        }
        BaseViewBindingFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        currentFragment.onVisibilityChanged(true);
    }
}
