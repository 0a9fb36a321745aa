package app.edit;

import android.app.Activity;
import android.content.Intent;

import com.zalvatro.mediaeditor.PreviewActivity;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.storage.document.DialogUtils;
import app.storage.document.FileUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import media.MediaItem2;

/**
 * Ends a save from the preview: with the saved item the preview closes with RESULT_OK and the
 * saved path in the "path" extra; with null it stays open and warns that nothing was saved.
 */
public final class SaveCompletionCallback extends Lambda<Unit> implements Function1<MediaItem2, Unit> {
    public final PreviewActivity activity;

    public SaveCompletionCallback(PreviewActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(MediaItem2 saved) {
        // A failure may be reported from the worker thread of the save job.
        activity.runOnUiThread(() -> {
            activity.showProgress(false, R.string.saving);
            if (saved != null) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("path", FileUtil.getDisplayPath(activity, saved.getUri())));
                activity.finish();
            } else {
                DialogUtils.INSTANCE.showAlertRes(activity, R.string.warning, R.string.cannot_save, null);
            }
        });
        return Unit.INSTANCE;
    }
}
