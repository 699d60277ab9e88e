package com.ixnovio.platform.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one database file and makes sure one table of it exists, created by the given SQL.
 * Several stores share a file, each with its own table, and a store's number is the file's
 * version (plus one, since a version starts at 1). Opening the file with another store's number
 * upgrades or downgrades it, and each way, as every plain open, creates the table if it is missing.
 */
public class DBHelper extends SQLiteOpenHelper {
	private String createSql;

	public DBHelper(Context context, String name, int dbNo, String tableName, String createSql) {
		super(context, name, null, dbNo + 1);
		this.createSql = createSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(createSql);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(createSql);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL(createSql);
		}
	}
}
