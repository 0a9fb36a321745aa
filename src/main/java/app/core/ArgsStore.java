package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.documentfile.providerX.DocumentFile;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;

import com.zalvatro.storage.data.OrdinaryItem;
import com.zalvatro.storage.data.WebSource;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import media.MediaItem2;

/**
 * The application base: holds the arguments handed from one screen to the next (the items to
 * play or edit), the app's home folder, and the routes the flavour application fills in.
 */
public abstract class ArgsStore extends Application {
    /** Arguments for the next viewer or editor screen: "items", "index", "slideshow", ... */
    public Bundle args;

    public static ArgsStore getInstance(Context context) {
        return (ArgsStore) context.getApplicationContext();
    }

    public abstract boolean isAppDirectory(String path);

    public abstract Intent pagerIntent();

    public abstract void navigateToBlockedFolders(NavController navController);

    public abstract boolean isProUnlocked();

    public abstract void openEditActivity(Activity activity, MediaItem2 item);

    public abstract void navigateToAddSubreddit(NavController navController);

    public abstract void navigateToSearchSubreddit(NavController navController);

    public abstract void navigateToSubredditPreview(NavController navController, String url, String name);

    public abstract void navigateToRedditBrowse(NavController navController, WebSource src);

    public void putArgs(Bundle bundle) {
        args = bundle;
    }

    /** The item the editor opens next. */
    public void setLastItem(MediaItem2 item) {
        ArrayList<MediaItem2> items = new ArrayList<>();
        items.add(item);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("items", items);
        putArgs(bundle);
    }

    /** The items the viewer opens next. */
    public void prepare(ArrayList<MediaItem2> items) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("items", items);
        putArgs(bundle);
    }

    /** The one item of an outside VIEW or SEND intent: its uri, typed by the intent's MIME type. */
    public ArrayList<MediaItem2> createItems(Uri uri, String mimeType, String title) {
        String name = title != null ? title : String.valueOf(uri.getLastPathSegment());
        long length = 0L;
        if ("file".equals(uri.getScheme())) {
            length = new java.io.File(uri.getPath()).length();
        } else {
            DocumentFile document = DocumentFile.fromSingleUri(this, uri);
            if (document != null) {
                length = document.length();
            }
        }
        ArrayList<MediaItem2> items = new ArrayList<>();
        items.add(new OrdinaryItem(name, MediaItem2.CREATOR.fromMimeType(mimeType), uri,
                uri.getPath() == null ? "" : uri.getPath(), length, 0L, null));
        return items;
    }

    /** The trash can needs the MediaStore trash of Android 11. */
    public boolean isMenuItemVisible() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /** The tree URI the user granted for the app's home folder, or null. */
    public Uri getUriAccess() {
        String uri = AppConfig.prefs.getString(AppConfig.KEY_APP_HOME_DIR_URI, null);
        return uri == null ? null : Uri.parse(uri);
    }

    public DocumentFile getHomeDirectory() {
        Uri uri = getUriAccess();
        if (uri == null) {
            return null;
        }
        DocumentFile home = DocumentFile.fromTreeUri(this, uri);
        return home != null && home.exists() ? home : null;
    }

    /** The ".private" folder under the home folder, made when create is true and it is missing. */
    public DocumentFile getPrivateRoot(boolean create) {
        DocumentFile home = getHomeDirectory();
        if (home == null) {
            return null;
        }
        DocumentFile root = home.findFile(".private");
        if (root == null && create) {
            root = home.createDirectory(".private");
        }
        return root;
    }

    /** Builds each view model from this application and the screen's repository. */
    public static final class ViewModelFactory implements ViewModelProvider.Factory {
        private final Application application;
        private final Object repository;

        public ViewModelFactory(Application application, Object repository) {
            this.application = application;
            this.repository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                for (Constructor<?> constructor : modelClass.getConstructors()) {
                    Class<?>[] types = constructor.getParameterTypes();
                    if (types.length == 2 && types[0].isInstance(application) && types[1].isInstance(repository)) {
                        return modelClass.cast(constructor.newInstance(application, repository));
                    }
                }
                return modelClass.getConstructor(Application.class).newInstance(application);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + modelClass.getName(), e);
            }
        }
    }
}
