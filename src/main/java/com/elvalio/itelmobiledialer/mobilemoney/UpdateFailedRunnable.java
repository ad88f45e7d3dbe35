/*
 * Runnable posted by PendingTransactionsTask when it cannot connect; it shows a long update-failed
 * toast over that task's activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

final class UpdateFailedRunnable implements Runnable {
	final PendingTransactionsTask task;

	UpdateFailedRunnable(PendingTransactionsTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
	}
}
