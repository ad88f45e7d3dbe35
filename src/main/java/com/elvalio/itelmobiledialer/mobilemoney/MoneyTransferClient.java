/*
 * Owns one socket to the money transfer host and port taken from resources. connect opens the
 * socket, keeps an auto-flushing writer for requests and starts a reader thread for that socket.
 * Each answer line is parsed into the fields here, or into the database for status, before its
 * action is broadcast, so listeners see the new values. When the reader's stream ends or fails,
 * the reader closes the connection and dismisses the progress dialog, and the next RequestTask
 * reconnects.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.db.MoneyTransferDatabase;
import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One connection to the money transfer server. A reader thread stores each answer in the fields
 * below, then broadcasts its action; MoneyTransferReceiver reads them from there.
 */
final class MoneyTransferClient {
	static ProgressDialog progressDialog;
	static String userName;
	static String password;
	List<String> countries;
	AmountResponse amountResponse;
	RecipientInfo recipientInfo;
	TransferResponse transferResponse;
	private final Context context;
	private Socket socket;
	private PrintWriter connection;

	MoneyTransferClient(Context context) {
		this.context = context.getApplicationContext();
	}

	synchronized boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	synchronized void connect() {
		try {
			Socket socket = new Socket(context.getString(R.string.money_transfer_host), context.getResources().getInteger(R.integer.money_transfer_port));
			connection = new PrintWriter(socket.getOutputStream(), true);
			this.socket = socket;
			// The reader gets this local socket, not the field, so it can later tell whether it is
			// still the current connection.
			new Thread(() -> read(socket)).start();
		} catch (IOException e) {
			Log.w("LogMobileMoney", e);
		}
	}

	synchronized PrintWriter getConnection() {
		return connection;
	}

	synchronized void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ignored) {
		}
		// Clearing the field makes isConnected false even when close threw.
		socket = null;
	}

	private void read(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			for (String line; (line = reader.readLine()) != null; ) {
				// The -1 limit keeps empty fields, so "amount|0||X" gives four fields with an
				// empty message instead of losing positions.
				String[] fields = line.split("\\|", -1);
				switch (fields[0]) {
					case "login":
						if ("0".equals(fields[1])) {
							broadcast("login_success_action");
						}
						break;
					case "countries":
						// "Kenya,Uganda" gives a two-item list, and an empty field gives one empty
						// item.
						countries = new ArrayList<>(Arrays.asList(fields[1].split(",")));
						broadcast("counrty_list_action");
						break;
					case "amount":
						amountResponse = new AmountResponse();
						amountResponse.code = fields[1];
						amountResponse.message = fields[2];
						recipientInfo = new RecipientInfo();
						recipientInfo.firstName = fields[3];
						broadcast("amount_action");
						break;
					case "transfer":
						transferResponse = new TransferResponse();
						transferResponse.transactionId = fields[1];
						transferResponse.status = fields[2];
						transferResponse.message = fields[3];
						broadcast("money_transfer_action");
						break;
					case "status":
						// "1:1,2:0" updates transactions 1 and 2; a piece without exactly one
						// colon, such as an empty answer, is skipped.
						for (String idStatus : fields[1].split(",")) {
							String[] pair = idStatus.split(":");
							if (pair.length == 2) {
								MoneyTransferDatabase.getInstance(context).updateTransactionStatus(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
							}
						}
						broadcast("check_status_action");
						break;
				}
			}
		} catch (IOException e) {
			Log.w("LogMobileMoney", e);
		}
		synchronized (this) {
			// Only the reader of the current socket closes it, so a stale reader that ends after a
			// reconnect leaves the new connection alone; close re-enters this same lock.
			if (socket == this.socket) {
				close();
				progressDialog.dismiss();
			}
		}
	}

	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * The server's answer on an amount: code "0" accepts it.
	 */
	static final class AmountResponse {
		String code = "";
		String message = "";

		void clear() {
			code = "";
			message = "";
		}
	}

	/**
	 * Who the server says receives the transfer.
	 */
	static final class RecipientInfo {
		String firstName;
	}

	/**
	 * The server's answer on a transfer: status 2 while pending, then 1 or 0.
	 */
	static final class TransferResponse {
		String transactionId;
		String status;
		String message;
	}
}
