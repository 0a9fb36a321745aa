/*
 * Acts as the positive-button handler for three different dialogs, and the constructor used
 * decides which. Each constructor stores a mode index and three objects whose types depend on that
 * mode, and onClick casts them back. Mode 0 passes an edited text to the callback held by a
 * TextInputDialogHelper, mode 1 blocks a set of gallery paths and closes the action mode, and mode
 * 2 updates a blocked folder path on a background dispatcher.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.ActionMode;
import android.widget.EditText;

import app.explore.AddBlockedPathsAction;
import app.explore.UpdateBlockedFolderPathAction;
import com.zalvatro.storage.view.ContentGalleryFragment;
import com.zalvatro.storage.view.SettingsBlockedFoldersFragment;
import com.zalvatro.storage.viewmodel.BlockedFoldersViewModel;
import com.zalvatro.storage.viewmodel.GalleryViewModel;

import java.util.ArrayList;
import java.util.Objects;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Set only by the constructors, to 0, 1 or 2; onClick's default branch handles 2.
     */
    public final int $SwitchIndex;

    public final Object owner;

    public final Object value;

    public final Object context;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.$SwitchIndex) {
            case 0: {
                EditText input = (EditText) owner;
                String initialText = (String) value;
                TextInputDialogHelper dialogHelper = (TextInputDialogHelper) context;
                String newValue = input.getText().toString();
                // The callback is read from the helper's payload at click time, because show
                // stores it there; if the text is unchanged, nothing is called.
                if (!newValue.equals(initialText)) {
                    kotlin.jvm.functions.Function1 listener = (kotlin.jvm.functions.Function1) dialogHelper.payload;
                    listener.invoke(newValue);
                }
                return;
            }
            case 1: {
                ContentGalleryFragment galleryFragment = (ContentGalleryFragment) owner;
                ArrayList paths = (ArrayList)value;
                ActionMode mode = (ActionMode) context;
                final GalleryViewModel model = galleryFragment.getGalleryViewModel();
                // The task is launched while holding the view model's monitor, and the action mode
                // is finished right after launchTask returns.
                synchronized(model) {
                    model.launchTask(new AddBlockedPathsAction(paths, model));
                }

                mode.finish();
                return;
            }
            default: {
                SettingsBlockedFoldersFragment foldersFragment = (SettingsBlockedFoldersFragment) owner;
                String selectedPath = (String) value;
                kotlin.jvm.internal.Ref.ObjectRef modifiedPath = (kotlin.jvm.internal.Ref.ObjectRef) context;
                int i = SettingsBlockedFoldersFragment.defaultIndex;
                BlockedFoldersViewModel blockedFoldersViewModel = foldersFragment.getViewModel();
                // The new path is read from the ObjectRef at click time, so changes made to it
                // after this listener was built are used.
                String newPath = (String) modifiedPath.element;
                Objects.requireNonNull(blockedFoldersViewModel);
                // The update runs in a new coroutine scope on the IO dispatcher, so the click
                // returns without waiting for it.
                kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new UpdateBlockedFolderPathAction(selectedPath, newPath, blockedFoldersViewModel, null));
                return;
            }
        }
    }

    public DialogClickListener(SettingsBlockedFoldersFragment fragment, String selectedPath, kotlin.jvm.internal.Ref.ObjectRef modifiedPath) {
        $SwitchIndex = 2;
        owner = fragment;
        value = selectedPath;
        context = modifiedPath;
    }

    public DialogClickListener(ContentGalleryFragment fragment, ArrayList paths, ActionMode mode) {
        $SwitchIndex = 1;
        owner = fragment;
        value = paths;
        context = mode;
    }

    public DialogClickListener(EditText input, String initialText, TextInputDialogHelper dialogHelper) {
        $SwitchIndex = 0;
        owner = input;
        value = initialText;
        context = dialogHelper;
    }
}
