/*
 * Maps a Throwable to a TalrerelError that carries a localized message, using an ErrorConverter
 * built from that Throwable. The checks run in a fixed order and the first match decides the
 * message. Most branches also call markKnown, but server errors, retry timeouts and unmatched
 * errors are not marked known.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.controller.exceptions.AutomaticRetryException;
import com.talrerel.osmose.core.controller.exceptions.BadCredentialsException;
import com.talrerel.osmose.core.controller.exceptions.ConnectionException;
import com.talrerel.osmose.core.controller.exceptions.ForbiddenAccessException;
import com.talrerel.osmose.core.controller.exceptions.NotEnoughSpaceException;
import com.talrerel.osmose.core.controller.exceptions.ServerException;
import com.talrerel.osmose.core.model.exceptions.BadVersionException;

import java.net.UnknownHostException;

public final class ErrorMessages {

    public static ErrorConverter.TalrerelError errorMessageFor(Throwable error, Context context) {
        final ErrorConverter converter = ErrorConverter.from(error);
        if (BadCredentialsException.isBadCredentialsError(error)) {
            return converter.markKnown().withMessage(context.getString(R.string.bad_credentials)).error;
        } else if (ForbiddenAccessException.isForbiddenAccessError(error)) {
            return converter.markKnown().withMessage(context.getString(R.string.forbidden_access)).error;
        } else if (ServerException.isServerError(error)) {
            // Server errors get their own message but, unlike the branches around them, are not
            // passed through markKnown.
            return converter.withMessage(context.getString(R.string.error_server)).error;
        } else if(BadVersionException.isBadVersionError(error)) {
            return converter.markKnown().withMessage(context.getString(R.string.app_update_required)).error;
        } else if (NotEnoughSpaceException.isNoSpaceLeftError(error)) {
            return converter.markKnown().withMessage(context.getString(R.string.no_space_left_on_device)).error;
        } else if (ConnectionException.isConnectionError(error) || error instanceof UnknownHostException) {
            return converter.markKnown().withMessage(context.getString(R.string.check_connection_and_retry)).error;
        } else if (AutomaticRetryException.isAutomaticRetryError(error)) {
            // The cast needs isAutomaticRetryError to accept only AutomaticRetryException
            // instances.
            AutomaticRetryException retryError = (AutomaticRetryException)error;
            String text;
            if (retryError.timeoutReached) {
                text = context.getString(R.string.check_connection_after_timeout);
            } else {
                // The literal COUNTDOWN in the string is replaced with the countdown value, so a
                // value of 5 shows 5 in the message. Only this countdown branch calls markKnown
                // and sets manualRetry to false; the timeout branch does neither.
                text = context.getString(R.string.automatic_retry).replaceAll("COUNTDOWN", String.valueOf(retryError.countdownValue));
                converter.markKnown().error.manualRetry = false;
            }
            return converter.withMessage(text).error;
        } else {
            // Unmatched errors reuse the connection message without markKnown.
            return converter.withMessage(context.getString(R.string.check_connection_and_retry)).error;
        }
    }
}
