/*
 * Immutable value passed to MoneyTransferDatabase.addTransaction, which reads its package-private
 * fields directly; amount stays text, as the table stores it.
 */
package com.elvalio.itelmobiledialer.db;

/**
 * One transfer of the money transfer log.
 */
public final class MoneyTransferLogEntry {
	final int transactionId;
	final String number;
	final String amount;
	final int status;
	final long date;

	public MoneyTransferLogEntry(int transactionId, String number, String amount, int status, long date) {
		this.transactionId = transactionId;
		this.number = number;
		this.amount = amount;
		this.status = status;
		this.date = date;
	}
}
