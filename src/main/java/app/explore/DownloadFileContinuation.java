/*
 * Runs downloadLinkFile for one view model and link as a two-argument suspend lambda with a single
 * suspension point. invoke builds a fresh instance bound to the caller's continuation and starts
 * it. label records whether the call has already begun, so a resume after suspension ends with
 * Unit instead of calling again.
 */
package app.explore;

import com.zalvatro.reddit.Link;
import com.zalvatro.storage.viewmodel.RedditListViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that downloads the media of a link and hands the result to the view model
 * (downloadLinkFile).
 */
public final class DownloadFileContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RedditListViewModel viewModel;
    public final Link link;
    /**
     * Starts at 0; a run that finds 1 is a resume after downloadLinkFile suspended.
     */
    public int label;

    public DownloadFileContinuation(RedditListViewModel viewModel, Link link, Continuation<? super DownloadFileContinuation> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
        this.link = link;
    }

    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new DownloadFileContinuation(this.viewModel, this.link, (Continuation) continuation);
    }

    public Object invoke(Object obj, Object obj2) {
        return ((DownloadFileContinuation) (Continuation) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        // A resume that carries a failure rethrows it here instead of finishing normally.
        kotlin.ResultKt.throwOnFailure(obj);
        if (this.label == 0) {
            this.label = 1;
            Object result = DownloadLinkFileCoroutineKt.downloadLinkFile(this.viewModel, this.link, this);
            // Passing the suspended marker up lets the caller suspend too; the later resume
            // reenters with label 1.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        return Unit.INSTANCE;
    }
}
