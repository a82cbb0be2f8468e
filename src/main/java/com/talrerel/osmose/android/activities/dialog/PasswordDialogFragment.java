/*
 * Dialog with one password field whose check is left to the listener. configureBuilder adds the
 * inflated field to the alert; on the positive button, the listener's checkPassword decides, and
 * on success onPasswordValidated receives the dialog key and the dialog closes, otherwise an error
 * is shown on the field and it stays open.
 */
package com.talrerel.osmose.android.activities.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.interfaces.dialogs.OnPasswordDialogEventListener;

import java.io.Serializable;

/**
 * Simple dialog with title, body and a single input for a password.
 */
public final class PasswordDialogFragment extends BaseDialogFragment {
    private OnPasswordDialogEventListener passwordListener;
    private EditText input;

    public static PasswordDialogFragment newInstance(
            final String title,
            final String contentText,
            final String positiveButtonText,
            final Serializable dialogKey) {
        final PasswordDialogFragment dialog = new PasswordDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable("DialogKey", dialogKey);
        args.putBoolean("DestructiveModeKey", false);
        args.putString("TitleKey", title);
        args.putString("MessageKey", contentText);
        args.putString("PositiveTextKey", positiveButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    public final void setPasswordListener(final OnPasswordDialogEventListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    @Override
    protected final void configureBuilder(final android.support.v7.app.AlertDialog.Builder builder) {
        final View root =
                LayoutInflater.from(getActivity()).inflate(R.layout.dialog_password, null, false);
        input = (EditText) root.findViewById(R.id.fragment_password_dialog_input);
        // input is set here, during onCreateDialog, so it exists before shouldDismissOnPositive
        // can run.
        builder.setView(root);
    }

    @Override
    protected final boolean shouldDismissOnPositive() {
        // With no listener set, every attempt fails and the dialog can only be left through its
        // other buttons.
        if (passwordListener != null && passwordListener.checkPassword(input.getText())) {
            input.setError(null);
            passwordListener.onPasswordValidated(getDialogKey());
            return true;
        } else {
            input.setError(getString(R.string.bad_password));
            return false;
        }
    }

    @Override
    public final void clearListeners() {
        // Drops the password listener too, so later clicks cannot reach a stale listener.
        super.clearListeners();
        passwordListener = null;
    }
}
