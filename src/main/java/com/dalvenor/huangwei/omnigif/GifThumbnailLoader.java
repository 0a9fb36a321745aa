/*
 * Loads small thumbnails into RecyclingImageView items on a background worker thread.
 * loadContentImageThumbnail and loadFileImageThumbnail queue a ThumbnailLoadTask; the worker polls
 * the queue and builds the bitmap either from MediaStore or from a decoded file. It then posts the
 * task to ImageLoadedHandler, which wraps the bitmap in a drawable and sets it on the view.
 * Callers and the worker share the static queue and map, both guarded by the queue's lock. init
 * must run before any task is processed, because the worker starts in the constructor and both the
 * worker and the handler read mInstance.
 */
package com.dalvenor.huangwei.omnigif;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.android.referenceimpls.graphic.RecyclingBitmapDrawable;
import com.android.referenceimpls.ui.RecyclingImageView;
import com.android.referenceimpls.util.Utils;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class GifThumbnailLoader {

	private static final String TAG = "GifThumbnailLoader";
	private static final int DEFAULT_THUMB_W_AND_H = 64;

	static GifThumbnailLoader mInstance;

	static ImageLoadedHandler mHandler = new ImageLoadedHandler();
	/**
	 * Tasks in request order; the worker always takes the one at index 0.
	 */
	static ArrayList mTaskQueue = new ArrayList();
	/**
	 * Holds the latest task for each image view, so asking again for a recycled view makes its
	 * older queued task stale.
	 */
	static HashMap mTaskMap = new HashMap();

	ContentResolver mResolver;
	Resources mResources;

	private Thread mTread = new Thread() {

		@Override
		public void run() {

			Log.i("ImageLoaderTaskManager", "Thread started.");
			// The loop never exits; an Exception or OutOfMemoryError from one task is caught below
			// and the next task is taken.
			while (true) {
				try {
					while (isQueueEmpty()) {
						sleep(50);
					}

					ThumbnailLoadTask task;
					synchronized (mTaskQueue) {
						task = (ThumbnailLoadTask) mTaskQueue.remove(0);

						// The ImageView bound with the task or content uri may have
						// been
						// replaced with another task or content uri due to its
						// recycling.
						if (task != mTaskMap.get(task.recyclingImageView)) {
							// Example: a view asked first for id 5 and then for id 9 queues [t5,
							// t9] with the map pointing at t9; t5 is dropped here and only t9 is
							// loaded.
							continue;
						}
						mTaskMap.remove(task.recyclingImageView);
					}

					// contentID stays -1 for path tasks, so an id of zero or more selects the
					// MediaStore micro thumbnail and anything else decodes task.path.
					if (task.contentID >= 0) {
						task.recyclingImageView.setTag(task.contentID);

						task.loadedBmp = MediaStore.Images.Thumbnails.getThumbnail(mInstance.mResolver, task.contentID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
					} else {
						task.recyclingImageView.setTag(task.path);

						try {
							Bitmap tmpBmp = BitmapFactory.decodeFile(task.path);
							// The whole file is decoded first, then cropped and scaled to 64 by
							// 64.
							task.loadedBmp = ThumbnailUtils.extractThumbnail(tmpBmp, DEFAULT_THUMB_W_AND_H, DEFAULT_THUMB_W_AND_H);
						} catch (OutOfMemoryError e) {
							// loadedBmp stays null in this case, and the task is still posted to
							// the handler.
							Log.e(TAG, "Unable to decode file " + task.path + ". OutOfMemoryError.", e);
						}
					}

					Message msg = mHandler.obtainMessage();
					msg.obj = task;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					GoogleAnalyticsHelper.reportException("OOM in thumbnail loader", false);
				}
			}

		}

	};

	public static void init(ContentResolver resolver, Context context) {
		// Each call creates a new instance, and its constructor starts another worker thread; all
		// workers share the static queue and read the latest mInstance.
		mInstance = new GifThumbnailLoader();
		mInstance.mResolver = resolver;
		mInstance.mResources = context.getResources();
	}

	private GifThumbnailLoader() {
		mTread.start();
	}

	private static boolean isQueueEmpty() {
		synchronized (mTaskQueue) {
			return mTaskQueue.isEmpty();
		}
	}

	public static GifThumbnailLoader getInstance() {
		return mInstance;
	}

	public static void loadContentImageThumbnail(RecyclingImageView imageView, long id) {
		// The view is cleared at once so it does not keep showing the bitmap of the item it was
		// recycled from.
		imageView.setImageDrawable(null);
		
		ThumbnailLoadTask task = new ThumbnailLoadTask(imageView, id);

		synchronized (mTaskQueue) {
			// Map and queue change under one lock, so the worker never dequeues a task whose map
			// entry is not yet written.
			mTaskMap.put(imageView, task);
			mTaskQueue.add(task);
		}
	}

	public static void loadFileImageThumbnail(RecyclingImageView imageView, String path) {
		// The gif file placeholder shows until the decoded thumbnail replaces it.
		imageView.setImageResource(R.drawable.file_gif);
		
		ThumbnailLoadTask task = new ThumbnailLoadTask(imageView, path);

		synchronized (mTaskQueue) {
			mTaskMap.put(imageView, task);
			mTaskQueue.add(task);
		}
	}

	static class ImageLoadedHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			ThumbnailLoadTask task = (ThumbnailLoadTask) msg.obj;

			BitmapDrawable drawable;
			// A plain BitmapDrawable is used when Utils.hasHoneycomb() is true, a
			// RecyclingBitmapDrawable otherwise.
			if (Utils.hasHoneycomb()) {
				drawable = new BitmapDrawable(mInstance.mResources, task.loadedBmp);
			} else {
				drawable = new RecyclingBitmapDrawable(mInstance.mResources, task.loadedBmp);
			}

			task.recyclingImageView.setImageDrawable(drawable);
		}
	}

	static class ThumbnailLoadTask {
		// To be set with a task.
		RecyclingImageView recyclingImageView;

		/**
		 * -1 marks a task built from a path; a negative id passed to the id constructor is also
		 * treated as a path task.
		 */
		long contentID = -1;

		String path;

		// To be set when a task is completed.
		Bitmap loadedBmp;

		ThumbnailLoadTask(RecyclingImageView recyclingImageView, long id) {
			this.recyclingImageView = recyclingImageView;
			contentID = id;
		}

		ThumbnailLoadTask(RecyclingImageView recyclingImageView, String path) {
			this.recyclingImageView = recyclingImageView;
			this.path = path;
		}
	}

}
