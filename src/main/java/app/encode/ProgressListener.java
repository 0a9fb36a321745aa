/*
 * Callback that takes a triple whose middle value is the current progress count and posts a
 * state-1 progress message to the view model's progressLiveData. The first and third values are
 * ignored.
 */
package app.encode;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.jvm.functions.Function1;

import kotlin.Triple;
import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Lambda;

public final class ProgressListener extends Lambda<Unit> implements Function1<Triple<? extends Integer, ? extends Integer, ? extends Integer>, Unit> {
    @Override
    public Unit invoke(Triple<? extends Integer, ? extends Integer, ? extends Integer> triple) {
        Triple<? extends Integer, ? extends Integer, ? extends Integer> triple2 = triple;
        Intrinsics.checkNotNullParameter(triple2, "$dstr$_u24__u24$current$_u24__u24");
        // Only the second component is read; a null triple fails the parameter check before that.
        int intValue = ((Number) triple2.getSecond()).intValue();
        EditViewModel viewModel = this.viewModel;
        // Posts state 1 with a message built from the current count and viewModel.currentFrame,
        // which EditTaskCoroutine sets to the frame count. postValue allows calls from a worker thread.
        viewModel.progressLiveData.postValue(new Triple<>(1, viewModel.application.getString(R.string.processing_progress, Integer.valueOf(intValue), Integer.valueOf(this.viewModel.currentFrame)), ""));
        return Unit.INSTANCE;
    }

    public ProgressListener(EditViewModel editViewModel) {
        // Arity 1 matches the single triple argument.
        super(1);
        viewModel = editViewModel;
    }

    public final EditViewModel viewModel;
}
