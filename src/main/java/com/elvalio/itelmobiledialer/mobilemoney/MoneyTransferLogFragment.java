/*
 * Shows the money-transfer history as a date-sectioned list and lets the user start a transfer or
 * re-check pending ones. onCreateView inflates the layout and starts a cursor loader, and
 * onLoadFinished wraps the cursor in LogAdapter, which interleaves section header rows with entry
 * rows. Every reload path (creation, button, menu) reads pending transaction ids from
 * MoneyTransferDatabase. It hands them to the activity unless a transfer is in progress, first
 * setting the static loadingPending flag. A receiver for check_status_action is registered only
 * between onResume and onPause.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.db.MoneyTransferDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.topup.SectionedCursorAdapter;
import com.elvalio.itelmobiledialer.util.BackgroundImageLoader;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.LifecycleHelper;
import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

import java.text.DateFormat;
import java.util.Date;

public final class MoneyTransferLogFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Static, so it is shared by all instances and outlives this fragment; it is set here just
	 * before pending ids go to the activity, and nothing in this class resets it.
	 */
	public static boolean loadingPending;
	ListView historyList;
	private BroadcastReceiver statusReceiver;
	private Button reloadButton;
	private FloatingActionButton newTransferButton;

	public MoneyTransferLogFragment() {
		super();
		// Created once per fragment so that onResume and onPause register and unregister the same
		// object.
		statusReceiver = new CheckStatusReceiver(this);
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> cursorLoader, Cursor result) {
		// "date" is passed as the section header column, so rows are grouped by that column.
		historyList.setAdapter(new LogAdapter(result, "date"));
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// The creation-time reload runs only when initialNumber is exactly the empty string; a
		// null or non-empty number skips it.
		if ("".equals(((MoneyTransferActivity) getActivity()).initialNumber)) {
			String[] pendingTransactions = MoneyTransferDatabase.getInstance(getActivity()).getPendingTransactions();
			if (pendingTransactions.length > 0) {
				if (!MoneyTransferActivity.transferInProgress) {
					loadingPending = true;
					//noinspection ConstantConditions
					((MoneyTransferActivity) getActivity()).loadPendingTransactions(pendingTransactions);
				}
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.money_transfer_log, container, false);

		ImageView bg = view.findViewById(R.id.background_image_view);
		BackgroundImageLoader backgroundLoader = BackgroundImageLoader
				.getInstance(getActivity());
		backgroundLoader
				.loadBackground(getActivity(), bg,
						getString(R.string.background_file_name));
		BackgroundImageLoader.getInstance(getActivity()).applyCustomization(getActivity(),
				SIPProvider.getConfig().enableCustomization);

		historyList = view.findViewById(R.id.money_transfer_history);
		newTransferButton = view.findViewById(R.id.new_money_transfer);
		newTransferButton.setOnClickListener(this::onNewTransferClicked);
		reloadButton = view.findViewById(R.id.reload_pending_transaction);
		reloadButton.setOnClickListener(this::onReloadClicked);

		// Loader id 0 with no args; initLoader reuses an existing loader with that id, so a
		// recreated view receives the last cursor through onLoadFinished instead of starting a new
		// query.
		LoaderManager.getInstance(this).initLoader(0, null, this);

		return view;
	}

	private void onNewTransferClicked(View view) {
		((MoneyTransferActivity) getActivity()).startNewTransfer();
	}

	/**
	 * Same steps as the creation check but without the initial-number condition; with nothing
	 * pending it does nothing, whereas the menu reload shows a toast.
	 */
	private void onReloadClicked(View view) {
		String[] pendingTransactions = MoneyTransferDatabase.getInstance(getActivity()).getPendingTransactions();

		if (pendingTransactions.length > 0) {
			if (!MoneyTransferActivity.transferInProgress) {
				loadingPending = true;
				//noinspection ConstantConditions
				((MoneyTransferActivity) getActivity()).loadPendingTransactions(pendingTransactions);
			}
		}
	}

	/**
	 * Only check_status_action is registered. onPause() unregisters the same instance, so the two must
	 * stay paired, since unregistering a receiver that isn't registered throws.
	 */
	@Override
	public final void onResume() {
		LifecycleHelper.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("check_status_action");
		getActivity().registerReceiver(statusReceiver, intentFilter);
		super.onResume();
	}

	@Override
	public final void onPause() {
		getActivity().unregisterReceiver(statusReceiver);
		super.onPause();
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new MoneyTransferLogLoader(this,
				getActivity());
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Detaching the adapter drops the list's reference to the cursor the loader is releasing.
		historyList.setAdapter(null);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.topuplog, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.reload:
				String[] pendingTransactions = MoneyTransferDatabase.getInstance(getActivity()).getPendingTransactions();
				// Unlike the button path, this one also accepts a null array and tells the user
				// when nothing is pending.
				if (pendingTransactions != null && pendingTransactions.length > 0) {
					if (!MoneyTransferActivity.transferInProgress) {
						loadingPending = true;
						//noinspection ConstantConditions
						((MoneyTransferActivity) getActivity()).loadPendingTransactions(pendingTransactions);
					}
				} else if (pendingTransactions == null || pendingTransactions.length == 0) {
					Toast.makeText(getActivity(), getString(R.string.no_pending_item_in_list), Toast.LENGTH_LONG).show();
				}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * new Handler() binds to the calling thread's Looper and throws if that thread has none, so
	 * this must be called from a looper thread; the runnable then runs later on that thread.
	 */
	static void postStatusUpdate(MoneyTransferLogFragment fragment) {
		new Handler().post(new StatusUpdateRunnable(fragment));
	}

	/**
	 * Cached child views for one row; viewType records which layout the holder was built for, so a
	 * recycled view can be checked before reuse.
	 */
	static final class LogViewHolder {
		TextView nameView;
		ImageView imageView;
		TextView statusView;
		TextView timeView;
		TextView amountView;
		TextView numberView;    // show recipients number

		long transactionId;
		int viewType;
	}

	/**
	 * Rows of view type 0 are log entries and all other types are section headers; the inherited
	 * headerOffsets and headers map a list position to a cursor row and to header text.
	 */
	final class LogAdapter extends SectionedCursorAdapter {
		public LogAdapter(Cursor cursor, String sectionHeaderColumn) {
			super(cursor, sectionHeaderColumn);
		}

		@Override
		public final View getView(int position, View view, ViewGroup viewGroup) {
			int viewType = getItemViewType(position);
			// With an empty cursor the given view, which may be null, is returned as is.
			if (cursor.getCount() <= 0) {
				return view;
			}
			if (viewType == 0) {
				LogViewHolder logViewHolder;
				if (view == null) {
					view = MoneyTransferLogFragment.this.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_items, null);
					logViewHolder = new LogViewHolder();
					logViewHolder.viewType = viewType;
					logViewHolder.nameView = view.findViewById(R.id.pcl_name);
					logViewHolder.statusView = view.findViewById(R.id.pcl_type);
					logViewHolder.numberView = view.findViewById(R.id.pcl_number);
					logViewHolder.timeView = view.findViewById(R.id.pcl_time);
					logViewHolder.imageView = view.findViewById(R.id.contact_image);
					logViewHolder.amountView = view.findViewById(R.id.pcl_duration);
					view.setTag(logViewHolder);
				} else {

					logViewHolder = (LogViewHolder) view.getTag();
					// When the recycled view's holder was built for the other type, the type is
					// updated and the child views are looked up again in the same view.
					if (logViewHolder.viewType != viewType) {
						logViewHolder.viewType = viewType;

						logViewHolder.nameView = view.findViewById(R.id.pcl_name);
						logViewHolder.statusView = view.findViewById(R.id.pcl_type);
						logViewHolder.numberView = view.findViewById(R.id.pcl_number);
						logViewHolder.timeView = view.findViewById(R.id.pcl_time);
						logViewHolder.imageView = view.findViewById(R.id.contact_image);
						logViewHolder.amountView = view.findViewById(R.id.pcl_duration);
					}
				}
				// skip the section headers that come before this position
				cursor.moveToPosition(position - headerOffsets.get(position));

				// For example, position 5 with two headers above it reads cursor row 3, and these
				// columns come from that row.
				String number = cursor.getString(cursor.getColumnIndex("number"));
				String amount = cursor.getString(cursor.getColumnIndex("amount"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				long time = cursor.getLong(cursor.getColumnIndex("date"));

				// ContactCache maps the stored number to a contact name; a missing or empty name
				// puts the number in the title and "unknown" in the number line, and the number
				// then serves as the name for the image loader.
				String contactDisplayName = ContactCache.nameByNumber.get(number);

				if (contactDisplayName == null || contactDisplayName.equals("")) {
					contactDisplayName = number;
					logViewHolder.nameView.setText(number);
					logViewHolder.numberView.setText(MoneyTransferLogFragment.this.getString(R.string.unknown));
				} else {
					logViewHolder.nameView.setText(contactDisplayName);
					logViewHolder.numberView.setText(number);
				}

				// Only the short, locale-dependent time of the stored millisecond timestamp is
				// shown per row.
				java.text.DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
				logViewHolder.timeView.setText(timeFormat.format(new Date(time)));
				// Status 1 shows success in green, 0 failed in red, and any other value pending in
				// orange.
				if (status == 1) {
					logViewHolder.statusView.setText(MoneyTransferLogFragment.this.getString(R.string.success));
					logViewHolder.statusView.setTextColor(MoneyTransferLogFragment.this.getResources().getColor(R.color.appGreen));
				} else if (status == 0) {
					logViewHolder.statusView.setText(MoneyTransferLogFragment.this.getString(R.string.failed));
					logViewHolder.statusView.setTextColor(MoneyTransferLogFragment.this.getResources().getColor(R.color.red));
				} else {
					logViewHolder.statusView.setText(MoneyTransferLogFragment.this.getString(R.string.pending));
					logViewHolder.statusView.setTextColor(MoneyTransferLogFragment.this.getResources().getColor(R.color.orange));
				}
				String photoUri = ContactCache.photoUriByNumber.get(number);
				// A missing or empty photo URI is passed as null, so loadContactImage sees one
				// no-photo value.
				if (TextUtils.isEmpty(photoUri)) {
					ImageUtil.loadContactImage(MoneyTransferLogFragment.this.getActivity(), null, logViewHolder.imageView, contactDisplayName);
				} else {
					ImageUtil.loadContactImage(MoneyTransferLogFragment.this.getActivity(), photoUri, logViewHolder.imageView, contactDisplayName);
				}

				// The amount text is shown as stored; entries written by MoneyTransferReceiver
				// carry the recipient's first name after the amount.
				logViewHolder.amountView.setText(MoneyTransferLogFragment.this.getString(R.string.amount) + ": " + amount);
				logViewHolder.transactionId = cursor.getLong(cursor.getColumnIndex("transactionid"));
			} else {
				// Header rows reuse LogViewHolder with only timeView set, pointing at the header
				// layout's text view.
				LogViewHolder logViewHolder;
				if (view == null) {
					view = MoneyTransferLogFragment.this.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null);
					logViewHolder = new LogViewHolder();
					logViewHolder.viewType = viewType;
					logViewHolder.timeView = view.findViewById(R.id.pcl_header);
					view.setTag(logViewHolder);
				} else {
					logViewHolder = (LogViewHolder) view.getTag();
					if (logViewHolder.viewType != viewType) {
						logViewHolder.viewType = viewType;
						logViewHolder.timeView = view.findViewById(R.id.pcl_header);
					}
				}
				logViewHolder.timeView.setText(headers.get(position));
			}
			return view;
		}
	}
}
