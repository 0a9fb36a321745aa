/*
 * Click handler for a row in the subreddit search list, with mode choosing the action. Mode 0
 * opens the preview for the row's subreddit; any other mode adds it to the saved web sources and
 * confirms with a snackbar. The holder's subreddit field is read at click time, so the holder must
 * already be bound, or an uninitialised-property error is thrown.
 */
package app.viewer;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.zalvatro.reddit.SubRedditInfo;
import com.zalvatro.storage.data.WebSource;
import com.zalvatro.storage.view.SearchSubRedditFragment;
import com.zalvatro.storage.viewmodel.SearchSubredditViewModel;

import app.core.ArgsStore;
import app.storage.document.DialogUtils;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class SubredditItemClickListener implements View.OnClickListener {
    public final int mode;
    public final SearchSubRedditFragment fragment;
    public final SearchSubRedditFragment.SubredditHolder holder;


    public SubredditItemClickListener(SearchSubRedditFragment searchSubRedditFragment, SearchSubRedditFragment.SubredditHolder subredditHolder, int i) {
        this.mode = i;
        this.fragment = searchSubRedditFragment;
        this.holder = subredditHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Fragment fragment = this.fragment;
                SearchSubRedditFragment.SubredditHolder subredditHolder = this.holder;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(subredditHolder, "this$1");
                Context requireContext = fragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                ArgsStore companion = ArgsStore.getInstance(requireContext);
                NavController findNavController = FragmentKt.findNavController(fragment);
                // The field is read twice, once for the simple name and once for the display
                // title, and each read is null-checked on its own.
                SubRedditInfo subrredit = subredditHolder.subreddit;
                if (subrredit != null) {
                    String simpleName = subrredit.getSimpleName();
                    SubRedditInfo subrredit2 = subredditHolder.subreddit;
                    if (subrredit2 != null) {
                        // Preview navigation gets the simple name and the display title; nothing
                        // in the list changes on this path.
                        companion.navigateToSubredditPreview(findNavController, simpleName, subrredit2.getDisplayTitle());
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("subreddit");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("subreddit");
                throw null;
            default:
                SearchSubRedditFragment searchSubRedditFragment = this.fragment;
                SearchSubRedditFragment.SubredditHolder subredditHolder2 = this.holder;
                Intrinsics.checkNotNullParameter(searchSubRedditFragment, "this$0");
                Intrinsics.checkNotNullParameter(subredditHolder2, "this$1");
                int INSTANCE = SearchSubRedditFragment.DEFAULT_FLAG;
                SearchSubredditViewModel viewModel = searchSubRedditFragment.getViewModel();
                SubRedditInfo subredditInfo = subredditHolder2.subreddit;
                // An unbound holder throws here, before the item is flagged or anything is
                // registered.
                if (subredditInfo == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("subreddit");
                    throw null;
                }
                Objects.requireNonNull(viewModel);
                // The info object is flagged as added before its simple name is registered through
                // WebSource's companion.
                subredditInfo.setAdded(true);
                WebSource.Companion.addNewSubReddit(subredditInfo.getSimpleName());
                DialogUtils dialogUtils = DialogUtils.INSTANCE;
                View requireView = searchSubRedditFragment.requireView();
                Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
                // The snackbar text quotes the subreddit's URL, not its simple name.
                StringBuilder builder = new StringBuilder().append("Added subreddit '");
                SubRedditInfo subrredit3 = subredditHolder2.subreddit;
                if (subrredit3 != null) {
                    DialogUtils.showSnackbarDefault(dialogUtils, requireView, builder.append((Object) subrredit3.getUrl()).append('\'').toString(), 0, null, null, 24);
                    // The whole adapter is refreshed after the change, not only this row.
                    searchSubRedditFragment.getSubredditAdapter().notifyDataSetChanged();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("subreddit");
                throw null;
        }
    }
}
