/*
 * Runnable that reports a closed connection through the activity's showError, passing the
 * localized connection-closed alert read from the owning connect task's activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

final class ConnectionClosedMessageRunnable implements Runnable {
	final MoneyTransferActivity.ConnectTask owner;

	ConnectionClosedMessageRunnable(MoneyTransferActivity.ConnectTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.activity.showError(owner.activity.getString(R.string.connection_closed_alert));
	}
}
