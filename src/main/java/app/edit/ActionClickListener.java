/*
 * Dialog button handler that packs nine separate click actions into one class. Each constructor
 * stores its target in owner together with a fixed type code, and onClick switches on that code to
 * cast owner back and act on it. The actions cancel running output work on the edit screens, open
 * the subscription screen, close an activity, start an empty-folder cleanup task, or forward the
 * click to a Kotlin function. Type and owner are always set together by the same constructor, so
 * each cast in onClick matches the object that was stored.
 */
package app.edit;

import android.content.DialogInterface;

import androidx.navigation.fragment.FragmentKt;

import app.explore.DeleteEmptyFoldersAction;
import app.ui.FrameEditFragment;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.zalvatro.mediaeditor.viewmodel.FrameViewModel;
import com.zalvatro.nativelib.Gifsicle;
import com.zalvatro.omnigif.free.view.CaptionSettingsFragmentFree;
import com.zalvatro.omnigif.free.view.FrameEditFragmentFree;
import com.zalvatro.storage.RedditOauthActivity;
import com.zalvatro.storage.WallpaperPreviewActivity;
import com.zalvatro.storage.view.FileExploreFragment;
import com.zalvatro.storage.viewmodel.FileExploreViewModel;
import com.zalvatro.storage.widget.BottomSheetAlert;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Job;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; the constructors assign the values 0 to 8, one value each,
     * and the field is final, so it never changes afterwards.
     */
    public final int type;
    /**
     * Target of the action, held as Object and cast in onClick to the class that matches type.
     */
    public final Object owner;

    public ActionClickListener(FrameEditFragment fragment) {
        this.type = 1;
        this.owner = fragment;
    }

    public ActionClickListener(EditActivity activity) {
        this.type = 0;
        this.owner = activity;
    }

    public ActionClickListener(kotlin.jvm.functions.Function0 runnable) {
        this.type = 7;
        this.owner = runnable;
    }

    public ActionClickListener(kotlin.jvm.functions.Function2 listener) {
        this.type = 8;
        this.owner = listener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only the values 0 to 8 can reach this switch, so the default branch handles exactly type
        // 8.
        switch (this.type) {
            case 0:
                EditActivity this$0 = (EditActivity) this.owner;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                EditViewModel viewModel = this$0.getViewModel();
                String cancelReason = this$0.getString(R.string.output_task_canceled);
                Intrinsics.checkNotNullExpressionValue(cancelReason, "getString(R.string.output_task_canceled)");
                Job job = viewModel.frameSource;
                if (job != null) {
                    // Cancels the frame source job with a CancellationException that carries the
                    // localized canceled message, so code watching that job's cancellation sees
                    // this text.
                    job.cancel(kotlinx.coroutines.ExceptionsKt.CancellationException(cancelReason, null));
                }
                Gifsicle runningGifsicle = viewModel.runningGifsicle;
                if (runningGifsicle != null) {
                    // The native abort request is a static call that takes the same message; the
                    // Gifsicle object's watch thread is then interrupted and its reference
                    // cleared.
                    Gifsicle.nativeRequestAbort(cancelReason);
                    Thread workerThread = runningGifsicle.getWatchThread();
                    if (workerThread != null) {
                        workerThread.interrupt();
                    }
                    runningGifsicle.setWatchThread(null);
                }
                return;
            case 1:
                FrameEditFragment this$02 = (FrameEditFragment) this.owner;
                int defaultIndex = FrameEditFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                FrameViewModel model = this$02.getModel();
                // Cancels the output job and aborts the current Gifsicle run; the gifsicle field
                // is cleared afterwards even when it was already null, so a later cancel finds
                // nothing to abort.
                Job outputJob = model.outputJob;
                if (outputJob != null) {
                    outputJob.cancel(null);
                }
                Gifsicle gifsicle = model.gifsicle;
                if (gifsicle != null) {
                    gifsicle.abort("");
                }
                model.gifsicle = null;
                return;
            case 2:
                ((CaptionSettingsFragmentFree) this.owner).startSubscriptionActivity(dialogInterface, i);
                return;
            case 3:
                FrameEditFragmentFree this$03 = (FrameEditFragmentFree) this.owner;
                int premiumFlag = FrameEditFragmentFree.premiumFlag;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                // Navigates through the fragment's nav controller to the subscription destination.
                FragmentKt.findNavController(this$03).navigate(R.id.nav_action_subscription);
                return;
            case 4:
                RedditOauthActivity this$04 = (RedditOauthActivity) this.owner;
                int oauthFlag = RedditOauthActivity.oauthFlag;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                // Types 4 and 5 only close their activity.
                this$04.finish();
                return;
            case 5:
                WallpaperPreviewActivity this$05 = (WallpaperPreviewActivity) this.owner;
                int wallpaperFlag = WallpaperPreviewActivity.wallpaperFlag;
                Intrinsics.checkNotNullParameter(this$05, "this$0");
                this$05.finish();
                return;
            case 6:
                FileExploreFragment this$06 = (FileExploreFragment) this.owner;
                Intrinsics.checkNotNullParameter(this$06, "this$0");
                int rootPosition = FileExploreFragment.ROOT_POSITION;
                FileExploreViewModel exploreModel = this$06.getViewModel();
                // Starts a DeleteEmptyFoldersAction, built on the same view model, through that
                // view model's launchTask.
                exploreModel.launchTask(new DeleteEmptyFoldersAction(exploreModel));
                return;
            case 7:
                ((kotlin.jvm.functions.Function0) this.owner).invoke();
                return;
            default:
                ((kotlin.jvm.functions.Function2) this.owner).invoke(dialogInterface, i);
                return;
        }
    }

    public ActionClickListener(FileExploreFragment fragment) {
        this.type = 6;
        this.owner = fragment;
    }

    public ActionClickListener(WallpaperPreviewActivity activity) {
        this.type = 5;
        this.owner = activity;
    }

    public ActionClickListener(FrameEditFragmentFree fragment) {
        this.type = 3;
        this.owner = fragment;
    }

    public ActionClickListener(RedditOauthActivity redditOauthActivity) {
        this.type = 4;
        this.owner = redditOauthActivity;
    }

    public ActionClickListener(CaptionSettingsFragmentFree fragment) {
        this.type = 2;
        this.owner = fragment;
    }
}
