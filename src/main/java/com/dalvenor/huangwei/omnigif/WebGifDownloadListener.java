/*
 * Receives UrlFileDownloadTask callbacks for a WebGifDownloader and drives its overlay views. It
 * shows progress text while downloading. When the task ends, it either opens the result in the
 * viewer activity or shows a failure message.
 */
package com.dalvenor.huangwei.omnigif;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.dalvenor.huangwei.util.UrlFileDownloadTask$IUrlFileDownloadListener;

class WebGifDownloadListener implements UrlFileDownloadTask$IUrlFileDownloadListener {
	final WebGifDownloader downloader;
	
	WebGifDownloadListener(WebGifDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void onUpdateProgress(String message) {
		downloader.mDownloadingProcess.setText(message);
	}

	@Override
	public void onDownloadFinished(final String downloadedFileNames) {
		downloader.mDownloadingPregressBar.setVisibility(View.INVISIBLE);
		// A null result means the download failed. Otherwise the whole string is parsed as one Uri
		// and sent to the viewer along with the site's save directory name.
		if (downloadedFileNames != null) {
			final Uri uri = Uri.parse(downloadedFileNames);
			GifApp app = (GifApp)downloader.mActivity.getApplication();
			Intent intent = new Intent(downloader.mActivity, app.getGifViewerSimpleActivityClass());
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			intent.putExtra("site_name", downloader.mGifWebSite.getSaveDirectoryPathName());
			downloader.mActivity.startActivity(intent);
			// Hide the download view shortly after the viewer has been started
			new Handler().postDelayed(new Runnable () {
				@Override
				public void run() {
					downloader.mDownloadingViewRoot.setVisibility(View.INVISIBLE);
				}
			}, 500);
	
		} else {
			// On failure the overlay stays visible, with the message in both a toast and the
			// status line, until the user closes it.
			String StatusMessage = downloader.mActivity.getString(R.string.download_failed);
			Toast.makeText(downloader.mActivity, StatusMessage, Toast.LENGTH_LONG).show();
			downloader.mDownloadingProcess.setText(StatusMessage);
		}
	}
}
