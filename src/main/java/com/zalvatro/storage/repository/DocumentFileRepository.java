/*
 * Browses and edits a document-tree file system through DocumentFile, wrapping each child in a
 * DocumentItem for the FileRepository interface. A folder counts as private when its URI starts
 * with the home folder URI stored in preferences plus the encoded segment "%2F.private". That
 * prefix test is repeated in listing, folder creation, renaming, display paths and the
 * private-root check, so none of them sees a private tree until the home folder preference is
 * stored. Inside that tree, listItems decodes child names from Base64. Copy and move instead pass
 * a private flag for each side, from DocumentNameCodec, to DocumentUtils.
 */
package com.zalvatro.storage.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.util.Log;

import androidx.documentfile.providerX.DocumentFile;
import androidx.util.State;

import app.core.AppConfig;
import app.storage.document.DocumentNameCodec;
import app.storage.document.DocumentUtils;

import com.zalvatro.storage.data.DocumentItem;
import com.zalvatro.storage.data.PrivateDocumentItem;
import com.zalvatro.storage.data.VirtualDocumentRoot;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Pair;

import media.FileType;
import media.MediaItem2;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class DocumentFileRepository implements FileRepository {

	public final Context context;
	/**
	 * Virtual top of the tree, wrapped by createRootItem; listItems compares folder URIs with its
	 * URI to recognise the root listing.
	 */
	public final DocumentFile root;

	static {
		new Companion();
	}

	/**
	 * Returns all directories first and then all files, each group sorted by the comparator chosen
	 * in preferences, after the home or private folder has been lifted to the front where it
	 * applies.
	 */
	@Override
	public ArrayList<MediaItem2> listItems(MediaItem2 folder) {
		State.INSTANCE.log(Intrinsics.stringPlus("Open folder ", folder.getUri()));
		DocumentItem folderItem = (DocumentItem) folder;
		DocumentFile documentFile = folderItem.getDocumentFile();
		Log.d("DocItem", new StringBuilder("List Folder URI: auth=").append(documentFile.getUri().getAuthority()).append(" path=")
				.append(documentFile.getUri().getPath()).toString());
		DocumentFile folderFile = folderItem.getDocumentFile();
		Uri uri = folderFile.getUri();
		SharedPreferences sharedPreferences = AppConfig.prefs;
		String str = AppConfig.KEY_APP_HOME_DIR_URI;
		String string = sharedPreferences.getString(str, null);
		String privateRoot;
		if (string != null) {
			privateRoot = Intrinsics.stringPlus(string, "%2F.private");
		} else {
			privateRoot = null;
		}
		boolean insidePrivate;
		// The check is a plain prefix match on the URI string, so the private folder itself and
		// every folder below it count as inside; with no home folder stored, nothing does.
		if (privateRoot != null) {
			String folderUriString = uri.toString();
			insidePrivate = StringsKt.startsWith(folderUriString, privateRoot, false);
		} else {
			insidePrivate = false;
		}
		ArrayList<MediaItem2> highPriorityItems = new ArrayList<>();
		ArrayList<MediaItem2> lowPriorityItems = new ArrayList<>();
		String folderUri = folder.getUri().toString();
		SharedPreferences sharedPreferences2 = AppConfig.prefs;
		String str2 = AppConfig.KEY_APP_HOME_DIR_URI;
		// the ".private" folder is only listed inside the app home folder
		boolean notHomeFolder = !Intrinsics.areEqual(folderUri, sharedPreferences2.getString(str2, null));
		DocumentFile[] listFiles = documentFile.listFilesX();
		for (DocumentFile child : listFiles) {
			DocumentItem childItem;
			if (insidePrivate) {
				// names inside the private folder are stored Base64-encoded
				String name = null;
				if (child.getName() != null) {
					try {
						byte[] bytes = Base64.decode(child.getName(), 11);
						Charset charset = Charsets.UTF_8;
						name = new String(bytes, charset);
					} catch (IllegalArgumentException e) {
						// not an encoded name, fall back to the URI
					}
				}
				// Reached when getName() is null or the name did not decode; the last path segment
				// is used instead, or the whole URI string if there is no segment.
				if (name == null) {
					name = child.getUri().getLastPathSegment();
					if (name == null) {
						name = child.getUri().toString();
					}
				}
				FileType fileType;
				if (child.isDirectory()) {
					fileType = FileType.DIR;
				} else {
					// The extension is the text after the last dot, lower-cased with Locale.ROOT,
					// so "Clip.GIF" gives "gif" and a name with no dot gives "".
					String extension = StringsKt.substringAfterLast(name, '.', "");
					Locale locale = Locale.ROOT;
					String lowerExtension = extension.toLowerCase(locale);
					fileType = MediaItem2.CREATOR.fromExtension(lowerExtension);
				}
				childItem = new PrivateDocumentItem(child, name, fileType);
			} else {
				childItem = new DocumentItem(child, null, null, 6, null);
			}
			if (child.isDirectory()) {
				// In the home folder .private is kept here so the reordering below can find it.
				if (!notHomeFolder || !Intrinsics.areEqual(childItem.getName(), ".private")) {
					highPriorityItems.add(childItem);
				}
			} else if (!Intrinsics.areEqual(childItem.getName(), ".cGFzc3dvcmQ")) {
				lowPriorityItems.add(childItem);
			}
		}
		// Folders are sorted before the reordering below, so the item moved to index 0 stays first
		// whatever the sort order.
		Collections.sort(highPriorityItems, ItemStrategy.Companion.getSortComparator());
		String folderUri2 = folder.getUri().toString();
		SharedPreferences sharedPreferences3 = AppConfig.prefs;
		String str3 = AppConfig.KEY_APP_HOME_DIR_URI;
		String homeDirUri = sharedPreferences3.getString(str3, null);
		// Only one branch runs; the root comparison comes first, and both are exact string
		// matches.
		if (Intrinsics.areEqual(folderUri2, root.getUri().toString())) {
			// move the app home folder to the top of the root listing
			MediaItem2 homeItem = null;
			Iterator<MediaItem2> it = highPriorityItems.iterator();
			while (it.hasNext()) {
				MediaItem2 next = it.next();
				if (Intrinsics.areEqual(next.getUri().toString(), homeDirUri)) {
					homeItem = next;
					break;
				}
			}
			if (homeItem != null) {
				// Remove and then insert at 0, so the list keeps one copy; if the home folder is
				// not a direct child of the root, nothing moves.
				highPriorityItems.remove(homeItem);
				highPriorityItems.add(0, homeItem);
			}
		} else if (Intrinsics.areEqual(folderUri2, homeDirUri)) {
			// show the private folder first, under its display name
			MediaItem2 privateItem = null;
			Iterator<MediaItem2> it = highPriorityItems.iterator();
			while (it.hasNext()) {
				MediaItem2 next = it.next();
				if (Intrinsics.areEqual(next.getName(), ".private")) {
					privateItem = next;
					break;
				}
			}
			if (privateItem != null) {
				highPriorityItems.remove(privateItem);
				DocumentFile privateFile = ((DocumentItem) privateItem).getDocumentFile();
				String string3 = this.context.getString(R.string.private_content);
				// The original entry is replaced by a new DocumentItem over the same DocumentFile,
				// carrying the private_content string, at index 0.
				highPriorityItems.add(0, new DocumentItem(privateFile, null, string3, 2, null));
			}
		}
		// Files are sorted on their own and appended, so every folder comes before every file in
		// the result.
		Collections.sort(lowPriorityItems, ItemStrategy.Companion.getSortComparator());
		highPriorityItems.addAll(lowPriorityItems);
		return highPriorityItems;
	}

	public DocumentFileRepository(Context context) {
		this.context = context;
		this.root = new VirtualDocumentRoot(context);
	}

	@Override
	public MediaItem2 createRootItem() {
		return new DocumentItem(root, null, null, 6, null);
	}

	@Override
	public boolean createFolder(MediaItem2 parent, String name) {
		DocumentFile documentFile = ((DocumentItem) parent).getDocumentFile();
		if (!documentFile.canWrite()) {
			return false;
		}
		DocumentUtils documentUtils = DocumentUtils.INSTANCE;
		Uri uri = documentFile.getUri();
		SharedPreferences sharedPreferences = AppConfig.prefs;
		String str = AppConfig.KEY_APP_HOME_DIR_URI;
		String string = sharedPreferences.getString(str, null);
		String privateRoot = string != null ? Intrinsics.stringPlus(string, "%2F.private") : null;
		boolean insidePrivate;
		if (privateRoot != null) {
			insidePrivate = StringsKt.startsWith(uri.toString(), privateRoot, false);
		} else {
			insidePrivate = false;
		}
		return documentFile.createDirectory(documentUtils.resolveUniqueName(name, documentFile, insidePrivate)) != null;
	}

	@Override
	public boolean renameItem(MediaItem2 item, String name) {
		DocumentFile file = ((DocumentItem) item).getDocumentFile();
		DocumentFile parentFile = file.getParentFile();
		if (parentFile != null) {
			DocumentUtils documentUtils = DocumentUtils.INSTANCE;
			DocumentFile parentFile2 = file.getParentFile();
			Uri uri = file.getUri();
			SharedPreferences sharedPreferences = AppConfig.prefs;
			String str = AppConfig.KEY_APP_HOME_DIR_URI;
			String string = sharedPreferences.getString(str, null);
			String privateRoot = string != null ? Intrinsics.stringPlus(string, "%2F.private") : null;
			return file.renameTo(documentUtils.resolveUniqueName(name, parentFile2, privateRoot != null && StringsKt.startsWith(uri.toString(), privateRoot, false)));
		}
		return false;
	}

	@Override
	public boolean deleteItem(MediaItem2 item) {
		return ((DocumentItem) item).getDocumentFile().delete();
	}

	@Override
	public boolean copyItem(MediaItem2 source, MediaItem2 dest) {
		DocumentFile sourceFile = ((DocumentItem) source).getDocumentFile();
		DocumentFile destFile = ((DocumentItem) dest).getDocumentFile();
		return DocumentUtils.copyDocumentWithDefaults(DocumentUtils.INSTANCE, context, sourceFile, destFile, null, null, DocumentNameCodec.isPrivate(sourceFile), DocumentNameCodec.isPrivate(destFile), 24) != null;
	}

	@Override
	public boolean moveItem(MediaItem2 item, MediaItem2 targetDir) {
		DocumentFile source = ((DocumentItem) item).getDocumentFile();
		DocumentFile target = ((DocumentItem) targetDir).getDocumentFile();
		return DocumentUtils.INSTANCE.moveDocument(context, source, target, DocumentNameCodec.isPrivate(source), DocumentNameCodec.isPrivate(target)) != null;
	}

	@Override
	public MediaItem2 getParentItem(MediaItem2 item) {
		DocumentFile parentFile = ((DocumentItem) item).getDocumentFile().getParentFile();
		if (parentFile == null) {
			return null;
		}
		return new DocumentItem(parentFile, null, null, 6, null);
	}

	@Override
	public String getDisplayPath(MediaItem2 item) {
		String displayPath;
		String uri = item.getUri().toString();
		SharedPreferences sharedPreferences = AppConfig.prefs;
		String str2 = AppConfig.KEY_APP_HOME_DIR_URI;
		String string = sharedPreferences.getString(str2, null);

		String privateRoot = string != null ? Intrinsics.stringPlus(string, "%2F.private") : null;
		if (privateRoot != null && StringsKt.startsWith(uri, privateRoot, false)) {
			// Private items show the localized private label followed by the URI text after the
			// private prefix, with "%2F" turned into "/" ignoring case and then passed to
			// decodePath; a URI of privateRoot + "%2Fa%2Fb" gives the relative path "/a/b".
			String substring = uri.substring(privateRoot.length());
			String relativePath = StringsKt.replace(substring, "%2F", "/", true);
			displayPath = context.getString(R.string.private_content) + "/" + DocumentNameCodec.decodePath(relativePath);
		} else {
			DocumentFile documentFile = ((DocumentItem) item).getDocumentFile();
			String path = documentFile.getUri().getPath();
			// A tree URI path looks like "/tree/primary:Pictures/Gifs", a document's like
			// "/tree/primary:Pictures/document/primary:Pictures/Gifs". The volume is the text
			// between the last ":" and the "/" before it, giving "[primary]/Pictures/Gifs".
			int colon = path.lastIndexOf(":");
			// volume label and path inside the volume
			Pair<String, String> volumeAndPath;
			if (colon >= 0 && colon != path.length() - 1) {
				String pathInVolume = path.substring(colon + 1);
				String volumePrefix = path.substring(0, colon);
				String volume = StringsKt.substringAfterLast(volumePrefix, "/", volumePrefix);
				volumeAndPath = new Pair<>(volume, pathInVolume);
			} else {
				// With no colon, or with a colon as the last character, the whole path goes under
				// the STORAGE label, so "/tree/x" shows as "[STORAGE]//tree/x".
				volumeAndPath = new Pair<>("STORAGE", path);
			}
			displayPath = "[" + volumeAndPath.getFirst() + "]/" + volumeAndPath.getSecond();
		}
		return displayPath;
	}

	@Override
	public boolean isPrivateRoot(MediaItem2 item) {
		String uri = item.getUri().toString();
		SharedPreferences sharedPreferences = AppConfig.prefs;
		String str = AppConfig.KEY_APP_HOME_DIR_URI;
		String string = sharedPreferences.getString(str, null);
		return Intrinsics.areEqual(uri, string != null ? Intrinsics.stringPlus(string, "%2F.private") : null);
	}

	@Override
	public long getChildCount(MediaItem2 item) {
		Uri buildChildDocumentsUriUsingTree = DocumentsContract.buildChildDocumentsUriUsingTree(item.getUri(), DocumentsContract.getDocumentId(item.getUri()));
		Cursor query = context.getContentResolver().query(buildChildDocumentsUriUsingTree, null, null, null, null);
		long count = query == null ? -1L : query.getCount();
		if (query != null) {
			query.close();
		}
		return count;
	}

	public static final class Companion {
	}
}
