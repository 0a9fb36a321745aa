/*
 * Drives the playback control overlay of a GIF viewer. It binds the buttons, seek bars and
 * checkbox found under a root view, sends touches to the GifView returned by GifViewOwner, and
 * moves between GIFs through GifListOwner. It also handles gesture, scale-change and
 * playback-completion callbacks, keeping the speed and zoom labels and bars in step with the view.
 * Each showControls call restarts a five-second Handler countdown that hides the overlay. Saving
 * copies the current GIF on a worker thread, then posts the result to the calling thread, where
 * the share button replaces the save button.
 */
package com.dalvenor.huangwei.omnigif;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.huangwei.omnigif.view.GifGestureListener2;
import com.dalvenor.huangwei.omnigif.view.GifPlaybackListener;
import com.dalvenor.huangwei.omnigif.view.GifScaleChangedListener;
import com.dalvenor.huangwei.omnigif.view.GifView;
import com.dalvenor.huangwei.util.FileUtil;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;
import com.dalvenor.huangwei.util.StringUtils;
import com.dalvenor.huangwei.omnigif.data.GifLocalData;

import java.io.File;

public class GifViewerController implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, GifGestureListener2, GifScaleChangedListener, GifPlaybackListener
{
	/**
	 * Speed added per seek bar step at or above the midpoint 50, counting up from 1x, so progress
	 * 51 gives 1.14x.
	 */
	private static final float STEP_SPEED_FAST = 0.14f;

	/**
	 * Speed added per seek bar step below the midpoint, counting up from 0.125x at progress 0.
	 */
	private static final float STEP_SPEED_SLOW = 0.0175f;

	/**
	 * Scale added per zoom bar step below 50, counting up from 0.125x at progress 0.
	 */
	private static final float STEP_ZOOM_OUT = 0.0175f;

	/**
	 * Scale added per zoom bar step at or above 50, counting up from 1x.
	 */
	private static final float STEP_ZOOM_IN = 0.14f;

	/**
	 * Milliseconds the overlay stays up after the latest showControls or reScheduleHideControls
	 * call.
	 */
	private static final long DELAY_TIME_TO_HIDE_CONTROL = 5000;

	/**
	 * Message code for the delayed hide that mHandler delivers to hideControls.
	 */
	private static final int MSG_HIDE_CONTORLS = 1;

	/**
	 * Static but reassigned from resources in every constructor call, so all instances share the
	 * colors loaded most recently; onTouch paints this one on ACTION_UP.
	 */
	private static int CONTROL_BTN_BG_NORMAL;

	/**
	 * Pressed-state background that onTouch paints on ACTION_DOWN.
	 */
	private static int CONTROL_BTN_BG_HIGHLIGHT;

	/**
	 * Created on the thread that constructs the controller, which is where the delayed hide
	 * messages run.
	 */
	GifViewerControllerHandler mHandler = new GifViewerControllerHandler(this);

	/**
	 * Lets the controller step through a list of GIFs; a list size above one is what enables the
	 * prev/next and slide show buttons.
	 */
	public interface GifListOwner
	{
		/**
		 * Playing next gif
		 */
		public void playNextGif();;

		/**
		 * Playing previous gif
		 */
		public void playPrevGif();

		/**
		 * Get the size of the gif path list which includes the current playing gif
		 */
		public int getGifListSize();;

		/**
		 * Get current playing gif's path
		 */
		public String getCurrentGifPath();
	}

	/**
	 * getGifView is queried again on every action, so the owner can swap the view without
	 * rebinding the controller.
	 */
	public interface GifViewOwner
	{
		/**
		 * Get the GifView being controlled
		 */
		public GifView getGifView();

		/**
		 * Change the Gif to control
		 */
		public void changeCurrentGifPath(String newPath);

		/**
		 * Get current Gif's URL used for share
		 */
		public String getGifUri();
	}

	/**
	 * Used for resources, dialogs, the share chooser and orientation requests.
	 */
	Activity mActivity;

	GifViewOwner mGifViewOwner;

	private GifListOwner mGifListOwner;

	/**
	 * Root of the overlay; its visibility alone decides isControlVisibile.
	 */
	private View mControllerViewRoot;

