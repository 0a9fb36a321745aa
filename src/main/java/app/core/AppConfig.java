/*
 * Holds app-wide settings as static state: a SharedPreferences handle, a database and the
 * preference key names, all assigned from outside before any method here runs. Getters read
 * preferences on every call instead of caching, so a saved change shows at once. Playback flags
 * test membership in one stored string set. Seek steps come from a stored number or, when that is
 * zero or less, from the media duration. Shortcut speeds are parsed from a slash-separated string
 * with a fixed fallback, and blocked folders live in the database, read only after the optional
 * migration hook returns.
 */
package app.core;

import android.content.SharedPreferences;
import android.util.Log;

import com.zalvatro.storage.data.BlockedFolder;
import com.zalvatro.storage.db.AppDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppConfig {

	/**
	 * Called by getBlockedFolders before its query; the implementation decides what completing
	 * migration involves.
	 */
	public interface MigrationHandler {
		void ensureMigrationComplete();
	}

	/**
	 * Must be assigned before any getter here is called, since all reads and writes of settings in
	 * this class go through it.
	 */
	public static SharedPreferences prefs;

	public static AppDatabase database;

	/**
	 * Optional; when null, getBlockedFolders queries the database straight away.
	 */
	public static MigrationHandler migrationListener;

	/**
	 * Preference key names used by the getters below; they must hold their names before those
	 * getters run.
	 */
	public static String keyFirstVersionCode;
	public static String keyForwardOperationUsage;
	public static String keyLastVersionCode;
	public static String keyReplayOperationUsage;
	public static String keyUnifyPlaybackSettings;
	public static String keyShortcutSpeedValues;
	/**
	 * Consulted when keyUnifyPlaybackSettings has no stored set; its entries are copied into a new
	 * HashSet on each such read.
	 */
	public static String[] defaultUnifiedPlaybackSettings;
	public static String unifiedPlaybackFbfSetting;
	public static String unifiedPlaybackWhiteBgSetting;
	public static String unifiedPlaybackSpeedSetting;
	public static String unifiedPlaybackScaleSetting;
	public static String unifiedPlaybackFlipSetting;
	public static String unifiedPlaybackMirrorSetting;

	public static String PREFERENCE_NAME;
	public static String webCacheDir;
	public static String KEY_NAVI_START_DST;
	public static String KEY_APP_HOME_DIR_URI;
	public static String KEY_ITEM_BROWSE_SORT_METHOD;
	public static String KEY_FILE_EXPLORE_SORT_METHOD;
	public static String KEY_REDDIT_LINK_FILTER;
	public static String KEY_WATERMARK_TEXT;
	public static String KEY_COLOR_THEME;
	public static String KEY_KEEP_SCREEN_ON;
	public static String KEY_LARGE_PLAY_BTN;
	public static String KEY_PAGE_VIEW;
	public static String KEY_PAGE_TRANSFORM;
	public static String KEY_SLIDESHOW_TRANSITION;
	public static String KEY_GALLERY_TOP_LEVEL_VISIBLE_ROWS;
	public static String KEY_BROWSE_FILE_TYPES;
	public static String KEY_BLOCKED_PATH;
	public static String KEY_BLOCK_SUB_DIR;
	public static String KEY_CONTENT_PROTECTION;
	public static String KEY_CONTENT_PROTECTION_DEPENDENCY;
	public static String KEY_BACK_TWICE_TO_QUIT;
	public static String KEY_CHOOSE_SAVE_PATH;
	public static String KEY_SHOW_DELETE_WHEN_PLAY;
	public static String KEY_DOUBLE_TAP_GUESTURE_OP;
	public static String KEY_SWIPE_TO_CLOSE;
	public static String KEY_SWIPE_TO_CLOSE_EDGE_SIZE;
	public static String KEY_EXTENDED_GESTURE;
	public static String KEY_PROGRESS_CONTROL_GESTURE_AREA;
	public static String KEY_SHOW_GESTURE_TUTORIAL;
	public static String KEY_VIDEO_AUTOPLAY;
	public static String KEY_MUTE_PLAYBACK;
	public static String KEY_SHUFFLE_SLIDESHOW;
	public static String KEY_SLIDESHOW_LOOPS;
	public static String KEY_STATIC_IMAGE_DURATION;
	public static String KEY_AUTO_ROTATE;
	public static String KEY_KEEP_SCREEN_ORIENTATION;
	public static String KEY_KEEP_AUDIO_PITCH;
	public static String keyDevUuid;
	public static String keyWallpaperUri;
	public static String keyWallpaperMime;
	public static String keyWallpaperScaleMode;
	public static String[] DEFAULT_BROWSE_FILE_TYPES;
	public static String DOUBLE_TAP_GESTURE_ZOOM;

	public static String[] configStrings;
	public static String configString01;
	public static String configString02;
	public static String configString03;
	public static String configString04;
	public static String configString05;
	public static String configString06;
	public static String configString07;
	public static String configString08;
	public static String configString09;
	public static String configString10;
	public static String configString11;
	public static String configString12;
	public static String configString13;
	public static String configString14;
	public static String configString15;
	public static String configString16;
	public static String configString17;
	public static String configString18;
	public static String configString19;
	public static String configString20;
	public static String configString21;
	public static String configString22;
	public static String configString23;
	public static String configString24;
	public static String configString25;
	public static String configString26;
	public static String configString27;
	public static String configString28;
	public static String configString29;
	public static String configString30;
	public static String configString31;
	public static String configString32;
	public static String configString33;
	public static String configString34;
	public static String configString35;
	public static String configString36;
	public static String configString37;
	public static String configString38;
	public static String configString39;
	public static String configString40;
	public static String configString41;
	public static String configString42;

	/**
	 * Each of these flag checks rereads the stored set, so a saved change shows on the next call;
	 * with nothing stored, the answer is whether the setting name is in
	 * defaultUnifiedPlaybackSettings.
	 */
	public static final boolean isMirror() {
		return getUnifiedPlaybackSettings().contains(unifiedPlaybackMirrorSetting);
	}

	public static final boolean isFlip() {
		return getUnifiedPlaybackSettings().contains(unifiedPlaybackFlipSetting);
	}

	public static final boolean isWhiteBg() {
		return getUnifiedPlaybackSettings().contains(unifiedPlaybackWhiteBgSetting);
	}

	public final static boolean isFbf() {
		return getUnifiedPlaybackSettings().contains(unifiedPlaybackFbfSetting);
	}

	public static final boolean isSpeed() {
		return getUnifiedPlaybackSettings().contains(unifiedPlaybackSpeedSetting);
	}

	public static final boolean isScale() {
		return getUnifiedPlaybackSettings().contains(unifiedPlaybackScaleSetting);
	}

	public static final int getFirstVersionCode() {
		return prefs.getInt(keyFirstVersionCode, 0);
	}

	public static final void saveFirstVersionCode(int version) {
		// Writes only while the stored value is zero or less, so the first positive code saved
		// stays: with 0 stored, saving 42 stores 42, and a later save of 50 only logs an error.
		// Saving 0 or a negative value leaves the slot open for a later call.
		if (getFirstVersionCode() <= 0) {
			Log.i("AppConfig", "save first version code = " + version);
			prefs.edit().putInt(keyFirstVersionCode, version).apply();
		} else {
			Log.e("AppConfig", "saveFirstVersionCode(" + version + "): first version code is already " +
					"set, " + "ignore.");
		}
	}

	public static final int getLastVersionCode() {
		return prefs.getInt(keyLastVersionCode, 0);
	}

	// A stored value of zero or less falls back to an interval derived from the duration.
	public static final long getForwardOperationUsage(long fileDuration) {
		// The value is kept as text; text that is not a whole number makes Long.parseLong throw
		// NumberFormatException to the caller.
		long d = Long.parseLong(prefs.getString(keyForwardOperationUsage, "0"));
		return d <= 0 ? guessPlaybackInterval(fileDuration) : d;
	}

	/**
	 * Same rule as getForwardOperationUsage, read from keyReplayOperationUsage; e.g. stored "0"
	 * with a 15000 ms file yields 3000.
	 */
	public static final long getReplayOperationUsage(long fileDuration) {
		long d = Long.parseLong(prefs.getString(keyReplayOperationUsage, "0"));
		return d <= 0 ? guessPlaybackInterval(fileDuration) : d;
	}

	// Shorter media gets a shorter step, in milliseconds.
	public static final long guessPlaybackInterval(long fileDuration) {
		// Durations above 30000 up to 60000 keep this 10000 default. Traces: 8000 gives 1000,
		// 25000 gives 5000, 45000 gives 10000, 75000 gives 15000, 120000 gives 30000; zero or
		// negative durations take the first branch and give 1000.
		long interval = 10000L;
		if (fileDuration <= 10000L) {
			interval = 1000L;
		} else if (fileDuration <= 20000L) {
			interval = 3000L;
		} else if (fileDuration <= 30000L) {
			interval = 5000L;
		} else if (fileDuration > 60000L) {
			interval = fileDuration <= 90000L ? 15000L : 30000L;
		}
		return interval;
	}

	public static final Set<String> getUnifiedPlaybackSettings() {
		// Returns the stored set when present, otherwise a fresh HashSet, so changing a returned
		// default does not touch preferences.
		return prefs.getStringSet(keyUnifyPlaybackSettings,
				new HashSet<>(Arrays.asList(defaultUnifiedPlaybackSettings)));
	}

	public static final void addBlockedFolder(String path) {
		database.blockedFolderDao().insert(new BlockedFolder(path));
	}

	public static final void removeBlockedFolder(String path) {
		database.blockedFolderDao().delete(new BlockedFolder(path));
	}

	public static final List<String> getBlockedFolders() {
		if (migrationListener != null) {
			migrationListener.ensureMigrationComplete();
		}
		Iterable<BlockedFolder> blockedFolders = database.blockedFolderDao().getBlockedFolders();
		// collectionSizeOrDefault gives the DAO result's size when it is a Collection and 10
		// otherwise, used only as starting capacity.
		List<String> paths = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(blockedFolders, 10));
		for (BlockedFolder folder : blockedFolders) {
			paths.add(folder.getPath());
		}
		return paths;
	}

	public static final String getShortcutSpeedValuesKey() {
		return keyShortcutSpeedValues;
	}

	public static final String getShortcutSpeedValue() {
		// A missing preference yields the four-value default string.
		String s = prefs.getString(getShortcutSpeedValuesKey(), "0.25/0.5/2.0/4.0");
		// When StringsKt.contains rejects the stored text, the built-in default list is used instead.
		if (!kotlin.text.StringsKt.contains(s, "/", false)) {
			s = "0.25/0.5/2.0/4.0";
		}
		return s;
	}

	public static final List<Float> getShortcutSpeeds() {
		try {
			// Splits on every "/" and parses each piece; "3/" splits into "3" and an empty piece,
			// whose parse throws, so the catch returns the default list.
			List<String> ary = kotlin.text.StringsKt.split(getShortcutSpeedValue(), new String[]{"/"}, false, 0);
			List<Float> speeds = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(ary, 10));
			for (String s : ary) {
				speeds.add(Float.parseFloat(s));
			}
			// Sorted ascending, e.g. "2.0/0.5/4" becomes [0.5, 2.0, 4.0].
			return kotlin.collections.CollectionsKt.sorted(speeds);
		} catch (Exception e) {
			// Any parse failure gives these fixed four speeds, already in ascending order.
			return kotlin.collections.CollectionsKt.arrayListOf(new Float[]{0.25f, 0.5f, 2.0f, 4.0f});
		}
	}
}
