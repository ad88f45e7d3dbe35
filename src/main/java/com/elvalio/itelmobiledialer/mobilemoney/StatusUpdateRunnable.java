/*
 * Clears MoneyTransferLogFragment.loadingPending, dismisses the shared progress dialog and
 * restarts loader 0 with the fragment as callbacks, so it must run on the main thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import androidx.loader.app.LoaderManager;

/**
 * Ends a recheck of pending transfers and reloads the history from the database.
 */
final class StatusUpdateRunnable implements Runnable {
	final MoneyTransferLogFragment fragment;

	StatusUpdateRunnable(MoneyTransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		MoneyTransferLogFragment.loadingPending = false;
		MoneyTransferClient.progressDialog.dismiss();
		LoaderManager.getInstance(fragment).restartLoader(0, null, fragment);
	}
}
