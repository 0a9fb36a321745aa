/*
 * Room entity for a browsable web source keyed by baseUrl, with a companion that keeps a
 * process-wide list of user-added sources alongside the database. The built-in subreddit defaults
 * exist only in memory. User-added sources are appended to the in-memory list and written through
 * the web source DAO. reloadUserAddedSources repopulates the list from storage after waiting for
 * any pending migration. isAdded and isDefault match names of the form r/<baseUrl> without regard
 * to case.
 */
package com.zalvatro.storage.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import app.core.AppConfig
import app.viewer.RedditBrowseFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Entity (tableName = "web_source")
/**
 * baseUrl holds only the subreddit name, such as gifs, not a full URL, and className names the
 * fragment class used to browse it.
 */
data class WebSource(
    @ColumnInfo (name = "name") val name : String,
    @PrimaryKey @ColumnInfo (name = "baseUrl") val baseUrl : String,
    @ColumnInfo (name = "className") val className : String,
    @ColumnInfo (name = "addedTime") val addedTime : Long = System.currentTimeMillis(),
    val isBuiltIn : Boolean = false) {
    companion object {
        private val USER_ADDED_SOURCES = mutableListOf<WebSource>()
        val DEFAULTS = arrayListOf(
            WebSource("Reddit.com/r/Gifs", "gifs", RedditBrowseFragment::class.java.name, isBuiltIn = true),
            WebSource("Reddit.com/r/ReactionGifs", "reactiongifs", RedditBrowseFragment::class.java.name, isBuiltIn = true),
            WebSource("Reddit.com/r/Mechanical_Gifs", "mechanical_gifs", RedditBrowseFragment::class.java.name, isBuiltIn = true),
            WebSource("Reddit.com/r/GifRecipes", "GifRecipes", RedditBrowseFragment::class.java.name, isBuiltIn = true),
            WebSource("Reddit.com/r/PerfectLoops", "perfectloops", RedditBrowseFragment::class.java.name, isBuiltIn = true),
            WebSource("Reddit.com/r/EducationalGifs", "educationalgifs", RedditBrowseFragment::class.java.name, isBuiltIn = true),
            WebSource("Reddit.com/r/ChemicalReactionGifs", "chemicalreactiongifs", RedditBrowseFragment::class.java.name, isBuiltIn = true),
            WebSource("Reddit.com/r/HighQualityGifs", "HighQualityGifs", RedditBrowseFragment::class.java.name, isBuiltIn = true),
            WebSource("Reddit.com/r/CinemaGraphs", "Cinemagraphs", RedditBrowseFragment::class.java.name, isBuiltIn = true)
            )
        /**
         * Returns the live backing list rather than a copy, so readers see later additions and
         * removals.
         */
        val userAddedSources: List<WebSource>
            get() = USER_ADDED_SOURCES

        fun addNewSubReddit(subRedditName : String)
        {
            // For example, addNewSubReddit("aww") gives the name Reddit.com/r/aww and the baseUrl
            // aww.
            val newSource = WebSource("Reddit.com/r/$subRedditName", subRedditName, RedditBrowseFragment::class.java.name)
            USER_ADDED_SOURCES.add(newSource)
            // The list changes at once, but the insert runs later on an IO coroutine, so a reload
            // that clears the list before the insert lands can drop the new source.
            CoroutineScope(Dispatchers.IO).launch {
                AppConfig.database.webSourceDao().insert(newSource)
            }
        }

        fun reloadUserAddedSources()
        {
            USER_ADDED_SOURCES.clear()
            // The migration must finish before the query so that the DAO reads the migrated table.
            AppConfig.migrationListener?.ensureMigrationComplete()
            USER_ADDED_SOURCES.addAll(AppConfig.database.webSourceDao().getWebSources())
        }

        fun removeFromUserAddedSources(webSource: WebSource) {
            // Data-class equality compares every field, including addedTime, and the database
            // delete runs only when a matching entry was in the list.
            if (USER_ADDED_SOURCES.remove(webSource))
                // Unlike the insert, this delete runs on the caller's thread.
                AppConfig.database.webSourceDao().delete(webSource)
        }

        fun isAdded(name : String?) : Boolean {
            for (source in USER_ADDED_SOURCES)
                // For example, baseUrl gifs matches r/GIFS, while a null name or one without the
                // r/ prefix never matches.
                if ("r/".plus(source.baseUrl).equals(name, true))
                    return true

            return false
        }
        fun isDefault(name : String?) : Boolean {
            for (source in DEFAULTS)
                if ("r/".plus(source.baseUrl).equals(name, true))
                    return true

            return false
        }
    }
}
