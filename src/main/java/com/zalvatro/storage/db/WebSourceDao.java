/*
 * Room DAO for web_source rows: insert replaces on a key conflict, update and delete act on the
 * row with the entry's primary key, and the list is sorted by addedTime, highest first.
 */
package com.zalvatro.storage.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.zalvatro.storage.data.WebSource;

import java.util.List;

@Dao
public interface WebSourceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WebSource entry);

    @Delete
    void delete(WebSource entry);

    @Update
    void update(WebSource source);

    @Query("SELECT * from web_source ORDER by addedTime DESC")
    List<WebSource> getWebSources();
}