	/**
	 * Panel holding the speed and zoom bars and the anti-alias checkbox, toggled by the
	 * more-settings button.
	 */
	private View mMoreSettings;

	// buttons
	private ImageView mBtnShareGif;

	/**
	 * Made visible by showSaveBtnInsteadOfShareBtn and hidden again after a successful save.
	 */
	private ImageView mBtnSaveGif;

	/**
	 * Shows the current GIF's file name whenever the overlay appears.
	 */
	private TextView mShowText;

	private ImageView mBtnMoreSettings;

	/**
	 * Wired and shown only when the list holds more than one GIF.
	 */
	private ImageButton mBtnSlideShow;

	private ImageView mBtnPrevGif;

	private ImageView mBtnNextGif;

	private ImageView mBtnRestart;

	private ImageView mBtnPlayPause;

	private ImageView mBtnStepBackward;

	private ImageView mBtnStepForward;

	private ImageView mBtnRotateScreen;

	/**
	 * Compact speed label in the control bar; touching its container cycles through the view's
	 * preset speeds.
	 */
	private TextView mTxtSpeed;

	private TextView mTxtZoom;

	private RelativeLayout mSpeedControl;

	private RelativeLayout mZoomControl;

	private TextView mTxtMoreSpeed;

	private TextView mTxtMoreZoom;

	private SeekBar mBarMoreSpeed;

	private SeekBar mBarMoreZoom;

	private CheckBox mCheckBoxAntiAlias;

	private Animation mControlEnterAnimation;

	private Animation mControlExitAnimation;

	/**
	 * Loaded only in showSaveBtnInsteadOfShareBtn and played on the save button each time the
	 * overlay is shown while that button is visible.
	 */
	private Animation mBounceAnimation;

	/**
	 * When true, a finished or undecodable GIF advances to the next one in the list.
	 */
	private boolean mIsSlideShowEnabled;

	/**
	 * Every view lookup and listener registration happens here, so the callbacks below depend on
	 * this constructor having run.
	 */
	public GifViewerController(Activity activity, View root, GifViewOwner gifViewOwner, GifListOwner gifdatalist)
	{
		mActivity = activity;
		mControllerViewRoot = root;
		mGifViewOwner = gifViewOwner;
		mGifListOwner = gifdatalist;

		CONTROL_BTN_BG_NORMAL = mActivity.getResources().getColor(R.color.ctrl_bg_normal);
		CONTROL_BTN_BG_HIGHLIGHT = mActivity.getResources().getColor(R.color.ctrl_bg_highlight);

		mControlEnterAnimation = AnimationUtils.loadAnimation(activity, R.anim.fast_fade_in);
		mControlExitAnimation = AnimationUtils.loadAnimation(activity, R.anim.fast_fade_out);

		mMoreSettings = root.findViewById(R.id.more_settings_root);
		mBtnShareGif = (ImageView) root.findViewById(R.id.gif_view_share);
		mBtnSaveGif = (ImageView) root.findViewById(R.id.gif_view_save);
		mShowText = (TextView) root.findViewById(R.id.showtxt);
		mBtnMoreSettings = (ImageView) root.findViewById(R.id.more_settings_toggle);

		mBtnRestart = (ImageView) root.findViewById(R.id.restart);
		mBtnPlayPause = (ImageView) root.findViewById(R.id.play_pause);
		mBtnStepBackward = (ImageView) root.findViewById(R.id.step_backward);
		mBtnStepForward = (ImageView) root.findViewById(R.id.step_forward);

		mBtnRotateScreen = (ImageView) root.findViewById(R.id.rotate_screen);

		mTxtSpeed = (TextView) root.findViewById(R.id.txt_speed);
		mTxtZoom = (TextView) root.findViewById(R.id.txt_zoom);
		mSpeedControl = (RelativeLayout) root.findViewById(R.id.speed_control);
		mZoomControl = (RelativeLayout) root.findViewById(R.id.zoom_control);

		mTxtMoreSpeed = (TextView) root.findViewById(R.id.more_settings_speed_text);
		mTxtMoreZoom = (TextView) root.findViewById(R.id.more_settings_zoom_text);
		mBarMoreSpeed = (SeekBar) root.findViewById(R.id.more_settings_speed_bar);
		mBarMoreZoom = (SeekBar) root.findViewById(R.id.more_settings_zoom_bar);
		mCheckBoxAntiAlias = (CheckBox) root.findViewById(R.id.more_settings_antialias_checkbox);

		mBtnSlideShow = (ImageButton) root.findViewById(R.id.btn_slide_show);
		mBtnPrevGif = (ImageView) root.findViewById(R.id.prev_gif);
		mBtnNextGif = (ImageView) root.findViewById(R.id.next_gif);

		// Prev/next buttons appear only when the view pager is disabled and there is more than one
		// GIF; otherwise they keep the layout's visibility and get no listener.
		if (!GifApp.getIsGifViewPagerEnabled() && mGifListOwner.getGifListSize() > 1)
		{
			mBtnPrevGif.setVisibility(View.VISIBLE);
			mBtnNextGif.setVisibility(View.VISIBLE);
			mBtnPrevGif.setOnTouchListener(this);
			mBtnNextGif.setOnTouchListener(this);
		}

		// Buttons use touch listeners, not click listeners, so onTouch can paint the pressed
		// highlight on ACTION_DOWN and act on ACTION_UP.
		mBtnMoreSettings.setOnTouchListener(this);
		mBtnShareGif.setOnTouchListener(this);
		mBtnSaveGif.setOnTouchListener(this);
		mBtnRestart.setOnTouchListener(this);
		mBtnPlayPause.setOnTouchListener(this);
		mBtnStepBackward.setOnTouchListener(this);

		mBtnRotateScreen.setOnTouchListener(this);

		mBtnStepForward.setOnTouchListener(this);
		mSpeedControl.setOnTouchListener(this);
		mZoomControl.setOnTouchListener(this);
		mBarMoreSpeed.setOnSeekBarChangeListener(this);
		mBarMoreZoom.setOnSeekBarChangeListener(this);
		mCheckBoxAntiAlias.setOnCheckedChangeListener(this);

		if (mGifListOwner.getGifListSize() > 1)
		{
			mBtnSlideShow.setOnClickListener(this);
			mBtnSlideShow.setVisibility(View.VISIBLE);
		}
	}

