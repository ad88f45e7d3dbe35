/*
 * Runnable that, when run, shows a short connection-closed toast over the activity held by the
 * owning transfer-request task.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

final class TransferRequestClosedToast implements Runnable {
	final MoneyTransferActivity.TransferRequestTask owner;

	TransferRequestClosedToast(MoneyTransferActivity.TransferRequestTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
}
