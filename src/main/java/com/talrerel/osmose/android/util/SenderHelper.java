package com.talrerel.osmose.android.util;

import android.content.Context;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion;

/**
 * How the cart is sent in this build: the sender version chosen by the resource
 * {@code R.id.sender_version_value}, and the texts of each version.
 */
public final class SenderHelper {

    /** The texts a sender version has. */
    public enum SenderStrings {
        SEND
    }

    private SenderHelper() {}

    /** Any value other than the listed ids resolves to MAIL. */
    public static SenderVersion getSenderVersion(final Context context) {
        final int id = ResourceUtils.getResourceIdFromValue(context, R.id.sender_version_value);
        if (id == R.id.sender_version_store_form) {
            return SenderVersion.STORE_FORM;
        } else if (id == R.id.sender_version_connector) {
            return SenderVersion.CONNECTOR;
        } else if (id == R.id.sender_version_webview_form) {
            return SenderVersion.WEBVIEW_FORM;
        } else if (id == R.id.sender_version_furniture_link) {
            return SenderVersion.FURNITURE_LINK;
        }
        return SenderVersion.MAIL;
    }

    public static String getString(final Context context, final SenderVersion version, final SenderStrings string) {
        switch (version) {
            case CONNECTOR:
                return context.getString(R.string.quote_title);
            case WEBVIEW_FORM:
                return context.getString(R.string.webview_form_title);
            case FURNITURE_LINK:
                return context.getString(R.string.send_link_hardcoded);
            default:
                return context.getString(R.string.send);
        }
    }
}
