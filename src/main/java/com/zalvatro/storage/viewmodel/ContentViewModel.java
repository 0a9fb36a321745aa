/*
 * View model over a grouped ContentRepository: it exposes groups and their items by index for a
 * list UI, and runs reload, delete, favourite and copy-to-private work through launchTask, which
 * drops a request while another task is loading. The static copyItems and restoreItems move items
 * between public storage and a private area. Copying recreates each item's folder path under the
 * private root with Base64-encoded folder names, and restoring recreates the plain path under the
 * home directory and moves the file back. Both post a Triple of requested items, succeeded items
 * and a flag to operationResult, with the flag true for copy and false for restore.
 */
package com.zalvatro.storage.viewmodel;

import kotlin.collections.ArraysKt;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.documentfile.providerX.DocumentFile;
import androidx.util.State;

import com.zalvatro.storage.data.ContentItem;
import com.zalvatro.storage.data.PrivateItem;
import com.zalvatro.storage.repository.ContentRepository;

import kotlin.jvm.functions.Function0;

import app.core.ArgsStore;
import app.core.MediaConstants;

import kotlin.jvm.internal.Lambda;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import media.MediaItem2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.storage.document.DocumentNameCodec;
import app.storage.document.DocumentUtils;

import app.explore.AddFavoritesAction;
import app.explore.CopyToPrivateAction;
import app.explore.SingleLiveEvent;

import kotlin.Triple;
import kotlin.Unit;

public class ContentViewModel extends ItemBrowseViewModel {
    public final ContentRepository repository;
    /**
     * Triple of all requested items, the items that succeeded, and true for a copy or false for a
     * restore.
     */
    public final SingleLiveEvent<Triple<Collection<MediaItem2>, Collection<MediaItem2>, Boolean>> operationResult;

    /**
     * Does nothing, not even posting a result, when no private root is returned. Items are taken
     * as ContentItem, so another MediaItem2 type causes a ClassCastException.
     */
    public static final void copyItems(ContentViewModel model, Context context, Collection collection) {
        Objects.requireNonNull(model);
        DocumentFile rootDocument = ArgsStore.getInstance(context).getPrivateRoot(true);
        if (rootDocument != null) {
            ArrayList successfullyCopied = new ArrayList<>();
            for (MediaItem2 item : (Collection<MediaItem2>) collection) {
                String relativePath = ((ContentItem) item).getRelativePath();
                String sdcardRoot = MediaConstants.externalStorageRoot;
                // Case-sensitive prefix test. Under the external storage root only that root is
                // removed; the prefix test on the other root is tried only if this one fails.
                if (StringsKt.startsWith(relativePath, sdcardRoot, false)) {
                    relativePath = StringsKt.substringAfter(relativePath, sdcardRoot, relativePath);
                } else {
                    String externalDirs = MediaConstants.storageRoot;
                    if (StringsKt.startsWith(relativePath, externalDirs, false)) {
                        // Drops the root plus the next segment, e.g. with root "/storage",
                        // "/storage/ABCD-1234/Pictures/x" becomes "ABCD-1234/Pictures/x" and then
                        // "Pictures/x".
                        relativePath = StringsKt.substringAfter(
                                StringsKt.substringAfter(relativePath, Intrinsics.stringPlus(externalDirs, "/"), relativePath),
                                "/", StringsKt.substringAfter(relativePath, Intrinsics.stringPlus(externalDirs, "/"), relativePath));
                    }
                }
                // Empty segments from leading, trailing or doubled slashes are skipped below, so
                // they create no folders.
                Iterator iterator = StringsKt.split(relativePath, new String[]{"/"}, false, 0).iterator();
                DocumentFile parentDocument = rootDocument;
                while (iterator.hasNext()) {
                    String segment = (String) iterator.next();
                    if (segment.length() > 0) {
                        Charset charset = Charsets.UTF_8;
                        byte[] bytes = segment.getBytes(charset);
                        // Private folder names are stored URL-safe, unpadded and unwrapped Base64 encoded
                        byte[] encoded = Base64.encode(bytes, 11);
                        String documentName = new String(encoded, charset);
                        // An existing folder whose encoded name matches, ignoring case, is reused.
                        // If the folder is missing it is created, and a null from createDirectory
                        // makes checkNotNull throw, which ends the whole copy with no result
                        // posted.
                        DocumentFile existingDocument = parentDocument.findFileIgnoreCase(documentName);
                        if (existingDocument == null) {
                            parentDocument = parentDocument.createDirectory(documentName);
                            Intrinsics.checkNotNull(parentDocument);
                            continue;
                        }
                        parentDocument = existingDocument;
                    }
                }
                // When the source document cannot be resolved, the item is skipped and stays out
                // of the succeeded list.
                DocumentFile sourceDocument = DocumentFile.fromSingleUri(context, item.getUri());
                if (sourceDocument != null) {
                    DocumentUtils documentUtils = DocumentUtils.INSTANCE;
                    String name = sourceDocument.getName();
                    if (name == null) {
                        name = "AnonymousFile";
                    }
                    // Only a non-null return from copyDocument counts the item as copied.
                    if (documentUtils.copyDocument(context, sourceDocument, parentDocument, name,
                            "application/octet-stream", false, true) != null) {
                        successfullyCopied.add(item);
                    }
                }
            }
            model.operationResult.postValue(new Triple<>(collection, successfullyCopied, Boolean.TRUE));
        }
    }

