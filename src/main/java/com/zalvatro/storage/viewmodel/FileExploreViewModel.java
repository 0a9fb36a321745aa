/*
 * View model for browsing a folder tree from a FileRepository, starting at a root item that the
 * repository creates. Opening a folder lists its children on the background job and posts an
 * OpenDirResult to _openDirResult holding the folder, its children, the folder and file counts,
 * and the byte total of the files. reload reopens currentFolder, and batch operations reopen it
 * after they run. This class sets currentFolder, childItems, scrollPosition and selectedIndex only
 * at construction; the listing is published through the posted result, not by updating these
 * fields.
 */
package com.zalvatro.storage.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.util.State;

import com.zalvatro.storage.data.VirtualDocumentRoot;
import com.zalvatro.storage.repository.FileRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import media.MediaItem2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.Unit;

import app.core.AppConfig;

public final class FileExploreViewModel extends ItemBrowseViewModel {
    public int scrollPosition;
    public int selectedIndex;
    public long lastRefreshTime;
    public final FileRepository repository;
    public final MediaItem2 rootItem;
    public MediaItem2 currentFolder;
    public ArrayList<MediaItem2> childItems;
    public final MutableLiveData<OpenDirResult> _openDirResult;

    /**
     * Runs on the calling thread. Any Exception or OutOfMemoryError from listing or counting is
     * recorded, and then nothing is posted.
     */
    public static final void openDirectory(FileExploreViewModel model, MediaItem2 folder) {
        Objects.requireNonNull(model);
        try {
            ArrayList<MediaItem2> children = model.repository.listItems(folder);
            int folderCount = 0;
            long totalSize = 0L;
            int fileCount = 0;
            // Folders add only to folderCount, and files add to fileCount and their lengths to
            // totalSize. For example, a folder, a 10-byte file and a 5-byte file give 1 folder, 2
            // files and 15 bytes.
            for (MediaItem2 child : children) {
                if (child.isFolder()) {
                    folderCount++;
                    continue;
                }
                fileCount++;
                totalSize += child.getLength();
            }
            model._openDirResult.postValue(new OpenDirResult(folder, children, folderCount, fileCount, totalSize));
        } catch (Exception | OutOfMemoryError e) {
            State.INSTANCE.recordException(e);
        }
    }

    /**
     * A folder counts as private when its URI string starts, case-sensitively, with the stored
     * home-directory URI followed by an encoded "/.private" segment. With no stored home URI the
     * result is false.
     */
    public final boolean isPrivateFolder() {
        Uri uri = currentFolder.getUri();
        SharedPreferences pref = AppConfig.prefs;
        String privatePrefix = null;
        String homeDirUri = pref.getString(AppConfig.KEY_APP_HOME_DIR_URI, null);
        if (homeDirUri != null) {
            privatePrefix = Intrinsics.stringPlus(homeDirUri, "%2F.private");
        }
        boolean isPrivate = false;
        if (privatePrefix != null) {
            String folderPath = uri.toString();
            isPrivate = StringsKt.startsWith(folderPath, privatePrefix, false);
        }
        return isPrivate;
    }

    public FileExploreViewModel(Application application, FileRepository fileRepository) {
        super(application);
        this.repository = fileRepository;
        rootItem = fileRepository.createRootItem();
        currentFolder = rootItem;
        childItems = new ArrayList<>();
        _openDirResult = new MutableLiveData<>();
    }

    @Override
    public void reload() {
        // Reopens the folder held in currentFolder, which this class sets only at construction.
        openFolder(currentFolder);
    }

    public final void runOnItems(List<? extends MediaItem2> items, Function1<? super MediaItem2, Boolean> operation) {
        launchTask(new BatchOperation(items, this, operation));
    }

    public final int getChildCount() {
        return childItems.size();
    }

    public final MediaItem2 getChild(int index) {
        return childItems.get(index);
    }

    /**
     * False only when the current folder's URI equals the virtual root's URI.
     */
    public final boolean canNavigateUp() {
        return !Intrinsics.areEqual(currentFolder.getUri(), VirtualDocumentRoot.Companion.getVIRTUAL_URI());
    }

    public final boolean isPrivateRoot(MediaItem2 item) {
        return repository.isPrivateRoot(item);
    }

    /**
     * The task captures folder. While another task is loading, the request is dropped and no
     * result is posted.
     */
    public final void openFolder(MediaItem2 folder) {
        final class OpenFolderTask extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                FileExploreViewModel.openDirectory(FileExploreViewModel.this, folder);
                return Unit.INSTANCE;
            }

            public OpenFolderTask() {
                super(0);
            }
        }
        launchTask(new OpenFolderTask());
    }

    /**
     * Value posted after a listing. equals compares all five fields.
     */
    public static final class OpenDirResult {
        public final MediaItem2 directory;
        public final ArrayList<MediaItem2> children;
        public final int folderCount;
        public final int fileCount;
        public final long totalSize;

        public OpenDirResult(MediaItem2 dir, ArrayList<MediaItem2> children, int folderCount, int fileCount, long totalSize) {
            directory = dir;
            this.children = children;
            this.folderCount = folderCount;
            this.fileCount = fileCount;
            this.totalSize = totalSize;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof OpenDirResult)) {
                return false;
            }
            OpenDirResult other = (OpenDirResult) o;
            if (!Intrinsics.areEqual(directory, other.directory)) {
                return false;
            }
            if (!Intrinsics.areEqual(children, other.children)) {
                return false;
            }
            if (folderCount != other.folderCount) {
                return false;
            }
            if (fileCount != other.fileCount) {
                return false;
            }
            return totalSize == other.totalSize;
        }

        @Override
        public int hashCode() {
            // Combines fields with the usual multiplier of 31. hashCode throws if directory is
            // null.
            int result = directory.hashCode() * 31;
            result = (((children.hashCode() + result) * 31 + folderCount) * 31 + fileCount) * 31;
            long totalSize = this.totalSize;
            // Folds the 64-bit total into an int by XOR-ing its high and low halves.
            return result + (int) (totalSize ^ totalSize >>> 32);
        }

        @Override
        public String toString() {
            return new StringBuilder("OpenDirResult(dir=").append(directory).append(", children=").append(children)
                    .append(", dirNum=").append(folderCount).append(", fileNum=").append(fileCount)
                    .append(", size=").append(totalSize).append(')').toString();
        }
    }
}
