/*
 * Room database holding the web source, blocked folder and favourite content tables at schema
 * version 2. Callers reach it through getDatabase, which builds one instance lazily on the
 * application context and caches it in a volatile static field, using double-checked locking on
 * the Companion. Upgrades from version 1 go through MIGRATION_1_2, which only creates the
 * favourite_content table.
 */
package com.zalvatro.storage.db;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.jetbrains.annotations.NotNull;

import com.zalvatro.storage.data.BlockedFolder;
import com.zalvatro.storage.data.FavouriteContent;
import com.zalvatro.storage.data.WebSource;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

@Database(entities = {WebSource.class, BlockedFolder.class, FavouriteContent.class}, version=2,exportSchema=false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String TAG="APP_DATABASE";

    //db, only one instance.

    public   static  final  Companion Companion = new Companion();
    // Creates favourite_content with one non-null integer primary key column, contentID. This
    // definition must match the table Room expects for FavouriteContent, because Room checks the
    // schema after migrating.
    private   static  final Migration MIGRATION_1_2=new Migration(1,2){
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Intrinsics.checkNotNullParameter(database,"database");
                database.execSQL("CREATE TABLE 'favourite_content' ('contentID' INTEGER NOT NULL PRIMARY KEY)");
        }
    };

    // Declared volatile so that a thread taking the unlocked fast path sees a fully published
    // instance.
    private volatile static AppDatabase INSTANCE;

    //daos
    public abstract WebSourceDao webSourceDao();
    public abstract BlockedFolderDao blockedFolderDao();
    public abstract FavouriteContentDao favouriteContentDao();

    public static AppDatabase getDatabase(@NotNull Context context) {
        return Companion.getDatabase(context);
    }

    public static final class Companion{
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final AppDatabase getDatabase(@NotNull final Context context) {
            Intrinsics.checkNotNullParameter(context,"context");
            // Fast path that skips the lock once the instance exists.
            if (INSTANCE != null) {
                return INSTANCE;
            }
            AppDatabase database;
            synchronized (this) {
                // Checked again inside the lock so that two threads racing past the first check
                // build only one database.
                if (INSTANCE != null) {
                    return INSTANCE;
                }
                // The application context is used so that the cached database does not hold on to
                // a short-lived context such as an activity.
                RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(),
                        AppDatabase.class, "app_database").addMigrations(MIGRATION_1_2);

                RoomDatabase roomDatabase = builder.build();
                Intrinsics.checkNotNullExpressionValue(roomDatabase,"databaseBuilder(\n       \u2026ns(migration_1_2).build()");
                database =(AppDatabase) roomDatabase;
                INSTANCE = database;
            };

            return database;
        }
    }

    // Logs the database path and version under TAG each time the database is opened.
    public static final class AppDatabaseCallback extends Callback{
        @Override
        public void onOpen(@NotNull SupportSQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db,"db");
            super.onOpen(db);
            Log.d(TAG,"Database "+db.getPath()+" is opened, version = "+db.getVersion()+'.');
        }
    }
}
