/*
 * Tests DBMoudle's entity storage: upsert by id, query, delete by id or by condition, the
 * encrypted mode, filling entity fields from ContentValues, and dropping the tables. Most tests
 * use the application's shared module; the encrypted test builds its own database named enc and
 * sets mEncription by reflection before start().
 */
package com.meldarix.zjcore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.zjcore.ZJApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBMoudleTest {
	private final DBMoudle db = ZJApplication.getInstance().getMoudle(DBMoudle.class);

	@Test
	public void kvEntitySavedReadBackAndDeleted() throws Exception {
		// The apostrophe in the value checks quoting; the second call with the same id replaces
		// the row, leaving one row holding v2.
		db.insertOrUpdateById(new KVEntity("k1", "it's 1"), "k1");
		db.insertOrUpdateById(new KVEntity("k1", "v2"), "k1");
		List<KVEntity> rows = db.query(KVEntity.class, "k1");
		assertEquals(1, rows.size());
		assertEquals("v2", rows.get(0).getValue());
		// deleteById returns the number of rows removed, 1 here.
		assertEquals(1, db.deleteById(KVEntity.class, "k1"));
		assertTrue(db.query(KVEntity.class, "k1").isEmpty());
		db.insert(new KVEntity("k2", "v"));
		assertEquals(1, db.delete(KVEntity.class, "key=?", new String[] { "k2" }));
		db.destory();
	}

	@Test
	public void encryptedRowsDeleteByCondition() throws Exception {
		DBMoudle enc = new DBMoudle(ZJApplication.getInstance(), new ArrayList<Class<?>>(List.of(KVEntity.class)), "enc", 1);
		Field f = DBMoudle.class.getDeclaredField("mEncription");
		f.setAccessible(true);
		f.set(enc, true);
		enc.start();
		enc.insert(new KVEntity("k", "v"));
		assertEquals(1, enc.query(KVEntity.class, "k").size());
		enc.delete(KVEntity.class, "key=?", new String[] { "k" });
		assertTrue(enc.query(KVEntity.class, "k").isEmpty());
		enc.destory();
	}

	@Test
	public void contentValuesFillTheEntityFields() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("key", "k");
		cv.put("value", "v");
		assertEquals("v", ((KVEntity) db.getObjectFormContentValues(cv, KVEntity.class)).getValue());
		// Row's fields take the values under matching keys: Integer 7 and a one-byte array.
		cv.put("n", 7);
		cv.put("b", new byte[] { 1 });
		Row row = (Row) db.getObjectFormContentValues(cv, Row.class);
		assertEquals(Integer.valueOf(7), row.n);
		assertEquals(1, row.b.length);
	}

	static class Row {
		Integer n;
		byte[] b;
	}

	@Test(expected = SQLiteException.class)
	public void dropAllTable1DropsThePlainTables() throws Exception {
		// The first query makes sure the table exists; after dropAllTable1 the same query must
		// throw SQLiteException.
		db.query(KVEntity.class, "k1");
		db.dropAllTable1();
		db.query(KVEntity.class, "k1");
	}
}
