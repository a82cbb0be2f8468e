/*
 * Shows a single-choice list of sort options and reports the chosen one when the positive button
 * is pressed. The option list and the index of the current choice travel in the arguments. A tap
 * only records the item, and shouldDismissOnPositive hands it to sortListener.
 */
package com.talrerel.osmose.android.activities.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.talrerel.osmose.android.interfaces.listeners.SortSelectionListener;

import java.io.Serializable;
import java.util.ArrayList;

public final class SortDialogFragment extends BaseDialogFragment {

	/**
	 * Assigned directly by the caller; clearListeners sets it back to null.
	 */
	public SortSelectionListener sortListener;

	private static final String SORT_ITEMS_KEY = "SORT_ITEMS_KEY";

	private static final String SELECTED_ITEM_KEY = "SELECTED_ITEM_KEY";

	/**
	 * Set only by a tap and not saved across recreation, so pressing the positive button without
	 * tapping reports nothing, even though one row starts checked.
	 */
	private String selectedItem;

	public static SortDialogFragment newInstance(Serializable dialogKey, String dialogTitle, String positive, ArrayList<String> items, String selectedItem) {
		final SortDialogFragment fragment = new SortDialogFragment();
		final Bundle arguments = new Bundle();
		arguments.putSerializable("DialogKey", dialogKey);
		arguments.putBoolean("DestructiveModeKey", false);
		arguments.putString("TitleKey", dialogTitle);
		arguments.putString("PositiveTextKey", positive);
		arguments.putSerializable(SORT_ITEMS_KEY, items);
		// indexOf gives -1 when selectedItem is null or not in the list; setSingleChoiceItems then
		// shows no row as checked.
		arguments.putInt(SELECTED_ITEM_KEY, items.indexOf(selectedItem));
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected void configureBuilder(final AlertDialog.Builder builder) {
		final ArrayList<String> items =  (ArrayList<String>) getArguments().getSerializable(SORT_ITEMS_KEY);
		// The String array serves as the CharSequence[] through Java array covariance, in the same
		// order as items.
		final CharSequence[] sequences = items.toArray(new String[items.size()]);
		// The default of 0 applies only when the key is absent; newInstance always stores it, even
		// as -1.
		final int initialSelection = getArguments().getInt(SELECTED_ITEM_KEY, 0);
		final DialogInterface.OnClickListener listener = (dialog, which) -> onItemSelected(items, dialog, which);
		// Single choice list set on the builder
		builder.setSingleChoiceItems(sequences, initialSelection, listener);
	}

	private void onItemSelected(ArrayList<String> items, DialogInterface dialog, int which) {
		// which is the row index, and rows follow items, so tapping row 2 of ["Name", "Date",
		// "Size"] records "Size".
		selectedItem = items.get(which);
	}

	@Override
	public void clearListeners() {
		super.clearListeners();
		sortListener = null;
	}

	@Override
	protected final boolean shouldDismissOnPositive() {
		// Nothing is reported when no row was tapped or the listener was cleared; dismissal is
		// still left to the base class.
		if (sortListener != null && selectedItem != null) {
			sortListener.onSortSelected(selectedItem);
		}
		return super.shouldDismissOnPositive();
	}

}
