/*
 * Reads the document the user picked from the activity result, opens the current viewer item and
 * that document as streams, and starts DocumentUtils.copyStream with ViewerCurrentItemSetter
 * wrapped around a ViewerSaveCallback for the fragment. Failures while opening or starting the
 * copy are logged, the streams closed, and the fragment is handed a null result through
 * ViewerPagerFragment.onSaveResult.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.documentfile.providerX.DocumentFile;

import com.zalvatro.storage.data.DocumentItem;
import com.zalvatro.storage.view.ViewerPagerFragment;
import com.zalvatro.storage.viewmodel.ViewerPagerViewModel;

import java.io.InputStream;
import java.io.OutputStream;

import app.explore.ViewerCurrentItemSetter;
import app.storage.document.DocumentUtils;
import app.storage.document.FileUtil;
import app.viewer.ViewerSaveCallback;
import media.MediaItem2;

/**
 * Result of the "save as" document picker opened by the viewer's save button: the item shown is
 * copied into the picked document, and the viewer is told the outcome like a save into the home
 * folder.
 */
public final class SaveResultCallback implements ActivityResultCallback<ActivityResult> {
    public final ViewerPagerFragment fragment;

    public SaveResultCallback(ViewerPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The picked document's URI travels as the data of the result Intent; either the Intent or
        // its data may be absent.
        Uri target = result.getData() == null ? null : result.getData().getData();
        // A cancelled picker saves nothing.
        if (result.getResultCode() != Activity.RESULT_OK || target == null) {
            return;
        }
        ViewerPagerViewModel model = fragment.getViewModel();
        // The item copied is the page the ViewPager shows when the result arrives, not necessarily
        // the page shown when the picker was opened.
        MediaItem2 item = model.getItem(fragment.viewPager.getCurrentItem());
        Context context = fragment.requireContext();
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getContentResolver().openInputStream(item.getUri());
            output = context.getContentResolver().openOutputStream(target);
            // Wraps the target only to hand it to DocumentItem; a null here counts as a failure,
            // just like a stream that did not open.
            DocumentFile document = DocumentFile.fromSingleUri(context, target);
            if (input == null || output == null || document == null) {
                throw new IllegalStateException("Cannot open " + item.getUri() + " or " + target);
            }
            DocumentUtils.INSTANCE.copyStream(input, output, new DocumentItem(document, null, null),
                    new ViewerCurrentItemSetter(model, new ViewerSaveCallback(fragment)));
        } catch (Exception e) {
            Log.e("SaveResultCallback", "Cannot save " + item.getUri() + " to " + target + ": " + e);
            // Either stream may still be null here, depending on which step threw.
            FileUtil.closeQuietly(input);
            FileUtil.closeQuietly(output);
            ViewerPagerFragment.onSaveResult(fragment, null);
        }
    }
}
