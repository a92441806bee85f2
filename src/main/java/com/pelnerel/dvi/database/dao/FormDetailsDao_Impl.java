package com.pelnerel.dvi.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelnerel.dvi.database.entity.InspectionFormDetails;
import com.pelnerel.dvi.database.entity.InspectionPages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO over inspection_form_details, plus one read of inspection_pages.
 */
public final class FormDetailsDao_Impl implements FormDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<InspectionFormDetails> __insertionAdapterOfInspectionFormDetails;

  public FormDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInspectionFormDetails = new EntityInsertionAdapter<InspectionFormDetails>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row that clashes on a primary or unique key throw. Because insert runs
        // inside a transaction, no row from that call is kept, including rows bound before the
        // clash.
        return "INSERT OR ABORT INTO `inspection_form_details` (`id`,`detailId`,`label`,`input_type`,`default_value`,`visible`,`required`,`form_id`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InspectionFormDetails value) {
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
        final int _tmp;
        _tmp = value.getVisible() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getRequired() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        // form_id is bound with no null branch, unlike the other columns.
        stmt.bindLong(8, value.getForm_id());
      }
    };
  }

  @Override
  public void insert(final InspectionFormDetails... page) {
    __db.assertNotSuspendingTransaction();
    // All rows of one varargs call commit together or not at all. Calling with no arguments
    // inserts nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInspectionFormDetails.insert(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<InspectionFormDetails> getAllForms() {
    // Unfiltered: this returns every detail row of every form. There is no ORDER BY, so the row
    // order is not guaranteed.
    final String _sql = "SELECT * FROM inspection_form_details";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name once, so the order of SELECT * does not matter. A missing
      // column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDetailId = CursorUtil.getColumnIndexOrThrow(_cursor, "detailId");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfInputType = CursorUtil.getColumnIndexOrThrow(_cursor, "input_type");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "default_value");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      // The list is pre-sized to the row count, so it does not grow while it is filled.
      final List<InspectionFormDetails> _result = new ArrayList<InspectionFormDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InspectionFormDetails _item;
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
        // Any nonzero stored value counts as true.
        _tmpVisible = _tmp != 0;
        final boolean _tmpRequired;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRequired);
        _tmpRequired = _tmp_1 != 0;
        final int _tmpForm_id;
        // form_id is read without an isNull check. A NULL stored there comes back from an Android
        // cursor as 0.
        _tmpForm_id = _cursor.getInt(_cursorIndexOfFormId);
        _item = new InspectionFormDetails(_tmpId,_tmpDetailId,_tmpLabel,_tmpInput_type,_tmpDefault_value,_tmpVisible,_tmpRequired,_tmpForm_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InspectionFormDetails> getFormsDetails(final int id) {
    // visible = 1 matches exactly the value that bind writes for true, so hidden details are left
    // out. When the form has no visible details, the result is an empty list.
    final String _sql = "SELECT * FROM inspection_form_details WHERE form_id = ? AND visible = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDetailId = CursorUtil.getColumnIndexOrThrow(_cursor, "detailId");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfInputType = CursorUtil.getColumnIndexOrThrow(_cursor, "input_type");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "default_value");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final List<InspectionFormDetails> _result = new ArrayList<InspectionFormDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InspectionFormDetails _item;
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
        final int _tmpForm_id;
        _tmpForm_id = _cursor.getInt(_cursorIndexOfFormId);
        _item = new InspectionFormDetails(_tmpId,_tmpDetailId,_tmpLabel,_tmpInput_type,_tmpDefault_value,_tmpVisible,_tmpRequired,_tmpForm_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InspectionPages> getFormPages(final int formId) {
    // Page rows carry form_id as text, because it is read with getString below. The argument,
    // however, is bound as an integer.
    final String _sql = "SELECT * FROM inspection_pages where form_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPageName = CursorUtil.getColumnIndexOrThrow(_cursor, "page_name");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "page_id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final List<InspectionPages> _result = new ArrayList<InspectionPages>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InspectionPages _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPage_name;
        if (_cursor.isNull(_cursorIndexOfPageName)) {
          _tmpPage_name = null;
        } else {
          _tmpPage_name = _cursor.getString(_cursorIndexOfPageName);
        }
        final String _tmpPage_id;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPage_id = null;
        } else {
          _tmpPage_id = _cursor.getString(_cursorIndexOfPageId);
        }
        final String _tmpForm_id;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpForm_id = null;
        } else {
          _tmpForm_id = _cursor.getString(_cursorIndexOfFormId);
        }
        _item = new InspectionPages(_tmpId,_tmpPage_name,_tmpPage_id,_tmpForm_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because booleans are mapped inline as 1/0 and every other
   * column is a plain integer or text.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
