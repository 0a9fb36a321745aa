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

class OmniApp : ArgsStore() {

    /**
     * Runs during construction, before onCreate and before any activity or service starts, so the
     * decoder factory and migration listener are in place first.
     */
    init {
        PictureDecoder.movieFactory = GifMovieFrames.DECODER
        AppConfig.migrationListener = GifLocalDataV4
    }

    override fun onCreate() {
        super.onCreate()

        // Firebase is set up before the crash hooks are injected and before anything is logged
        // through State.
        FirebaseApp.initializeApp(this)

        State.injectLoggerImpl(CrashLogMessageAction.Companion.instance)
        State.injectStateSaverImpl(CustomCrashKeyAction.Companion.instance)
        State.injectExceptionRecorderImpl(NonFatalExceptionRecorder.Companion.instance)
        // Logged only after the three hooks above are injected, so this entry reaches them.
        State.save("OmniApp", "Instance ${hashCode()} Created")

        Movie.initialize(this)

        // Under cacheDir, so the system may clear downloads when storage runs low.
        AppConfig.downloadDir = cacheDir.absolutePath + "/downloads"
        AppConfig.database = AppDatabase.getDatabase(this)
        AppConfig.preferenceName = getString(R.string.preference_name)
        // Relies on preferenceName from the line above; keep this order.
        AppConfig.prefs = getSharedPreferences(AppConfig.preferenceName, Context.MODE_PRIVATE)

        AppConfig.keyFirstVersionCode = getString(R.string.key_first_version_code)
        AppConfig.keyLastVersionCode = getString(R.string.key_last_version_code)
        AppConfig.keyNaviStartDst = getString(R.string.key_navi_start_dst)
        AppConfig.keyAppHomeDirUri = getString(R.string.key_app_home_dir_uri)
        AppConfig.keyDevUuid = getString(R.string.key_dev_uuid)
        AppConfig.keyItemSortMethod = getString(R.string.key_item_sort_method)
        AppConfig.keyFileSortMethod = getString(R.string.key_file_sort_method)
        AppConfig.keyRedditLinkFilter = getString(R.string.key_reddit_link_filter)
        AppConfig.keyWatermarkText = getString(R.string.key_watermark_text)
        AppConfig.keyColorTheme = getString(R.string.key_color_theme)
        AppConfig.keyKeepScreenOn = getString(R.string.key_keep_screen_on)
        AppConfig.keyLargePlayBtn = getString(R.string.key_large_play_btn)
        AppConfig.keyPageView = getString(R.string.key_page_view)
        AppConfig.keyPageTransform = getString(R.string.key_page_transform)
        AppConfig.keySlideshowTransition = getString(R.string.key_slideshow_transition)
        AppConfig.keyGalleryTopLevelVisibleRows = getString(R.string.key_gallery_top_level_visible_rows)
        AppConfig.keyBrowseFileTypes = getString(R.string.key_browse_file_types)
        AppConfig.keyBlockedPath = getString(R.string.key_blocked_path)
        AppConfig.keyBlockChildFolder = getString(R.string.key_block_child_folder)
        AppConfig.keyContentProtection = getString(R.string.key_content_protection)
        AppConfig.keyContentProtectionDependency = getString(R.string.key_content_protection_dependency)
        AppConfig.keyBackTwiceToQuit = getString(R.string.key_back_twice_to_quit)
        AppConfig.keyChooseSavePath = getString(R.string.key_choose_save_path)
        AppConfig.keyShowDeleteWhenPlay = getString(R.string.key_show_delete_when_play)
        AppConfig.keyDoubleTapGestureOp = getString(R.string.key_double_tap_gesture_op)
        AppConfig.keySwipeToClose = getString(R.string.key_swipe_to_close)
        AppConfig.keySwipeToCloseEdgeSize = getString(R.string.key_swipe_to_close_edge_size)
        AppConfig.keyExtendedGesture = getString(R.string.key_extended_gesture)
        AppConfig.keyProgressControlGestureArea = getString(R.string.key_progress_control_gesture_area)
        AppConfig.keyShowGestureTutorial = getString(R.string.key_show_gesture_tutorial)
        AppConfig.keyVideoAutoPlay = getString(R.string.key_video_auto_play)
        AppConfig.keyMutePlay = getString(R.string.key_mute_play)
        AppConfig.keyShuffleSlideshow = getString(R.string.key_shuffle_slideshow)
        AppConfig.keySlideshowLoops = getString(R.string.key_slideshow_loops)
        AppConfig.keyStaticImageDuration = getString(R.string.key_static_image_duration)
        AppConfig.keyAutoRotate = getString(R.string.key_auto_rotate)
        AppConfig.keyKeepScreenOrientation = getString(R.string.key_keep_screen_orientation)
        AppConfig.keyKeepAudioPitch = getString(R.string.key_keep_audio_pitch)
        AppConfig.keyUnifyPlaybackSettings = getString(R.string.key_unify_playback_settings)
        AppConfig.keyReplayOperationUsage = getString(R.string.key_replay_operation_usage)
        AppConfig.keyForwardOperationUsage = getString(R.string.key_forward_operation_usage)
        AppConfig.keyShortcutSpeedValues = getString(R.string.key_shortcut_speed_values)
        AppConfig.keyWallpaperUri = resources.getString(R.string.key_wallpaper_uri)
        AppConfig.keyWallpaperMime = resources.getString(R.string.key_wallpaper_mime)
        AppConfig.keyWallpaperScaleMode = resources.getString(R.string.key_wallpaper_scale_mode)
        AppConfig.browseFileTypeDefaultValues = resources.getStringArray(R.array.browse_file_type_default_values)
        AppConfig.defaultUnifiedPlaybackSettings = resources.getStringArray(R.array.unify_playback_setting_default_values)
        AppConfig.opZoomValue = getString(R.string.op_zoom_value)
        AppConfig.unifiedPlaybackFbfSetting = getString(R.string.unify_playback_setting_fbf)
        AppConfig.unifiedPlaybackWhiteBgSetting = getString(R.string.unify_playback_setting_white_bg)
        AppConfig.unifiedPlaybackSpeedSetting = getString(R.string.unify_playback_setting_speed)
        AppConfig.unifiedPlaybackScaleSetting = getString(R.string.unify_playback_setting_scale)
        AppConfig.unifiedPlaybackFlipSetting = getString(R.string.unify_playback_setting_flip)
        AppConfig.unifiedPlaybackMirrorSetting = getString(R.string.unify_playback_setting_mirror)

        // getPackageInfo can throw. On failure versionName becomes "N/A" and versionCode stays 0.
        try {
            requireInstance().packageManager.getPackageInfo(
                requireInstance().packageName,
                0
            ).let { packageInfo ->
                @Suppress("DEPRECATION")
                versionCode = packageInfo.versionCode
                versionName = packageInfo.versionName
            }
            // Zero means no first version has been stored. An install that already holds a last
            // version code is seeded with that, otherwise with the running one. For example,
            // lastVersionCode 40 and versionCode 52 store 40, while lastVersionCode 0 stores 52.
            if (AppConfig.firstVersionCode == 0) {
                AppConfig.saveFirstVersionCode2(
                    AppConfig.lastVersionCode.let { if (it > 0) it else versionCode }
                )
            }
        } catch (e: Exception) {
            versionName = "N/A"
        }

        // Runs last, after the database, prefs, preference keys and version codes above are set.
        GifLocalDataV4.migrate(this)
    }

