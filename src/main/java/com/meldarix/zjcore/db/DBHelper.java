/*
 * Opens a SQLite database whose schema comes from a DBMoudle. When the database is first created,
 * and on any version increase, it runs the module's create statements inside one transaction.
 */
package com.meldarix.zjcore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldarix.zjcore.util.ZJLogger;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	/** 数据库版本模型 */
	private DBMoudle dbMoudle;
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version,DBMoudle dbMoudle) {
		//数据库名称前加no前缀
		super(context, "no"+name, factory, version);
		this.dbMoudle = dbMoudle;
	}
	
	public DBHelper(Context context, String name,DBMoudle dbMoudle) {
		//数据库名称前加no前缀
		super(context, "no"+name, null,dbMoudle.getDBVersion());
		this.dbMoudle = dbMoudle;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		ZJLogger.getInstance().info("创建表");
		//创建表
		creatTables(db);
	}

	/**
	 * 建立表
	 * 
	 * @param db
	 */
	private void creatTables(SQLiteDatabase db) {
		try{
			List<String> sqlList = dbMoudle.getCreateSQL();
			db.beginTransaction();
			for(String sql : sqlList){
				ZJLogger.getInstance().info("执行建表SQL："+sql);
				db.execSQL(sql);
				ZJLogger.getInstance().info("结束建表SQL："+sql);
			}
			db.setTransactionSuccessful();
		}finally{
			// Runs even if a statement throws, and if setTransactionSuccessful was not reached,
			// every statement in the batch is rolled back.
			db.endTransaction();
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//只有当新版本的版本号大于数据库版本号的时候才更新
		if(newVersion > oldVersion){
			ZJLogger.getInstance().info("更新表");
			creatTables(db);
		}

	}

}