	private GifView getCurrentGifView()
	{
		return mGifViewOwner.getGifView();
	}

	/**
	 * Applies the anti-alias choice to the current view, doing nothing if the owner has no view.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		GifView current = getCurrentGifView();
		if (null != current)
		{
			current.setAntiAliasEnabled(isChecked);
		}
	}

	public void showSaveBtnInsteadOfShareBtn()
	{
		mBtnSaveGif.setVisibility(View.VISIBLE);
		mBtnShareGif.setVisibility(View.INVISIBLE);
		// Created here so showControls has an animation to bounce the save button with.
		mBounceAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bounce);
	}

	public void showShareBtnInsteadOfSaveBtn()
	{
		// Stops any running bounce before the save button is hidden.
		mBtnSaveGif.clearAnimation();
		mBtnSaveGif.setVisibility(View.INVISIBLE);
		mBtnShareGif.setVisibility(View.VISIBLE);
	}

	public void refreshPlayPause()
	{
		// Syncs the icon with the view's actual state: pause while playing, play while stopped.
		if (getCurrentGifView().isPlaying())
		{
			mBtnPlayPause.setImageResource(R.drawable.ic_media_pause);
		}
		else
		{
			mBtnPlayPause.setImageResource(R.drawable.ic_media_play);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	/**
	 * Maps progress in two linear pieces: below 50, 0.125x plus 0.0175 per step (progress 20 gives
	 * 0.475x); from 50, 1x plus 0.14 per step (progress 60 gives 2.4x). Only user drags apply, so
	 * the setProgress calls in the refresh methods, which report fromUser false, do not feed back.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			if (seekBar.getId() == R.id.more_settings_speed_bar)
			{
				float speed;
				if (progress < 50)
				{
					speed = progress * STEP_SPEED_SLOW + 0.125f;
				}
				else
				{
					speed = (progress - 50) * STEP_SPEED_FAST + 1;
				}
				getCurrentGifView().setSpeed(speed);
				// Reads the speed back from the view, so text and bar show what the view actually
				// holds.
				refreshSpeedDisplay();
			}
			else if (seekBar.getId() == R.id.more_settings_zoom_bar)
			{
				// Same two-piece mapping as speed, using the zoom steps: progress 10 gives 0.3x,
				// progress 55 gives 1.7x.
				float scaleValue;
				if (progress < 50)
				{
					scaleValue = progress * STEP_ZOOM_OUT + 0.125f;
				}
				else
				{
					scaleValue = (progress - 50) * STEP_ZOOM_IN + 1;
				}
				getCurrentGifView().setScaleValue(scaleValue);
				refreshZoomDisplay();
			}
		}
	}

	@SuppressLint("DefaultLocale")
	public void refreshSpeedDisplay()
	{
		float speed = getCurrentGifView().getCurrentPlaySpeed();
		String moreSettingsTextDisplay = String.format("%.3f x", speed);
		mTxtMoreSpeed.setText(moreSettingsTextDisplay);
		Configuration conf = mActivity.getResources().getConfiguration();

		// set play bar speed text used when there are more than 1 Gif and
		// it's not in landscape mode
		if (mGifListOwner != null && mGifListOwner.getGifListSize() > 1 && conf.orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			mTxtSpeed.setText(moreSettingsTextDisplay);
		}
		else
		{
			// Otherwise the play_speed string resource formats the speed for the control bar
			// label.
			mTxtSpeed.setText(mActivity.getResources().getString(R.string.play_speed, speed));
		}

		// Inverts the progress mapping with truncation: 2.0x gives (1.0 / 0.14) = 7.14, so 7 + 50
		// = 57, which maps back to 1.98x; 0.5x gives 0.375 / 0.0175 = 21.4, so 21.
		int progress;
		if (speed < 1f)
		{
			progress = (int) ((speed - 0.125f) / STEP_SPEED_SLOW);
		}
		else
		{
			progress = (int) ((speed - 1f) / STEP_SPEED_FAST) + 50;
		}
		mBarMoreSpeed.setProgress(progress);
	}

	public void refreshZoomDisplay()
	{
		refreshZoomDisplay(getCurrentGifView().getCurrentScaleValue());
	}

	@SuppressLint("DefaultLocale")
	private void refreshZoomDisplay(float scaleValue)
	{
		String moreSettingsTextDisplay = String.format("%.3f x", scaleValue);
		mTxtMoreZoom.setText(moreSettingsTextDisplay);
		Configuration conf = mActivity.getResources().getConfiguration();

		// set play bar zoom text used when there are more than 1 Gif and
		// it's not in landscape mode
		if (mGifListOwner != null && mGifListOwner.getGifListSize() > 1 && conf.orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			mTxtZoom.setText(moreSettingsTextDisplay);
		}
		else
		{
			mTxtZoom.setText(mActivity.getResources().getString(R.string.zoom_level, scaleValue));
		}

		// Same truncating inverse as speed: scale 3.0 gives 2.0 / 0.14 = 14.28, so 14 + 50 = 64;
		// scale 0.125 gives 0.
		int progress;
		if (scaleValue < 1f)
		{
			progress = (int) ((scaleValue - 0.125f) / STEP_ZOOM_OUT);
		}
		else
		{
			progress = (int) ((scaleValue - 1f) / STEP_ZOOM_IN) + 50;
		}
		mBarMoreZoom.setProgress(progress);
	}

	/**
	 * Highlights the touched control on down, restores it on up, then dispatches by view id; most
	 * actions fire only on ACTION_UP. Returning true consumes every event, so no click is
	 * generated for these views.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			v.setBackgroundColor(CONTROL_BTN_BG_HIGHLIGHT);
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			v.setBackgroundColor(CONTROL_BTN_BG_NORMAL);
		}
		int id = v.getId();
		if (id == R.id.more_settings_toggle)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				// Toggles only between VISIBLE and INVISIBLE; opening the panel first refreshes
				// speed, zoom and anti-alias from the current view so the panel matches it.
				if (mMoreSettings.getVisibility() == View.VISIBLE)
				{
					mMoreSettings.setVisibility(View.INVISIBLE);
					mBtnMoreSettings.setImageResource(R.drawable.ic_sysbar_quicksettings);
				}
				else if (mMoreSettings.getVisibility() == View.INVISIBLE)
				{
					mMoreSettings.setVisibility(View.VISIBLE);
					mBtnMoreSettings.setImageResource(R.drawable.ic_menu_close_clear_cancel);
					refreshSpeedDisplay();
					refreshZoomDisplay();
					// setChecked also fires onCheckedChanged, which writes the same value back to
					// the view.
					mCheckBoxAntiAlias.setChecked(getCurrentGifView().getIsAntiAliasEnabled());
				}
			}
		}
		else if (id == R.id.gif_view_save)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				// Builds the default target from the current file's name, e.g. /a/b/cat.gif with a
				// site_name extra of s gives omnigif/s/cat.gif.
				String currentGifPath = mGifListOwner.getCurrentGifPath();
				File file = new File(currentGifPath);
				String fileName = file.getName();

				String savePath = GetDefaultLocalGifSaveDirPath() + "/" + fileName;

				// Either asks the user to confirm or edit the path first, or saves straight away
				// with the default.
				if (GifApp.getShouldConfirmSavePath())
				{
					confirmPathAndSaveGif(currentGifPath, savePath);
				}
				else
				{
					saveGifInBackGround(currentGifPath, savePath);
				}
			}
		}
		else if (id == R.id.gif_view_share)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				// defer to Android share
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mGifViewOwner.getGifUri()));
				intent.setType("image/gif");
				try
				{
					mActivity.startActivity(Intent.createChooser(intent, "SHARE"));
					GoogleAnalyticsHelper.reportEvent("GifView", "Control", "Share", null);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(mActivity, mActivity.getString(R.string.no_activity_to_handle_share), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.speed_control)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				// Cycles only on release, but the label refresh below runs on every touch event,
				// including down and move.
				getCurrentGifView().cycleSpeed();
			}
			refreshSpeedDisplay();
		}
		else if (id == R.id.zoom_control)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				getCurrentGifView().cycleZoom();
			}
			refreshZoomDisplay();
		}
		else if (id == R.id.restart)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				// stop is used as a restart here, and the icon is set to pause, showing the
				// playing state.
				getCurrentGifView().stop(); // restart
				mBtnPlayPause.setImageResource(R.drawable.ic_media_pause);
			}
		}
		else if (id == R.id.play_pause)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				GifView cur = getCurrentGifView();
				// Flips between pause and resume and updates the icon to show the next available
				// action.
				if (cur.isPlaying())
				{
					cur.pause();
					mBtnPlayPause.setImageResource(R.drawable.ic_media_play);
				}
				else
				{
					cur.resume();
					mBtnPlayPause.setImageResource(R.drawable.ic_media_pause);
				}
			}
		}
		else if (id == R.id.step_backward)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				// Pauses before stepping, so the stepped-to frame stays on screen and the icon
				// reads play.
				GifView cur = getCurrentGifView();
				if (cur.isPlaying())
				{
					cur.pause();
					mBtnPlayPause.setImageResource(R.drawable.ic_media_play);
				}
				cur.seekBackward();
			}
		}
		else if (id == R.id.step_forward)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				GifView cur = getCurrentGifView();
				if (cur.isPlaying())
				{
					cur.pause();
					mBtnPlayPause.setImageResource(R.drawable.ic_media_play);
				}
				cur.seekForward();
			}
		}
		else if (id == R.id.rotate_screen)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				// Rotates the GIF inside the view when that setting is on; otherwise flips the
				// activity between landscape and portrait.
				if (GifApp.getIsRotateGifEnabled())
				{
					getCurrentGifView().rotate();
				}
				else
				{
					int nextOrientation;
					Configuration conf = mActivity.getResources().getConfiguration();
					switch (conf.orientation)
					{
						case Configuration.ORIENTATION_LANDSCAPE:
							nextOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
							break;
						case Configuration.ORIENTATION_PORTRAIT:
							nextOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
							break;
						default:
							nextOrientation = conf.orientation;
							break;
					}
					mActivity.setRequestedOrientation(nextOrientation);
				}
			}
		}
		else if (id == R.id.prev_gif)
		{
			// Moves to the previous GIF on release.
			if (action == MotionEvent.ACTION_UP && null != mGifListOwner)
			{
				mGifListOwner.playPrevGif();
			}
		}
		else if (id == R.id.next_gif)
		{
			// Moves to the next GIF on release.
			if (null != mGifListOwner && action == MotionEvent.ACTION_UP)
			{
				if (null != mGifListOwner)
				{
					mGifListOwner.playNextGif();
				}
			}
		}
		return true;
	}

	/**
	 * Show a local gif path confirm dialog
	 * 
	 * @param currentGifPath
	 *            the source file path which is to be saved
	 * @param relativeSavePath
	 *            the default relativeSavePath relative to sdcard
	 */
	private void confirmPathAndSaveGif(final String currentGifPath, final String relativeSavePath)
	{
		// Shows a dialog whose path field is prefilled with the default; the restore button puts
		// that default back.
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.dialog_save_gif_confirm_path_title);

