/*
 * Keeps post records (likes, dislikes, reply, post text, post id and a millisecond timestamp) in
 * one SQLite table managed through a SQLiteOpenHelper. A caller must call open() before any
 * insert, update, query or delete, because those methods all use the database handle that open()
 * stores. The handle is static, so every DBAdapter instance shares whichever handle the latest
 * open() assigned. close() releases the helper, and dropDatabase() removes the whole database
 * file.
 */
package com.pririren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	/**
	 * Static and set only by open(), so it is null until some instance has opened the database,
	 * and it is shared across instances.
	 */
	private static SQLiteDatabase db;
	private final Context context;
	private DatabaseHelper DBHelper;
	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "pririren.db";	
	private static final int DATABASE_VERSION = 1;
	

	private static final String TIMEPASS_TABLE="timepassTable";
	private static final String LIKES="likes";
	private static final String DISLIKES="dislikes";
	private static final String REPLY="reply";
	private static final String POST="post";
	private static final String POST_ID="post_id";
	private static final String DATEMILLIS="dateMillis";
	

	/**
	 * The auto-increment id column is what getSingleHistory and deleteRow look up, while update
	 * matches on post_id and getAllHistory sorts on the integer dateMillis.
	 */
	private static final String Table_Timepass ="create table " + TIMEPASS_TABLE
			+ " (id integer primary key autoincrement, " + LIKES + " text, "
			+ DISLIKES + " text," + REPLY + " text," + POST + " text,"
			+ POST_ID + " text," + DATEMILLIS + " integer);";

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(Table_Timepass);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Any rise in DATABASE_VERSION drops the table and recreates it empty, so every stored
			// row is lost on upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TIMEPASS_TABLE);
			onCreate(db);

		}
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		// On first use this creates the file and runs DatabaseHelper.onCreate to build the table.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		DBHelper.close();
	}
	public void dropDatabase(){
		context.deleteDatabase(DATABASE_NAME); 
	}


	public long insertHistoryData(String likes, String dislike, String reply,
			String post, String postId, long dateMillis) {
		ContentValues initialValues = new ContentValues();
		try{
			initialValues.put(LIKES, likes);
			initialValues.put(DISLIKES, dislike);
			initialValues.put(REPLY, reply);
			initialValues.put(POST, post);
			initialValues.put(POST_ID, postId);
			initialValues.put(DATEMILLIS, dateMillis);
		}catch(Exception e){
			e.printStackTrace();
		}
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert(TIMEPASS_TABLE, null, initialValues);
	}

	public boolean updateHistoryData(String likes, String dislike,
			String reply, String post, String postId, long dateMillis) {
		ContentValues initialValues = new ContentValues();
		try{
			initialValues.put(LIKES, likes);
			initialValues.put(DISLIKES, dislike);
			initialValues.put(REPLY, reply);
			initialValues.put(POST, post);
			initialValues.put(POST_ID, postId);
			initialValues.put(DATEMILLIS, dateMillis);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Rows are matched by post_id, not id, so every row with that postId is overwritten; the
		// result is false when no row has that postId, which lets a caller fall back to
		// insertHistoryData.
		return db.update(TIMEPASS_TABLE, initialValues, POST_ID + "=?",
				new String[] { String.valueOf(postId) }) > 0;
	}

	/**
	 * The caller owns the returned Cursor and must close it; an id with no row gives an empty
	 * cursor.
	 */
	public Cursor getSingleHistory(long id) {
		String query = "SELECT * from " + TIMEPASS_TABLE + " where id=" + id;
		Cursor c = db.rawQuery(query, null);

		return c;
	}

	public Cursor getAllHistory() throws SQLException {
		// Returns at most the 20 newest rows by dateMillis; older rows stay in the table but are
		// not returned.
		String query = "select * from " + TIMEPASS_TABLE + " ORDER BY "+DATEMILLIS+" DESC LIMIT 20";
		Cursor c = db.rawQuery(query, null);
		return c;
	}

	public void deleteRow(long id) {
		db.execSQL("delete from " + TIMEPASS_TABLE + " where id=" + id);
	}

}
