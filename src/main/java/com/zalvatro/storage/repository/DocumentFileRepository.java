package com.zalvatro.storage.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.media.e_2;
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

import lang.Pair;

import media.FileType;
import media.MediaItem;

import regex.Encodings;
import regex.StringExtensions;
import regex.StringSlices;

import runtime.Intrinsics;

/**
 * Browses DocumentFile trees from a virtual root. Anything under the ".private" child of the app
 * home folder counts as private. Names there are stored Base64-encoded and are shown decoded.
 */
public final class DocumentFileRepository implements FileRepository {

	public final Context context;
	public final DocumentFile root;

	static {
		new Companion();
	}

	@Override
	public ArrayList<MediaItem> listItems(MediaItem folder) {
		State.INSTANCE.log(Intrinsics.stringPlus("Open folder ", folder.getUri()));
		DocumentItem folderItem = (DocumentItem) folder;
		DocumentFile documentFile = folderItem.getDocumentFile();
		Log.d("DocItem", e_2.a("List Folder URI: auth=").append(documentFile.getUri().getAuthority()).append(" path=")
				.append(documentFile.getUri().getPath()).toString());
		DocumentFile folderFile = folderItem.getDocumentFile();
		Uri uri = folderFile.getUri();
		SharedPreferences sharedPreferences = AppConfig.pref;
		String str = AppConfig.KEY_APP_HOME_DIR_URI;
		String string = sharedPreferences.getString(str, null);
		String privateRoot;
		if (string != null) {
			// "%2F" is an encoded "/", so this is the URI of the ".private" child of the home
			// folder. Every folder URI that starts with it is treated as private.
			privateRoot = Intrinsics.stringPlus(string, "%2F.private");
		} else {
			privateRoot = null;
		}
		boolean insidePrivate;
		if (privateRoot != null) {
			String folderUriString = uri.toString();
			insidePrivate = StringExtensions.startsWith(folderUriString, privateRoot, false, 2);
		} else {
			insidePrivate = false;
		}
		ArrayList<MediaItem> highPriorityItems = new ArrayList<>();
		ArrayList<MediaItem> lowPriorityItems = new ArrayList<>();
		String folderUri = folder.getUri().toString();
		SharedPreferences sharedPreferences2 = AppConfig.pref;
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
						// Flags 11 are URL_SAFE | NO_WRAP | NO_PADDING. A name encoded with other
						// flags can fail to decode here.
						byte[] bytes = Base64.decode(child.getName(), 11);
						Charset charset = Encodings.UTF_8;
						name = new String(bytes, charset);
					} catch (IllegalArgumentException e) {
						// not an encoded name, fall back to the URI
					}
				}
				// This is reached when the name is missing or is not valid Base64. The last path
				// segment is used, or the whole URI when there is none.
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
					// The type comes from the decoded name's extension. Locale.ROOT keeps
					// lowercasing independent of the device language. A name without '.' gives an
					// empty extension.
					String extension = StringSlices.afterLastChar(name, '.', "");
					Locale locale = Locale.ROOT;
					String lowerExtension = extension.toLowerCase(locale);
					fileType = MediaItem.CREATOR.fromExtension(lowerExtension);
				}
				childItem = new PrivateDocumentItem(child, name, fileType);
			} else {
				childItem = new DocumentItem(child, null, null, 6, null);
			}
			// Directories and files are collected separately, so folders always come before files.
			if (child.isDirectory()) {
				if (!notHomeFolder || !Intrinsics.areEqual(childItem.getName(), ".private")) {
					highPriorityItems.add(childItem);
				}
			} else if (!Intrinsics.areEqual(childItem.getName(), ".cGFzc3dvcmQ")) {
				lowPriorityItems.add(childItem);
			}
		}
		// Sorting happens before the moves below, so the item placed at index 0 keeps its place.
		Collections.sort(highPriorityItems, ItemStrategy.Companion.getSortComparator());
		String folderUri2 = folder.getUri().toString();
		SharedPreferences sharedPreferences3 = AppConfig.pref;
		String str3 = AppConfig.KEY_APP_HOME_DIR_URI;
		String homeDirUri = sharedPreferences3.getString(str3, null);
		if (Intrinsics.areEqual(folderUri2, root.getUri().toString())) {
			// move the app home folder to the top of the root listing
			MediaItem homeItem = null;
			Iterator<MediaItem> it = highPriorityItems.iterator();
			while (it.hasNext()) {
				MediaItem next = it.next();
				if (Intrinsics.areEqual(next.getUri().toString(), homeDirUri)) {
					homeItem = next;
					break;
				}
			}
			if (homeItem != null) {
				highPriorityItems.remove(homeItem);
				highPriorityItems.add(0, homeItem);
			}
		} else if (Intrinsics.areEqual(folderUri2, homeDirUri)) {
			// show the private folder first, under its display name
			MediaItem privateItem = null;
			Iterator<MediaItem> it = highPriorityItems.iterator();
			while (it.hasNext()) {
				MediaItem next = it.next();
				if (Intrinsics.areEqual(next.getName(), ".private")) {
					privateItem = next;
					break;
				}
			}
			if (privateItem != null) {
				highPriorityItems.remove(privateItem);
				DocumentFile privateFile = ((DocumentItem) privateItem).getDocumentFile();
				String string3 = this.context.getString(R.string.private_content);
				// The new item keeps the same DocumentFile but shows the localized private_content
				// label instead of ".private".
				highPriorityItems.add(0, new DocumentItem(privateFile, null, string3, 2, null));
			}
		}
		Collections.sort(lowPriorityItems, ItemStrategy.Companion.getSortComparator());
		highPriorityItems.addAll(lowPriorityItems);
		return highPriorityItems;
	}

	public DocumentFileRepository(Context context) {
		this.context = context;
		// The root listing is recognized by comparing a folder URI with this root's URI.
		this.root = new VirtualDocumentRoot(context);
	}

	@Override
	public MediaItem createRootItem() {
		return new DocumentItem(root, null, null, 6, null);
	}

	@Override
	public boolean createFolder(MediaItem parent, String name) {
		DocumentFile documentFile = ((DocumentItem) parent).getDocumentFile();
		// Returns false without trying when the parent reports it cannot be written.
		if (!documentFile.canWrite()) {
			return false;
		}
		DocumentUtils documentUtils = DocumentUtils.instance;
		Uri uri = documentFile.getUri();
		SharedPreferences sharedPreferences = AppConfig.pref;
		String str = AppConfig.KEY_APP_HOME_DIR_URI;
		String string = sharedPreferences.getString(str, null);
		String privateRoot = string != null ? Intrinsics.stringPlus(string, "%2F.private") : null;
		boolean insidePrivate;
		if (privateRoot != null) {
			insidePrivate = StringExtensions.startsWith(uri.toString(), privateRoot, false, 2);
		} else {
			insidePrivate = false;
		}
		// The name is made unique within the parent, and whether the parent is private is passed
		// along. Returns false if no directory was created.
		return documentFile.createDirectory(documentUtils.resolveUniqueName(name, documentFile, insidePrivate)) != null;
	}

	@Override
	public boolean renameItem(MediaItem item, String name) {
		DocumentFile file = ((DocumentItem) item).getDocumentFile();
		DocumentFile parentFile = file.getParentFile();
		// The root has no parent, so it cannot be renamed and false is returned.
		if (parentFile != null) {
			DocumentUtils documentUtils = DocumentUtils.instance;
			DocumentFile parentFile2 = file.getParentFile();
			Uri uri = file.getUri();
			SharedPreferences sharedPreferences = AppConfig.pref;
			String str = AppConfig.KEY_APP_HOME_DIR_URI;
			String string = sharedPreferences.getString(str, null);
			String privateRoot = string != null ? Intrinsics.stringPlus(string, "%2F.private") : null;
			// Private status comes from the item's own URI, while the unique name is resolved
			// among its parent's children.
			return file.renameTo(documentUtils.resolveUniqueName(name, parentFile2, privateRoot != null && StringExtensions.startsWith(uri.toString(), privateRoot, false, 2)));
		}
		return false;
	}

	@Override
	public boolean deleteItem(MediaItem item) {
		return ((DocumentItem) item).getDocumentFile().delete();
	}

	@Override
	public boolean copyItem(MediaItem source, MediaItem dest) {
		DocumentFile sourceFile = ((DocumentItem) source).getDocumentFile();
		DocumentFile destFile = ((DocumentItem) dest).getDocumentFile();
		// Private status is judged separately for each side, because source and destination can
		// lie in different trees.
		return DocumentUtils.copyDocumentWithDefaults(DocumentUtils.instance, context, sourceFile, destFile, null, null, DocumentNameCodec.isPrivate(sourceFile), DocumentNameCodec.isPrivate(destFile), 24) != null;
	}

	@Override
	public boolean moveItem(MediaItem item, MediaItem targetDir) {
		DocumentFile source = ((DocumentItem) item).getDocumentFile();
		DocumentFile target = ((DocumentItem) targetDir).getDocumentFile();
		// As with copying, each side's private status is passed on its own.
		return DocumentUtils.instance.moveDocument(context, source, target, DocumentNameCodec.isPrivate(source), DocumentNameCodec.isPrivate(target)) != null;
	}

	@Override
	public MediaItem getParentItem(MediaItem item) {
		DocumentFile parentFile = ((DocumentItem) item).getDocumentFile().getParentFile();
		if (parentFile == null) {
			return null;
		}
		return new DocumentItem(parentFile, null, null, 6, null);
	}

	@Override
	public String getDisplayPath(MediaItem item) {
		String displayPath;
		String uri = item.getUri().toString();
		SharedPreferences sharedPreferences = AppConfig.pref;
		String str2 = AppConfig.KEY_APP_HOME_DIR_URI;
		String string = sharedPreferences.getString(str2, null);

		String privateRoot = string != null ? Intrinsics.stringPlus(string, "%2F.private") : null;
		// The text after the private prefix has "%2F" turned into "/", ignoring case, before the
		// names are decoded.
		if (privateRoot != null && StringExtensions.startsWith(uri, privateRoot, false, 2)) {
			String substring = uri.substring(privateRoot.length());
			String relativePath = StringExtensions.replace(substring, "%2F", "/", true);
			displayPath = context.getString(R.string.private_content) + "/" + DocumentNameCodec.decode(relativePath);
		} else {
			DocumentFile documentFile = ((DocumentItem) item).getDocumentFile();
			String path = documentFile.getUri().getPath();
			// A tree URI path looks like "/tree/primary:Pictures/Gifs". The volume is the text
			// between the last "/" and the first ":", giving "[primary]/Pictures/Gifs".
			int colon = StringSlices.indexOf(path, ":", 0, false, 6);
			// volume label and path inside the volume
			Pair<String, String> volumeAndPath;
			// With no colon, or a colon as the last character, the whole path is shown under
			// "[STORAGE]".
			if (colon >= 0 && colon != path.length() - 1) {
				String pathInVolume = path.substring(colon + 1);
				String volumePrefix = path.substring(0, colon);
				String volume = StringSlices.afterLastDelimiter(volumePrefix, "/", null, 2);
				volumeAndPath = new Pair<>(volume, pathInVolume);
			} else {
				volumeAndPath = new Pair<>("STORAGE", path);
			}
			displayPath = "[" + volumeAndPath.first + "]/" + volumeAndPath.second;
		}
		return displayPath;
	}

	@Override
	public boolean isPrivateRoot(MediaItem item) {
		String uri = item.getUri().toString();
		SharedPreferences sharedPreferences = AppConfig.pref;
		String str = AppConfig.KEY_APP_HOME_DIR_URI;
		String string = sharedPreferences.getString(str, null);
		// This is true only for the ".private" folder itself, not its contents. It is always false
		// when no home folder is stored.
		return Intrinsics.areEqual(uri, string != null ? Intrinsics.stringPlus(string, "%2F.private") : null);
	}

	@Override
	public long getChildCount(MediaItem item) {
		// Counts only direct children by querying the provider. A result of -1 means the query
		// returned no cursor.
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
