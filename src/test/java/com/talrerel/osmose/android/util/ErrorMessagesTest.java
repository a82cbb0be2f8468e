/*
 * Feeds exceptions to ErrorConverter.convertError with an application context and checks the error
 * it returns. Each check covers the message and the flags known, appUpdateRequired and
 * manualRetry. Messages are compared with context.getString on the app's string resources rather
 * than with literal text, so the tests keep passing whatever wording those resources hold.
 */
package com.talrerel.osmose.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.controller.error.ErrorConverter.TalrerelError;
import com.talrerel.osmose.core.controller.exceptions.AutomaticRetryException;
import com.talrerel.osmose.core.controller.exceptions.BadCredentialsException;
import com.talrerel.osmose.core.controller.exceptions.ForbiddenAccessException;
import com.talrerel.osmose.core.controller.exceptions.ServerException;
import com.talrerel.osmose.core.model.exceptions.BadVersionException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages the download errors get, as CacheService hands them to ErrorConverter.convertError. */
@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wrapped401IsKnownBadCredentials() {
        // The credentials error sits two causes deep, under an ExecutionException and then a
        // RuntimeException. convertError still returns it as the throwable and marks the error as
        // known.
        TalrerelError error = ErrorConverter.convertError(
                new ExecutionException(new RuntimeException(new BadCredentialsException("401"))), context);
        assertTrue(error.throwable instanceof BadCredentialsException);
        assertTrue(error.known);
        assertEquals(context.getString(R.string.bad_credentials), error.message);
    }

    @Test
    public void forbiddenAccessWinsOverServerError() {
        // A 403 is a known error with its own message. A server error with status 500 gets the
        // general server message and is not marked known.
        TalrerelError forbidden = ErrorConverter.convertError(new ForbiddenAccessException("403"), context);
        assertEquals(context.getString(R.string.forbidden_access), forbidden.message);
        assertTrue(forbidden.known);
        TalrerelError server = ErrorConverter.convertError(new ServerException(500, "500"), context);
        assertEquals(context.getString(R.string.error_server), server.message);
        assertFalse(server.known);
    }

    @Test
    public void badVersionAsksForAnUpdate() {
        // An app version that is too old is marked known and also sets appUpdateRequired.
        TalrerelError error = ErrorConverter.convertError(new BadVersionException("too old"), context);
        assertTrue(error.known);
        assertTrue(error.appUpdateRequired);
        assertEquals(context.getString(R.string.app_update_required), error.message);
    }

    @Test
    public void fullDiskGetsNoSpaceLeftMessage() {
        // A plain IOException is told apart only by its message text, which carries ENOSPC and the
        // no-space wording.
        TalrerelError error = ErrorConverter.convertError(
                new IOException("write failed: ENOSPC (No space left on device)"), context);
        assertEquals(context.getString(R.string.no_space_left_on_device), error.message);
    }

    @Test
    public void countdownStepDisablesManualRetryAndTimeoutDoesNot() {
        AutomaticRetryException step = new AutomaticRetryException("Retrying error, step 3");
        // While the countdown runs, the message shows the countdown value 7 and contains no
        // COUNTDOWN text. Manual retry is off.
        step.countdownValue = 7;
        TalrerelError countdown = ErrorConverter.convertError(step, context);
        assertTrue(countdown.message.contains("7"));
        assertFalse(countdown.message.contains("COUNTDOWN"));
        assertFalse(countdown.manualRetry);

        AutomaticRetryException timeout = new AutomaticRetryException("Automatic retry timeout", new IOException());
        // Once the timeout is reached, the message asks the user to check the connection and
        // manual retry is allowed. The error is not marked known.
        timeout.timeoutReached = true;
        TalrerelError end = ErrorConverter.convertError(timeout, context);
        assertEquals(context.getString(R.string.check_connection_after_timeout), end.message);
        assertTrue(end.manualRetry);
        assertFalse(end.known);
    }
}
