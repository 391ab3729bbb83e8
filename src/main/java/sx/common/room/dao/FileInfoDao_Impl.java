/*
 * Keeps FileInfo records in the SQLite table tab_file through a RoomDatabase, implementing
 * FileInfoDao. The constructor builds three reusable write helpers: an insert-or-replace adapter,
 * a delete-by-file_id adapter and a shared delete-all statement. put, delete and deleteAll each
 * run their helper inside their own transaction. The four read methods bind their arguments to a
 * pooled RoomSQLiteQuery and map each row, column by name, into a new FileInfo through its
 * thirteen-argument constructor. Each read method closes its cursor and releases its query in a
 * finally block.
 */
package sx.common.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import sx.common.room.bean.FileInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FileInfoDao_Impl implements FileInfoDao {
  // All statements, queries and transactions in this class run against this database, which is
  // passed in and is neither opened nor closed here.
  private final RoomDatabase __db;

  // Used only by put; its bind method fills the thirteen placeholders of the insert statement from
  // one FileInfo.
  private final EntityInsertionAdapter<FileInfo> __insertionAdapterOfFileInfo;

  // Used only by delete; it matches on file_id alone, so every other field of the FileInfo passed
  // in is ignored.
  private final EntityDeletionOrUpdateAdapter<FileInfo> __deletionAdapterOfFileInfo;

  // Used only by deleteAll, which must acquire the statement before use and release it afterwards
  // so it can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FileInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileInfo = new EntityInsertionAdapter<FileInfo>(__db) {
      @Override
      public String createQuery() {
        // On a conflict with a uniqueness constraint, OR REPLACE removes the old row and inserts
        // the new one instead of failing. The column order here fixes placeholder positions 1 to
        // 13 used by bind, so adding or moving a column means changing both together.
        return "INSERT OR REPLACE INTO `tab_file` (`file_id`,`file_url`,`course_no`,`file_name`,`file_path`,`file_suffix`,`download_state`,`file_type`,`watch_schedule`,`duration`,`room_id`,`session_id`,`token`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileInfo value) {
        // Numeric fields are bound directly, while each String field is checked first so that a
        // null value is stored as SQL NULL through bindNull.
        stmt.bindLong(1, value.getFileId());
        if (value.getFileUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileUrl());
        }
        if (value.getCourseNo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCourseNo());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilePath());
        }
        if (value.getFileSuffix() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileSuffix());
        }
        // These four values are bound as longs but read back with getInt in the query methods
        // below.
        stmt.bindLong(7, value.getDownloadState());
        stmt.bindLong(8, value.getFileType());
        stmt.bindLong(9, value.getWatchSchedule());
        stmt.bindLong(10, value.getDuration());
        if (value.getRoomId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRoomId());
        }
        // session_id is the only numeric column read back as a long, matching the long constructor
        // argument.
        stmt.bindLong(12, value.getSessionId());
        if (value.getToken() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getToken());
        }
      }
    };
    this.__deletionAdapterOfFileInfo = new EntityDeletionOrUpdateAdapter<FileInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tab_file` WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileInfo value) {
        // The single placeholder of the DELETE statement takes the entity's file_id.
        stmt.bindLong(1, value.getFileId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row of tab_file is removed.
        final String _query = "DELETE FROM tab_file";
        return _query;
      }
    };
  }

  @Override
  public long put(FileInfo info) {
    // Room's check that this blocking call is not made from within a suspending transaction; it
    // throws in that case.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row; with OR REPLACE this is the row written now, not
      // any row it displaced.
      long _result = __insertionAdapterOfFileInfo.insertAndReturnId(info);
      // Marking success before endTransaction commits the insert. If insertAndReturnId throws,
      // this line is skipped and endTransaction rolls the insert back, and the exception reaches
      // the caller.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(FileInfo file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows removed, so a FileInfo whose file_id is not in the table
      // yields 0 and deletes nothing.
      _total += __deletionAdapterOfFileInfo.handle(file);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins. It is released in the finally block
    // after endTransaction, so it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, since deleteAll returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public FileInfo get(int pFileId) {
    // LIMIT 1 with moveToFirst below means at most one row is mapped; when no row has this file_id
    // the method returns null.
    final String _sql = "SELECT * FROM tab_file Where file_id = ? LIMIT 1";
    // The second argument is the number of placeholders to bind. The query object is pooled and
    // must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pFileId);
    __db.assertNotSuspendingTransaction();
    // Passing false returns the cursor as is rather than a copy, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by column name once, before any row is read; getColumnIndexOrThrow
      // throws if a column is absent, for example when the table's schema does not match these
      // names.
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfCourseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "course_no");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "file_suffix");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfWatchSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_schedule");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "room_id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final FileInfo _result;
      // The cursor starts before the first row, so moveToFirst both checks for a match and
      // positions on it.
      if (_cursor.moveToFirst()) {
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final String _tmpFileUrl;
        // For SQL NULL, getString gives null, so a String field stored as null by put comes back
        // null.
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        final String _tmpCourseNo;
        _tmpCourseNo = _cursor.getString(_cursorIndexOfCourseNo);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        final int _tmpWatchSchedule;
        _tmpWatchSchedule = _cursor.getInt(_cursorIndexOfWatchSchedule);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpRoomId;
        _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        // Arguments follow the constructor's parameter order, which here matches the column order
        // of the insert statement.
        _result = new FileInfo(_tmpFileId,_tmpFileUrl,_tmpCourseNo,_tmpFileName,_tmpFilePath,_tmpFileSuffix,_tmpDownloadState,_tmpFileType,_tmpWatchSchedule,_tmpDuration,_tmpRoomId,_tmpSessionId,_tmpToken);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both the return path and the exception path, so the cursor is never left open and
      // the pooled query is always returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileInfo> getAll() {
    final String _sql = "SELECT * FROM tab_file";
    // No placeholders, so the count is 0 and nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfCourseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "course_no");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "file_suffix");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfWatchSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_schedule");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "room_id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      // Capacity is set to the row count, and an empty table yields an empty list, not null.
      final List<FileInfo> _result = new ArrayList<FileInfo>(_cursor.getCount());
      // moveToNext starts from before the first row, so every row, including the first, is visited
      // exactly once.
      while (_cursor.moveToNext()) {
        final FileInfo _item;
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        final String _tmpCourseNo;
        _tmpCourseNo = _cursor.getString(_cursorIndexOfCourseNo);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        final int _tmpWatchSchedule;
        _tmpWatchSchedule = _cursor.getInt(_cursorIndexOfWatchSchedule);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpRoomId;
        _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _item = new FileInfo(_tmpFileId,_tmpFileUrl,_tmpCourseNo,_tmpFileName,_tmpFilePath,_tmpFileSuffix,_tmpDownloadState,_tmpFileType,_tmpWatchSchedule,_tmpDuration,_tmpRoomId,_tmpSessionId,_tmpToken);
        // Rows are added in the order the cursor returns them; the query has no ORDER BY, so
        // callers should not rely on any particular order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileInfo> getAllVideo(String pCourseNo) {
    // file_type > 0 keeps only rows with a positive type; for example rows of type 0 or -1 are
    // dropped while types 1 and 2 are kept.
    final String _sql = "SELECT * FROM tab_file Where file_type > 0 and course_no = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding null gives course_no = NULL, which SQL never treats as true, so a null pCourseNo
    // always yields an empty list.
    if (pCourseNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pCourseNo);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfCourseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "course_no");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "file_suffix");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfWatchSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_schedule");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "room_id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      // An empty list is returned when no row matches, never null.
      final List<FileInfo> _result = new ArrayList<FileInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileInfo _item;
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        final String _tmpCourseNo;
        _tmpCourseNo = _cursor.getString(_cursorIndexOfCourseNo);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        final int _tmpWatchSchedule;
        _tmpWatchSchedule = _cursor.getInt(_cursorIndexOfWatchSchedule);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpRoomId;
        _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _item = new FileInfo(_tmpFileId,_tmpFileUrl,_tmpCourseNo,_tmpFileName,_tmpFilePath,_tmpFileSuffix,_tmpDownloadState,_tmpFileType,_tmpWatchSchedule,_tmpDuration,_tmpRoomId,_tmpSessionId,_tmpToken);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileInfo> getAll(String pCourseNo, int pFileType) {
    // Both conditions must hold: course_no equal to pCourseNo and file_type exactly equal to
    // pFileType, unlike getAllVideo, which accepts any positive type.
    final String _sql = "SELECT * FROM tab_file Where course_no = ? and file_type = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // As in getAllVideo, a null pCourseNo binds SQL NULL, which matches no row, so the result is
    // empty.
    if (pCourseNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pCourseNo);
    }
    // Placeholders are numbered from 1, so the file type goes into the second one, after the
    // course number.
    _argIndex = 2;
    _statement.bindLong(_argIndex, pFileType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfCourseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "course_no");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "file_suffix");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfWatchSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_schedule");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "room_id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      // Capacity matches the number of rows returned, and an empty result gives an empty list.
      final List<FileInfo> _result = new ArrayList<FileInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileInfo _item;
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        final String _tmpCourseNo;
        _tmpCourseNo = _cursor.getString(_cursorIndexOfCourseNo);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        final int _tmpWatchSchedule;
        _tmpWatchSchedule = _cursor.getInt(_cursorIndexOfWatchSchedule);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpRoomId;
        _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        // Each row becomes an independent FileInfo; later changes to these objects do not reach
        // the table unless they are passed back to put.
        _item = new FileInfo(_tmpFileId,_tmpFileUrl,_tmpCourseNo,_tmpFileName,_tmpFilePath,_tmpFileSuffix,_tmpDownloadState,_tmpFileType,_tmpWatchSchedule,_tmpDuration,_tmpRoomId,_tmpSessionId,_tmpToken);
        _result.add(_item);
      }
      return _result;
    } finally {
      // As in the other read methods, the cursor is closed and the pooled query released whether
      // mapping finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
