package com.zalvatro.omnigif

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.util.State
import app.core.AppConfig
import app.core.ArgsStore
import app.main.CrashLogMessageAction
import app.main.CustomCrashKeyAction
import app.main.GifMovieFrames
import app.main.NonFatalExceptionRecorder
import com.zalvatro.omnigif.data.GifLocalDataV4
import com.zalvatro.omnigif.graphics.Movie
import com.zalvatro.storage.data.WebSource
import com.zalvatro.storage.db.AppDatabase
import com.google.firebase.FirebaseApp
import com.dalvenor.huangwei.gifviewerfree.R
import media.MediaItem2
import player.PictureDecoder

/**
 * Application subclass whose instance is published through the companion object. It supplies the
 * config, navigation and activity-launch hooks that ArgsStore declares.
 */
open class OmniApp : ArgsStore() {

    /**
     * Runs during construction, before onCreate, so requireInstance() works from that point on.
     * The picture decoder factory and the migration listener are also in place before any
     * lifecycle callback runs.
     */
    init {
        INSTANCE = this
        PictureDecoder.movieFactory = GifMovieFrames.DECODER
        AppConfig.migrationListener = GifLocalDataV4
    }

    override fun onCreate() {
        super.onCreate()

        // Firebase is set up before the State hooks are injected and before the first State.save
        // call that follows.
        FirebaseApp.initializeApp(this)

        State.injectLoggerImpl(CrashLogMessageAction.INSTANCE)
        State.injectStateSaverImpl(CustomCrashKeyAction.INSTANCE)
        State.injectExceptionRecorderImpl(NonFatalExceptionRecorder.INSTANCE)
        // The identity hash code is included so that log entries from separate creations of the
        // application object can be told apart.
        State.save("OmniApp", "Instance ${hashCode()} Created")

        Movie.initialize(this)

        // Downloads go to a subfolder of the app cache directory. For example, a cacheDir of
        // /data/x/cache gives /data/x/cache/downloads.
        AppConfig.webCacheDir = cacheDir.absolutePath + "/downloads"
        AppConfig.database = AppDatabase.getDatabase(this)
        // PREFERENCE_NAME must be assigned before the next line, which reads it to open the
        // private SharedPreferences file.
        AppConfig.PREFERENCE_NAME = getString(R.string.preference_name)
        AppConfig.prefs = getSharedPreferences(AppConfig.PREFERENCE_NAME, Context.MODE_PRIVATE)

        // Preference keys are read from string resources rather than hard-coded. All of them are
        // assigned before the version-code check and the migration below run.
        AppConfig.keyFirstVersionCode = getString(R.string.key_first_version_code)
        AppConfig.keyLastVersionCode = getString(R.string.key_last_version_code)
        AppConfig.KEY_NAVI_START_DST = getString(R.string.key_navi_start_dst)
        AppConfig.KEY_APP_HOME_DIR_URI = getString(R.string.key_app_home_dir_uri)
        AppConfig.keyDevUuid = getString(R.string.key_dev_uuid)
        AppConfig.KEY_ITEM_BROWSE_SORT_METHOD = getString(R.string.key_item_sort_method)
        AppConfig.KEY_FILE_EXPLORE_SORT_METHOD = getString(R.string.key_file_sort_method)
        AppConfig.KEY_REDDIT_LINK_FILTER = getString(R.string.key_reddit_link_filter)
        AppConfig.KEY_WATERMARK_TEXT = getString(R.string.key_watermark_text)
        AppConfig.KEY_COLOR_THEME = getString(R.string.key_color_theme)
        AppConfig.KEY_KEEP_SCREEN_ON = getString(R.string.key_keep_screen_on)
        AppConfig.KEY_LARGE_PLAY_BTN = getString(R.string.key_large_play_btn)
        AppConfig.KEY_PAGE_VIEW = getString(R.string.key_page_view)
        AppConfig.KEY_PAGE_TRANSFORM = getString(R.string.key_page_transform)
        AppConfig.KEY_SLIDESHOW_TRANSITION = getString(R.string.key_slideshow_transition)
        AppConfig.KEY_GALLERY_TOP_LEVEL_VISIBLE_ROWS = getString(R.string.key_gallery_top_level_visible_rows)
        AppConfig.KEY_BROWSE_FILE_TYPES = getString(R.string.key_browse_file_types)
        AppConfig.KEY_BLOCKED_PATH = getString(R.string.key_blocked_path)
        AppConfig.KEY_BLOCK_SUB_DIR = getString(R.string.key_block_child_folder)
        AppConfig.KEY_CONTENT_PROTECTION = getString(R.string.key_content_protection)
        AppConfig.KEY_CONTENT_PROTECTION_DEPENDENCY = getString(R.string.key_content_protection_dependency)
        AppConfig.KEY_BACK_TWICE_TO_QUIT = getString(R.string.key_back_twice_to_quit)
        AppConfig.KEY_CHOOSE_SAVE_PATH = getString(R.string.key_choose_save_path)
        AppConfig.KEY_SHOW_DELETE_WHEN_PLAY = getString(R.string.key_show_delete_when_play)
        AppConfig.KEY_DOUBLE_TAP_GUESTURE_OP = getString(R.string.key_double_tap_gesture_op)
        AppConfig.KEY_SWIPE_TO_CLOSE = getString(R.string.key_swipe_to_close)
        AppConfig.KEY_SWIPE_TO_CLOSE_EDGE_SIZE = getString(R.string.key_swipe_to_close_edge_size)
        AppConfig.KEY_EXTENDED_GESTURE = getString(R.string.key_extended_gesture)
        AppConfig.KEY_PROGRESS_CONTROL_GESTURE_AREA = getString(R.string.key_progress_control_gesture_area)
        AppConfig.KEY_SHOW_GESTURE_TUTORIAL = getString(R.string.key_show_gesture_tutorial)
        AppConfig.KEY_VIDEO_AUTOPLAY = getString(R.string.key_video_auto_play)
        AppConfig.KEY_MUTE_PLAYBACK = getString(R.string.key_mute_play)
        AppConfig.KEY_SHUFFLE_SLIDESHOW = getString(R.string.key_shuffle_slideshow)
        AppConfig.KEY_SLIDESHOW_LOOPS = getString(R.string.key_slideshow_loops)
        AppConfig.KEY_STATIC_IMAGE_DURATION = getString(R.string.key_static_image_duration)
        AppConfig.KEY_AUTO_ROTATE = getString(R.string.key_auto_rotate)
        AppConfig.KEY_KEEP_SCREEN_ORIENTATION = getString(R.string.key_keep_screen_orientation)
        AppConfig.KEY_KEEP_AUDIO_PITCH = getString(R.string.key_keep_audio_pitch)
        AppConfig.keyUnifyPlaybackSettings = getString(R.string.key_unify_playback_settings)
        AppConfig.keyReplayOperationUsage = getString(R.string.key_replay_operation_usage)
        AppConfig.keyForwardOperationUsage = getString(R.string.key_forward_operation_usage)
        AppConfig.keyShortcutSpeedValues = getString(R.string.key_shortcut_speed_values)
        // resources.getString returns the same value as the Context getString used above; the two
        // are interchangeable here.
        AppConfig.keyWallpaperUri = resources.getString(R.string.key_wallpaper_uri)
        AppConfig.keyWallpaperMime = resources.getString(R.string.key_wallpaper_mime)
        AppConfig.keyWallpaperScaleMode = resources.getString(R.string.key_wallpaper_scale_mode)
        // These default values are whole string arrays, not single strings, so they use
        // getStringArray.
        AppConfig.DEFAULT_BROWSE_FILE_TYPES = resources.getStringArray(R.array.browse_file_type_default_values)
        AppConfig.defaultUnifiedPlaybackSettings = resources.getStringArray(R.array.unify_playback_setting_default_values)
        AppConfig.DOUBLE_TAP_GESTURE_ZOOM = getString(R.string.op_zoom_value)
        AppConfig.unifiedPlaybackFbfSetting = getString(R.string.unify_playback_setting_fbf)
        AppConfig.unifiedPlaybackWhiteBgSetting = getString(R.string.unify_playback_setting_white_bg)
        AppConfig.unifiedPlaybackSpeedSetting = getString(R.string.unify_playback_setting_speed)
        AppConfig.unifiedPlaybackScaleSetting = getString(R.string.unify_playback_setting_scale)
        AppConfig.unifiedPlaybackFlipSetting = getString(R.string.unify_playback_setting_flip)
        AppConfig.unifiedPlaybackMirrorSetting = getString(R.string.unify_playback_setting_mirror)

        // getPackageInfo can throw if the package lookup fails. That failure is caught below, so
        // app start-up continues.
        try {
            // requireInstance() is this same object, because INSTANCE is assigned in init.
            requireInstance().packageManager.getPackageInfo(
                requireInstance().packageName,
                0
            ).let { packageInfo ->
                @Suppress("DEPRECATION")
                versionCode = packageInfo.versionCode
                // A null versionName from the package manager becomes "N/A", so the lateinit
                // companion property is always assigned.
                versionName = packageInfo.versionName ?: "N/A"
            }
            // The first version code is written only while it is still 0, meaning unset. A stored
            // last version code above zero wins over the running one. For example, last=42 and
            // current=50 saves 42, while last=0 and current=50 saves 50.
            if (AppConfig.getFirstVersionCode() == 0) {
                AppConfig.saveFirstVersionCode(
                    AppConfig.getLastVersionCode().let { if (it > 0) it else versionCode }
                )
            }
        } catch (e: Exception) {
            // versionName still gets a value on failure. versionCode keeps whatever it held before
            // the exception, which is 0 when the lookup itself threw.
            versionName = "N/A"
        }

        // Migration runs last, after the database, preferences and keys are all assigned on
        // AppConfig.
        GifLocalDataV4.migrate(this)
    }

