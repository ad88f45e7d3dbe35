/*
 * A CursorLoader whose background load skips the content resolver and reads
 * MoneyTransferDatabase.getLog directly; the loader framework then manages the returned cursor.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.elvalio.itelmobiledialer.db.MoneyTransferDatabase;

/**
 * Loads the money transfer log, newest first, for the history list.
 */
final class MoneyTransferLogLoader extends CursorLoader {
	MoneyTransferLogLoader(MoneyTransferLogFragment fragment, Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		return MoneyTransferDatabase.getInstance(getContext()).getLog();
	}
}
