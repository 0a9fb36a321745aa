/*
 * Click handler for the web-source screen, with mode picking the action. Modes 0 and 1 both toggle
 * the bottom sheet. Mode 2 collapses it and goes to subreddit search, and any other value
 * collapses it and goes to the add-subreddit screen.
 */
package app.viewer;

import android.content.Context;
import android.view.View;

import androidx.navigation.fragment.FragmentKt;

import app.core.ArgsStore;
import com.zalvatro.storage.view.WebSourceFragment;

import kotlin.jvm.internal.Intrinsics;

public final class WebSourceClickListener implements View.OnClickListener {
    public final int mode;
    public final WebSourceFragment fragment;

    public WebSourceClickListener(WebSourceFragment webSourceFragment, int i) {
        this.mode = i;
        this.fragment = webSourceFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            // Modes 0 and 1 run identical code.
            case 0:
                WebSourceFragment webSourceFragment = this.fragment;
                int INSTANCE = WebSourceFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(webSourceFragment, "this$0");
                webSourceFragment.toggleBottomSheet();
                return;
            case 1:
                WebSourceFragment webSourceFragment2 = this.fragment;
                int INSTANCE2 = WebSourceFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(webSourceFragment2, "this$0");
                webSourceFragment2.toggleBottomSheet();
                return;
            case 2:
                WebSourceFragment webSourceFragment3 = this.fragment;
                int INSTANCE3 = WebSourceFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(webSourceFragment3, "this$0");
                // The sheet is collapsed before navigating, so it is closed on both navigation
                // paths.
                webSourceFragment3.collapseBottomSheet(false);
                Context requireContext = webSourceFragment3.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                // Navigation goes through the ArgsStore instance for this context, using the
                // fragment's NavController.
                ArgsStore.getInstance(requireContext).navigateToSearchSubreddit(FragmentKt.findNavController(webSourceFragment3));
                return;
            // Any value other than 0, 1 or 2, including negatives, lands here.
            default:
                WebSourceFragment webSourceFragment4 = this.fragment;
                int INSTANCE4 = WebSourceFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(webSourceFragment4, "this$0");
                webSourceFragment4.collapseBottomSheet(false);
                Context requireContext2 = webSourceFragment4.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
                ArgsStore.getInstance(requireContext2).navigateToAddSubreddit(FragmentKt.findNavController(webSourceFragment4));
                return;
        }
    }
}
