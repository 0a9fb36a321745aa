package model

import android.net.Uri

/**
 * One GIF picked for merging: its document uri, display name, pixel size and byte length.
 */
data class MergeItem(
        @JvmField val uri: Uri,
        @JvmField val title: String,
        @JvmField val width: Int,
        @JvmField val height: Int,
        @JvmField val fileSize: Long
)
