package com.talrerel.osmose.android.util.views;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.medley.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The help dialogs ("showcases") of the screens: an illustration layout with its message, shown
 * once at a time for each help key.
 */
public final class ShowcaseDialogs {
    private static final Map<String, WeakReference<AlertDialog>> SHOWN = new HashMap<>();

    private ShowcaseDialogs() {
    }

    /**
     * Shows the help {@code key}: the layout {@code layoutId} with the message {@code messageId} (in
     * its {@code showcase_message} text when it has one), titled {@code title} when given. Nothing is
     * shown while the same help is already on this activity's screen, nor without an activity.
     */
    public static void show(final Activity activity, final Optional<String> title, final int layoutId,
                            final int messageId, final String key) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final WeakReference<AlertDialog> shownRef = SHOWN.get(key);
        final AlertDialog shown = shownRef == null ? null : shownRef.get();
        if (shown != null && shown.isShowing() && shown.getOwnerActivity() == activity) {
            return;
        }
        final View content = activity.getLayoutInflater().inflate(layoutId, null);
        final TextView message = content.findViewById(R.id.showcase_message);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(content)
                .setPositiveButton(android.R.string.ok, null);
        if (message != null) {
            message.setText(messageId);
        } else {
            builder.setMessage(messageId);
        }
        if (title.isPresent()) {
            builder.setTitle(title.get());
        }
        final AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(activity);
        final WeakReference<AlertDialog> ref = new WeakReference<>(dialog);
        dialog.setOnDismissListener(d -> {
            if (SHOWN.get(key) == ref) {
                SHOWN.remove(key);
            }
        });
        SHOWN.put(key, ref);
        dialog.show();
    }

    /** Same as {@link #show}. */
    public static void showShortCodeDialog(final Activity activity, final Optional<String> title, final int layoutId,
                                           final int messageId, final String key) {
        show(activity, title, layoutId, messageId, key);
    }
}
