/*
 * Maps annotated entity classes to SQLite tables through reflection, and offers insert, update,
 * delete and query by key, by condition or by page, plus a set of SharedPreferences helpers. Each
 * public operation picks one of two back ends by the encryption flag: the Android SQLiteDatabase
 * handles taken from DBHelper (the *1 methods) or a keyed SQLite3.Database (the *2 methods). The
 * public wrapper opens the chosen back end, calls the matching worker and closes it again in a
 * finally block, so the workers assume an open connection and can be chained inside one wrapper,
 * as insertOrUpdateById does. start() must run before any operation, because it creates the
 * helper, the Android handles and, in encrypted mode, the tables. Table and column names come from
 * the Entity, Column and Id annotations and fall back to class and field names.
 */
package com.meldarix.zjcore.db;

import SQLite3.Callback;
import SQLite3.Database;
import SQLite3.TableResult;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.ZJMoudle;
import com.meldarix.zjcore.db.annotation.Column;
import com.meldarix.zjcore.db.annotation.Entity;
import com.meldarix.zjcore.db.annotation.Id;
import com.meldarix.zjcore.db.annotation.MaxLength;
import com.meldarix.zjcore.db.annotation.NotNull;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.ZJLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库框架<br>
 * 
 */
public class DBMoudle extends ZJMoudle {
	/**
	 * 数据库文件名称
	 */
	private String mDBName;
	/**
	 * 数据库版本
	 */
	private int mDBVersion;
	/**
	 * 数据库操作帮助类
	 */
	private DBHelper helper;

	/**
	 * 实体类集合
	 */
	private List<Class<?>> entityClass;

	/**
	 * Preferences file named after the application package and opened in private mode by start();
	 * every preference helper below reads or writes it, so they all fail before start() has run.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * 写数据库句柄
	 */
	private SQLiteDatabase w_db;
	/**
	 * 读数据库句柄
	 */
	private SQLiteDatabase r_db;
	/**
	 * 是否加密
	 */
	private boolean mEncription;
	/**
	 * 加密key
	 */
	private String mSqliteKey;
	/**
	 * 底层数据库对象
	 */
	private Database mDatabase;

	/**
	 * Only stores the configuration and chooses the encryption key; no database file is opened or
	 * created until start().
	 */
	public DBMoudle(ZJApplication application, List<Class<?>> DBEntityList,
			String DBName, int DBVersion) {
		super(application);
		this.mDBName = DBName;
		this.mDBVersion = DBVersion;
		entityClass = DBEntityList;
		mEncription = application.getSQLiteEncription();
		TelephonyManager tm = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		mSqliteKey = application.getSQLitePassWord();
		// When the application supplies no password, the device id from TelephonyManager is used
		// as the key instead.
		if (CommHelper.checkNull(mSqliteKey)) {
			mSqliteKey = tm.getDeviceId();
		}

		// A key that is still null or shorter than six characters is replaced by the built-in
		// fallback, so Database.key is never handed null.
		if (mSqliteKey == null || mSqliteKey.length() < 6) {
			mSqliteKey = "cdzjyl";
		}
	}

	public int getDBVersion() {
		return this.mDBVersion;
	}

