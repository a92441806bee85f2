package com.pelnerel.dvi.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelnerel.dvi.database.entity.assessment.DriveDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO over the drive_details table. Every method opens its own transaction or query, so callers
 * need none of their own.
 */
public final class DriveDetailsDao_Impl implements DriveDetailsDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<DriveDetails> __insertionAdapterOfDriveDetails;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByAssessmentId;

  public DriveDetailsDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDriveDetails = new EntityInsertionAdapter<DriveDetails>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a primary or unique key is deleted and this one
        // written in its place. Re-inserting the same details overwrites them instead of failing.
        return "INSERT OR REPLACE INTO `drive_details` (`id`,`detailId`,`label`,`input_type`,`default_value`,`visible`,`required`,`value`,`assessmentId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DriveDetails value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDetailId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDetailId());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLabel());
        }
        if (value.getInput_type() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInput_type());
        }
        if (value.getDefault_value() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDefault_value());
        }
        // Booleans are stored as 1 and 0. The read side treats any nonzero value as true.
        final int _tmp;
        _tmp = value.getVisible() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getRequired() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        if (value.getValue() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getValue());
        }
        if (value.getAssessmentId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getAssessmentId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllByAssessmentId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL assessmentId never satisfies "=?", so rows without an assessment are never
        // deleted by this statement.
        final String _query = "DELETE FROM drive_details where assessmentId=?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<DriveDetails> objects) {
    db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction. If any row throws, endTransaction runs without
    // the success mark and rolls back every row of the call. An empty list writes nothing.
    db.beginTransaction();
    try {
      __insertionAdapterOfDriveDetails.insert(objects);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAllByAssessmentId(final int id) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByAssessmentId.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction opens. It only sets the argument and does not touch
    // the database.
    _stmt.bindLong(_argIndex, id);
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // The shared statement is released even on failure, so later calls can reuse it.
      __preparedStmtOfDeleteAllByAssessmentId.release(_stmt);
    }
  }

  @Override
  public List<DriveDetails> getDetailsById(final int id) {
    // As with the delete, rows whose assessmentId is NULL never match. When nothing matches, the
    // result is an empty list, never null.
    final String _sql = "SELECT * FROM drive_details WHERE assessmentId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop, so the column order of SELECT * does
      // not matter. A missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDetailId = CursorUtil.getColumnIndexOrThrow(_cursor, "detailId");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfInputType = CursorUtil.getColumnIndexOrThrow(_cursor, "input_type");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "default_value");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfAssessmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "assessmentId");
      final List<DriveDetails> _result = new ArrayList<DriveDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DriveDetails _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpDetailId;
        if (_cursor.isNull(_cursorIndexOfDetailId)) {
          _tmpDetailId = null;
        } else {
          _tmpDetailId = _cursor.getString(_cursorIndexOfDetailId);
        }
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final String _tmpInput_type;
        if (_cursor.isNull(_cursorIndexOfInputType)) {
          _tmpInput_type = null;
        } else {
          _tmpInput_type = _cursor.getString(_cursorIndexOfInputType);
        }
        final String _tmpDefault_value;
        if (_cursor.isNull(_cursorIndexOfDefaultValue)) {
          _tmpDefault_value = null;
        } else {
          _tmpDefault_value = _cursor.getString(_cursorIndexOfDefaultValue);
        }
        final boolean _tmpVisible;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVisible);
        _tmpVisible = _tmp != 0;
        final boolean _tmpRequired;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRequired);
        _tmpRequired = _tmp_1 != 0;
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        final Integer _tmpAssessmentId;
        if (_cursor.isNull(_cursorIndexOfAssessmentId)) {
          _tmpAssessmentId = null;
        } else {
          _tmpAssessmentId = _cursor.getInt(_cursorIndexOfAssessmentId);
        }
        _item = new DriveDetails(_tmpId,_tmpDetailId,_tmpLabel,_tmpInput_type,_tmpDefault_value,_tmpVisible,_tmpRequired,_tmpValue,_tmpAssessmentId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because the boolean columns are mapped inline as 1/0.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
