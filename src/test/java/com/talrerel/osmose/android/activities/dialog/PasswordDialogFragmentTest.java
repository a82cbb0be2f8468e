package com.talrerel.osmose.android.activities.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.talrerel.osmose.android.interfaces.dialogs.OnPasswordDialogEventListener;
import com.talrerel.osmose.android.medley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The password dialog (store mode and settings unlock): a wrong password keeps it open with the
 * error, and only the expected one reaches the listener with the dialog's key.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogFragmentTest {

    @Test
    public void wrongPasswordIsRefusedAndRightOneValidates() {
        final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        final List<Object> validated = new ArrayList<>();
        final PasswordDialogFragment fragment = PasswordDialogFragment.newInstance(
                "Unlock", "Enter the password", "Unlock", "STORE_MODE_KEY");
        fragment.setPasswordListener(new OnPasswordDialogEventListener() {
            @Override
            public boolean checkPassword(final CharSequence typed) {
                return "s3cret".contentEquals(typed);
            }

            @Override
            public void onPasswordValidated(final Object key) {
                validated.add(key);
            }
        });
        fragment.show(activity.getSupportFragmentManager(), "password");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        final AlertDialog dialog = (AlertDialog) fragment.getDialog();
        final EditText input = dialog.findViewById(R.id.fragment_password_dialog_input);
        input.setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(validated.isEmpty());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.bad_password), input.getError().toString());

        input.setText("s3cret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, validated.size());
        assertEquals("STORE_MODE_KEY", validated.get(0));
        assertNull(input.getError());
        assertNotNull(dialog);
        assertTrue(!dialog.isShowing());
    }
}
