/*
 * Shows the amount and number from transferRequest together with the first name from the last
 * amount answer, so client.recipientInfo must be set before this opens. Cancel clears
 * transferRequest and dismisses the dialog as usual.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

/**
 * Asks to confirm the accepted transfer. Confirm sends it and leaves the dialog open until
 * MoneyTransferReceiver has the final status; cancel drops it.
 */
public final class TransferConfirmFragment extends DialogFragment {
	static Dialog dialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
		MoneyTransferActivity.TransferRequest request = MoneyTransferActivity.transferRequest;
		AlertDialog alert = new AlertDialog.Builder(activity).setTitle(R.string.confirm)
				.setMessage(getString(R.string.confirm_message, request.amount, request.number, MoneyTransferActivity.client.recipientInfo.firstName))
				.setPositiveButton(R.string.confirm, null)
				.setNegativeButton(android.R.string.cancel, (cancelled, which) -> MoneyTransferActivity.transferRequest.clear())
				.create();
		// The positive button gets a null listener, and a click listener is then set on the shown
		// button. That replaces the dialog's own handler, so confirming does not dismiss the
		// dialog; it only marks transferInProgress and starts a TransferRequestTask.
		alert.setOnShowListener(shown -> alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(button -> {
			MoneyTransferActivity.transferInProgress = true;
			new MoneyTransferActivity.TransferRequestTask(activity).execute();
		}));
		dialog = alert;
		return alert;
	}
}
