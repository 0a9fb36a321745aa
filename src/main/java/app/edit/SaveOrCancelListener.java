/*
 * Handles the two buttons of a preview screen's save bar: index 0 cancels with RESULT_CANCELED and
 * finishes the activity, and any other index saves the activity's item. Saving either writes
 * straight into the stored home directory on a background coroutine, or asks the user to pick a
 * destination through a create-document intent.
 */
package app.edit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.util.State;

import com.zalvatro.mediaeditor.PreviewActivity;
import com.zalvatro.storage.data.FileItem;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.core.AppConfig;
import app.core.ArgsStore;
import media.MediaItem2;
import app.storage.document.DialogUtils;
import app.storage.document.DocumentUtils;
import app.storage.document.SaveInHomeDirectoryJob;

public final class SaveOrCancelListener implements View.OnClickListener {
    public final int index;
    public final PreviewActivity activity;

    public SaveOrCancelListener(PreviewActivity activity, int i) {
        this.index = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                PreviewActivity activity = this.activity;
                activity.setResult(0);
                activity.finish();
                return;
            default:
                PreviewActivity activity2 = this.activity;
                Log.d("TAG", "onClickSave: ");
                SharedPreferences sharedPreferences = AppConfig.prefs;
                boolean z = true;
                String str = AppConfig.KEY_CHOOSE_SAVE_PATH;
                // Direct saving needs both the choose-save-path preference off (false when unset)
                // and a home directory in ArgsStore; failing either condition sends the save to
                // the document picker.
                if (sharedPreferences.getBoolean(str, false) || ArgsStore.getInstance(activity2).getHomeDirectory() == null) {
                    z = false;
                }
                if (z) {
                    activity2.showProgress(true, R.string.saving);
                    MediaItem2 mediaItem2 = activity2.item;
                    SaveCompletionCallback saveCompletionCallback = new SaveCompletionCallback(activity2);
                    // The job runs in a newly created scope on the IO dispatcher, so its lifetime
                    // is not bound to the activity; it gets the _encoded suffix and reports
                    // through SaveCompletionCallback.
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new SaveInHomeDirectoryJob(activity2, "_encoded", mediaItem2, saveCompletionCallback, null));
                    return;
                }
                try {
                    DocumentUtils documentUtils = DocumentUtils.INSTANCE;
                    MediaItem2 mediaItem22 = activity2.item;
                    // The cast requires the item to be a FileItem; a ClassCastException here, like
                    // any other failure while building or launching the intent, lands in the
                    // catch, which records the error with the device fingerprint and shows an
                    // alert.
                    Intent createSaveIntent = documentUtils.createSaveIntent(activity2, ((FileItem) mediaItem22).getFileName(), "_encoded");
                    activity2.saveDocumentLauncher.launch(createSaveIntent);
                    return;
                } catch (Exception e) {
                    State.INSTANCE.recordException(new RuntimeException("Cannot request create document for saving " + e + " on device " + Build.FINGERPRINT));
                    DialogUtils.INSTANCE.showAlertRes(activity2, R.string.warning, R.string.cannot_request_document_tree_access, null);
                    return;
                }
        }
    }
}
