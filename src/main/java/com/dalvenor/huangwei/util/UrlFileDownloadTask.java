/*
 * Downloads a single URL in the background into the app's cache directory, returning the saved
 * file's absolute path or null on a non-200 response or any exception. doInBackground stores the
 * content length and a readable size string in fields. It then publishes the running byte count,
 * which onProgressUpdate turns into percentage text for the listener on the UI thread.
 * onPostExecute passes the path on only if the task was not cancelled.
 */
package com.dalvenor.huangwei.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFileDownloadTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "UrlFileDownloadTask";

	/**
	 * Callbacks arrive on the UI thread: progress text during the copy, then the saved path or
	 * null at the end.
	 */
	public interface IUrlFileDownloadListener {
		void onDownloadFinished(String path);

		void onUpdateProgress(String progress);
	}

	private Activity mActivity;
	private IUrlFileDownloadListener mDownloadListener;

	/**
	 * Holds the Content-Length from the response, which is -1 when the server does not send it;
	 * fileLengthStr is filled only when this is positive.
	 */
	private int fileLength;
	private String fileLengthStr;

	/**
	 * Throws for a null listener, because both callbacks call it without a check.
	 */
	public UrlFileDownloadTask(Activity act, IUrlFileDownloadListener listener) {
		mActivity = act;
		mDownloadListener = listener;

		if (listener == null) {
			throw new IllegalArgumentException(
					"UrlFileDownloadListener cannot be null");
		}
	}

	@Override
	protected String doInBackground(String... params) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;

		try {
			long timeStamp = System.currentTimeMillis();
			// params[0] is the only parameter read; it gives both the address and, below, the
			// cached file's name.
			URL url = new URL(params[0]);

			connection = (HttpURLConnection) url.openConnection();
			// Both the connect and each read give up after 8 seconds, and the exception then ends
			// in the null return.
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Server returned HTTP "
						+ connection.getResponseCode() + " "
						+ connection.getResponseMessage());
				return null;
			}

			// this will be useful to display download percentage

			fileLength = connection.getContentLength();

			if (fileLength > 0) {

				// For example, 2097152 bytes gives "2.00 MB", 1500 bytes gives "1.46 KB" and 800
				// gives "800 Bytes"; the thresholds are decimal while the divisors are binary.
				if (fileLength > 1000000) {
					fileLengthStr = String.format("%.2f MB", fileLength
							/ 1048576.0f);
				} else if (fileLength > 1000) {
					fileLengthStr = String.format("%.2f KB", fileLength / 1024f);
				} else {

					fileLengthStr = String.format("%d Bytes", fileLength);
				}
			}

			input = connection.getInputStream();

			// delete old caches
			FileUtil.clearDirFiles(mActivity.getCacheDir());

			// create file in cache dir
			File outFile = new File(mActivity.getCacheDir().getAbsolutePath()
					+ "/" + FileUtil.getFileNameFromUrl(params[0]));
			output = new FileOutputStream(outFile);

			byte data[] = new byte[8192];
			long downloadedTotal = 0;
			int count;

			while ((count = input.read(data)) != -1) {

				// Cancellation is checked after each read, so at most one more 8192-byte chunk is
				// fetched before the loop stops, and that chunk is not written.
				if (isCancelled()) {
					Log.i(TAG, "User canceled the downloading of " + url);
					break;
				}

				downloadedTotal += count;

				// progress is only reported when the content length is known
				if (fileLength > 0) {
					// Publishes the cumulative byte count, not the chunk size, so onProgressUpdate
					// can divide it by fileLength directly.
					publishProgress((int) downloadedTotal);
				}
				output.write(data, 0, count);

			}

			output.flush();

			// Elapsed milliseconds since the request began are reported only for a download that
			// ran to the end.
			if (!isCancelled()) {
				GoogleAnalyticsHelper.reportEvent("WebGif", "Download",
						"finish", System.currentTimeMillis() - timeStamp);
			}
			return outFile.getAbsolutePath();

		} catch (Exception e) {
			// Malformed URLs, I/O and timeout failures all end here, and the listener then
			// receives null.
			return null;

		} finally {
			try {
				// The file is closed before the network stream, and the connection is released
				// even if closing throws.
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException ignored) {
			}

			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onProgressUpdate(Integer... progress) {

		if (!isCancelled()) {
			// progress[0] is downloaded bytes here
			String str;
			if (fileLength > 0) {

				// The 100L makes the multiplication long, so byte counts above about 21 MB cannot
				// overflow; 524288 of 2097152 bytes shows "25% / 2.00 MB".
				str = String.format("%d%% / %s", progress[0] * 100L / fileLength,
						fileLengthStr);
			} else {

				str = progress[0] + "%d bytes";
			}
			mDownloadListener.onUpdateProgress(str);
		}

	}

	@Override
	protected void onPostExecute(String result) {
		if (!isCancelled()) {
			mDownloadListener.onDownloadFinished(result);
		}
	}

}