	/**
	 * Reopens only a handle that has been closed and reuses the one start() created otherwise;
	 * before start() the handles are null, and the resulting NullPointerException reaches the
	 * caller wrapped in a DBException.
	 */
	public void openDb1() throws DBException {
		try {
			if (!w_db.isOpen()) {
				w_db = helper.getWritableDatabase();
			}

			if (!r_db.isOpen()) {
				r_db = helper.getReadableDatabase();
			}
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}

	/**
	 * Closes the read handle first and then the write handle; if the first close throws, the
	 * second is not attempted and the error comes back as a DBException.
	 */
	public void closeDb1() throws DBException {
		try {
			r_db.close();
			w_db.close();
		} catch (Throwable e) {
			throw new DBException(e);
		}

	}

	/**
	 * Every encrypted operation reopens and rekeys the file, because each encrypted worker path
	 * ends with a close; mDBName is the absolute path that start() stored.
	 */
	public void openDb2() throws DBException {
		try {
			// 6: 读写并在不存在时创建
			mDatabase.open(mDBName, 6);
			mDatabase.key(mSqliteKey);
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}

	public void closeDb2() throws DBException {
		try {
			mDatabase.close();
		} catch (Throwable e) {
			throw new DBException(e);
		}

	}

	@Override
	public void start() throws Exception {
		ZJLogger.getInstance().info("开启数据库模块");
		sharedPreferences = mApplication.getSharedPreferences(
				mApplication.getPackageName(), Context.MODE_PRIVATE);
		helper = new DBHelper(mApplication, mDBName, this);
		// Both Android handles are fetched once here; openDb1 later reopens a handle only after it
		// has been closed.
		w_db = helper.getWritableDatabase();
		r_db = helper.getReadableDatabase();
		// In encrypted mode the tables are created a second time in the keyed file through the
		// SQLite3 wrapper; the file is opened here and closed in the finally block whether or not
		// creation succeeds.
		if (mEncription) {
			try {
				mDatabase = new Database();
				File dbFile = mApplication.getDatabasePath(mDBName);
				// The wrapper is given a plain file path, so the databases directory is created
				// first when it does not exist yet.
				if (!dbFile.getParentFile().exists()) {
					dbFile.getParentFile().mkdirs();
				}
				// mDBName is overwritten with the absolute path so that every later openDb2 call
				// opens this same file.
				this.mDBName = dbFile.getAbsolutePath();
				mDatabase.open(mDBName, 6);
				mDatabase.key(mSqliteKey);
				// Each statement uses create table if not exists, so running them on every start
				// leaves existing tables and rows as they are.
				List<String> v_sql = this.getCreateSQL();
				for (String sql : v_sql) {
					ZJLogger.getInstance().info("sql=" + sql);
					mDatabase.exec(sql, null);
				}
			} catch (Throwable e1) {
				throw new DBException("创建表异常", e1);
			} finally {
				try {
					mDatabase.close();
				} catch (SQLite3.Exception e1) {
					throw new DBException("关闭数据库异常", e1);
				}
			}
		}

	}
	
	/**
	 * Returns the helper created by start(); it is null until then.
	 */
	public DBHelper getDbHelper(){
		return this.helper;
	}

	/**
	 * 返回SharedPreferences对象
	 * 
	 * @return
	 */
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	/**
	 * Every save and delete helper here uses commit, which writes synchronously and returns after
	 * the change is stored; the getters return the given default when the key is absent.
	 */
	public void delteBySharedPreferences(String key) {
		sharedPreferences.edit().remove(key).commit();
	}

	public void saveBooleanBySharedPreferences(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBooleanBySharedPreferences(String key, boolean defaultValue) {
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	public void saveLongBySharedPreferences(String key, long value) {
		sharedPreferences.edit().putLong(key, value).commit();
	}

	public long getLongBySharedPreferences(String key, long defaultValue) {
		return sharedPreferences.getLong(key, defaultValue);
	}

	public void saveFloatBySharedPreferences(String key, float value) {
		sharedPreferences.edit().putFloat(key, value).commit();
	}

	public float getFloatBySharedPreferences(String key, float defaultValue) {
		return sharedPreferences.getFloat(key, defaultValue);
	}

	public void saveIntBySharedPreferences(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public int getIntBySharedPreferences(String key, int defaultValue) {
		return sharedPreferences.getInt(key, defaultValue);
	}

	public void saveStringBySharedPreferences(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	public String getStringBySharedPreferences(String key, String defaultValue) {
		return sharedPreferences.getString(key, defaultValue);
	}

	@Override
	public void destory() throws Exception {
		// entityClass is null from here on, so getCreateSQL and both dropAllTable methods cannot
		// be used after destory.
		entityClass.clear();
		entityClass = null;
		// closeDb1 runs without a null check, so destory expects start() to have created the
		// Android handles.
		closeDb1();
		// The SQLite3 database object exists only when start() ran in encrypted mode.
		if (mDatabase != null)
			closeDb2();
		if (helper != null)
			helper.close();
	}

	/**
	 * 删除记录
	 * 
	 * @param object
	 * @param where
	 * @param whereArgs
	 * @return
	 * @throws DBException
	 */
	public int delete(Class<?> object, String where, String[] whereArgs)
			throws DBException {
		// Only the plain branch returns the real number of deleted rows; the encrypted branch
		// returns the constant 1 from delete2.
		if (this.mEncription) {
			// delete2 closes the database itself.
			openDb2();
			return delete2(object, where, whereArgs);
		} else {
			try {
				openDb1();
				return delete1(object, where, whereArgs);
			} finally {
				closeDb1();
			}
		}
	}

	public int delete2(Class<?> object, String where, String[] whereArgs)
			throws DBException {
		String v_tableName = getTableName(object);
		try {
			String v_sql = "delete from " + v_tableName + " where " + where;
			// where must use ? marks matching whereArgs in order; for example where "name = ?"
			// becomes "delete from T where name = '%q'" before exec fills in the argument.
			v_sql = this.getEncriptionSql(v_sql);
			mDatabase.exec(v_sql, null, whereArgs);
		} catch (Throwable e1) {
			throw new DBException(e1);
		} finally {
			try {
				mDatabase.close();
			} catch (SQLite3.Exception e1) {
				throw new DBException("关闭数据库异常", e1);
			}
		}
		// The result is 1 whatever number of rows matched, zero included.
		return 1;
	}

	/**
	 * Rewrites every ? into the quoted '%q' slot used by the SQLite3 wrapper's argument-taking
	 * exec and get_table; for example " where id = ?" becomes " where id = '%q'". The test is
	 * indexOf > 0, so a string whose first character is ? is returned unchanged.
	 */
	private String getEncriptionSql(String sql) {
		if (sql.indexOf("?") > 0) {
			sql = sql.replaceAll("[?]", "'%q'");
		}
		return sql;
	}

	/**
	 * Runs raw SQL on the encrypted file and returns the table of string rows; any failure is
	 * printed and yields null, and the file is closed in every case. With encryption off mDatabase
	 * is null and the call returns null.
	 */
	public TableResult testQuery(String sql) {
		try {
			openDb2();
			TableResult v_result = mDatabase.get_table(sql);
			ZJLogger.getInstance().info("result=" + v_result);
			return v_result;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				closeDb2();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Same pattern as testQuery, but rows go to the callback; failures are only printed and never
	 * reach the caller.
	 */
	public void testExec(String sql, Callback cb) {
		try {
			openDb2();
			mDatabase.exec(sql, cb);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				closeDb2();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Relies on SQLiteDatabase.delete for ? binding and returns its count of deleted rows.
	 */
	public int delete1(Class<?> object, String where, String[] whereArgs)
			throws DBException {
		try {
			String tableName = getTableName(object);
			return w_db.delete(tableName, where, whereArgs);
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}

	/**
	 * 通过ID删除
	 * 
	 * @param object
	 * @return
	 * @throws DBException
	 */
	public int deleteById(Class<?> object, Object id) throws DBException {
		if (this.mEncription) {
			try {
				openDb2();
				return deleteById2(object, id);
			} finally {
				closeDb2();
			}
		} else {
			try {
				openDb1();
				return deleteById1(object, id);
			} finally {
				closeDb1();
			}
		}
	}

	public int deleteById2(Class<?> object, Object id) throws DBException {
		String v_tableName = getTableName(object);
		// findEntityIDField throws before any SQL runs when the class has no Id field.
		String idName = this.findEntityIDField(object);
		try {
			String v_sql = "delete from " + v_tableName + " where " + idName
					+ "= ?";
			v_sql = this.getEncriptionSql(v_sql);
			ZJLogger.getInstance().error("del sql=" + v_sql);
			// The id is passed as its toString text, so a null id throws here and comes back as a
			// DBException.
			mDatabase.exec(v_sql, null, new String[] { id.toString() });
			return 1;
		} catch (Throwable e1) {
			throw new DBException("通过主键删除数据异常", e1);
		}
	}

	/**
	 * Scans declared fields for the Id annotation; when several carry it, the last in declaration
	 * order wins. The Column name replaces the field name unless CommHelper.checkNull flags it,
	 * and because only declared fields are scanned, an Id on a superclass is never found.
	 */
	private String findEntityIDField(Class<?> object) throws DBException {
		Field[] fs = object.getDeclaredFields();
		String idName = null;
		for (Field f : fs) {
			Id an_id = f.getAnnotation(Id.class);
			if (an_id != null) {
				Column column = f.getAnnotation(Column.class);
				if (column != null && !CommHelper.checkNull(column.name())) {
					idName = column.name();
				} else {
					idName = f.getName();
				}
			}
		}
		if (idName == null) {
			throw new DBException("实体没有主键");
		}
		return idName;
	}

	public int deleteById1(Class<?> object, Object id) throws DBException {
		try {
			String tableName = getTableName(object);
			String idName = this.findEntityIDField(object);
			// String.valueOf turns a null id into the text "null", which is then bound as the key
			// value.
			return w_db.delete(tableName, idName + "=?",
					new String[] { String.valueOf(id) });
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}

	/**
	 * 通过ID修改数据
	 * 
	 * @param object
	 * @param IdParams
	 * @return
	 * @throws DBException
	 */
	public <T> int updateById(T object, Object IdParams) throws DBException {
		if (this.mEncription) {
			try {
				openDb2();
				return updateById2(object, IdParams);
			} finally {
				closeDb2();
			}
		} else {
			try {
				openDb1();
				return updateById1(object, IdParams);
			} finally {
				closeDb1();
			}
		}
	}

	private String getTableName(Class<?> entity) throws DBException {
		Entity v_annotation = entity.getAnnotation(Entity.class);
		if (v_annotation == null) {
			throw new DBException("不是实体类...");
		}
		String tableName = v_annotation.tableName();
		if (CommHelper.checkNull(tableName)) {
			tableName = entity.getSimpleName();
		}
		return tableName;
	}

	public <T> int updateById2(T object, Object IdParams) throws DBException {
		String tableName = getTableName(object.getClass());
		String idName = this.findEntityIDField(object.getClass());
		// When every non-key field is null, findUpdateSql returns null, the statement text then
		// holds the word null in place of the set clause, and exec fails with a DBException.
		String v_setSql = this.findUpdateSql(object.getClass(), object, idName);
		try {
			// Only the where part is converted, so a ? inside a set value stays text.
			String v_sql = "update " + tableName + " " + v_setSql
					+ this.getEncriptionSql(" where " + idName + " = ?");
			// Returns 1 once exec completes, regardless of how many rows the key matched.
			mDatabase.exec(v_sql, null, new String[] { IdParams.toString() });
			return 1;
		} catch (Throwable e1) {
			throw new DBException("通过主键更新数据异常", e1);
		}
	}

	/**
	 * Builds the set clause from the entity's non-null fields, skipping the column equal to
	 * idName; String and Character values are quoted with inner single quotes doubled, others use
	 * their toString text. Primitive fields are boxed by Field.get and so are never null, which
	 * means they are always written. Example: name "O'Neil" and age 3 give set
	 * name='O''Neil',age=3.
	 */
	private String findUpdateSql(Class<?> objClass, Object entityObject,
			String idName) {
		String v_sql = "set ";
		Field[] v_fs = objClass.getDeclaredFields();
		for (Field f : v_fs) {
			String v_colName = this.getColName(f);
			if (v_colName.equals(idName)) {
				continue;
			}

			try {
				f.setAccessible(true);
				if (f.get(entityObject) == null) {
					continue;
				}
				Class<?> v_type = f.getType();
				if (v_type.equals(String.class)
						|| v_type.equals(Character.class)) {
					// 单引号转义，避免破坏SQL语句
					v_sql += (v_colName + "='" + String.valueOf(f.get(entityObject)).replace("'", "''") + "',");
				} else {
					v_sql += (v_colName + "=" + f.get(entityObject) + ",");
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}

		// If no column was appended the text is still "set ", which trims to three characters, so
		// null is returned.
		if (v_sql.trim().length() == 3) {
			v_sql = null;
		} else {
			// Removes the comma left after the last column.
			if (v_sql.lastIndexOf(",") > 0) {
				v_sql = v_sql.substring(0, v_sql.lastIndexOf(","));
			}
		}
		return v_sql;
	}

	public <T> int updateById1(T object, Object IdParams) throws DBException {
		try {
			String tableName = getTableName(object.getClass());
			String idName = this.findEntityIDField(object.getClass());
			ContentValues cv = this.getContenValuesFormEntity(object);
			// The key column is removed so its value is never rewritten; cv holds only non-null
			// fields, so null fields keep the values already stored.
			cv.remove(idName);
			return w_db.update(tableName, cv, idName + "=?",
					new String[] { String.valueOf(IdParams) });
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}

	/**
	 * 通过条件修改
	 * 
	 * @param object
	 * @param where
	 * @param whereArgs
	 * @return
	 * @throws DBException
	 */
	public <T> int update(T object, String where, String[] whereArgs)
			throws DBException {
		if (this.mEncription) {
			try {
				openDb2();
				return update2(object, where, whereArgs);
			} finally {
				closeDb2();
			}
		} else {
			try {
				openDb1();
				return update1(object, where, whereArgs);
			} finally {
				closeDb1();
			}
		}
	}

	public <T> int update2(T object, String where, String[] whereArgs)
			throws DBException {
		String tableName = getTableName(object.getClass());
		try {
			String v_setSql = this.findUpdateSql(object.getClass(), object,
					null);
			String v_sql = "update " + tableName + " " + v_setSql
					+ this.getEncriptionSql(" where " + where);
			mDatabase.exec(v_sql, null, whereArgs);
			return 1;
		} catch (Throwable e1) {
			throw new DBException("通过主键删除数据异常", e1);
		}
	}

	public <T> int update1(T object, String where, String[] whereArgs)
			throws DBException {
		try {
			String tableName = getTableName(object.getClass());
			ContentValues cv = this.getContenValuesFormEntity(object);
			// Unlike updateById1, the key column stays in cv, so a non-null key field is written
			// too; the count of changed rows is returned.
			return w_db.update(tableName, cv, where, whereArgs);
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}

	/**
	 * Returns one column name per declared field in declaration order, whatever the field type;
	 * query1 uses it as the projection, so every declared field needs a matching column in the
	 * table.
	 */
	private ArrayList<String> getEntityColumns(Class<?> objectClass) {
		ArrayList<String> cols = new ArrayList<String>();
		Field[] fs = objectClass.getDeclaredFields();
		for (Field f : fs) {
			String colName = "";
			Column column = f.getAnnotation(Column.class);

			if (column != null && !CommHelper.checkNull(column.name())) {
				colName = column.name();
			} else {
				colName = f.getName();
			}
			cols.add(colName);
		}
		return cols;
	}

	/**
	 * 多条件查询
	 * 
	 * @param objectClass
	 * @param where
	 * @param params
	 * @param groupby
	 * @param having
	 * @param orderby
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws DBException
	 */
	public <T> List<T> query(Class<T> objectClass, String where,
			String[] params, String groupby, String having, String orderby,
			Integer pageIndex, Integer pageSize) throws DBException {
		if (this.mEncription) {
			try {
				openDb2();
				return query2(objectClass, where, params, groupby, having,
						orderby, pageIndex, pageSize);
			} finally {
				closeDb2();
			}
		} else {
			try {
				openDb1();
				return query1(objectClass, where, params, groupby, having,
						orderby, pageIndex, pageSize);
			} finally {
				closeDb1();
			}
		}
	}

	public <T> List<T> query2(Class<T> objectClass, String where,
			String[] params, String groupby, String having, String orderby,
			Integer pageIndex, Integer pageSize) throws DBException {
		Integer offset = null;
		if (pageIndex != null && pageSize != null) {
			// Example: pageIndex 3 and pageSize 20 give offset 40; pageIndex 1 or lower clamps the
			// offset to 0.
			offset = (pageIndex - 1) * pageSize;
			offset = offset > 0 ? offset : 0;
		}
		String tableName = getTableName(objectClass);
		String v_sql = "select * from " + tableName;
		// The where text is applied only when params is non-null as well, so a where given without
		// arguments is dropped; its ? marks become '%q' slots filled from params.
		if (!CommHelper.checkNull(where) && params != null) {
			v_sql += " where  " + this.getEncriptionSql(where) + " ";
		}

		if (!CommHelper.checkNull(groupby)) {
			v_sql = v_sql + " group by " + groupby + " ";
		}

		if (!CommHelper.checkNull(having)) {
			v_sql = v_sql + " having " + having + " ";
		}

		if (!CommHelper.checkNull(orderby)) {
			v_sql = v_sql + " order by " + orderby + " ";
		}

		// Builds SQLite's "offset,count" form: offset 40 with pageSize 20 gives limit 40,20,
		// pageSize alone gives limit 20, and pageIndex without pageSize adds no limit at all.
		String v_limit = "";
		if (offset != null) {
			v_limit += (offset + ",");
		}
		if (pageSize != null) {
			v_limit += pageSize;
		}
		if (!CommHelper.checkNull(v_limit)) {
			v_sql = v_sql + " limit " + v_limit;
		}
		ZJLogger.getInstance().info("查询sql=" + v_sql);
		try {
			// get_table returns every value as text; converTableResult then maps the values to
			// fields by column name.
			TableResult v_result = mDatabase.get_table(v_sql, params);
			return converTableResult(objectClass, v_result);
		} catch (Throwable e) {
			throw new DBException("查询数据失败", e);
		}
	}

	/**
	 * Makes one entity per row in the order returned; an empty result yields an empty list.
	 */
	private <T> List<T> converTableResult(Class<T> objectClass,
			TableResult result) throws DBException {
		ArrayList<T> v_list = new ArrayList<T>();
		for (String[] rowData : result.rows) {
			v_list.add(converRow(objectClass, rowData, result.column));
		}
		return v_list;
	}

	/**
	 * Takes the Column name when it is non-blank after trimming, otherwise the field name.
	 */
	private String getColName(Field f) {
		String v_colName = f.getName();
		Column v_col = f.getAnnotation(Column.class);
		if (v_col != null && v_col.name().trim().length() > 0) {
			v_colName = v_col.name();
		}
		return v_colName;
	}

	/**
	 * Creates the entity through its no-argument constructor and fills only fields whose column
	 * appears in the result; an empty value or the literal text "null" leaves the field at its
	 * default.
	 */
	private <T> T converRow(Class<T> objectClass, String[] row, String[] columns)
			throws DBException {
		try {
			Field[] v_fs = objectClass.getDeclaredFields();
			T v_ret = objectClass.newInstance();
			for (Field f : v_fs) {
				int v_index = getColumIndex(columns, getColName(f));
				if (v_index < 0) {
					continue;
				}
				if (CommHelper.checkNull(columns[v_index])) {
					continue;
				}
				if (CommHelper.checkNull(row[v_index])
						|| "null".equals(row[v_index].trim())) {
					continue;
				}

				f.setAccessible(true);
				Class<?> obClass = f.getType();
				// Text is parsed by the field type, and text that does not parse throws and comes
				// back as a DBException. Timestamp text is read as epoch milliseconds, matching
				// how inserts store it, and Date goes through the Date(String) parser applied to
				// the stored toString text.
				if (obClass.equals(byte.class)) {
					f.setByte(v_ret, Byte.parseByte(row[v_index]));
				} else if (obClass.equals(String.class)) {
					f.set(v_ret, row[v_index]);
				} else if (obClass.equals(double.class)) {
					f.setDouble(v_ret, Double.parseDouble(row[v_index]));
				} else if (obClass.equals(float.class)) {
					f.setFloat(v_ret, Float.parseFloat(row[v_index]));
				} else if (obClass.equals(int.class)) {
					f.setInt(v_ret, Integer.parseInt(row[v_index]));
				} else if (obClass.equals(long.class)) {
					f.setLong(v_ret, Long.parseLong(row[v_index]));
				} else if (obClass.equals(short.class)) {
					f.setShort(v_ret, Short.parseShort(row[v_index]));
				} else if (obClass.equals(Timestamp.class)) {
					f.set(v_ret, new Timestamp(Long.parseLong(row[v_index])));
				} else if (obClass.equals(Date.class)) {
					f.set(v_ret, new Date(row[v_index]));
				} else if (obClass.equals(Integer.class)) {
					f.set(v_ret, new Integer(row[v_index]));
				} else if (obClass.equals(Long.class)) {
					f.set(v_ret, new Long(row[v_index]));
				} else if (obClass.equals(Float.class)) {
					f.set(v_ret, new Float(row[v_index]));
				} else if (obClass.equals(Double.class)) {
					f.set(v_ret, new Double(row[v_index]));
				} else if (obClass.equals(Byte.class)) {
					f.set(v_ret, new Byte(row[v_index]));
				} else {
					f.set(v_ret, row[v_index]);
				}
			}
			return v_ret;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("查询转换实体异常", e);
		}
	}

	/**
	 * 查找列名在结果列中的位置，未找到返回-1
	 */
	private int getColumIndex(String[] columns, String col) {
		// Compares names exactly and case-sensitively, and the first equal column wins.
		for (int i = 0; i < columns.length; i++) {
			if (col.equals(columns[i])) {
				return i;
			}
		}
		return -1;
	}

	public <T> List<T> query1(Class<T> objectClass, String where,
			String[] params, String groupby, String having, String orderby,
			Integer pageIndex, Integer pageSize) throws DBException {
		Integer offset = null;
		if (pageIndex != null && pageSize != null) {
			// Same paging rule as query2: pageIndex 3 with pageSize 20 starts at row 40, and
			// indexes below 1 start at 0.
			offset = (pageIndex - 1) * pageSize;
			offset = offset > 0 ? offset : 0;
		}
		List<T> list = new ArrayList<T>();
		String tableName = getTableName(objectClass);
		ArrayList<String> cols = this.getEntityColumns(objectClass);
		Cursor c = null;
		try {
			String v_limit = "";
			if (offset != null) {
				v_limit += (offset + ",");
			}
			if (pageSize != null) {
				v_limit += pageSize;
			}
			// An empty limit becomes null so that SQLiteDatabase.query adds no LIMIT clause.
			if (CommHelper.checkNull(v_limit)) {
				v_limit = null;
			}
			// Selects exactly the entity's columns; where, group by, having and order by are
			// passed through unchanged, with params bound to the ? marks of where.
			c = r_db.query(tableName, cols.toArray(new String[] {}),
					where, params, groupby, having, orderby, v_limit);
			if (c != null) {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop never
				// runs and an empty list is returned.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					String[] culsName = c.getColumnNames();
					T v_entity = objectClass.newInstance();
					for (String col : culsName) {
						// setFieldValue scans the declared fields for every column, so each row
						// costs columns times fields comparisons.
						setFieldValue(v_entity, col, c);
					}
					list.add(v_entity);
					c.moveToNext();
				}

			}
			return list;
		} catch (Throwable ee) {
			throw new DBException(ee);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 查询所有
	 * 
	 * @param objectClass
	 * @param orderBy
	 *            排序字段，及排序方式,可以为空
	 * @return
	 * @throws DBException
	 */
	public <T> List<T> query(Class<T> objectClass, String orderBy,
			int pageIndex, int pageSize) throws DBException {
		if (this.mEncription) {
			try {
				openDb2();
				return this.query2(objectClass, orderBy, pageIndex, pageSize);
			} finally {
				this.closeDb2();
			}
		} else {
			try {
				openDb1();
				return this.query1(objectClass, orderBy, pageIndex, pageSize);
			} finally {
				this.closeDb1();
			}
		}
	}

	public <T> List<T> query2(Class<T> objectClass, String orderBy,
			int pageIndex, int pageSize) throws DBException {
		// pageIndex and pageSize are plain ints here, so a limit is always applied; a pageIndex of
		// 1 or lower reads from offset 0.
		int offset = (pageIndex - 1) * pageSize;
		offset = offset < 0 ? 0 : offset;
		String tableName = getTableName(objectClass);
		// orderBy follows the table name with no space or keyword, so it must carry its own
		// leading space and order by clause, or be empty; " order by id desc" with pageIndex 2 and
		// pageSize 10 gives "select * from T order by id desc  limit 10 offset 10".
		String v_sql = "select * from " + tableName + orderBy + "  limit "
				+ pageSize + " offset " + offset;
		try {
			TableResult v_result = mDatabase.get_table(v_sql);
			return converTableResult(objectClass, v_result);
		} catch (Throwable e) {
			throw new DBException("查询数据失败", e);
		}
	}

	public <T> List<T> query1(Class<T> objectClass, String orderBy,
			int pageIndex, int pageSize) throws DBException {
		List<T> list = new ArrayList<T>();
		String tableName = getTableName(objectClass);
		int offset = (pageIndex - 1) * pageSize;
		offset = offset < 0 ? 0 : offset;
		Cursor c = null;
		try {
			// The same rule holds here: orderBy must begin with a space and contain the order by
			// keyword itself.
			c = r_db.rawQuery("select * from" + " " + tableName + orderBy
					+ "  limit " + pageSize + " offset " + offset, null);
			// A null cursor yields the empty list rather than an error.
			if (c == null) {
				return list;
			}
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String[] culsName = c.getColumnNames();
				T v_entity = objectClass.newInstance();
				for (String col : culsName) {
					setFieldValue(v_entity, col, c);
				}
				list.add(v_entity);
				c.moveToNext();
			}
		} catch (Throwable ee) {
			throw new DBException(ee);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * 查询实体
	 * 
	 * @param objectClass
	 * @param id
	 *            如果id为为null，则根据主键排序
	 * @return 返回实体列表
	 * @throws DBException
	 */
	public <T> List<T> query(Class<T> objectClass, Object id)
			throws DBException {
		if (this.mEncription) {
			try {
				openDb2();
				return this.query2(objectClass, id);
			} finally {
				closeDb2();
			}

		} else {
			try {
				openDb1();
				return this.query1(objectClass, id);
			} finally {
				closeDb1();
			}
		}
	}

	public <T> List<T> query2(Class<T> objectClass, Object id)
			throws DBException {
		String tableName = getTableName(objectClass);
		String idName = this.findEntityIDField(objectClass);
		String v_sql = "select * from " + tableName + " where " + idName;
		v_sql = v_sql + " = ?";
		v_sql = this.getEncriptionSql(v_sql);
		ZJLogger.getInstance().info("query=" + v_sql);
		try {
			TableResult v_result = mDatabase.get_table(v_sql,
					new String[] { id.toString() });
			ZJLogger.getInstance().info("data=" + v_result);
			return converTableResult(objectClass, v_result);
		} catch (Throwable e) {
			throw new DBException("查询数据失败", e);
		}

	}

	public <T> List<T> query1(Class<T> objectClass, Object id)
			throws DBException {
		List<T> list = new ArrayList<T>();
		String tableName = getTableName(objectClass);
		String idName = null;
		ArrayList<String> cols = new ArrayList<String>();
		Field[] fs = objectClass.getDeclaredFields();
		// Collects each declared field's column and keeps the last Id column, the same choice
		// findEntityIDField makes.
		for (Field f : fs) {
			String colName = this.getColName(f);
			Id col_id = f.getAnnotation(Id.class);
			if (col_id != null) {
				idName = colName;
			}
			cols.add(colName);
		}

		Cursor c;
		// With an id only rows whose key equals its text are read; without one every row is read,
		// ordered by the key column in both cases.
		if (id != null) {
			c = r_db.query(tableName, cols.toArray(new String[] {}), idName
					+ "=?", new String[] { String.valueOf(id) }, null, null,
					idName);
		} else {
			c = r_db.query(tableName, cols.toArray(new String[] {}), null,
					null, null, null, idName);
		}

		// The cursor is closed only inside this block; any error while copying rows comes back as
		// a DBException.
		if (c != null) {
			c.moveToFirst();
			try {
				while (!c.isAfterLast()) {
					String[] culsName = c.getColumnNames();
					T v_entity = objectClass.newInstance();
					for (String col : culsName) {
						setFieldValue(v_entity, col, c);
					}
					list.add(v_entity);
					c.moveToNext();
				}
			} catch (Throwable ee) {
				throw new DBException(ee);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return list;
	}

	/**
	 * 设置实体字段的值
	 * 
	 * @param obj
	 * @param name
	 * @param cursor
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	private void setFieldValue(Object obj, String name, Cursor cursor)
			throws IllegalArgumentException, IllegalAccessException {
		// Finds the field whose column name equals the cursor column; columns without a matching
		// field are ignored.
		Field[] fs = obj.getClass().getDeclaredFields();
		Field col_field = null;
		for (Field f : fs) {
			String fieldName = this.getColName(f);
			if (name.equals(fieldName)) {
				col_field = f;
				break;
			}
		}
		if (col_field == null) {
			return;
		}
		int index = cursor.getColumnIndex(name);
		Class<?> type = col_field.getType();
		col_field.setAccessible(true);
		// String and byte array fields are set only when the stored value is non-null, so a null
		// leaves the field unchanged.
		if (type.equals(String.class)) {
			if (cursor.getString(index) != null) {
				col_field.set(obj, cursor.getString(index));
			}
		} else if (type.equals(byte.class) || type.equals(Byte.class)) {
			if (cursor.getBlob(index) != null) {
				col_field.set(obj, cursor.getBlob(index)[0]);
			}
		} else if (type.isArray()) {
			if (cursor.getBlob(index) != null) {
				if (type.equals(byte[].class)) {
					col_field.set(obj, cursor.getBlob(index));
				}
			}
		} else if (type.equals(short.class) || type.equals(Short.class)) {
			// Numeric columns are read with the cursor's typed getters, and Field.set unboxes the
			// value for primitive fields.
			col_field.set(obj, cursor.getShort(index));
		} else if (type.equals(Integer.class) || type.equals(int.class)) {
			col_field.set(obj, cursor.getInt(index));
		} else if (type.equals(Float.class) || type.equals(float.class)) {
			col_field.set(obj, cursor.getFloat(index));
		} else if (type.equals(Double.class) || type.equals(double.class)) {
			col_field.set(obj, cursor.getDouble(index));
		} else if (type.equals(Timestamp.class)) {
			// Timestamp columns hold epoch milliseconds and Date columns the toString text, parsed
			// back with Date(String); types not listed here, such as boolean, are left untouched.
			col_field.set(obj, new Timestamp(cursor.getLong(index)));
		} else if (type.equals(Date.class)) {
			col_field.set(obj, new Date(cursor.getString(index)));
		} else if (type.equals(Long.class) || type.equals(long.class)) {
			col_field.set(obj, cursor.getLong(index));
		}

	}

	/**
	 * 插入一条记录
	 * 
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	public long insert(Object entity) throws Exception {
		// Encrypted inserts return 1; plain inserts return the new row id from
		// SQLiteDatabase.insert, which is -1 when the insert fails.
		if (mEncription) {
			try {
				openDb2();
				return this.insert2(entity);
			} finally {
				closeDb2();
			}

		} else {
			try {
				openDb1();
				return this.insert1(entity);
			} finally {
				closeDb1();
			}
		}
	}

	public long insert2(Object entity) throws Exception {
		try {
			// The values are written into the SQL as literals, so it has no placeholders to convert.
			String v_sql = this.getInserSql(entity);
			mDatabase.exec(v_sql, null);
			// Returns the constant 1 whenever exec completes.
			return 1;
		} catch (Throwable e1) {
			throw new DBException("插入数据异常", e1);
		}
	}

	public long insert1(Object entity) throws Exception {
		try {
			String tableName = getTableName(entity.getClass());
			// Null fields are left out of cv, so those columns take their table defaults.
			ContentValues cv = this.getContenValuesFormEntity(entity);
			ZJLogger.getInstance().info("添加数据=" + cv);
			return w_db.insert(tableName, null, cv);
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}

	/**
	 * 如果主键存在就更新，不存在则插入新数据
	 * 
	 * @throws Exception
	 */
	public long insertOrUpdateById(Object entity, Object id) throws Exception {
		// The existence check and the write run between one open and one close, since the worker
		// methods neither open nor close the connection.
		if (mEncription) {
			try {
				openDb2();
				return insertOrUpdateById2(entity, id);
			} finally {
				closeDb2();
			}
		} else {
			try {
				openDb1();
				return insertOrUpdateById1(entity, id);
			} finally {
				closeDb1();
			}
		}
	}

	public long insertOrUpdateById1(Object entity, Object id) throws Exception {
		// When id is null, query1 returns every row, so any non-empty table leads to the update
		// branch instead of an insert.
		List v_list = this.query1(entity.getClass(), id);
		if (v_list != null && v_list.size() != 0) {
			return updateById1(entity, id);
		} else {
			return insert1(entity);
		}
	}

	public long insertOrUpdateById2(Object entity, Object id) throws Exception {
		// query2 needs a non-null id; the check runs on the encrypted connection that the wrapper
		// already opened.
		List v_list = this.query2(entity.getClass(), id);
		if (v_list != null && v_list.size() != 0) {
			return updateById2(entity, id);
		} else {
			return insert2(entity);
		}
	}

	private String getInserSql(Object entity) throws DBException {
		String tableName = getTableName(entity.getClass());
		Field[] fs = entity.getClass().getDeclaredFields();
		String cols = "";
		String values = "";
		for (Field f : fs) {
			String colName = getColName(f);
			try {
				f.setAccessible(true);
				// Null fields are skipped, while primitives are boxed by Field.get and so are
				// always included.
				if (f.get(entity) == null) {
					continue;
				}

				Class<?> v_class = f.getType();
				String v_value;
				// Primitive numbers are written as plain digits, Timestamp as epoch milliseconds
				// and String quoted with inner single quotes doubled; every other type uses its
				// toString text.
				if (v_class.equals(byte.class)) {
					v_value = "" + f.getByte(entity);
				} else if (v_class.equals(double.class)) {
					v_value = "" + f.getDouble(entity);
				} else if (v_class.equals(float.class)) {
					v_value = "" + f.getFloat(entity);
				} else if (v_class.equals(int.class)) {
					v_value = "" + f.getInt(entity);
				} else if (v_class.equals(long.class)) {
					v_value = "" + f.getLong(entity);
				} else if (v_class.equals(short.class)) {
					v_value = "" + f.getShort(entity);
				} else if (v_class.equals(Timestamp.class)) {
					v_value = "" + ((Timestamp) f.get(entity)).getTime();
				} else if (v_class.equals(Date.class)) {
					v_value = "" + f.get(entity).toString();
				} else if (v_class.equals(String.class)) {
					// 单引号转义，避免破坏SQL语句
					v_value = "'" + f.get(entity).toString().replace("'", "''") + "'";
				} else {
					v_value = "" + f.get(entity).toString();
				}
				values += (v_value + ", ");
				cols += (" " + colName + ", ");
			} catch (Exception e) {
				e.printStackTrace();
				throw new DBException("组建插入sql异常", e);
			}
		}
		// Drops the comma after the last item: fields id 1 and name "a" give " id,  name, " and
		// "1, 'a', ", trimmed to "id,  name" and "1, 'a'". If no field was added the lists are
		// empty and substring throws, which insert2 reports as a DBException.
		cols = cols.trim();
		cols = cols.substring(0, cols.length() - 1);
		values = values.trim();
		values = values.substring(0, values.length() - 1);
		return "insert into " + tableName + "(" + cols + ") values (" + values
				+ ")";
	}

	/**
	 * Returns the non-null field values in declared field order, Timestamp as epoch milliseconds
	 * and Date as its toString text, the same order in which getInserSql lists its columns.
	 */
	private Object[] getInsertValues(Object enObject)
			throws IllegalArgumentException, IllegalAccessException {
		List<Object> list = new ArrayList<Object>();
		Field[] fs = enObject.getClass().getDeclaredFields();
		for (Field f : fs) {

			f.setAccessible(true);
			if (f.get(enObject) != null) {
				Class<?> type = f.getType();
				if (type.equals(Timestamp.class)) {
					list.add(((Timestamp) f.get(enObject)).getTime());
				} else if (type.equals(Date.class)) {
					list.add(f.get(enObject).toString());
				} else {
					list.add(f.get(enObject));
				}

			}
		}
		return list.toArray();
	}

	public void clearTable1(Class<?> table) throws Exception {
		try {
			// Opens the plain handles and deletes every row of the entity's table through the
			// write handle, whatever the encryption flag says.
			openDb1();
			String v_tableName = getTableName(table);
			String SQL = "delete from " + v_tableName;
			w_db.execSQL(SQL);
		} catch (Throwable e) {
			throw new DBException(e);
		}

	}

	/**
	 * 清空某个表
	 * 
	 * @param table
	 */
	public void clearTable2(Class<?> table) throws Exception {

		// Does nothing unless encryption is on.
		if (this.mEncription) {
			try {
				openDb2();
				String v_tableName = getTableName(table);
				String SQL = "delete from " + v_tableName;
				mDatabase.exec(SQL, null);
			} catch (Throwable e1) {
				throw new DBException("插入数据异常", e1);
			} finally {
				closeDb2();
			}
		}
	}

	public void dropTable1(Class<?> table) throws Exception {
		try {
			openDb1();
			String v_tableName = getTableName(table);
			// Dropping a table that does not exist fails inside SQLite, and the error comes back
			// as a DBException.
			String SQL = "drop table " + v_tableName;
			w_db.execSQL(SQL);
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}

	/**
	 * 删除某个表
	 * 
	 * @param table
	 */
	public void dropTable2(Class<?> table) throws Exception {
		// The table name is resolved before the flag is checked, so a class without Entity is
		// rejected even when encryption is off.
		String v_tableName = getTableName(table);
		String SQL = "drop table " + v_tableName;
		if (this.mEncription) {
			try {
				openDb2();
				mDatabase.exec(SQL, null);
			} catch (Throwable e1) {
				throw new DBException("插入数据异常", e1);
			} finally {
				closeDb2();
			}
		}
	}

	/**
	 * 删除所有的表
	 */
	public void dropAllTable1() {
		// Drops the table of each registered entity class; a failure is logged and the loop
		// continues with the next class.
		Iterator<Class<?>> entitys = entityClass.iterator();
		while (entitys.hasNext()) {
			try {
				this.dropTable1(entitys.next());
			} catch (Exception e) {
				e.printStackTrace();
				ZJLogger.getInstance().error("删除所有表异常:" + e.getMessage());
			}
		}
	}

	/**
	 * 删除所有的表
	 */
	public void dropAllTable2() {
		// Uses the encrypted path for each class, so with encryption off every call does nothing.
		Iterator<Class<?>> entitys = entityClass.iterator();
		while (entitys.hasNext()) {
			try {
				this.dropTable2(entitys.next());
			} catch (Exception e) {
				e.printStackTrace();
				ZJLogger.getInstance().error("删除所有表异常:" + e.getMessage());
			}
		}
	}

	/**
	 * 获取所有表的创建语句
	 * 
	 * @return
	 */
	public List<String> getCreateSQL() {
		List<String> list = new ArrayList<String>();
		Iterator<Class<?>> entitys = entityClass.iterator();
		while (entitys.hasNext()) {
			Class<?> entity = entitys.next();
			Entity v_annotation = entity.getAnnotation(Entity.class);
			// Classes without Entity are skipped here rather than rejected.
			if (v_annotation == null) {
				continue;
			}
			String SQL = "create table if not exists  ";
			String tableName = v_annotation.tableName();
			if (CommHelper.checkNull(tableName)) {
				tableName = entity.getSimpleName();
			}
			Field[] fields = entity.getDeclaredFields();
			StringBuffer sqlBuff = new StringBuffer();
			for (Field f : fields) {
				String colName = getColName(f);
				Class<?> field_type = f.getType();
				// A field type outside this mapping keeps an empty type, giving a column with no
				// declared type.
				String type = "";
				if (field_type.equals(Byte.class) || field_type.equals(byte.class)) {
					type = "byte";
				} else if (field_type.equals(String.class)
						|| field_type.equals(Character.class)) {
					type = "varchar";
				} else if (field_type.equals(Integer.class)
						|| field_type.equals(int.class)
						|| field_type.equals(Short.class)
						|| field_type.equals(short.class)
						|| field_type.equals(Long.class)
						|| field_type.equals(long.class)) {
					type = "integer";
				} else if (field_type.equals(Date.class)) {
					type = "varchar(32)";
				} else if (field_type.equals(Timestamp.class)) {
					type = "integer";
				} else if (field_type.equals(Float.class)
						|| field_type.equals(float.class)) {
					type = "float";
				} else if (field_type.equals(Double.class)
						|| field_type.equals(double.class)) {
					type = "double";
				}

				String colmnSql = colName + " " + type;
				MaxLength maxlength = f.getAnnotation(MaxLength.class);
				// A MaxLength of 512 or more turns the column into text; smaller values add a
				// length, so MaxLength 64 on a String gives varchar(64).
				if (maxlength != null) {
					if (maxlength.value() >= 512) {
						type = "text";
						colmnSql = colName + " " + type;
					} else {
						colmnSql += ("(" + maxlength.value() + ")");
					}
				}

				NotNull notNull = f.getAnnotation(NotNull.class);
				if (notNull != null) {
					colmnSql += " not null ";
				}

				// The key column moves to the front of the list; autoincrement is added only for
				// integer-typed keys that are not Timestamp, since SQLite allows it only on an
				// integer primary key.
				Id id = f.getAnnotation(Id.class);
				if (id != null) {
					colmnSql += "  primary key ";
					if (id.auoIncreateMent()) {
						if (type.equals("integer")
								&& !field_type.equals(Timestamp.class)) {
							colmnSql += " autoincrement ";
						}
					}
					sqlBuff.insert(0, colmnSql + " , ");
				} else {
					sqlBuff.append(colmnSql + " , ");
				}
			}
			// The final comma is cut off: an entity User with an autoincrement int id and a String
			// name gives roughly create table if not exists User ( id integer primary key
			// autoincrement , name varchar ).
			String colmnsqls = sqlBuff.toString().trim();
			SQL += (" " + tableName + " ( "
					+ colmnsqls.substring(0, colmnsqls.length() - 1) + " )");
			list.add(SQL);
		}
		return list;
	}

	/**
	 * ContentValues转换为指定实体
	 * 
	 * @param contentValues
	 * @param obClass
	 * @return
	 * @throws DBException
	 */

	public Object getObjectFormContentValues(ContentValues contentValues,
			Class<?> obClass) throws DBException {
		// Reverses getContenValuesFormEntity: only fields whose column key is present are filled,
		// each read with the ContentValues getter for its type, Timestamp as epoch milliseconds
		// and Date parsed from text.
		try {
			Object v_ret = obClass.newInstance();
			Field[] fields = obClass.getDeclaredFields();
			for (Field f : fields) {
				String colName = this.getColName(f);
				if (!contentValues.containsKey(colName)) {
					continue;
				}
				f.setAccessible(true);
				if (f.getType().equals(Byte.class) || f.getType().equals(byte.class)) {
					f.set(v_ret, contentValues.getAsByte(colName));
				} else if (f.getType().equals(Character.class)
						|| f.getType().equals(String.class)) {
					f.set(v_ret, contentValues.getAsString(colName));
				} else if (f.getType().equals(Double.class)
						|| f.getType().equals(double.class)) {
					f.set(v_ret, contentValues.getAsDouble(colName));
				} else if (f.getType().equals(Float.class)
						|| f.getType().equals(float.class)) {
					f.set(v_ret, contentValues.getAsFloat(colName));
				} else if (f.getType().equals(Integer.class)
						|| f.getType().equals(int.class)) {
					f.set(v_ret, contentValues.getAsInteger(colName));
				} else if (f.getType().equals(Long.class)
						|| f.getType().equals(long.class)) {
					f.set(v_ret, contentValues.getAsLong(colName));
				} else if (f.getType().equals(Short.class)
						|| f.getType().equals(short.class)) {
					f.set(v_ret, contentValues.getAsShort(colName));
				} else if (f.getType().isArray()) {
					if (f.getType().equals(byte[].class)) {
						f.set(v_ret, contentValues.getAsByteArray(colName));
					}
				} else if (f.getType().equals(Timestamp.class)) {
					f.set(v_ret, new Timestamp(contentValues.getAsLong(colName)));
				} else if (f.getType().equals(Date.class)) {
					f.set(v_ret, new Date(contentValues.getAsString(colName)));
				}
			}
			return v_ret;
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}

	/**
	 * Entity转冲contentValues
	 * 
	 * @param entity
	 * @return
	 * @throws DBException
	 */
	public ContentValues getContenValuesFormEntity(Object entity)
			throws DBException {
		// Each non-null field is stored under its column name; Timestamp becomes epoch
		// milliseconds and all other non-byte values, Date included, are stored as their toString
		// text, so the column's declared type decides how SQLite keeps them.
		ContentValues cv = new ContentValues();
		Field[] fileds = entity.getClass().getDeclaredFields();
		try {
			for (Field f : fileds) {
				Class<?> v_class = f.getType();
				f.setAccessible(true);
				String colName = this.getColName(f);
				if (f.get(entity) == null) {
					continue;
				}
				// Byte values are read through Field.getByte and stored as numbers rather than
				// text.
				if (v_class.equals(Byte.class) || v_class.equals(byte.class)) {
					cv.put(colName, f.getByte(entity));
				} else if (v_class.equals(Timestamp.class)) {
					cv.put(colName, ((Timestamp) f.get(entity)).getTime());
				} else if (v_class.equals(Date.class)) {
					cv.put(colName, f.get(entity).toString());
				} else {
					cv.put(colName, f.get(entity).toString());
				}
			}
			return cv;
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}

}
