/*
 * Creates a folder named folderName inside the view model's currentFolder through its repository.
 * On success it reopens currentFolder so the listing shows the new folder; on failure it posts a
 * message to errorMessage instead.
 */
package app.explore;

import com.zalvatro.storage.viewmodel.FileExploreViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CreateFolderAction extends Lambda<Unit> implements Function0<Unit> {
    public final String folderName;
    public final FileExploreViewModel viewModel;
    public CreateFolderAction(FileExploreViewModel viewModel, String folderName) {
        super(0);
        this.viewModel = viewModel;
        this.folderName = folderName;
    }
    public final Unit invoke() {
        FileExploreViewModel viewModel = this.viewModel;
        boolean created = viewModel.repository.createFolder(viewModel.currentFolder, this.folderName);
        if (created) {
            FileExploreViewModel.openDirectory(viewModel, viewModel.currentFolder);
        } else {
            // postValue allows this to run off the main thread. For example, name "a" in folder
            // "Pics" posts: Cannot create folder 'a' in 'Pics'.
            viewModel.errorMessage.postValue("Cannot create folder '"
                    + this.folderName + "' in '"
                    + viewModel.currentFolder.getName() + '\'');
        }
        return Unit.INSTANCE;
    }
}
