/*
 * Turns money-transfer server replies, read from fields of the static
 * MoneyTransferActivity.client, into UI and database updates. The intent action picks the branch.
 * Login loads pending transactions and copies countries, and the country-list action refills
 * activity.countryList. The amount action accepts the amount or shows an error. The transfer
 * action writes or updates the log entry, may close the confirm dialog and then resets the shared
 * request state. Three of the four branches start by dismissing the shared
 * MoneyTransferClient.progressDialog.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.db.MoneyTransferDatabase;
import com.elvalio.itelmobiledialer.db.MoneyTransferLogEntry;
import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

final class MoneyTransferReceiver extends BroadcastReceiver {
	final MoneyTransferActivity activity;

	MoneyTransferReceiver(MoneyTransferActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.d("LogMobileMoney", "Activity BroadcastReceived for action  : " + intent.getAction());

		if (intent.getAction().equals("login_success_action")) {
			String[] pendingTransactions = MoneyTransferDatabase.getInstance(activity).getPendingTransactions();
			if (pendingTransactions.length > 0) {
				activity.loadPendingTransactions(pendingTransactions);
			} else {
				// With nothing pending no status request follows, so the dialog is dismissed here;
				// otherwise loadPendingTransactions carries on.
				MoneyTransferClient.progressDialog.dismiss();
			}
			if (MoneyTransferActivity.client.countries != null) {
				activity.countryList.addAll(MoneyTransferActivity.client.countries);
			}
		} else if (intent.getAction().equals("counrty_list_action")) {
			MoneyTransferClient.progressDialog.dismiss();
			if (activity.countryList != null) {
				activity.countryList.clear();
				activity.countryList.addAll(MoneyTransferActivity.client.countries);
			} else {
				activity.countryList = MoneyTransferActivity.client.countries;
			}
			activity.onCountryListLoaded();
		} else if (intent.getAction().equals("amount_action")) {
			MoneyTransferClient.progressDialog.dismiss();
			AmountInputFragment.awaitingResponse = false;
			// Kept in a static field because the transfer branch later nulls the client's copy;
			// that branch also clears this same object through currentAmountResponse.
			MoneyTransferActivity.currentAmountResponse = MoneyTransferActivity.client.amountResponse;

			// Code "0" means accepted and closes the amount dialog; otherwise a non-empty server
			// message is shown in preference to the local code table below.
			if ("0".equals(MoneyTransferActivity.currentAmountResponse.code)) {
				if (AmountInputFragment.dialog != null) {
					AmountInputFragment.dialog.dismiss();
					AmountInputFragment.dialog = null;
				}
				activity.onAmountAccepted();
			} else if (MoneyTransferActivity.currentAmountResponse.message.length() > 0) {
				activity.showMessage(MoneyTransferActivity.currentAmountResponse.message, false);
			} else {
				// map the server's error code to a message
				String errorString;
				switch (MoneyTransferActivity.currentAmountResponse.code) {
					case "-1":
						errorString = activity.getString(R.string.unknown_error);
						break;
					case "-2":
						errorString = activity.getString(R.string.low_balance);
						break;
					case "-4":
						errorString = activity.getString(R.string.agent_low_balance);
						break;
					case "-5":
						errorString = activity.getString(R.string.agent_rate_not_found);
						break;
					case "-8":
						errorString = activity.getString(R.string.amount_is_too_low);
						break;
					case "-9":
						errorString = activity.getString(R.string.amount_is_too_high);
						break;
					case "-10":
						errorString = activity.getString(R.string.invalid_amount);
						break;
					default:
						errorString = activity.getString(R.string.unknown_error);
				}
				activity.showMessage(errorString, false);
			}
		} else if (intent.getAction().equals("money_transfer_action")) {
			MoneyTransferClient.progressDialog.dismiss();
			// Without both the response and the request nothing can be logged, so the connection
			// is closed and the final reset steps are skipped.
			if (MoneyTransferActivity.client.transferResponse == null || MoneyTransferActivity.transferRequest == null) {
				MoneyTransferActivity.client.close();
				return;
			}
			if (!MoneyTransferActivity.client.transferResponse.transactionId.equals("")) {
				String firstName = "";
				try {
					firstName = MoneyTransferActivity.client.recipientInfo.firstName;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Both the transaction id and the status must parse as ints, otherwise
				// NumberFormatException leaves onReceive; the stored amount text is the request
				// amount, a space and the first name, e.g. "500 " when no name was found.
				MoneyTransferLogEntry logEntry = new MoneyTransferLogEntry(Integer.parseInt("" + MoneyTransferActivity.client.transferResponse.transactionId), MoneyTransferActivity.transferRequest.number, MoneyTransferActivity.transferRequest.amount + " " + firstName,
						Integer.parseInt(MoneyTransferActivity.client.transferResponse.status), System.currentTimeMillis());

				// A request with a number is a new transfer and is inserted; an empty number marks
				// a status reply for an existing entry, updated by transaction id.
				if (!MoneyTransferActivity.transferRequest.number.equals("")) {
					MoneyTransferDatabase.getInstance(activity).addTransaction(logEntry);
				} else {
					MoneyTransferDatabase.getInstance(activity).updateTransactionStatus(Integer.parseInt(MoneyTransferActivity.client.transferResponse.transactionId), Integer.parseInt(MoneyTransferActivity.client.transferResponse.status));
				}
			}
			Log.d("dev_money", MoneyTransferActivity.client.transferResponse.transactionId + " : " + MoneyTransferActivity.client.transferResponse.status);

			// Any status other than 2 (which the log list shows as pending) ends the transfer when
			// the confirm dialog is open: dialog closed, in-progress flag cleared, connection
			// closed and the server's message shown.
			if (Integer.parseInt(MoneyTransferActivity.client.transferResponse.status) != 2 && TransferConfirmFragment.dialog != null) {
				TransferConfirmFragment.dialog.dismiss();
				TransferConfirmFragment.dialog = null;
				MoneyTransferActivity.transferInProgress = false;
				MoneyTransferActivity.client.close();

				activity.showMessage(MoneyTransferActivity.client.transferResponse.message, true);
			}

			MoneyTransferActivity.currentAmountResponse.clear();
			MoneyTransferActivity.client.countries = null;
			MoneyTransferActivity.client.recipientInfo = null;
			MoneyTransferActivity.client.amountResponse = null;
			MoneyTransferActivity.client.transferResponse = null;
			MoneyTransferActivity.transferRequest.clear();
		}
	}
}
