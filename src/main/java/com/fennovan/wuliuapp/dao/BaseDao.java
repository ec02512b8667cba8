/*
 * Base for the DAO classes. It keeps the Context given at construction, and on every call gets a
 * DatabaseHelper from DatabaseHelper.getIntance with that context and opens a readable or writable
 * SQLiteDatabase from it.
 */
package com.fennovan.wuliuapp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 基础数据访问类
 * 
 */
public class BaseDao {

	private Context context = null;

	public BaseDao(Context context) {
		this.context = context;
	}

	public SQLiteDatabase getReadableDatabase() {
		DatabaseHelper dbHelper = DatabaseHelper.getIntance(this.context);
		return dbHelper.getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		DatabaseHelper dbHelper = DatabaseHelper.getIntance(this.context);
		return dbHelper.getWritableDatabase();
	}

}
