/*
 * Room DAO for blocked_folder: insert replaces any row sharing the primary key, delete removes the
 * matching row, and the query lists all rows unordered.
 */
package com.zalvatro.storage.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zalvatro.storage.data.BlockedFolder;

import java.util.List;

@Dao
public interface BlockedFolderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BlockedFolder folder);

    @Delete
    void delete(BlockedFolder folder);

    @Query("SELECT * FROM blocked_folder")
    List<BlockedFolder> getBlockedFolders();
}
