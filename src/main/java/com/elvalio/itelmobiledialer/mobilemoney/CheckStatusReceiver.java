/*
 * Passes each broadcast it gets to MoneyTransferLogFragment.postStatusUpdate for its fragment; it
 * never reads the intent, so the registration filter alone picks the actions.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the client's check_status_action on to the history, which then reloads.
 */
final class CheckStatusReceiver extends BroadcastReceiver {
	final MoneyTransferLogFragment fragment;

	CheckStatusReceiver(MoneyTransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MoneyTransferLogFragment.postStatusUpdate(fragment);
	}
}
