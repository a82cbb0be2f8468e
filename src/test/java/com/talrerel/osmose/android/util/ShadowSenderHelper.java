package com.talrerel.osmose.android.util;

import android.content.Context;

import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: the build's sender version (the resource {@code R.id.sender_version_value}, one per
 * build) set by the test, so one test build can send the cart the way each build does.
 */
@Implements(SenderHelper.class)
public class ShadowSenderHelper {
    /** The version the build sends with. */
    public static SenderVersion version = SenderVersion.MAIL;

    @Implementation
    public static SenderVersion getSenderVersion(final Context context) {
        return version;
    }
}
