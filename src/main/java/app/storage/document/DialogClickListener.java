/*
 * Acts as the click handler for four different dialogs. Each constructor stores a kind code from 0
 * to 3 with two objects. onClick switches on that code, casts the objects back and runs the
 * matching action: submit typed text, open a wallpaper preview, remove a blocked folder, or delete
 * a media item.
 */
package app.storage.document;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.ActionMode;
import android.widget.EditText;

import com.zalvatro.storage.WallpaperPreviewActivity;
import com.zalvatro.storage.view.ContentGalleryFragment;
import com.zalvatro.storage.view.SettingsBlockedFoldersFragment;
import com.zalvatro.storage.view.ViewerPagerFragment;
import com.zalvatro.storage.viewmodel.BlockedFoldersViewModel;

import app.explore.RemoveBlockedFolderPathAction;

import kotlinx.coroutines.Dispatchers;

import media.MediaItem2;

import kotlinx.coroutines.BuildersKt;

public final class DialogClickListener
implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object payload;
    /**
     * Set only by the constructor used, this code decides how target and payload are cast in
     * onClick. A new constructor needs its own code and switch branch.
     */
    public final int kind;

    public DialogClickListener(EditText editText, TextInputDialog textInputDialog) {
        this.kind = 0;
        this.target = editText;
        this.payload = textInputDialog;
    }

    public DialogClickListener(ContentGalleryFragment contentGalleryFragment, ActionMode actionMode) {
        this.kind = 1;
        this.target = contentGalleryFragment;
        this.payload = actionMode;
    }

    public DialogClickListener(SettingsBlockedFoldersFragment settingsBlockedFoldersFragment, String string) {
        this.kind = 2;
        this.target = settingsBlockedFoldersFragment;
        this.payload = string;
    }

    public DialogClickListener(MediaItem2 mediaItem2, ViewerPagerFragment viewerPagerFragment) {
        this.kind = 3;
        this.target = mediaItem2;
        this.payload = viewerPagerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 3: {
                MediaItem2 item = (MediaItem2)this.target;
                ViewerPagerFragment fragment = (ViewerPagerFragment)this.payload;
                // The viewer drops the current page only when delete() returns true. On false the
                // dialog closes and nothing else changes.
                if (item.delete()) {
                    fragment.deleteCurrent();
                }
                return;
            }
            case 2: {
                SettingsBlockedFoldersFragment fragment = (SettingsBlockedFoldersFragment)this.target;
                String selectedPath = (String)this.payload;
                BlockedFoldersViewModel model = fragment.getViewModel();
                // Remove the blocked folder on a background scope
                BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new RemoveBlockedFolderPathAction(selectedPath, model, null));
                return;
            }
            case 1: {
                ContentGalleryFragment fragment = (ContentGalleryFragment)this.target;
                ActionMode mode = (ActionMode)this.payload;
                // This assumes the selection holds at least one Parcelable item. Only the first
                // one is sent, under the key content_item.
                Intent intent = new Intent(fragment.requireContext(), WallpaperPreviewActivity.class).putExtra("content_item", (Parcelable)fragment.getSelectedItems().get(0));
                fragment.startActivity(intent);
                mode.finish();
                return;
            }
            // Kind 0 has no body and leaves the switch to reach the text-submit code below, as any
            // unmatched code would.
            case 0: 
        }
        EditText editText = (EditText)this.target;
        TextInputDialog textInputDialog = (TextInputDialog)this.payload;
        // The field is read at click time, so the callback gets the edited text rather than the
        // initial text.
        String text = editText.getText().toString();
        textInputDialog.callback.onTextSubmitted(text);
    }
}
