package com.talrerel.osmose.android.activities.dialog;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * A dialog with a title, a message and a spinning progress bar, shown while work goes on. It has
 * no button; the plain one cannot be cancelled by the user, the cancelable one can (back key,
 * touch outside).
 */
public final class WaitingDialog extends BaseDialogFragment {

    public static WaitingDialog newInstance(final String title, final String message) {
        return create(title, message, false);
    }

    public static WaitingDialog newCancelableInstance(final String title, final String message) {
        return create(title, message, true);
    }

    private static WaitingDialog create(final String title, final String message, final boolean cancelable) {
        final WaitingDialog dialog = new WaitingDialog();
        final Bundle arguments = new Bundle();
        arguments.putString("TitleKey", title);
        arguments.putString("MessageKey", message);
        dialog.setArguments(arguments);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    protected void configureBuilder(final AlertDialog.Builder builder) {
        final ProgressBar progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        builder.setView(progressBar);
    }
}
