/*
 * Hosts the transfer flow and keeps the state that its dialogs, tasks and receiver share in static
 * fields: the one MoneyTransferClient, the transfer being entered and the latest amount answer.
 * onCreate loads contacts, builds the client, reads the stored credentials, registers for the
 * client's broadcasts and then starts a ConnectTask. Each network step is a RequestTask subclass
 * that connects on demand and writes one request line. Answers come back later as broadcasts from
 * the client's reader thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The money transfer screen: shows the history, signs in to the money transfer server at start
 * and leads a new transfer through its amount and confirm dialogs.
 */
public class MoneyTransferActivity extends AppCompatActivity {
	static MoneyTransferClient client;
	static boolean transferInProgress;
	static MoneyTransferClient.AmountResponse currentAmountResponse = new MoneyTransferClient.AmountResponse();
	static TransferRequest transferRequest = new TransferRequest();
	/**
	 * The handler is created with the activity on the main thread, so runnables posted to it run
	 * there.
	 */
	final Handler handler = new Handler();
	List<String> countryList = new ArrayList<>();
	String initialNumber;
	private MoneyTransferLogFragment logFragment;
	private final MoneyTransferReceiver receiver = new MoneyTransferReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra becomes "", and onCountryListLoaded then opens no amount dialog. A
		// number opens the dialog, prefilled, once the countries arrive.
		initialNumber = Objects.toString(getIntent().getStringExtra("number"), "");
		ContactCache.load(this);
		client = new MoneyTransferClient(this);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Credentials that were never stored are sent as empty strings.
		MoneyTransferClient.userName = preferences.getString("username", "");
		MoneyTransferClient.password = preferences.getString("password", "");
		// The dialog is created before any task runs, because RequestTask.onPreExecute calls
		// isShowing on it.
		MoneyTransferClient.progressDialog = new ProgressDialog(this);
		IntentFilter filter = new IntentFilter("login_success_action");
		filter.addAction("counrty_list_action");
		filter.addAction("amount_action");
		filter.addAction("money_transfer_action");
		// Registering before ConnectTask starts means no answer broadcast from the reader thread
		// goes unheard; check_status_action is not among these actions.
		registerReceiver(receiver, filter);
		logFragment = new MoneyTransferLogFragment();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, logFragment).commit();
		new ConnectTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	void loadPendingTransactions(String[] pendingTransactions) {
		new PendingTransactionsTask(this, pendingTransactions).execute();
	}

	void startNewTransfer() {
		new AmountInputFragment().show(getSupportFragmentManager(), "amount");
	}

	void onCountryListLoaded() {
		if (!initialNumber.isEmpty()) {
			startNewTransfer();
		}
	}

	void onAmountAccepted() {
		new TransferConfirmFragment().show(getSupportFragmentManager(), "confirm");
	}

	void showMessage(String message, boolean transferEnded) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
		// When transferEnded is set, StatusUpdateRunnable runs at once on this thread, closing the
		// progress dialog and reloading the history loader.
		if (transferEnded) {
			new StatusUpdateRunnable(logFragment).run();
		}
	}

	void showError(String message) {
		showMessage(message, false);
	}

	/**
	 * The transfer being entered.
	 */
	static final class TransferRequest {
		String number = "";
		String amount = "";
		String country = "";

		void clear() {
			number = "";
			amount = "";
			country = "";
		}
	}

	/**
	 * Connects if needed and sends one request, as PendingTransactionsTask does.
	 */
	abstract static class RequestTask extends AsyncTask {
		final MoneyTransferActivity activity;

		RequestTask(MoneyTransferActivity activity) {
			this.activity = activity;
		}

		abstract void send(PrintWriter connection);

		abstract Runnable closedMessage();

		@Override
		protected final void onPreExecute() {
			if (!MoneyTransferClient.progressDialog.isShowing()) {
				MoneyTransferClient.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
			}
		}

		@Override
		protected final Object doInBackground(Object[] objects) {
			if (!client.isConnected()) {
				client.connect();
			}
			if (client.isConnected()) {
				send(client.getConnection());
			} else {
				MoneyTransferClient.progressDialog.dismiss();
				activity.handler.post(closedMessage());
			}
			return null;
		}
	}

	/**
	 * Signs in; the country list follows.
	 */
	static final class ConnectTask extends RequestTask {
		ConnectTask(MoneyTransferActivity activity) {
			super(activity);
		}

		@Override
		void send(PrintWriter connection) {
			// MoneyTransferClient reads the reply and broadcasts login_success_action only for
			// code "0".
			MoneyTransferRequests.sendLoginRequest(connection, MoneyTransferClient.userName, MoneyTransferClient.password);
		}

		@Override
		Runnable closedMessage() {
			return new ConnectionClosedMessageRunnable(this);
		}
	}

	/**
	 * Asks about transferRequest's amount.
	 */
	static final class AmountRequestTask extends RequestTask {
		AmountRequestTask(MoneyTransferActivity activity) {
			super(activity);
		}

		@Override
		void send(PrintWriter connection) {
			// Sends whatever transferRequest holds when the task runs, which is what the amount
			// dialog wrote just before.
			MoneyTransferRequests.sendAmountRequest(connection, transferRequest, MoneyTransferClient.userName, MoneyTransferClient.password);
		}

		@Override
		Runnable closedMessage() {
			return new AmountRequestClosedToast(this);
		}
	}

	/**
	 * Sends transferRequest as a transfer.
	 */
	static final class TransferRequestTask extends RequestTask {
		TransferRequestTask(MoneyTransferActivity activity) {
			super(activity);
		}

		@Override
		void send(PrintWriter connection) {
			MoneyTransferRequests.sendTransferRequest(connection, transferRequest, MoneyTransferClient.userName, MoneyTransferClient.password);
		}

		@Override
		Runnable closedMessage() {
			return new TransferRequestClosedToast(this);
		}
	}
}
