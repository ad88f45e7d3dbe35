/*
 * Builds the new-transfer dialog from a custom layout, prefilled with the activity's initialNumber
 * and countryList. Its send button writes the three inputs into the shared
 * MoneyTransferActivity.transferRequest, raises awaitingResponse and starts an AmountRequestTask.
 * The button is a view in the layout, not a dialog button, so a click never dismisses the dialog.
 * The built Dialog is kept in a static field so other classes and tests can reach it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

/**
 * Takes a new transfer's number, country and amount and asks the server about the amount. It
 * stays open until MoneyTransferReceiver dismisses it on an accepted amount.
 */
public final class AmountInputFragment extends DialogFragment {
	static Dialog dialog;
	static boolean awaitingResponse;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This works only when the host is MoneyTransferActivity; any other host fails this cast.
		MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
		View view = activity.getLayoutInflater().inflate(R.layout.amount_input, null);
		EditText number = view.findViewById(R.id.transfer_number);
		Spinner country = view.findViewById(R.id.transfer_country);
		EditText amount = view.findViewById(R.id.transfer_amount);
		number.setText(activity.initialNumber);
		country.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, activity.countryList));
		view.findViewById(R.id.transfer_send).setOnClickListener(button -> {
			MoneyTransferActivity.transferRequest.number = number.getText().toString();
			// With no countries loaded, getSelectedItem is null, and String.valueOf turns it into
			// the text "null".
			MoneyTransferActivity.transferRequest.country = String.valueOf(country.getSelectedItem());
			MoneyTransferActivity.transferRequest.amount = amount.getText().toString();
			awaitingResponse = true;
			new MoneyTransferActivity.AmountRequestTask(activity).execute();
		});
		dialog = new AlertDialog.Builder(activity).setTitle(R.string.new_transfer).setView(view).create();
		return dialog;
	}
}