    override fun isAppDirectory(path: String): Boolean {
        // Exact string match with no normalisation, so "/storage/emulated/0/omnigif/" with a
        // trailing slash returns false.
        return path == appDirectory
    }

    override fun pagerIntent(): Intent {
        // The class name comes from a string resource, so this module names no activity class
        // directly.
        return Intent().setClassName(requireInstance(), getString(R.string.pager_activity_class))
    }

    override fun navigateToBlockedFolders(navController: NavController) {
        navController.navigate(R.id.nav_action_blocked_folders)
    }

    override fun isProUnlocked(): Boolean {
        // Always false.
        return false
    }

    override fun openEditActivity(activity: Activity, item: MediaItem2) {
        // Stored before the activity starts so the edit screen can read it back.
        setLastItem(item)
        Intent().also { intent ->
            intent.setClassName(requireInstance(), getString(R.string.edit_activity_class))
            // Assigning flags replaces any flags already set. NEW_TASK is needed when the caller
            // is not an activity context.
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
        // The keys "base_url" and "src_name" must match the argument names the destination reads.
        // navigateToRedditBrowse uses the same keys.
        navController.navigate(
            R.id.nav_action_subreddit_preview,
            bundleOf("base_url" to url, "src_name" to name)
        )
    }

    override fun navigateToRedditBrowse(
        navController: NavController,
        src: WebSource
    ) {
        navController.navigate(
            R.id.nav_reddit_browse,
            bundleOf("base_url" to src.baseUrl, "src_name" to src.name)
        )
    }

    companion object {
        @JvmStatic
        fun requireInstance(): OmniApp = INSTANCE

        lateinit var INSTANCE: OmniApp
        lateinit var versionName: String

        @JvmField
        val appDirectory = Environment.getExternalStorageDirectory().absolutePath + "/omnigif"
        @JvmField
        var versionCode: Int = 0
    }
}
