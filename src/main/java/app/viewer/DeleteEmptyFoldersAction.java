/*
 * Callback that receives the names of the empty folders found, refreshes the fragment's list and,
 * when the names string is not blank, asks the user to confirm deleting them.
 */
package app.viewer;

import android.content.Context;

import app.edit.ActionClickListener;
import app.storage.document.DialogUtils;
import com.zalvatro.storage.view.FileExploreFragment;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DeleteEmptyFoldersAction extends Lambda<Unit> implements Function1<Object, Unit> {
    public final FileExploreFragment fragment;

    public DeleteEmptyFoldersAction(FileExploreFragment fileExploreFragment) {
        super(1);
        this.fragment = fileExploreFragment;
    }

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "names");
        // The list is refreshed before the check, so it updates even when the string is blank and
        // no dialog follows.
        this.fragment.getViewAdapter().notifyDataSetChanged();
        // A blank or whitespace-only string means there is nothing to delete, so no prompt is
        // shown.
        if (!kotlin.text.StringsKt.isBlank(str)) {
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            Context requireContext = this.fragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            String string = this.fragment.getString(R.string.warning);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.warning)");
            // Message is the confirm text, a newline, then the names string exactly as received.
            String str2 = this.fragment.getString(R.string.delete_empty_folders_confirm) + '\n' + str;
            FileExploreFragment fileExploreFragment = this.fragment;
            // What happens on confirm is left to ActionClickListener built on the same fragment.
            dialogUtils.showDialog(requireContext, string, str2, true, new ActionClickListener(fileExploreFragment));
        }
        return Unit.INSTANCE;
    }
}
