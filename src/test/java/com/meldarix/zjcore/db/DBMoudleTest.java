package com.meldarix.zjcore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.zjcore.ZJApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBMoudleTest {
	private final DBMoudle db = ZJApplication.getInstance().getMoudle(DBMoudle.class);

	@Test
	public void kvEntitySavedReadBackAndDeleted() throws Exception {
		db.insertOrUpdateById(new KVEntity("k1", "it's 1"), "k1");
		db.insertOrUpdateById(new KVEntity("k1", "v2"), "k1");
		List<KVEntity> rows = db.query(KVEntity.class, "k1");
		assertEquals(1, rows.size());
		assertEquals("v2", rows.get(0).getValue());
		assertEquals(1, db.deleteById(KVEntity.class, "k1"));
		assertTrue(db.query(KVEntity.class, "k1").isEmpty());
	}

	@Test
	public void contentValuesFillTheEntityFields() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("key", "k");
		cv.put("value", "v");
		assertEquals("v", ((KVEntity) db.getObjectFormContentValues(cv, KVEntity.class)).getValue());
	}

	@Test(expected = SQLiteException.class)
	public void dropAllTable1DropsThePlainTables() throws Exception {
		db.dropAllTable1();
		db.query(KVEntity.class, "k1");
	}
}
