/*
 * Stores app log entries in a SQLite table, each with a type, tag, message and creation time in
 * epoch milliseconds. The constructor opens the database through the nested SQLiteOpenHelper and
 * immediately deletes entries older than one calendar month, so pruning happens every time an
 * instance is built. The insert, query and clear methods all share the single db handle set by
 * open. Returned cursors are the caller's to close, and close should come only after all use.
 */
package com.obvobex.info.androidtracker.tracking.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class LogDB {
	
	private static final String KEY_ID = "_id";
	static final String KEY_LOG_TYPE = "type";
	static final String KEY_TAG = "tag";
	static final String KEY_CREATION_DATE = "creation_date";
	static final String KEY_MESSAGE = "message";
	
	private static final String DATABASE_TABLE = "log";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "log.db";
	
	private SQLiteDatabase db;
	private final DBHelper dbHelper;
	
	LogDB(Context _context) {
		dbHelper = new DBHelper(_context, DATABASE_NAME, null, DATABASE_VERSION);
		// open must run before clean, because clean uses db.
		open();
		clean();
	}
	
	/**
	 * Cada vez que se genera un objeto de este tipo se eliminan los registros
	 * mayores a un mes.
	 */
	private void clean(){
		Calendar c = Calendar.getInstance();
		// Subtracts one calendar month, so the cutoff is 28 to 31 days back; e.g. an entry 32 days
		// old is always deleted.
		c.add(Calendar.MONTH, -1);
		db.delete(DATABASE_TABLE, KEY_CREATION_DATE + " < ?", new String[]{String.valueOf(c.getTimeInMillis())});
	}
	
	public void close() {
		db.close();
	}
	
	/**
	 * Hace todas las acciones necesarias para abrir una base de datos SIEMPRE o
	 * AUN CUANDO NO PUEDA ABRIR POR LO DE SOLO LECTURA.
	 * 
	 * @throws SQLiteException
	 *             Error al abrir la base de datos.
	 */
	public void open() throws SQLiteException {
		// If the writable open fails, falls back to a read-only handle, so writes fail later
		// rather than here; the open still throws if the readable attempt also fails.
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Log.e("androidTracker", "error abriendo DB para escritura: " + ex.getMessage());
			db = dbHelper.getReadableDatabase();
		}
	}
	
	void insertLoggedMessage(String logType, String tag, String msg) {
		// Writes only while the handle is open; after close, the entry is just reported to logcat
		// and dropped. Because type, tag and message are NOT NULL, insert returns -1 instead of
		// throwing when any of them is null.
		if (db.isOpen()) {
			ContentValues newLoggedMessageValues = new ContentValues();
			newLoggedMessageValues.put(KEY_LOG_TYPE, logType);
			newLoggedMessageValues.put(KEY_TAG, tag);
			newLoggedMessageValues.put(KEY_MESSAGE, msg);
			// Epoch milliseconds, the same unit that clean and getLog compare against.
			newLoggedMessageValues.put(KEY_CREATION_DATE, System.currentTimeMillis());
			db.insert(DATABASE_TABLE, null, newLoggedMessageValues);
		}else{
			Log.e("androidTracker", "La base de datos no esta abierta");
		}
	}
	
	Cursor getCompleteLog() {
		return db.query(DATABASE_TABLE, new String[] { KEY_ID, KEY_LOG_TYPE, KEY_TAG, KEY_MESSAGE, KEY_CREATION_DATE }, null, null, null, null, null);
	}
	
	Cursor getLog(long millisTimeStart, long millisTimeEnd) {
		// Half-open range: start inclusive, end exclusive; e.g. start 1000 and end 2000 include an
		// entry at 1000 but not one at 2000.
		return db.query(DATABASE_TABLE, null, KEY_CREATION_DATE + " >= ? AND " + KEY_CREATION_DATE + " < ?",
				 new String[]{String.valueOf(millisTimeStart), String.valueOf(millisTimeEnd)}, null, null, null);
	}
	
	Cursor getLogWithTag(String tag) {
		// Selects every column, whereas getLogByTag names them; with the current schema, both
		// return the same five columns.
		return db.query(DATABASE_TABLE, null, KEY_TAG + " = ?", new String[]{tag}, null, null, null);
	}

	public Cursor getLogByTag(String tag) {
		return db.query(DATABASE_TABLE, new String[] { KEY_ID, KEY_LOG_TYPE, KEY_TAG, KEY_MESSAGE, KEY_CREATION_DATE },
				KEY_TAG + "=?", new String[]{tag}, null, null, null);
	}
	
	void clearLog() {
		db.delete(DATABASE_TABLE, null, null);
	}
	
	private static class DBHelper extends SQLiteOpenHelper{

		/**
		 * Only creation_date may be null, and its declared type long gives it numeric affinity in
		 * SQLite.
		 */
		private static final String DATABASE_CREATE = "create table "
				+ DATABASE_TABLE + " (_id integer primary key autoincrement, "
				+ "type text not null, tag text not null, "
				+ "message text not null, creation_date long);";
		
		DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			Log.w("DBAdapter", "Upgrading from version " +
					_oldVersion + " to " +
					_newVersion + ", which will destroy " +
					"all old data");
			// Any version change drops the table and all its entries before recreating it.
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
		
	}
}
