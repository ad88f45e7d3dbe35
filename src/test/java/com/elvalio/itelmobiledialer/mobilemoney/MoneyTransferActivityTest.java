/*
 * Robolectric tests that build MoneyTransferActivity with setup() and drive it through its dialogs
 * against a MoneyTransferServer on the loopback port. They check dialogs, toasts, the history list
 * and the database. Answers arrive on background threads, so each check polls with waitFor, which
 * also runs the main looper so that posted runnables and broadcasts are delivered.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.db.MoneyTransferDatabase;
import com.elvalio.itelmobiledialer.db.MoneyTransferLogEntry;
import com.elvalio.itelmobiledialer.stubs.MoneyTransferServer;
import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the screen from the activity's start, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferActivityTest {
	private static final String NUMBER = "254700000001";
	private final Application app = RuntimeEnvironment.getApplication();
	private final MoneyTransferDatabase database = MoneyTransferDatabase.getInstance(app);
	private MoneyTransferServer server;

	@Before
	public void setUp() throws Exception {
		// commit, not apply, so the credentials are stored before onCreate reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "alice").putString("password", "secret").commit();
		// These statics outlive a test, so they are reset; otherwise waitFor could see a dialog
		// from the previous test.
		AmountInputFragment.dialog = null;
		TransferConfirmFragment.dialog = null;
		// The balance of 100 decides which amounts the server accepts.
		server = new MoneyTransferServer(47001, "alice", "secret", 100);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private static MoneyTransferActivity start(String number) {
		return Robolectric.buildActivity(MoneyTransferActivity.class, new Intent().putExtra("number", number)).setup().get();
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 300 times, 20 ms apart (about 6 s), before the final assertion fails.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	private boolean showed(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	private void send(String amount) throws InterruptedException {
		waitFor(() -> AmountInputFragment.dialog != null);
		((EditText) AmountInputFragment.dialog.findViewById(R.id.transfer_amount)).setText(amount);
		AmountInputFragment.dialog.findViewById(R.id.transfer_send).performClick();
	}

	private static String row(MoneyTransferActivity activity, int position) {
		ListView list = activity.findViewById(R.id.money_transfer_history);
		View row = list.getAdapter().getView(position, null, list);
		String text = "";
		for (int id : new int[]{R.id.pcl_name, R.id.pcl_number, R.id.pcl_type, R.id.pcl_duration}) {
			text += ((TextView) row.findViewById(id)).getText() + ";";
		}
		return text + ((TextView) row.findViewById(R.id.pcl_type)).getCurrentTextColor();
	}

	@Test
	public void historyShowsDaysContactsStatusesAndBackground() throws Exception {
		// The server is closed first, so only the database, the contacts and the background file
		// feed the screen, and the failed connection ends in the update_failed_alert toast checked
		// last.
		server.close();
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(List.of(Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_URI));
		contacts.setResults(new Object[][]{{NUMBER, "Amina", null}});
		// ContactCache reads this cursor, so only the entry for NUMBER gets a name, and the others
		// show unknown.
		shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(app.getFilesDir(), "background.png")));
		// Newest first, the rows are ids 3, 2, 1. Ids 3 and 2 are 60 s apart and 25 h after id 1,
		// so two day headers give a count of 3 + 2 = 5, with rows at positions 1, 2 and 4.
		database.addTransaction(new MoneyTransferLogEntry(1, "0722", "5", 2, 1_700_000_000_000L));
		database.addTransaction(new MoneyTransferLogEntry(2, NUMBER, "20", 1, 1_700_090_000_000L));
		database.addTransaction(new MoneyTransferLogEntry(3, "0711", "30", 0, 1_700_090_060_000L));

		MoneyTransferActivity activity = start(null);
		ListView list = activity.findViewById(R.id.money_transfer_history);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("0711;unknown;Failed;Amount: 30;" + app.getColor(R.color.red) + "Amina;254700000001;Success;Amount: 20;" + app.getColor(R.color.appGreen)
				+ "0722;unknown;Pending;Amount: 5;" + app.getColor(R.color.orange), row(activity, 1) + row(activity, 2) + row(activity, 4));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.background_image_view).getVisibility());
		waitFor(() -> app.getString(R.string.update_failed_alert).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signInLoadsCountriesAndOpensTheAmountDialogElseShowsTheClosedMessage() throws Exception {
		// With a number extra, the amount dialog opens by itself after sign-in and the country
		// list, prefilled with that number.
		MoneyTransferActivity activity = start(NUMBER);
		waitFor(() -> AmountInputFragment.dialog != null);
		assertTrue(activity.countryList.containsAll(List.of("Kenya", "Uganda")));
		assertEquals(NUMBER, ((EditText) AmountInputFragment.dialog.findViewById(R.id.transfer_number)).getText().toString());
		server.close();
		// The new activity replaces the static client, whose connect now fails, so its ConnectTask
		// ends in connection_closed_alert.
		start(null);
		waitFor(() -> showed(app.getString(R.string.connection_closed_alert)));
	}

	@Test
	public void amountIsRefusedOrLeadsToTheConfirmDialog() throws Exception {
		start(NUMBER);
		// Kenya, first in the server's sorted list, is selected by default. 500 at rate 1 is
		// within its 10 to 5000 limits but above the balance of 100, so the answer is code -2 and
		// the amount dialog stays open.
		send("500");
		waitFor(() -> showed(app.getString(R.string.low_balance)));
		assertTrue(AmountInputFragment.dialog.isShowing());
		// 50 at rate 1 costs 50, within the balance, so code 0 brings up the confirm dialog with
		// the subscriber's name.
		send("50");
		waitFor(() -> TransferConfirmFragment.dialog != null);
		assertTrue(String.valueOf(shadowOf((AlertDialog) TransferConfirmFragment.dialog).getMessage()).contains("50 to 254700000001 (Amina)"));
	}

	@Test
	public void confirmedTransferGoesFromPendingToSuccessAndRechecksFindItsStatus() throws Exception {
		MoneyTransferActivity activity = start(NUMBER);
		send("50");
		waitFor(() -> TransferConfirmFragment.dialog != null);
		((AlertDialog) TransferConfirmFragment.dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The first answer records id 1 at status 2 while the confirm dialog stays open. About 500
		// ms later status 1 arrives, the dialog is cleared, and the balance drops from 100 to 50.
		waitFor(() -> database.getPendingTransactions().length == 1 && TransferConfirmFragment.dialog.isShowing());
		waitFor(() -> TransferConfirmFragment.dialog == null && showed("Sent 50 to 254700000001") && row(activity, 1).contains("Success"));
		assertEquals(50, server.balance(), 0);

		// The server still holds status 1 for id 1, so each recheck, whether from the menu or from
		// the button, is expected to restore Success.
		database.updateTransactionStatus(1, 2);
		shadowOf(activity).clickMenuItem(R.id.reload);
		waitFor(() -> row(activity, 1).contains("Success"));
		database.updateTransactionStatus(1, 2);
		activity.findViewById(R.id.reload_pending_transaction).performClick();
		waitFor(() -> database.getPendingTransactions().length == 0);
		// With nothing left pending, the reload only shows the no_pending_item_in_list toast.
		shadowOf(activity).clickMenuItem(R.id.reload);
		assertEquals(app.getString(R.string.no_pending_item_in_list), ShadowToast.getTextOfLatestToast());
	}
}
