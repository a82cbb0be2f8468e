/*
 * Confirmation dialog with one email field: configureBuilder inflates the field into the alert, a
 * text watcher marks it with an error while the text is not a valid address, and the positive
 * button checks again before closing. On a valid address the listener receives the dialog key and
 * the text and the dialog dismisses; otherwise the error is shown and the dialog stays open.
 */
package com.talrerel.osmose.android.activities.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.interfaces.dialogs.OnEmailValidatedListener;

import java.io.Serializable;

/**
 * Simple dialog with title, body and a single input for an email address.
 */
public final class EmailDialogFragment extends BaseDialogFragment {
    private EditText input;
    private OnEmailValidatedListener emailListener;

    /**
     * Returns a new instance.
     */
    public static EmailDialogFragment newInstance(
            final Serializable dialogKey, final String title, final String message, final String openButton) {
        final EmailDialogFragment dialog = new EmailDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable("DialogKey", dialogKey);
        args.putBoolean("DestructiveModeKey", false);
        args.putString("TitleKey", title);
        args.putString("MessageKey", message);
        args.putString("PositiveTextKey", openButton);
        dialog.setArguments(args);
        return dialog;
    }

    public final void setEmailListener(final OnEmailValidatedListener emailListener) {
        this.emailListener = emailListener;
    }

    @Override
    protected final void configureBuilder(final android.support.v7.app.AlertDialog.Builder builder) {
        final View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_email, null, false);
        input = (EditText) root.findViewById(R.id.fragment_email_dialog_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(final Editable s) {
                // Runs on every edit, so erasing the text shows the error at once.
                if (isValidEmail(s)) {
                    input.setError(null);
                } else {
                    input.setError(getString(R.string.bad_email));
                }
            }

            @Override
            public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        });

        builder.setView(root);
    }

    @Override
    protected final boolean shouldDismissOnPositive() {
        // emailListener must be set by now; its callback runs before the base class notifies
        // clickListener and dismisses.
        if (isValidEmail(input.getText())) {
            input.setError(null);
            emailListener.onEmailValidated(getDialogKey(), input.getText().toString());
            return true;
        } else {
            input.setError(getString(R.string.bad_email));
            return false;
        }
    }

    @Override
    public final void clearListeners() {
        super.clearListeners();
        emailListener = null;
    }

    private static boolean isValidEmail(final CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
