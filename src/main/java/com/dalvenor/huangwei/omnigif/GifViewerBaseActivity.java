/*
 * Base activity for full-screen gif viewing. onCreate sets window features and flags and fills
 * mGifFileList from the launching Intent before a subclass builds its views. Later touch and
 * configuration callbacks act on the controller and controls view that the subclass assigns. The
 * Intent may carry an explicit path list with a start index, a file uri whose directory is scanned
 * for gifs, or a content uri resolved through the content resolver to a single path. Any failure
 * leaves a one-item placeholder list and is reported to analytics.
 */
package com.dalvenor.huangwei.omnigif;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalvenor.huangwei.omnigif.data.GifViewerFileList;
import com.dalvenor.huangwei.util.FileUtil;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;

import java.io.File;

/**
 * The base class of gif view activities.
 * Shared methods are implemented here.
 *
 */

public class GifViewerBaseActivity extends GifBaseActivity {

	public static final String TAG = "GifViewActivity";

	protected GifViewerController mGifViewerController;
	protected String mNameOfSiteThisGifComesFrom;
	protected GifViewerFileList mGifFileList;
	protected View mGifViewerControls;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// show no title if we are on build VERSION is lower than honeycomb
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Window features must be requested before setContentView, which subclasses call only
			// after this super.onCreate returns.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if (GifApp.getHardwareAccelerateEnabled()) {
			enableHardwareAcceleration();
		}

		// full screen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The list is built here because the subclass's pager adapter reads it as soon as
		// super.onCreate returns.
		mGifFileList = new GifViewerFileList();
		initGifFileListFromIntent(mGifFileList);

		if (GifApp.getIsKeepScreenOnWhenPlayingEnabled()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		getSupportActionBar().b();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableHardwareAcceleration() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		System.gc();
	}

	/**
	 * This method is a utility to import file information from a given intent.
	 *
	 * @param list file list to import
	 */
	private void initGifFileListFromIntent(GifViewerFileList list) {
		Intent intent = getIntent();
		String action = intent.getAction();

		// succeeded drives the fallback in the finally block; any path that ends without setting
		// it, including a throw, gets the placeholder list.
		boolean succeeded = false;
		String reportMsg = "NONE";
		try {
			// A null action throws here, so it ends in the catch and the fallback.
			if (action.equals(Intent.ACTION_VIEW)) {
				// Both extras must be present; otherwise the Intent is read as a single uri.
				if (intent.hasExtra("start_index") && intent.hasExtra("path_list")) {
					String[] filePathList = intent.getStringArrayExtra("path_list");

					list.initWithStringArray(filePathList);
					list.setStartIndex(intent.getIntExtra("start_index", 0));
					succeeded = true;
				} else {
					// EXTRA_STREAM takes precedence over the Intent's data uri.
					Uri gifUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
					if (gifUri == null) {
						gifUri = intent.getData();
					}

					Log.i(TAG, "GIF uri = " + gifUri);

					if (gifUri != null) {
						// Get path of current file by uri.
						String path = null;
						// A uri with no scheme is read as a plain file path.
						if ("file".equals(gifUri.getScheme()) || gifUri.getScheme() == null) {
							path = gifUri.getPath();
							File gifFile = new File(path);

							// First try searching all gifs in current directory.
							String[] filePathList = FileUtil.getGifFilesInSameDir(gifFile);
							list.initWithStringArray(filePathList);
							if (list.getListSize() == 0) {
								list.initWithSingleItem(gifFile.getAbsolutePath());
								list.setStartIndex(0);
							} else {
								// Matching uses exact string equality with the uri path. Example:
								// for /sdcard/a.gif, with the scan returning [/sdcard/b.gif,
								// /sdcard/a.gif], the start index becomes 1; a path spelled
								// differently from the scanned entries matches nothing.
								for (int i = 0; i < list.getListSize(); ++i) {
									if (path.equals(list.getGifPath(i))) {
										list.setStartIndex(i);
										break;
									}
								}
							}

							// A file uri counts as handled even when it is not found in the directory list.
							succeeded = true;
							// The finally block still runs after this return, but it sees
							// succeeded as true and does nothing.
							return;
						} else {
							Cursor cursor = getContentResolver().query(
								gifUri, new String[] {
										"title",
										"_display_name",
										"_data"
								}, null, null, null);

							// A null cursor leaves succeeded false, so the placeholder list is
							// used.
							if (cursor != null) {
								try {
								cursor.moveToFirst();

								path = cursor.getString(cursor.getColumnIndex("_data"));

								list.initWithSingleItem(path);
								list.setStartIndex(0);

								succeeded = true;

								} finally {
									// The cursor is closed even when reading the row throws.
									cursor.close();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			reportMsg = e.getMessage();
		} finally {
			if (!succeeded) {
				// The list is never left empty, so a pager built on it has at least one page.
				list.initWithSingleItem("GifFilePathInitFailed");
				list.setStartIndex(0);
				GoogleAnalyticsHelper.reportException(String.format("Init gif list failed, Intent=%s, Exception=%s", intent, reportMsg), false);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Depends on the subclass having assigned mGifViewerController; each touch while the
		// controls show pushes back their automatic hiding.
		if (mGifViewerController.isControlVisibile()) {
			mGifViewerController.reScheduleHideControls();
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The dimension is read again because resources now reflect the new configuration, so the
		// padding can differ.
		int controlsPadding = (int)(getResources().getDimension(R.dimen.padding_full_horizon));
		Log.d(TAG, "onConfigurationChanged, new padding = " + controlsPadding);
		mGifViewerControls.setPadding(controlsPadding, 0, controlsPadding, 0);
	}

}
