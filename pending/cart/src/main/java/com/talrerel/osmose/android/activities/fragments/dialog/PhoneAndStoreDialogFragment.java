package com.talrerel.osmose.android.activities.fragments.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrerel.osmose.android.activities.dialog.BaseDialogFragment;
import com.talrerel.osmose.android.interfaces.dialogs.OnPhoneAndStoreValidatedListener;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.model.enums.cart.SenderFormField;
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult;

import java.io.Serializable;

/**
 * The form filled before the cart is sent to a store: the customer's name and phone, and the store
 * (its e-mail address is the mail's recipient). The stores come from the arrays
 * sender_store_names and sender_store_emails.
 */
public final class PhoneAndStoreDialogFragment extends BaseDialogFragment {
    private EditText nameInput;
    private EditText phoneInput;
    private Spinner storeSpinner;
    private OnPhoneAndStoreValidatedListener listener;

    public static PhoneAndStoreDialogFragment newInstance(
            final Serializable dialogKey, final String title, final String positiveButton) {
        final PhoneAndStoreDialogFragment dialog = new PhoneAndStoreDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable("DialogKey", dialogKey);
        args.putBoolean("DestructiveModeKey", false);
        args.putString("TitleKey", title);
        args.putString("PositiveTextKey", positiveButton);
        dialog.setArguments(args);
        return dialog;
    }

    public final void setListener(final OnPhoneAndStoreValidatedListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void configureBuilder(final android.support.v7.app.AlertDialog.Builder builder) {
        final View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phone_and_store, null, false);
        nameInput = (EditText) root.findViewById(R.id.dialog_phone_and_store_name);
        phoneInput = (EditText) root.findViewById(R.id.dialog_phone_and_store_phone);
        storeSpinner = (Spinner) root.findViewById(R.id.dialog_phone_and_store_store);
        final ArrayAdapter<CharSequence> stores = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getTextArray(R.array.sender_store_names));
        stores.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storeSpinner.setAdapter(stores);
        builder.setView(root);
    }

    /** The dialog stays open until a valid phone number and a store are given. */
    @Override
    protected final boolean shouldDismissOnPositive() {
        final CharSequence phone = phoneInput.getText();
        if (TextUtils.isEmpty(phone) || !Patterns.PHONE.matcher(phone).matches()) {
            phoneInput.setError(getString(R.string.bad_phone));
            return false;
        }
        final int store = storeSpinner.getSelectedItemPosition();
        final String[] emails = getResources().getStringArray(R.array.sender_store_emails);
        if (store < 0 || store >= emails.length) {
            return false;
        }
        phoneInput.setError(null);
        final SenderFormResult result = new SenderFormResult();
        result.put(SenderFormField.NAME, TextUtils.isEmpty(nameInput.getText()) ? null : nameInput.getText().toString());
        result.put(SenderFormField.PHONE, phone.toString());
        result.put(SenderFormField.STORE, emails[store]);
        if (listener != null) {
            listener.onFormVerified(getDialogKey(), result);
        }
        return true;
    }

    @Override
    public final void clearListeners() {
        super.clearListeners();
        listener = null;
    }
}
