// Stand-in for the system's wallpaper service behind android.app.WallpaperManager, as a Robolectric
// shadow: Robolectric 4.18.1's own shadow of WallpaperManager cannot be loaded against the API 35
// runtime used here (it names android.app.wallpaper.WallpaperDescription, an API 36 class), so
// WallpaperManager could not even be created. This one keeps the wallpaper set through
// WallpaperManager.setBitmap / setStream, for the home and the lock screen, and hands it back with
// getBitmap(which). List it in robolectric.properties (shadows=...) or a test's @Config(shadows).
package com.android.server.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    private static final Map<Integer, Bitmap> wallpapers = new HashMap<>();
    private static int lastId;

    /** The wallpaper set for FLAG_SYSTEM (home screen) or FLAG_LOCK, or null. */
    public static Bitmap getBitmap(int which) {
        synchronized (wallpapers) {
            return wallpapers.get(which);
        }
    }

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        synchronized (wallpapers) {
            // Without a flag the system sets both screens.
            int flags = which == 0 ? WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK : which;
            if ((flags & WallpaperManager.FLAG_SYSTEM) != 0) {
                wallpapers.put(WallpaperManager.FLAG_SYSTEM, fullImage);
            }
            if ((flags & WallpaperManager.FLAG_LOCK) != 0) {
                wallpapers.put(WallpaperManager.FLAG_LOCK, fullImage);
            }
            return ++lastId;
        }
    }

    @Implementation
    protected int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(bitmapData);
        if (bitmap == null) {
            throw new IOException("Not an image");
        }
        return setBitmap(bitmap, visibleCropHint, allowBackup, which);
    }

    @Implementation
    protected int getWallpaperId(int which) {
        synchronized (wallpapers) {
            return wallpapers.containsKey(which) ? lastId : -1;
        }
    }

    @Implementation
    protected boolean isSetWallpaperAllowed() {
        return true;
    }

    @Implementation
    protected boolean isWallpaperSupported() {
        return true;
    }

    @Resetter
    public static void reset() {
        synchronized (wallpapers) {
            wallpapers.clear();
            lastId = 0;
        }
    }
}
