/*
 * Room entity that stores the id of one favourited content item in the contentID column.
 */
package com.zalvatro.storage.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favourite_content")
data class FavouriteContent(
    @PrimaryKey @ColumnInfo (name = "contentID") val id: Long
) {
}
