/*
 * Collects the names of empty folders among the view model's childItems into one text, then hands
 * it to a callback on the main dispatcher. A folder's child count is asked from the repository
 * only when the cached value is negative, and the result is stored back on the DocumentItem. Later
 * passes over the same items, such as DeleteEmptyFoldersAction, can then reuse the count. The text
 * travels in a Ref.ObjectRef that FolderNameCallbackAction receives along with the callback.
 */
package app.explore;

import android.util.Log;

import com.zalvatro.storage.data.DocumentItem;
import com.zalvatro.storage.viewmodel.FileExploreViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import media.MediaItem2;

public final class EmptyFolderNamesCollector extends Lambda<Unit> implements Function0<Unit> {
    public final FileExploreViewModel viewModel;
    public final Function1<String, Unit> callback;
    public EmptyFolderNamesCollector(FileExploreViewModel viewModel, Function1<? super String, Unit> callback) {
        super(0);
        this.viewModel = viewModel;
        this.callback = (Function1<String, Unit>) callback;
    }
    public final Unit invoke() {
        Ref.ObjectRef<String> folderNameList = new Ref.ObjectRef<>();
        // Each name is prefixed with a newline, so empty folders A and B give "\nA\nB".
        folderNameList.element = "";
        FileExploreViewModel viewModel = this.viewModel;
        for (MediaItem2 item : viewModel.childItems) {
            if (item.isFolder()) {
                // A negative child count means it has not been computed yet
                if (((DocumentItem) item).getChildCountInDir() < 0L) {
                    ((DocumentItem) item).setChildCountInDir(viewModel.repository.getChildCount(item));
                    Log.d("ExploreViewModel", "buildEmptyFolderNameList: init " + item.getPath() + " child count = " + item.getLength());
                }
                // Checked after the lazy fill above, so a folder counted just now is judged on its
                // fresh count.
                if (((DocumentItem) item).getChildCountInDir() == 0L) {
                    folderNameList.element = folderNameList.element + "\n" + item.getName();
                }
            }
        }
        kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
        // The names reach FolderNameCallbackAction through the shared Ref holder, together
        // with the callback.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FolderNameCallbackAction(this.callback, folderNameList, null));
        // The callback runs in the launched coroutine, not inside this call, so this return can
        // come before the names are delivered.
        return Unit.INSTANCE;
    }
}
