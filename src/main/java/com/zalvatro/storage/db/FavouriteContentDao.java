/*
 * Room DAO for favourite_content: adding a favourite whose primary key already exists replaces
 * that row instead of failing, deleting matches by primary key, and listing returns all rows in no
 * set order.
 */
package com.zalvatro.storage.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zalvatro.storage.data.FavouriteContent;

import java.util.List;

@Dao
public interface FavouriteContentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addFavouriteContent(FavouriteContent content);

    @Delete
    void deleteFavouriteContent(FavouriteContent content);

    @Query("SELECT * FROM favourite_content")
    List<FavouriteContent> getFavouriteContents();
}
