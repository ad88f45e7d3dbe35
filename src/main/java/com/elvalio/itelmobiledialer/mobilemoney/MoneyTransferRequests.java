/*
 * Every request starts with its kind, user and password, followed by its own fields, and send
 * writes them as one '|'-joined line. A field holding '|' or a line break would shift or split the
 * fields the server reads.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.PrintWriter;

/**
 * Writes the requests of the money transfer protocol: one line each, its fields split by '|'.
 */
final class MoneyTransferRequests {
	static void sendLoginRequest(PrintWriter connection, String user, String password) {
		send(connection, "login", user, password);
	}

	static void sendAmountRequest(PrintWriter connection, MoneyTransferActivity.TransferRequest request, String user, String password) {
		send(connection, "amount", user, password, request.number, request.country, request.amount);
	}

	static void sendTransferRequest(PrintWriter connection, MoneyTransferActivity.TransferRequest request, String user, String password) {
		send(connection, "transfer", user, password, request.number, request.country, request.amount);
	}

	static void sendStatusRequest(PrintWriter connection, String[] ids, String user, String password) {
		// The ids {"3","5"} become "3,5", and an empty array leaves the last field empty.
		send(connection, "status", user, password, String.join(",", ids));
	}

	private static void send(PrintWriter connection, String... fields) {
		connection.println(String.join("|", fields));
	}
}
