package com.talrerel.osmose.android.activities.dialog;

import android.os.Bundle;

/**
 * Simple dialog with title, body and positive button (no cancel button).
 *
 * <p>Use {@link BaseDialogFragment} to create a custom dialog.
 *
 * @see ConfirmDialogFragment
 */
public final class NoCancelDialogFragment extends BaseDialogFragment {
    /**
     * Returns a new instance.
     */
    public static NoCancelDialogFragment newInstance(
            final String title, final String message, final String openButton) {
        final NoCancelDialogFragment dialog = new NoCancelDialogFragment();
        final Bundle args = new Bundle();
        args.putString("TitleKey", title);
        args.putString("MessageKey", message);
        args.putString("PositiveTextKey", openButton);
        // Only the positive button is shown. The other arguments are left to the base defaults, so
        // the dialog is not destructive.
        args.putBoolean("CancelButtonKey", false);
        dialog.setArguments(args);
        return dialog;
    }
}
