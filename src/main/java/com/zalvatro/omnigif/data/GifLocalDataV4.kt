/*
 * Copies data from an older saved-info store into the database and preferences on a background IO
 * coroutine, and lets other threads block until that work has ended. migrate starts the work, and
 * ensureMigrationComplete waits on the shared waitObject lock until migrationCompleted turns true.
 * The flag is set even when the copy throws, so waiters are released after a failure too. If
 * migrate is never called, the wait never ends.
 */
package com.zalvatro.omnigif.data

import android.content.Context
import android.util.Log
import app.core.AppConfig
import app.viewer.RedditBrowseFragment
import com.zalvatro.omnigif.OmniApp
import com.zalvatro.storage.data.BlockedFolder
import com.zalvatro.storage.data.FavouriteContent
import com.zalvatro.storage.data.WebSource
import com.dalvenor.huangwei.gifviewerfree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object GifLocalDataV4 : AppConfig.MigrationHandler {
    private const val TAG = "GifLocalDataV4"
    private val waitObject = Object()
    var migrationCompleted = false
    private fun migrateFromV4(context: Context) {
        val valuesLoops =
            context.resources.getIntArray(R.array.pref_slideshow_loop_int_values).toTypedArray()

        // indexOf gives -1 when the stored number is not in the allowed array, for example a
        // stored "7" that is missing from the array. A value that is not numeric makes toInt
        // throw, which the catch in migrate absorbs.
        val valuesLoopsCurrent = valuesLoops.indexOf(
            AppConfig.prefs.getString(AppConfig.KEY_SLIDESHOW_LOOPS,"1")!!.toInt())
        if (valuesLoopsCurrent < 0) { // stored loop count is not an allowed value, reset it to 1
            AppConfig.prefs.edit().putString(AppConfig.KEY_SLIDESHOW_LOOPS,"1" ).apply()
        }

        // V4 specific
        val oldDataRaw = GifLocalSavedInfo.loadOrCreate(context)
        Log.d(TAG, "V4 saved info: $oldDataRaw")

        if (oldDataRaw != null) {
            // Only sites whose name starts with the prefix become a WebSource, with the rest of
            // the name as the second argument, for example "Reddit.com/r/gifs" gives "gifs". Any
            // other site is dropped.
            oldDataRaw.userAddedGifWebSites?.forEach { site ->
                if (site.name.startsWith("Reddit.com/r/")) {
                    val web = WebSource(
                        site.name,
                        site.name.substringAfter("Reddit.com/r/"),
                        RedditBrowseFragment::class.java.name,
                        site.createTime
                    )
                    AppConfig.database.webSourceDao().insert(web)
                }
            }
            oldDataRaw.blockedFolders?.forEach { f ->
                AppConfig.database.blockedFolderDao().insert(BlockedFolder(f))
            }
            oldDataRaw.favoriteGifIDs?.forEach { f ->
                AppConfig.database.favouriteContentDao()
                    .addFavouriteContent(FavouriteContent(f.toLong()))
            }
            // Speeds are sorted ascending and then joined with "/", so [3, 1, 2] is stored as
            // "1/2/3".
            oldDataRaw.shortcutSpeeds?.let {
                AppConfig.prefs.edit().putString(
                    AppConfig.keyShortcutSpeedValues,
                    it.sorted().joinToString("/")
                ).apply()
            }

            // This line is reached only after every copy above has succeeded. If any copy throws,
            // the old store is kept.
            GifLocalSavedInfo.clearSavedInfo(context)
            Log.d(TAG, "Migration end, remove old saving file.")
        }
    }

    fun migrate(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Builds at or above 409000 skip the copy, but they still set the flag below.
                if (OmniApp.versionCode >= 409000) {
                    Log.d(TAG, "Current version is ${OmniApp.versionCode}, no migration needed.")
                } else {
                    migrateFromV4(context)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // The flag is set while holding the lock, so a waiter that wakes always re-checks it
            // under the same lock.
            synchronized(waitObject){
                waitObject.notifyAll()
                migrationCompleted = true
            }
        }
    }

    /**
     * Checks the condition while holding the lock. Each wait releases the lock, which lets migrate
     * enter its synchronized block. The 100 ms timeout re-checks the condition even if a notify is
     * missed.
     */
    private fun waitUntil(condition: () -> Boolean){
        synchronized(waitObject){
            while (!condition.invoke()){
                Log.d(TAG, "Wait for migration to complete... [${System.currentTimeMillis()}]")
                waitObject.wait(100)
            }
        }
    }
    override fun ensureMigrationComplete() {
        waitUntil { migrationCompleted }
    }
}
