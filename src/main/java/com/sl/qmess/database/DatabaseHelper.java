/*
 * Both tables share one six-column schema and one database file. opendStore sets db, and every
 * query, insert, update and delete goes through that field, so it must be called before them. The
 * sending and receiving code writes each message to table [1] and then inserts or updates the
 * contact's row in table [0].
 */
package com.sl.qmess.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The message store. Table [0] holds one row per contact (the conversation list), table [1]
 * every message. Callers open it with opendStore and close it after each use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Callers pick a table by index: 0 for the per-contact list, 1 for every message.
	 */
	public static final String[] QmessII_Tables_Name = { "QmessII_Main", "QmessII_All" };

	private SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		// Version 1 with an empty onUpgrade, so a schema change here reaches only newly created
		// databases.
		super(context, "qmess.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ReciveOrSend is 0 for a sent message (as sendSMS writes it) and 1 for a received one.
		for (String table : QmessII_Tables_Name) {
			db.execSQL("CREATE TABLE " + table + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " ContactName TEXT, ContactPhone TEXT, ReciveOrSend INTEGER,"
					+ " DateTime TEXT, Content TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void opendStore(Context context) {
		// The context is unused; the test helpers pass null.
		db = getWritableDatabase();
	}

	public Cursor loadAll(String table) {
		// Ordering by the autoincrement ID returns rows in insertion order.
		return db.query(table, null, null, null, null, null, "ID");
	}

	/** A contact's rows in the order they came. */
	public Cursor loadData(String table, String contactName) {
		// Matches the stored name exactly, so rows kept under a number and rows kept under a name
		// are separate conversations.
		return db.query(table, null, "ContactName = ?", new String[] { contactName }, null, null, "ID");
	}

	/** A contact's rows, oldest first. */
	public Cursor getOneRecord(String table, String contactName) {
		return loadData(table, contactName);
	}

	public long insert(String table, String contactName, String contactPhone, int reciveOrSend,
			String dateTime, String content) {
		ContentValues values = new ContentValues();
		values.put("ContactName", contactName);
		values.put("ContactPhone", contactPhone);
		values.put("ReciveOrSend", reciveOrSend);
		values.put("DateTime", dateTime);
		values.put("Content", content);
		// Returns the new row's ID, or -1 if SQLite fails to insert.
		return db.insert(table, null, values);
	}

	/** Sets the latest message of the contact's row. */
	public void update(String table, String contactName, int reciveOrSend, String dateTime,
			String content) {
		ContentValues values = new ContentValues();
		values.put("ReciveOrSend", reciveOrSend);
		values.put("DateTime", dateTime);
		values.put("Content", content);
		// Matches by name alone and rewrites every row with that name in place, keeping its ID and
		// phone.
		db.update(table, values, "ContactName = ?", new String[] { contactName });
	}

	public void delete(String table, int id) {
		db.delete(table, "ID = ?", new String[] { String.valueOf(id) });
	}

	public void delete(String table, String contactName, String contactPhone) {
		// A row is deleted only when both name and phone match.
		db.delete(table, "ContactName = ? AND ContactPhone = ?", new String[] { contactName, contactPhone });
	}
}
