/*
 * A single shared, stateless listener that logs the scanned path and its resulting URI at debug
 * level when a media scan finishes.
 */
package app.viewer;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.zalvatro.storage.view.FileExploreFragment;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * One instance serves every scan because the listener keeps no state.
     */
    public static final MediaScanListener instance = new MediaScanListener();

    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public final void onScanCompleted(String str, Uri uri) {
        int INSTANCE = FileExploreFragment.ROOT_POSITION;
        Log.d("XXX", "Scanned " + str + " at " + uri);
    }
}
