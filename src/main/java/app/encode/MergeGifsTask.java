/*
 * Background coroutine that joins the GIFs behind a list of content Uris into one file under
 * mergeDir, using gifsicle's mergeGifs with the requested size. The output path is fixed before
 * the attempt and set to null on any failure. The view model's gifsicle reference is set for the
 * run and cleared afterwards. Once the loading flag is lowered, MergeGifsCallback delivers the
 * path to onResult on the main dispatcher.
 */
package app.encode;

import android.util.Size;

import com.zalvatro.mediaeditor.viewmodel.MergeViewModel;
import com.zalvatro.nativelib.Gifsicle;

import app.format.FormatUtils;
import app.storage.document.FileUtil;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Dispatchers;
import model.MergeItem;

import java.io.File;
import java.util.ArrayList;

@DebugMetadata(c = "com.zalvatro.mediaeditor.viewmodel.MergeViewModel$mergeGifs$1", f = "MergeViewModel.kt", l = {}, m = "invokeSuspend")
public final class MergeGifsTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MergeViewModel viewModel;
    public final ArrayList<MergeItem> items;
    public final Size size;
    public final Function1<String, Unit> onResult;

    public MergeGifsTask(MergeViewModel viewModel, ArrayList<MergeItem> items, Size size, Function1<? super String, Unit> onResult, Continuation<? super MergeGifsTask> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
        this.items = items;
        this.size = size;
        this.onResult = (Function1<String, Unit>) onResult;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation)  {
        return (Continuation<Unit>) (Continuation) new MergeGifsTask(viewModel, items, size, onResult, (Continuation)continuation);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((MergeGifsTask) (Continuation)create(p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        viewModel.loadingLiveData.postValue(Boolean.TRUE);
        Ref.ObjectRef<String> mutablePath = new Ref.ObjectRef<>();
        // Set before the try so that success needs no further step; only failure changes it.
        mutablePath.element = viewModel.mergeDir + "/merged_" + FormatUtils.formatNowCompact() + ".gif";
        try {
            new File(viewModel.mergeDir).mkdirs();
            viewModel.gifsicle = Gifsicle.Companion.create();
            Gifsicle gs = viewModel.gifsicle;
            Intrinsics.checkNotNull(gs);
            ArrayList<String> pathList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (MergeItem item : items) {
                String path = FileUtil.getFilePath(viewModel.application, item.uri);
                // Throws NullPointerException when a Uri cannot be resolved to a file path, which
                // ends the merge with a null result.
                Intrinsics.checkNotNull(path);
                pathList.add(path);
            }
            Object object = mutablePath.element;
            Intrinsics.checkNotNull(object);
            // Any non-zero return from mergeGifs is a failure.
            if (gs.mergeGifs(pathList, (String)object, size) != 0) {
                Gifsicle gifsicle = viewModel.gifsicle;
                Intrinsics.checkNotNull(gifsicle);
                // Prefixes the error, giving for example "Merge error: " followed by gifsicle's
                // last error text.
                throw new RuntimeException(Intrinsics.stringPlus("Merge error: ", gifsicle.getLastError()));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Null is the only failure signal; unlike the frame tasks, no error message is posted
            // here.
            mutablePath.element = null;
        }
        // Cleared whether or not the merge succeeded.
        viewModel.gifsicle = null;
        viewModel.loadingLiveData.postValue(Boolean.FALSE);
        // Launched in a new main-dispatcher scope after loading is cleared, so onResult runs on
        // the main thread in every case.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new MergeGifsCallback(onResult, mutablePath, null));
        return Unit.INSTANCE;
    }
}
