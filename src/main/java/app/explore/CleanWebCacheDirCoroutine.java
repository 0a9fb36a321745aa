/*
 * Empties the directory named by AppConfig.webCacheDir: it makes sure the directory exists, then
 * deletes each direct entry and logs its path. create builds a fresh instance for each run, and
 * invoke passes create's result straight into invokeSuspend. The work therefore runs start to
 * finish in one call, with no suspension points.
 */
package app.explore;

import android.util.Log;

import java.io.File;

import app.core.AppConfig;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.zalvatro.storage.viewmodel.RedditListViewModel$ensureCleanCacheDirForWebItem$2", f = "RedditListViewModel.kt", l = {}, m = "invokeSuspend")
public final class CleanWebCacheDirCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public CleanWebCacheDirCoroutine(Continuation<? super CleanWebCacheDirCoroutine> continuation) {
        super(2, (Continuation) continuation);
    }

    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new CleanWebCacheDirCoroutine(
                (Continuation) continuation
        );
    }

    public Object invoke(Object obj, Object obj2) {
        return ((CleanWebCacheDirCoroutine) (Continuation) create(
                (CoroutineScope) obj, (Continuation) obj2
        )).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        String dir = AppConfig.webCacheDir;
        Unit result = null;
        // An unset webCacheDir is reported as an uninitialized-property error rather than being
        // used as a path. The throw null after it only closes the branch, because the call before
        // it already throws.
        if (dir == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webCacheDir");
            throw null;
        }
        File folder = new File(dir);
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        File[] files = folder.listFiles();
        // listFiles returns null when the path is not a readable directory; then nothing is
        // deleted and the method returns null instead of Unit.
        if (files != null) {
            for (File file : files) {
                file.delete();
                Log.d("RedditViewModel", Intrinsics.stringPlus("Clean cache dir old file ", file.getPath()));
            }
            result = Unit.INSTANCE;
        }
        return result;
    }
}
