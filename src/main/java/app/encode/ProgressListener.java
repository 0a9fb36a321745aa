package app.encode;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.jvm.functions.Function1;

import kotlin.Triple;
import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Lambda;

/**
 * Only the middle value of the triple, the current count, is read.
 */
public final class ProgressListener extends Lambda implements Function1<Triple<? extends String, ? extends Integer, ? extends String>, Unit> {
    @Override
    public Unit invoke(Triple<? extends String, ? extends Integer, ? extends String> triple) {
        Triple<? extends String, ? extends Integer, ? extends String> triple2 = triple;
        Intrinsics.checkNotNullParameter(triple2, "$dstr$_u24__u24$current$_u24__u24");
        int intValue = ((Number) triple2.getSecond()).intValue();
        EditViewModel viewModel = this.viewModel;
        // Posts state 1 with a message built from the current count and viewModel.quality, which
        // EditTaskCoroutine sets to the frame count. postValue allows calls from a worker thread.
        viewModel.progressLiveData.postValue(new Triple<>(1, viewModel.context.getString(R.string.processing_progress, Integer.valueOf(intValue), Integer.valueOf(this.viewModel.quality)), ""));
        return Unit.INSTANCE;
    }

    public ProgressListener(EditViewModel editViewModel) {
        super(1);
        viewModel = editViewModel;
    }

    public final EditViewModel viewModel;
}
