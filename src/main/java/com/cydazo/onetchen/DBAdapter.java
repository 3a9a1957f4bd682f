/*
 * Keeps a high-score table of names and scores in a local SQLite database. open must be called
 * before any query or change, because it creates the helper and the database handle they all use,
 * and close releases it. PlayActivity opens an adapter, reads or writes, and closes it each time.
 */
package com.cydazo.onetchen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_SCORE = "score";
	
	private static final String DATABASE_NAME = "dbonet";
	private static final String TABLE_NAME = "tbscore";
	
	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	
	public DBAdapter(Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * Creates the table on first use through DatabaseHelper.onCreate, and returns this so calls
	 * can be chained.
	 */
	public DBAdapter open() throws SQLException {
		DBHelper = new DatabaseHelper(context);
		db = DBHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		DBHelper.close();
	}
	
	public long insertData(String name, int score) {
		ContentValues cv = createContentValues(name, score);
		return db.insert(TABLE_NAME, null, cv);
	}
	
	public boolean updateData(long rowId, String name, int score) {
		ContentValues cv = createContentValues(name, score);
		// Rows are picked by id; returns true only when at least one row changed.
		return db.update(TABLE_NAME, cv, KEY_ID + "=" + rowId, null) > 0;
	}
	
	public boolean deleteData(long rowId) {
		return db.delete(TABLE_NAME, KEY_ID + "=" + rowId, null) > 0;
	}

	public Cursor getAllData() {
		// Names and scores only, highest score first.
		return db.query(TABLE_NAME, new String[] { KEY_NAME, KEY_SCORE }, null, null, null, null,
			    KEY_SCORE + " DESC");
	}
	
	public Cursor getMaxData() {
		// Returns one row with column max_score; SQL MAX gives NULL there when the table is empty.
		final String sql = "Select MAX(score) as max_score From " + TABLE_NAME;
		return db.rawQuery(sql, null);
	}
	
	public Cursor getMinData() {
		// The Limit clause rides on the order-by text, so at most one row comes back: the lowest
		// score, with id, name and score in columns 0, 1 and 2.
		return db.query(TABLE_NAME, new String[] { KEY_ID, KEY_NAME, KEY_SCORE }, null, null, null, null,
			    KEY_SCORE + " ASC Limit 1");
	}
	
	private ContentValues createContentValues(String name, int score) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, name);
		cv.put(KEY_SCORE, score);
		return cv;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context context) {
			// Schema version 1; onUpgrade does nothing, so raising the version leaves the table as
			// it is.
			super(context, DATABASE_NAME, null, 1);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
					KEY_ID + " integer primary key autoincrement, " +
					KEY_NAME + " varchar(100) not null, " +
					KEY_SCORE + " int NOT NULL)";
			db.execSQL(DATABASE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
	
}