    /**
     * This is an exact string comparison, so a path with a trailing slash or a different storage
     * root does not match.
     */
    override fun isAppDirectory(path: String): Boolean {
        return path == appDirectory
    }

    /**
     * The target activity is named by a class-name string taken from resources, so this file holds
     * no direct class reference to it.
     */
    override fun pagerIntent(): Intent {
        return Intent().setClassName(requireInstance(), getString(R.string.pager_activity_class))
    }

    override fun navigateToBlockedFolders(navController: NavController) {
        navController.navigate(R.id.nav_action_blocked_folders)
    }

    /**
     * This build always reports the pro features as locked.
     */
    override fun isProUnlocked(): Boolean {
        return false
    }

    /**
     * The item is stored through setLastItem before the activity starts. The intent carries no
     * extras, so that stored value is the only way the item is handed over.
     */
    override fun openEditActivity(activity: Activity, item: MediaItem2) {
        setLastItem(item)
        Intent().also { intent ->
            intent.setClassName(requireInstance(), getString(R.string.edit_activity_class))
            // Assigning flags replaces any flags already set, and the activity is started as a new
            // task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    override fun navigateToAddSubreddit(navController: NavController) {
        navController.navigate(R.id.nav_action_add_subreddit_by_name)
    }

    override fun navigateToSearchSubreddit(navController: NavController) {
        navController.navigate(R.id.nav_action_search_subreddit)
    }

    override fun navigateToSubredditPreview(
        navController: NavController,
        url: String,
        name: String
    ) {
        // The arguments use the keys "base_url" and "src_name", the same keys
        // navigateToRedditBrowse uses.
        navController.navigate(
            R.id.nav_action_subreddit_preview,
            bundleOf("base_url" to url, "src_name" to name)
        )
    }

    override fun navigateToRedditBrowse(
        navController: NavController,
        src: WebSource
    ) {
        // The WebSource fields are copied into the bundle under the same two keys as the subreddit
        // preview.
        navController.navigate(
            R.id.nav_reddit_browse,
            bundleOf("base_url" to src.baseUrl, "src_name" to src.name)
        )
    }

    companion object {
        /**
         * Reading INSTANCE before init has run throws UninitializedPropertyAccessException,
         * because it is a lateinit property.
         */
        @JvmStatic
        fun requireInstance(): OmniApp = INSTANCE

        lateinit var INSTANCE: OmniApp
        /**
         * This is assigned only in onCreate, on both the success and failure paths, so reading it
         * earlier throws.
         */
        lateinit var versionName: String

        @JvmField
        val appDirectory = Environment.getExternalStorageDirectory().absolutePath + "/omnigif"
        @JvmField
        var versionCode: Int = 0
    }
}
