// Stand-in for the SQLite3 Java wrapper's Database (outside code no registry serves): it hands
// on to the host's android.database.sqlite. The host's SQLite has no cipher, so key() cannot
// encrypt the file. The wrapper fills '%q' from the argument array; here each '%q' becomes a
// bound parameter, which gives the same quoted text value.
package SQLite3;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class Database {
	private SQLiteDatabase mDb;

	/** mode bits: 2 read/write, 4 create if missing. */
	public void open(String filename, int mode) throws Exception {
		int flags = (mode & 2) != 0 ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
		if ((mode & 4) != 0) {
			flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
		}
		try {
			mDb = SQLiteDatabase.openDatabase(filename, null, flags);
		} catch (RuntimeException e) {
			throw new Exception(e.getMessage());
		}
	}

	public void key(String key) throws Exception {
		db();
	}

	public void close() throws Exception {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	public void exec(String sql, Callback cb) throws Exception {
		exec(sql, cb, null);
	}

	public void exec(String sql, Callback cb, String[] args) throws Exception {
		String v_sql = sql.replace("'%q'", "?");
		try {
			if (DatabaseUtils.getSqlStatementType(v_sql) != DatabaseUtils.STATEMENT_SELECT) {
				db().execSQL(v_sql, args == null ? new Object[0] : args);
				return;
			}
			Cursor c = db().rawQuery(v_sql, args);
			try {
				if (cb == null) {
					return;
				}
				cb.columns(c.getColumnNames());
				while (c.moveToNext()) {
					String[] row = new String[c.getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = c.getString(i);
					}
					if (cb.newrow(row)) {
						break;
					}
				}
			} finally {
				c.close();
			}
		} catch (RuntimeException e) {
			throw new Exception(e.getMessage());
		}
	}

	public TableResult get_table(String sql) throws Exception {
		return get_table(sql, null);
	}

	public TableResult get_table(String sql, String[] args) throws Exception {
		TableResult result = new TableResult();
		exec(sql, result, args);
		return result;
	}

	private SQLiteDatabase db() throws Exception {
		if (mDb == null || !mDb.isOpen()) {
			throw new Exception("database not open");
		}
		return mDb;
	}
}
