/*
 * Observer reused for three LiveData streams of the file browser, with type choosing how the value
 * is read: 0 takes an opened-directory result, 1 a busy flag, and any other type an error message.
 * For type 0 it copies the result into the view model, refreshes the adapter and menu, restores
 * the saved scroll position for that folder, and may store the app's own folder URI. It then sets
 * the header text, icon and help view to match one of three states: inside a folder, at an empty
 * root, or at a root with children.
 */
package app.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.AppConfig;
import app.core.ArgsStore;
import media.MediaItem2;
import app.storage.document.DialogUtils;
import app.storage.document.DocumentUtils;
import com.zalvatro.storage.view.FileExploreFragment;
import com.zalvatro.storage.viewmodel.FileExploreViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.Objects;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class FileExploreObserver implements Observer {
    public final int type;
    public final FileExploreFragment fragment;

    public FileExploreObserver(FileExploreFragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0:
                FileExploreFragment fileExploreFragment = this.fragment;
                FileExploreViewModel.OpenDirResult openDirResult = (FileExploreViewModel.OpenDirResult) obj;
                int INSTANCE = FileExploreFragment.ROOT_POSITION;
                Intrinsics.checkNotNullParameter(fileExploreFragment, "this$0");
                FileExploreViewModel viewModel = fileExploreFragment.getViewModel();
                Intrinsics.checkNotNullExpressionValue(openDirResult, "it");
                Objects.requireNonNull(viewModel);
                // The view model is updated before any UI work, because canNavigateUp,
                // getChildCount and getChild below read this new state.
                viewModel.currentFolder = openDirResult.directory;
                viewModel.childItems = openDirResult.children;
                viewModel.scrollPosition = openDirResult.folderCount;
                viewModel.selectedIndex = openDirResult.fileCount;
                viewModel.lastRefreshTime = openDirResult.totalSize;
                // The window flag is set for a private folder and cleared for any other, so it
                // does not stay on after leaving one.
                if (fileExploreFragment.getViewModel().isPrivateFolder()) {
                    fileExploreFragment.requireActivity().getWindow().setFlags(8192, 8192);
                } else {
                    fileExploreFragment.requireActivity().getWindow().clearFlags(8192);
                }
                fileExploreFragment.setSavedFolder(openDirResult.directory);
                fileExploreFragment.getViewAdapter().notifyDataSetChanged();
                fileExploreFragment.requireActivity().invalidateOptionsMenu();
                MediaItem2 mediaItem2 = openDirResult.directory;
                // Scroll positions are kept per folder URI as a pair of adapter position and pixel
                // offset; with no entry, the list is left as it is. For example, a stored pair of
                // 12 and -40 puts the top of item 12 forty pixels above the list's top edge.
                Pair pair = (Pair) fileExploreFragment.getScrollPositions().get(mediaItem2.getUri());
                if (pair != null) {
                    int intValue = ((Number) pair.getFirst()).intValue();
                    int intValue2 = ((Number) pair.getSecond()).intValue();
                    LinearLayoutManager linearLayoutManager = fileExploreFragment.listLayoutManager;
                    if (linearLayoutManager != null) {
                        linearLayoutManager.scrollToPositionWithOffset(intValue, intValue2);
                    } else {
                        // listLayoutManager is late-initialised; reaching here before it is set
                        // throws rather than skipping the restore.
                        Intrinsics.throwUninitializedPropertyAccessException("listLayoutManager");
                        throw null;
                    }
                }
                boolean canNavigateUp = fileExploreFragment.getViewModel().canNavigateUp();
                boolean z = true;
                // Only at the top level with exactly one child: if that child's file path is the
                // app's own directory, its URI string is saved under the home-directory preference
                // key.
                if (!canNavigateUp && fileExploreFragment.getViewModel().getChildCount() == 1) {
                    Uri uri = fileExploreFragment.getViewModel().getChild(0).getUri();
                    String filePathFromUri = DocumentUtils.INSTANCE.getFilePathFromUri(uri);
                    Context requireContext = fileExploreFragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    if (ArgsStore.getInstance(requireContext).isAppDirectory(filePathFromUri)) {
                        String uri2 = uri.toString();
                        Intrinsics.checkNotNullExpressionValue(uri2, "uri.toString()");
                        SharedPreferences sharedPreferences = AppConfig.prefs;
                        // Preferences or the key being uninitialised throws a late-init error
                        // naming it.
                        if (sharedPreferences == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("pref");
                            throw null;
                        }
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        String str = AppConfig.KEY_APP_HOME_DIR_URI;
                        if (str != null) {
                            edit.putString(str, uri2).apply();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("KEY_APP_HOME_DIR_URI");
                            throw null;
                        }
                    }
                }
                int i;
                // Inside a folder, the header shows the repository's display path with the exit
                // icon. At a root with no children, it shows the access request text with the
                // add-folder icon. At a root with children, it shows the normal title with the
                // root icon.
                if (canNavigateUp) {
                    TextView textView = fileExploreFragment.currentPath;
                    if (textView != null) {
                        FileExploreViewModel viewModel2 = fileExploreFragment.getViewModel();
                        MediaItem2 mediaItem22 = openDirResult.directory;
                        Objects.requireNonNull(viewModel2);
                        Intrinsics.checkNotNullParameter(mediaItem22, "item");
                        textView.setText(viewModel2.repository.getDisplayPath(mediaItem22));
                        i = R.drawable.ic_exit_folder;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("currentPath");
                        throw null;
                    }
                } else if (fileExploreFragment.getViewModel().getChildCount() == 0) {
                    TextView textView2 = fileExploreFragment.currentPath;
                    if (textView2 != null) {
                        textView2.setText(fileExploreFragment.getString(R.string.file_explorer_header_request_access));
                        i = R.drawable.ic_folder_add;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("currentPath");
                        throw null;
                    }
                } else {
                    TextView textView3 = fileExploreFragment.currentPath;
                    if (textView3 != null) {
                        textView3.setText(fileExploreFragment.getString(R.string.file_explorer_header_normal_title));
                        i = R.drawable.ic_folder_root;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("currentPath");
                        throw null;
                    }
                }
                TextView textView4 = fileExploreFragment.currentPath;
                if (textView4 != null) {
                    // The chosen icon goes on the left; the zeros remove any top, right or bottom
                    // drawable.
                    textView4.setCompoundDrawablesWithIntrinsicBounds(i, 0, 0, 0);
                    View view = fileExploreFragment.safHelp;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("safHelp");
                        throw null;
                    }
                    // z stays true only when going up is impossible and there are no children, the
                    // same empty-root case that showed the access prompt. The help view is VISIBLE
                    // (0) then, and GONE (8) otherwise.
                    if (fileExploreFragment.getViewModel().canNavigateUp() || fileExploreFragment.getViewModel().getChildCount() != 0) {
                        z = false;
                    }
                    view.setVisibility(z ? 0 : 8);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("currentPath");
                throw null;
            case 1:
                FileExploreFragment fileExploreFragment2 = this.fragment;
                Boolean bool = (Boolean) obj;
                int INSTANCE2 = FileExploreFragment.ROOT_POSITION;
                Intrinsics.checkNotNullParameter(fileExploreFragment2, "this$0");
                Intrinsics.checkNotNullExpressionValue(bool, "it");
                // The busy flag shows or hides the progress indicator; the other options take the
                // helper's defaults.
                BaseFragment.showProgress$default(fileExploreFragment2, bool.booleanValue(), 0, null, null, 14, null);
                return;
            default:
                // Any type other than 0 or 1 treats the value as a message and shows it in a
                // dialog titled "Error".
                Fragment fragment = this.fragment;
                String str2 = (String) obj;
                int INSTANCE3 = FileExploreFragment.ROOT_POSITION;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                DialogUtils dialogUtils = DialogUtils.INSTANCE;
                FragmentActivity requireActivity = fragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                Intrinsics.checkNotNullExpressionValue(str2, "it");
                dialogUtils.showDialog(requireActivity, "Error", str2, true, null);
                return;
        }
    }
}
