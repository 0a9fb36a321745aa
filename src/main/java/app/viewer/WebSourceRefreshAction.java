/*
 * Action that, when invoked with no arguments, launches a RemoveWebSourceCoroutine for the stored
 * index and the fragment's view model on the IO dispatcher. It returns Unit at once without
 * waiting for the work to finish.
 */
package app.viewer;

import java.util.Objects;

import app.explore.RemoveWebSourceCoroutine;
import com.zalvatro.storage.view.WebSourceFragment;
import com.zalvatro.storage.viewmodel.WebSourceViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class WebSourceRefreshAction extends Lambda implements Function0 {
    public final WebSourceFragment fragment;
    public final int index;

    public WebSourceRefreshAction(WebSourceFragment webSourceFragment, int i) {
        super(0);
        this.fragment = webSourceFragment;
        this.index = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        WebSourceFragment fragment = this.fragment;
        int INSTANCE = WebSourceFragment.INITIAL_VALUE;
        WebSourceViewModel viewModel = fragment.getViewModel();
        int index = this.index;
        Objects.requireNonNull(viewModel);
        // A new CoroutineScope is created on each call, so the job belongs to neither the fragment
        // nor the view model and is not cancelled when they go away. CoroutineStart.DEFAULT
        // schedules it immediately.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new RemoveWebSourceCoroutine(viewModel, index, null));
        return Unit.INSTANCE;
    }
}
