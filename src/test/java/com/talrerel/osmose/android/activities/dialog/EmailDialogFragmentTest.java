package com.talrerel.osmose.android.activities.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.talrerel.osmose.android.medley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's e-mail step of sending the cart (J12): an invalid address is refused and the
 * dialog stays open; a valid one reaches the sender with the dialog's key.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailDialogFragmentTest {

    @Test
    public void invalidAddressIsRefusedAndValidOneIsPassedOn() {
        final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        final List<String> sent = new ArrayList<>();
        final EmailDialogFragment fragment = EmailDialogFragment.newInstance("CART", "Send", "Your e-mail", "Send");
        fragment.setEmailListener((key, email) -> sent.add(key + ":" + email));
        fragment.show(activity.getSupportFragmentManager(), "email");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        final AlertDialog dialog = (AlertDialog) fragment.getDialog();
        final EditText input = dialog.findViewById(R.id.fragment_email_dialog_input);
        input.setText("someone@");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
        assertTrue(dialog.isShowing());
        assertNotNull(input.getError());

        input.setText("someone@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        assertEquals("CART:someone@example.com", sent.get(0));
    }
}
