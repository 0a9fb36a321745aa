/*
 * Stores and reads web_source rows through a RoomDatabase, one row per WebSource with name, base
 * URL, class name, added time and a built-in flag. The constructor builds three statement adapters
 * once. insert, delete and update each wrap one adapter call in its own transaction, and
 * getWebSources maps every row back into a WebSource, newest first. Delete and update both find
 * the row by baseUrl, so that column identifies an entry for every write except insert.
 */
package com.zalvatro.storage.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalvatro.storage.data.WebSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WebSourceDao_Impl implements WebSourceDao {
  // Shared by all adapters and methods; every statement and transaction runs against this
  // database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WebSource> __insertionAdapterOfWebSource;

  private final EntityDeletionOrUpdateAdapter<WebSource> __deletionAdapterOfWebSource;

  private final EntityDeletionOrUpdateAdapter<WebSource> __updateAdapterOfWebSource;

  public WebSourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Parameters bind 1-based in the column order of the INSERT, and null strings bind as SQL
    // NULL. Because of OR REPLACE, an entry that conflicts with an existing row on a unique key
    // replaces that row instead of failing.
    this.__insertionAdapterOfWebSource = new EntityInsertionAdapter<WebSource>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `web_source` (`name`,`baseUrl`,`className`,`addedTime`,`isBuiltIn`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebSource value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getBaseUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBaseUrl());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getClassName());
        }
        stmt.bindLong(4, value.getAddedTime());
        // SQLite has no boolean type, so the flag is stored as 1 or 0, and getWebSources reads any
        // nonzero value back as true.
        final int _tmp = value.isBuiltIn() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__deletionAdapterOfWebSource = new EntityDeletionOrUpdateAdapter<WebSource>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `web_source` WHERE `baseUrl` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebSource value) {
        // A null baseUrl binds NULL, and "baseUrl = NULL" is never true in SQL, so such an entry
        // deletes nothing.
        if (value.getBaseUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBaseUrl());
        }
      }
    };
    this.__updateAdapterOfWebSource = new EntityDeletionOrUpdateAdapter<WebSource>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation undo just this statement and throw.
        return "UPDATE OR ABORT `web_source` SET `name` = ?,`baseUrl` = ?,`className` = ?,`addedTime` = ?,`isBuiltIn` = ? WHERE `baseUrl` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebSource value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getBaseUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBaseUrl());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getClassName());
        }
        stmt.bindLong(4, value.getAddedTime());
        final int _tmp = value.isBuiltIn() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // Parameter 6 takes the same baseUrl as parameter 2, so the row is matched by the entity's
        // current baseUrl. An entity whose baseUrl was changed matches no stored row, and nothing
        // is updated.
        if (value.getBaseUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBaseUrl());
        }
      }
    };
  }

  @Override
  public void insert(final WebSource entry) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back; delete and update use the same pattern.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWebSource.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final WebSource entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfWebSource.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final WebSource source) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWebSource.handle(source);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<WebSource> getWebSources() {
    final String _sql = "SELECT * from web_source ORDER by addedTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs outside any transaction with no cancellation signal; the query binds no arguments,
    // which is why acquire gets a count of 0.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, and the lookup throws if a
      // column is missing from the result.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "className");
      final int _cursorIndexOfAddedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addedTime");
      final int _cursorIndexOfIsBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "isBuiltIn");
      // Sized from the row count; an empty table gives an empty list, never null.
      final List<WebSource> _result = new ArrayList<WebSource>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WebSource _item;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpBaseUrl;
        if (_cursor.isNull(_cursorIndexOfBaseUrl)) {
          _tmpBaseUrl = null;
        } else {
          _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
        }
        final String _tmpClassName;
        if (_cursor.isNull(_cursorIndexOfClassName)) {
          _tmpClassName = null;
        } else {
          _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        }
        final long _tmpAddedTime;
        _tmpAddedTime = _cursor.getLong(_cursorIndexOfAddedTime);
        final boolean _tmpIsBuiltIn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBuiltIn);
        _tmpIsBuiltIn = _tmp != 0;
        _item = new WebSource(_tmpName,_tmpBaseUrl,_tmpClassName,_tmpAddedTime,_tmpIsBuiltIn);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether mapping finishes or throws, so the cursor is closed and the pooled query
      // released on both paths.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because every column maps to a String, long or boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