    /**
     * Rebuilds each private item's path below the home directory and moves the file there. The
     * home directory and its name must be non-null or checkNotNull throws before anything moves.
     * Items are taken as PrivateItem.
     */
    public static final void restoreItems(ContentViewModel model, Collection collection) {
        Objects.requireNonNull(model);
        Application application = model.getApplication();
        DocumentFile rootDocFile = ArgsStore.getInstance(application).getHomeDirectory();
        Intrinsics.checkNotNull(rootDocFile);
        String restoreDirName = rootDocFile.getName();
        Intrinsics.checkNotNull(restoreDirName);
        ArrayList successfullyRestored = new ArrayList<>();
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            MediaItem2 item = (MediaItem2) iterator.next();
            PrivateItem privateItem = (PrivateItem) item;
            // Strips "[InternalStorage]" and then the home folder name, e.g.
            // "[InternalStorage]/Home/DCIM" with home "Home" gives "Home/DCIM" and then "DCIM".
            String restorePath = model.stripPrefixAndSlashes(
                    model.stripPrefixAndSlashes(privateItem.getRelativePath(), "[InternalStorage]"), restoreDirName);
            Iterator segments = StringsKt.split(restorePath, new String[]{"/"}, false, 0).iterator();
            DocumentFile parentDocument = rootDocFile;
            while (segments.hasNext()) {
                String segment = (String) segments.next();
                if (segment.length() > 0) {
                    // Unlike copyItems, segment names are used as they are, without encoding.
                    DocumentFile existingDocument = parentDocument.findFileIgnoreCase(segment);
                    if (existingDocument == null) {
                        parentDocument = parentDocument.createDirectory(segment);
                        Intrinsics.checkNotNull(parentDocument);
                        continue;
                    }
                    parentDocument = existingDocument;
                }
            }
            DocumentUtils documentUtils = DocumentUtils.INSTANCE;
            Application application1 = model.getApplication();
            // A non-null return from moveDocument marks the item as restored.
            if (documentUtils.moveDocument(application1, privateItem.getFile(), parentDocument,
                    DocumentNameCodec.isPrivate(privateItem.getFile()), DocumentNameCodec.isPrivate(parentDocument)) != null) {
                successfullyRestored.add(item);
            }
        }
        // Only items that actually moved are removed from the repository, and the groups are
        // re-sorted before the result is posted.
        model.repository.deleteItems(successfullyRestored);
        model.repository.sortGroups();
        model.operationResult.postValue(new Triple<>(collection, successfullyRestored, Boolean.FALSE));
    }

    /**
     * Returns the text after the first occurrence of prefix anywhere in path, or the whole path if
     * the prefix is absent, with leading slashes removed. For example, ("a/b/c", "a") gives "b/c",
     * and "///" with an absent prefix gives "".
     */
    public final String stripPrefixAndSlashes(String path, String prefix) {
        String rest = StringsKt.substringAfter(path, prefix, path);
        char[] slashes = new char[]{'/'};
        int i = 0;
        int length = rest.length();
        // Skip leading slashes
        while (i < length && ArraysKt.contains(slashes, rest.charAt(i))) {
            i++;
        }
        // When every character was a slash, i reaches length and the result is empty.
        CharSequence sequence = i < length ? rest.subSequence(i, rest.length()) : "";
        return sequence.toString();
    }

    public ContentViewModel(Application app, ContentRepository contentRepository) {
        super(app);
        repository = contentRepository;
        operationResult = new SingleLiveEvent<>();
    }

    /**
     * synchronized covers only the launch. The repository reload itself runs on the background
     * job, and a request made while another task is loading is dropped.
     */
    @Override
    public synchronized void reload() {
        final class ReloadTask extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                ContentViewModel.this.loadRepository();
                return Unit.INSTANCE;
            }

            public ReloadTask() {
                super(0);
            }
        }
        launchTask(new ReloadTask());
    }

    /**
     * Exceptions from the repository are recorded rather than rethrown. The task then returns
     * normally and BackgroundTask clears the loading flag.
     */
    public final synchronized void deleteItems(Collection<? extends MediaItem2> items) {
        final class DeleteTask extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                try {
                    State.INSTANCE.log(ContentViewModel.this.getClass().getSimpleName() + " request to delete "
                            + items.size() + " items");
                    ContentViewModel.this.repository.deleteItems(items);
                } catch (Exception e) {
                    State.INSTANCE.recordException(new RuntimeException(Intrinsics.stringPlus("Error during deleting items: ", e)));
                }
                return Unit.INSTANCE;
            }

            public DeleteTask() {
                super(0);
            }
        }
        launchTask(new DeleteTask());
    }

    public final synchronized void addToFavorite(List<Long> ids) {
        launchTask(new AddFavoritesAction(this, ids));
    }

    public final synchronized void copyToPrivate(Context context, Collection<? extends MediaItem2> items) {
        launchTask(new CopyToPrivateAction(this, items, context));
    }

    public MediaItem2 getItem(int groupIndex, int itemIndex) {
        return repository.getItem(groupIndex, itemIndex);
    }

    /**
     * Counts groups, not items; getRowItemCount gives the items in one group.
     */
    public int getItemCount() {
        return repository.getGroupCount();
    }

    public int getRowItemCount(int groupIndex) {
        return repository.getGroupItemCount(groupIndex);
    }

    /**
     * Catches Exception and OutOfMemoryError so the background task can finish. A
     * SecurityException is only printed, other exceptions are printed and recorded, and an
     * OutOfMemoryError is only recorded. Other Errors still propagate.
     */
    public final synchronized void loadRepository() {
        try {
            repository.reload();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            State.INSTANCE.recordException(e);
        } catch (OutOfMemoryError e) {
            State.INSTANCE.recordException(e);
        }
    }

    /**
     * True on any release before Android 11; from Android 11 on, the result comes from
     * repository.hasFavourites().
     */
    public final boolean isAccessGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || repository.hasFavourites();
    }

}
