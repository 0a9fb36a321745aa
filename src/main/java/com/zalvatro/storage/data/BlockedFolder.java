/*
 * Room entity for the blocked_folder table; each row holds one path string, which is also the
 * primary key, so a given path can be stored only once.
 */
package com.zalvatro.storage.data;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "blocked_folder")
public final class BlockedFolder {
    @PrimaryKey
    @ColumnInfo(name="path")
    @NonNull
    private final String path;

    public BlockedFolder(@NonNull String path){
        this.path=path;
    }
    @NonNull
    public final String getPath() {
        return path;
    }
}
