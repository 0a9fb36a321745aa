/*
 * Saves one edited still image to path. It posts progress 1 with the encoding text, builds the
 * transform matrix and runs the provider with a StaticImageSaver. It then posts either 100 with
 * the done text, or -1 with the error message after deleting the output file. frameSource is
 * cleared in both cases before the final post.
 */
package app.encode;

import android.graphics.Matrix;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.zalvatro.mediaeditor.viewmodel.EditViewModel$startStaticImageEdit$1", f = "EditViewModel.kt", l = {}, m = "invokeSuspend")
public final class StaticImageTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EditViewModel model;
    public final String path;
    public final BitmapProvider provider;

    @Override
    public Object invoke(Object p1, Object p2) {
        // The scope argument is not kept, because the body never checks for cancellation.
        Continuation completion = (Continuation) p2;
        StaticImageTask task = new StaticImageTask(this.model, this.path, this.provider, completion);
        task.invokeSuspend(kotlin.Unit.INSTANCE);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        int progress = 1;
        String content = this.model.application.getString(R.string.encoding);
        try {
            // The first post is inside the try, so a failure there is also reported as -1.
            model.progressLiveData.postValue(new Triple(new Integer(progress), content, path));
            Matrix matrix = this.model.buildTransformMatrix();
            this.provider.forEachFrame(new StaticImageSaver(this.model, matrix, this.path));
            // Progress and text change to success only if forEachFrame returns without throwing.
            progress = 100;
            content = this.model.application.getString(R.string.done);
        } catch (Exception e) {
            e.printStackTrace();
            (new File(this.path)).delete();
            progress = -1;
            String msg = e.getMessage();
            if (msg == null) {
                content = this.model.application.getString(R.string.internal_encoding_error);
            } else {
                content = msg;
            }
        }
        // Cleared after both success and failure, just before the single final post.
        this.model.frameSource = null;

        this.model.progressLiveData.postValue(new Triple(new Integer(progress), content, this.path));
        return kotlin.Unit.INSTANCE;
    }

    public StaticImageTask(EditViewModel model, String path, BitmapProvider provider,
            Continuation<? super StaticImageTask> completion) {
        super(2, (Continuation) completion);
        this.model = model;
        this.path = path;
        this.provider = provider;
    }

    // Unlike EncodeTask, the scope value is dropped because this task never reads it.
    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new StaticImageTask(this.model, this.path, this.provider, (Continuation) completion);
    }
}
