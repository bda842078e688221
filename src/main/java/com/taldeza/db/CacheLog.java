/*
 * An SQLite store keyed by name and type together: put overwrites and get reads back, and the
 * helper opens the database on first use.
 */
package com.taldeza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Values kept per file name and type, e.g. type 30 for a file's upload state. */
public class CacheLog extends SQLiteOpenHelper {

	public CacheLog(Context context) {
		super(context, "cachelog.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key makes put's CONFLICT_REPLACE swap out the old row, so each
		// (name, type) pair holds at most one value.
		db.execSQL("CREATE TABLE cachelog (name TEXT NOT NULL, type INTEGER NOT NULL, value TEXT, PRIMARY KEY (name, type))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The stored fields, or {""} when none are stored. */
	public String[] get(String name, int type) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM cachelog WHERE name = ? AND type = ?",
				new String[] { name, String.valueOf(type) });
		try {
			// A missing row gives a single empty string, while a stored null value comes back as a
			// null element.
			return cursor.moveToFirst() ? new String[] { cursor.getString(0) } : new String[] { "" };
		} finally {
			cursor.close();
		}
	}

	public void put(String name, int type, String value) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type);
		values.put("value", value);
		// Replacing deletes the old row and inserts the new one, so a second put for file "a.py"
		// type 30 leaves one row.
		getWritableDatabase().insertWithOnConflict("cachelog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
