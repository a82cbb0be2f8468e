/*
 * Base for alert dialogs whose title, message, button labels, destructive theme and cancel-button
 * choice come from argument-bundle keys read in onCreate. onCreateDialog builds the dialog from
 * those fields, lets subclasses add content through configureBuilder, and once shown replaces the
 * buttons' click handling so the positive button can keep the dialog open when
 * shouldDismissOnPositive returns false. Each button reports to the optional clickListener before
 * dismissing, a cancel is forwarded to cancelListener, and subscriptions are cancelled in onStop.
 * Subclass factories set the arguments before the dialog is shown.
 */
package com.talrerel.osmose.android.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;

/**
 * Base class for dialogs. Use this class to create custom dialogs. For generic ones, consider
 * {@link NoCancelDialogFragment}.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private boolean destructive;
    /**
     * Defaults to true so the negative button appears unless the arguments turn it off.
     */
    private boolean cancelButtonEnabled = true;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String neutralText;

    public DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;

    protected final SubscriptionHelper subscriptions = new SubscriptionHelper();

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Without arguments only the negative label gets a value, the platform's Cancel; title,
        // message and positive text stay null, so onCreateDialog adds no buttons at all.
        final Bundle args = getArguments();
        if (args != null) {
            destructive = args.getBoolean("DestructiveModeKey", false);
            cancelButtonEnabled = args.getBoolean("CancelButtonKey", true);

            title = args.getString("TitleKey", null);
            message = args.getString("MessageKey", null);
            positiveText = args.getString("PositiveTextKey", null);
            // Bundle.getString with a default also returns the default when the key maps to null,
            // so a missing or null negative text becomes Cancel.
            negativeText = args.getString("NegativeTextKey", getString(android.R.string.cancel));
            neutralText = args.getString("NeutralTextKey", null);
        } else {
            negativeText = getString(android.R.string.cancel);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final android.support.v7.app.AlertDialog.Builder builder;
        // Destructive dialogs are built with the TalrerelDestructiveDialog theme.
        if (destructive) {
            builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.TalrerelDestructiveDialog);
        } else {
            builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        }

        builder.setTitle(title);
        builder.setMessage(message);

        // Negative and neutral buttons appear only alongside a positive one. Example:
        // NoCancelDialogFragment's arguments, a positive text with CancelButtonKey false, give a
        // single positive button.
        if (positiveText != null) {
            // Null listeners here; the real handlers are put in place by configureDialog once the
            // dialog is shown.
            builder.setPositiveButton(positiveText, null);
            if (cancelButtonEnabled) {
                builder.setNegativeButton(negativeText, null);
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, null);
            }
        }

        // Runs after the standard fields are set, so a subclass can override them or add content
        // such as a custom view.
        configureBuilder(builder);

        if (hasKeyListener()) {
            builder.setOnKeyListener(BaseDialogFragment.this::onKey);
        }

        final android.support.v7.app.AlertDialog dialog = builder.create();
        // Not focusable until shown; the flag is cleared again in the show listener.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Copies the activity's system UI visibility to the dialog.
        dialog.getWindow().getDecorView()
                .setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());

        dialog.setOnShowListener(dialogInterface -> {
            Window window = dialog.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                final boolean attached;
                // View.isAttachedToWindow exists only from KitKat (API 19); earlier versions check
                // for a parent instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    attached = window.getDecorView().isAttachedToWindow();
                } else {
                    attached = window.getDecorView().getParent() != null;
                }
                // WindowManager.updateViewLayout throws for a view that is not attached, hence the
                // check; it applies the attributes with the focusable flag now cleared.
                if (attached) {
                    wm.updateViewLayout(window.getDecorView(), window.getAttributes());
                }
            }
            // The buttons exist only after the dialog is shown, which is why their handlers are
            // replaced here and not in onCreateDialog.
            configureDialog(dialog, dialogInterface);
        });
        return dialog;
    }

    private void configureDialog(final android.support.v7.app.AlertDialog dialog, final DialogInterface dialogInterface) {
        final Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveBtn != null) {
            // Setting the button's own View.OnClickListener replaces AlertDialog's handler that
            // dismisses on every click, so onPositiveClick decides whether to close.
            positiveBtn.setOnClickListener(v -> onPositiveClick(dialogInterface, v));
        }
        final Button neutralBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutralBtn != null) {
            neutralBtn.setOnClickListener(v -> onNeutralClick(dialogInterface, v));
        }
        final Button negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeBtn != null) {
            negativeBtn.setOnClickListener(v -> onNegativeClick(dialogInterface, v));
        }
    }

    private void onPositiveClick(final DialogInterface dialogInterface, final View v) {
        // When this returns false, clickListener is not told and the dialog stays open, as after a
        // rejected email or password in a subclass.
        if (shouldDismissOnPositive()) {
            if (clickListener != null) {
                clickListener.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        }
    }

    private void onNeutralClick(final DialogInterface dialogInterface, final View v) {
        if (clickListener != null) {
            clickListener.onClick(dialogInterface, DialogInterface.BUTTON_NEUTRAL);
        }
        dismiss();
    }

    private void onNegativeClick(final DialogInterface dialogInterface, final View v) {
        if (clickListener != null) {
            clickListener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
    }

    /**
     * Called when the positive button is clicked and allows subclasses to choose whether or not
     * the dialog should be dismissed. By default, this will return {@code true}.
     */
    protected boolean shouldDismissOnPositive() {
        return true;
    }

    /**
     * Allows subclasses to configure their builder.
     */
    protected void configureBuilder(final android.support.v7.app.AlertDialog.Builder builder) {}

    /**
     * Determines if the dialog should get a {@link DialogInterface.OnKeyListener}.
     * By default, this is {@code false}.
     */
    protected boolean hasKeyListener() {
        return false;
    }

    /** Closes the dialog; allowing state loss when the activity may have saved its state already. */
    public final void dismissDialog(final boolean allowingStateLoss) {
        if (allowingStateLoss) {
            // dismissAllowingStateLoss avoids the exception dismiss throws once the fragment's
            // state has been saved.
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels whatever was registered in subscriptions each time the dialog stops, so
        // subclasses get no callbacks from it after onStop.
        subscriptions.cancelAll();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Leaving superclass here to do its logic as well.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public final Object getDialogKey() {
        // Returns null when no DialogKey was stored; getArguments() must be non-null.
        return getArguments().getSerializable("DialogKey");
    }

    public final boolean isDestructive() {
        return destructive;
    }

    /** Also stored in the arguments, which onCreate reads back, so it holds once shown. */
    public final void setDestructive(final boolean destructive) {
        this.destructive = destructive;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putBoolean("DestructiveModeKey", destructive);
    }

    /* Listeners */

    public void clearListeners() {
        // Subclasses holding their own listener override this and call super, as the email and
        // password dialogs do.
        cancelListener = null;
        clickListener = null;
    }

    public final void setClickListener(final DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected final void setCancelButtonEnabled(final boolean cancelButtonEnabled) {
        this.cancelButtonEnabled = cancelButtonEnabled;
    }

    public final void setCancelListener(final DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    private boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back dismisses instead of cancelling, so cancelListener is not called for it;
            // returning true consumes the key event.
            dismiss();
            return true;
        }
        return false;
    }
}
