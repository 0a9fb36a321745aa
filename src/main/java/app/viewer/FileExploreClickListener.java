/*
 * Click handler shared by two file-browser views, with the mode given at construction picking the
 * action: mode 0 opens the tutorial video, and any other mode acts as the header's up or
 * request-access button.
 */
package app.viewer;

import android.view.ActionMode;
import android.view.View;

import com.zalvatro.storage.view.FileExploreFragment;

import kotlin.jvm.internal.Intrinsics;

public final class FileExploreClickListener implements View.OnClickListener {
    public final int mode;
    public final FileExploreFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                BaseFragment fragment = this.fragment;
                int INSTANCE = FileExploreFragment.ROOT_POSITION;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.openTutorialVideo();
                return;
            default:
                FileExploreFragment fragment1 = this.fragment;
                int INSTANCE2 = FileExploreFragment.ROOT_POSITION;
                Intrinsics.checkNotNullParameter(fragment1, "this$0");
                // Any active action mode is finished before the folder changes.
                ActionMode actionMode = fragment1.actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                }
                // Goes up one level when possible. At the top with no children it asks for folder
                // access with request code 61726 instead. At the top with children, nothing
                // happens.
                if (fragment1.getViewModel().canNavigateUp()) {
                    fragment1.navigateUp();
                } else if (fragment1.getViewModel().getChildCount() == 0) {
                    fragment1.launchTreeAccess(61726);
                }
        }
    }

    public FileExploreClickListener(FileExploreFragment fileExploreFragment, int i) {
        this.mode = i;
        this.fragment = fileExploreFragment;
    }
}
