/*
 * Asks the money-transfer server for the status of pending transactions. onPreExecute makes sure a
 * cancelable progress dialog is showing. doInBackground connects the shared static client if
 * needed, then sends one status request for all pending ids or dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

final class PendingTransactionsTask extends AsyncTask {
	final MoneyTransferActivity activity;
	final String[] pendingItems;

	PendingTransactionsTask(MoneyTransferActivity activity, String[] pendingItems) {
		super();
		this.activity = activity;
		this.pendingItems = pendingItems;
	}

	@Override
	protected final void onPreExecute() {
		// A dialog already showing is kept; otherwise the old one is dismissed and a new one
		// shown, so progressDialog must not be null here.
		if (!MoneyTransferClient.progressDialog.isShowing()) {
			MoneyTransferClient.progressDialog.dismiss();
			MoneyTransferClient.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
		}
		MoneyTransferClient.progressDialog.setCancelable(true);
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		if (!MoneyTransferActivity.client.isConnected()) {
			MoneyTransferActivity.client.connect();
		}
		if (MoneyTransferActivity.client.isConnected()) {
			if (pendingItems.length > 0) {
				MoneyTransferRequests.sendStatusRequest(MoneyTransferActivity.client.getConnection(), pendingItems, MoneyTransferClient.userName, MoneyTransferClient.password);
			} else {
				MoneyTransferClient.progressDialog.dismiss();
			}
		} else {
			MoneyTransferClient.progressDialog.dismiss();
			activity.handler.post(new UpdateFailedRunnable(this));
		}
		return null;
	}
}
