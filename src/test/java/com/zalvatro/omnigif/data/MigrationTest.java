/*
 * Writes an old serialized GifLocalSavedInfo into the app's private files and restarts the
 * application with the migration flag reset. It then checks that the web sites, favourites and
 * blocked folders are in the Room tables, that the shortcut speeds are in the preferences, and
 * that the old file is gone. A second restart over the same state must leave each table's row
 * count unchanged. Room queries go through onWorker so they run off the test thread.
 */
package com.zalvatro.omnigif.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.zalvatro.omnigif.free.OmniAppFree;
import com.zalvatro.storage.data.FavouriteContent;
import com.zalvatro.storage.data.WebSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.core.AppConfig;

/** An older install's GifLocalData.json moves into Room and the preferences once, then is cleared. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    /**
     * Submits the query to a new single-thread executor and blocks on get, so Room runs it off the
     * calling thread and any exception comes back wrapped in an ExecutionException.
     */
    private static <T> T onWorker(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /**
     * Robolectric has already created the application before the test body runs, so the flag is
     * cleared first to make onCreate look for the old file again; ensureMigrationComplete is then
     * called before any assertion reads the results.
     */
    private static void start(OmniAppFree app) {
        GifLocalDataV4.INSTANCE.setMigrationCompleted(false);
        app.onCreate();
        GifLocalDataV4.INSTANCE.ensureMigrationComplete();
    }

    @Test
    public void oldSavedInfoIsMigratedOnceAndCleared() throws Exception {
        OmniAppFree app = (OmniAppFree) RuntimeEnvironment.getApplication();
        // Reflection reaches the declared no-arg constructor whatever its access level.
        Constructor<GifLocalSavedInfo> ctor = GifLocalSavedInfo.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        GifLocalSavedInfo old = ctor.newInstance();
        GifWebSiteInfo site = new GifWebSiteInfo();
        site.name = "Reddit.com/r/aww";
        site.createTime = 1234L;
        old.userAddedGifWebSites.add(site);
        old.favoriteGifIDs.addAll(Arrays.asList(11L, 12L));
        old.blockedFolders = new ArrayList<>(Arrays.asList("/storage/emulated/0/Hidden"));
        old.shortcutSpeeds.addAll(Arrays.asList(2.0f, 0.5f));
        // The old file holds Java object serialization despite its .json name.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("GifLocalData.json", Context.MODE_PRIVATE))) {
            out.writeObject(old);
        }

        start(app);
        List<WebSource> sites = onWorker(() -> AppConfig.database.webSourceDao().getWebSources());
        assertEquals(1, sites.size());
        assertEquals("aww", sites.get(0).getBaseUrl());
        assertEquals(Arrays.asList(new FavouriteContent(11L), new FavouriteContent(12L)), onWorker(() -> AppConfig.database.favouriteContentDao().getFavouriteContents()));
        assertEquals("/storage/emulated/0/Hidden", onWorker(() -> AppConfig.database.blockedFolderDao().getBlockedFolders()).get(0).getPath());
        // The old list was 2.0 then 0.5, and the expected text is 0.5/2.0, so the speeds come out
        // ascending and joined by slashes.
        assertEquals("0.5/2.0", AppConfig.prefs.getString(AppConfig.keyShortcutSpeedValues, null));
        assertFalse(new File(app.getFilesDir(), "GifLocalData.json").exists());

        // A second start finds nothing to move and changes nothing.
        start(app);
        assertEquals(1, onWorker(() -> AppConfig.database.webSourceDao().getWebSources()).size());
        assertEquals(2, onWorker(() -> AppConfig.database.favouriteContentDao().getFavouriteContents()).size());
        assertEquals(1, onWorker(() -> AppConfig.database.blockedFolderDao().getBlockedFolders()).size());
    }
}
