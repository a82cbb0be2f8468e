package com.talrerel.osmose.android.util;

import android.content.Context;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion;

/**
 * The direct-send buttons of the recap, as {@link DirectSenderSettings} configures them: the main
 * button's sender, the secondary (mail) button's sender, and whether sending shares a link.
 */
public final class DirectSendHelper {
    private DirectSendHelper() {
    }

    /** The sender of the main button; absent when direct sending is disabled. */
    public static Optional<SenderVersion> mainDirectSend(final Context context) {
        return DirectSenderSettings.getSender(context);
    }

    /** The sender of the secondary button, present only when the configured sender also mails. */
    public static Optional<SenderVersion> secondaryDirectSend(final Context context) {
        return DirectSenderSettings.getMailSender(context);
    }

    public static boolean isLinkStyle(final Context context) {
        return DirectSenderSettings.isLinkStyle(context);
    }
}