		View alertView = View.inflate(mActivity, R.layout.alert_save_gif_local_path_confirm, null);
		final EditText editTextInput = (EditText) alertView.findViewById(R.id.edit_text_save_gif_local_path);
		editTextInput.setText(relativeSavePath);
		final CheckBox checkboxUseDefaultPath = (CheckBox) alertView.findViewById(R.id.checkbox_use_default_save_path);

		((ImageButton) alertView.findViewById(R.id.btn_restore_save_gif_default_path)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				editTextInput.setText(relativeSavePath);
			}
		});

		builder.setView(alertView);

		// set later so OK button won't make the dialog auto dismiss
		builder.setPositiveButton(R.string.confirm, null);

		final AlertDialog dialog = builder.create();
		dialog.show();
		// The positive button exists only after show(), so the listener is attached afterwards.
		// Replacing the default listener keeps the dialog open when the path is rejected.
		Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

		okButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				String savePath = editTextInput.getText().toString();
				// A path containing any of these characters is refused with a toast and the dialog
				// stays open for correction.
				char[] illegalSavePathPattern =
				{ '\n', '|', '!', '?', '*', ':', '\'', '&', '"', '<', '>' };
				if (StringUtils.containsAny(savePath, illegalSavePathPattern))
				{
					Toast.makeText(mActivity, R.string.dialog_save_gif_path_illegal, Toast.LENGTH_LONG).show();
				}
				else
				{
					// Ticking the box turns off future confirmation, so later saves go straight to
					// saveGifInBackGround with the default path.
					if (checkboxUseDefaultPath.isChecked())
					{
						GifApp.setShouldConfirmSavePath(false);
					}
					saveGifInBackGround(currentGifPath, savePath);
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Save the sourcePath to the targetPathRelativeToSdcard in background thread
	 * 
	 * @param sourcePath
	 *            the source file path which is to be saved
	 * @param targetPathRelativeToSdcard
	 *            the target path relative to sdcard
	 */
	final void saveGifInBackGround(final String sourcePath, final String targetPathRelativeToSdcard)
	{
		// save gif in non blocking way
		final ProgressDialog dialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.saving));
		// Built on the calling thread, normally the UI thread, so the posted result runs there and
		// can touch views.
		final Handler handler = new Handler();

		new Thread("GifSaveThrd")
		{
			@Override
			public void run()
			{
				// Yields the saved file's path, or null on failure.
				final String result = GifLocalData.instance().saveGifToExternalStorage(sourcePath, targetPathRelativeToSdcard);
				dialog.dismiss();
				handler.post(new Runnable()
				{
					public void run()
					{
						// On success, the share button replaces the save button and the owner
						// switches to the saved copy; the toast shows the path from the sdcard
						// root, prefixed with SDCARD.
						if (null != result)
						{
							showShareBtnInsteadOfSaveBtn();
							mGifViewOwner.changeCurrentGifPath(result); // let the parent use
																		// the saved path
							Toast.makeText(mActivity, mActivity.getString(R.string.saved_at, "SDCARD" + FileUtil.getPathFromSdcardRoot(result)), Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(mActivity, mActivity.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	public void onGifViewGesture(GifView gifView, int gestureType)
	{
		// gesture 1 toggles the controls
		if (gestureType == 1)
		{
			if (!isControlVisibile())
			{
				showControls();
			}
			else
			{
				hideControls();
			}
		}
		// gesture 2 switches between the fit screen scale and its double
		else if (gestureType == 2)
		{
			float fit = gifView.getFitScreenScaleValue();
			// Exact float comparison: at the fit scale the target becomes double, while any other
			// scale, doubled or not, returns to fit. A fit of 0.8 alternates 0.8 to 1.6 to 0.8.
			if (gifView.getCurrentScaleValue() == fit)
			{
				fit *= 2f;
			}
			gifView.animateToScale(fit);
			// Shows the target right away instead of waiting for the animation to finish.
			refreshZoomDisplay(fit);
		}
	}

	public boolean isControlVisibile()
	{
		return mControllerViewRoot.getVisibility() == View.VISIBLE;
	}

	public void showControls()
	{
		// The controls are refreshed and shown only when isReady() returns true.
		if (mGifViewOwner.getGifView().isReady())
		{
			// refresh display whenever showing
			refreshSpeedDisplay();
			refreshZoomDisplay();
			refreshPlayPause();
			mShowText.setText(getCurrentGifView().getFileName());
			mControllerViewRoot.setVisibility(View.VISIBLE);
			// Refreshes everything before the fade-in, so the overlay never appears with stale
			// values.
			mControllerViewRoot.startAnimation(mControlEnterAnimation);

			// reschedule a new hide task
			reScheduleHideControls();

			// Bounces the save button each time the overlay appears while that button is shown.
			if (mBtnSaveGif.getVisibility() == View.VISIBLE)
			{
				mBtnSaveGif.startAnimation(mBounceAnimation);
			}
		}
	}

	public void reScheduleHideControls()
	{
		// Removing the pending message first leaves at most one hide queued, so the five seconds
		// count from the latest call.
		mHandler.removeMessages(MSG_HIDE_CONTORLS);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTORLS, DELAY_TIME_TO_HIDE_CONTROL);
	}

	public void hideControls()
	{
		// The guard keeps the fade-out from playing on an overlay that is already hidden.
		if (isControlVisibile())
		{
			mControllerViewRoot.startAnimation(mControlExitAnimation);
			mControllerViewRoot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Ignores the passed value and reads the scale from the view, and only updates while the
	 * overlay is visible.
	 */
	public void onGifScaleChanged(float scaleValue)
	{
		if (isControlVisibile())
		{
			refreshZoomDisplay();
		}
	}

	public boolean onGifPlayCompletedShouldStopRendering()
	{
		// Returning true tells the view that the slide show has already moved on to the next GIF.
		boolean playNextGif = mIsSlideShowEnabled && mGifListOwner.getGifListSize() > 1;

		if (playNextGif)
		{
			mGifListOwner.playNextGif();
		}

		return playNextGif;
	}

	public void onClick(View view)
	{
		// Toggles slide show and swaps the projector icon to show the new state.
		if (view.getId() == R.id.btn_slide_show)
		{
			mIsSlideShowEnabled = !mIsSlideShowEnabled;
			mBtnSlideShow.setImageResource(mIsSlideShowEnabled ? R.drawable.projector_on : R.drawable.projector_off);
		}
	}

	public void notifyOnGifDecodeFailed()
	{
		// In slide show mode an undecodable GIF is skipped, just like a finished one.
		if (mIsSlideShowEnabled && mGifListOwner.getGifListSize() > 1)
		{
			mGifListOwner.playNextGif();
		}
	}

	/**
	 * Static nested handler that holds an explicit controller reference and routes the hide
	 * message to hideControls.
	 */
	static class GifViewerControllerHandler extends Handler
	{
		GifViewerController mController;

		public GifViewerControllerHandler(GifViewerController controller)
		{
			mController = controller;
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_HIDE_CONTORLS:
					mController.hideControls();
					break;
			}
		}
	}

	private String GetDefaultLocalGifSaveDirPath()
	{
		// Relative save directory: omnigif, or omnigif/<site_name> when the launching intent
		// carries a site_name extra.
		String result = "omnigif";
		Intent intent = mActivity.getIntent();
		if (null != intent && intent.hasExtra("site_name"))
		{
			String siteName = intent.getStringExtra("site_name");
			result = "omnigif" + "/" + siteName;
		}

		return result;
	}
}
