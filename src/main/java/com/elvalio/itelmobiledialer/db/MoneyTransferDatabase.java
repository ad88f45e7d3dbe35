/*
 * Stores transfers in one SQLite table reached through a per-application singleton. A row is
 * written once with its server transaction id. After that, only its status changes, matched on
 * transactionid rather than _id. Reads either pick the ids still pending, for a recheck, or return
 * the whole table by date for display.
 */
package com.elvalio.itelmobiledialer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The money transfer log: one table of transfers (status 1 success, 0 failed, 2 pending).
 */
public final class MoneyTransferDatabase extends SQLiteOpenHelper {
	private static MoneyTransferDatabase instance;
	private final Context context;

	private MoneyTransferDatabase(Context context) {
		super(context, "money_transfer.db", null, 1);
		this.context = context;
	}

	public static synchronized MoneyTransferDatabase getInstance(Context context) {
		// The check is against the application context, so every activity of the same app gets the
		// same helper, while a different application context replaces it.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new MoneyTransferDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE money_transfer (_id INTEGER PRIMARY KEY AUTOINCREMENT, transactionid INTEGER, number TEXT, amount TEXT, status INTEGER, date INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addTransaction(MoneyTransferLogEntry entry) {
		ContentValues values = new ContentValues();
		values.put("transactionid", entry.transactionId);
		values.put("number", entry.number);
		values.put("amount", entry.amount);
		values.put("status", entry.status);
		values.put("date", entry.date);
		getWritableDatabase().insert("money_transfer", null, values);
	}

	public void updateTransactionStatus(int transactionId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Every row carrying that transactionid is updated; when none matches, nothing changes and
		// no row is inserted.
		getWritableDatabase().update("money_transfer", values, "transactionid = ?", new String[]{String.valueOf(transactionId)});
	}

	public String[] getPendingTransactions() {
		try (Cursor cursor = getReadableDatabase().query("money_transfer", new String[]{"transactionid"}, "status = ?", new String[]{"2"}, null, null, null)) {
			// The array is sized by the row count, then filled by cursor position: three pending
			// rows give length 3 with indexes 0 to 2, and none gives an empty array. Each INTEGER
			// id reads back as its decimal text.
			String[] ids = new String[cursor.getCount()];
			while (cursor.moveToNext()) {
				ids[cursor.getPosition()] = cursor.getString(0);
			}
			return ids;
		}
	}

	public Cursor getLog() {
		// The cursor is left open, and the caller owns it and must close it.
		return getReadableDatabase().query("money_transfer", null, null, null, null, null, "date DESC");
	}
}
