/*
 * Decides from app resources whether the direct sender is disabled, enabled or shown as a link,
 * and which SenderVersion to use. Each answer is cached in a static field on first call and never
 * reset, so any Context passed after that is ignored. getSender and getMailSender both go through
 * resolveStyle, and when the style is DISABLED both return absent.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion;

public final class DirectSenderSettings {
    private static DirectSenderStyle cachedStyle = null;
    /**
     * null means not computed yet, while an absent Optional is a cached "no sender" answer.
     */
    private static Optional<SenderVersion> mailSenderCache = null;
    private static Optional<SenderVersion> senderCache = null;

    enum DirectSenderStyle {
        DISABLED,
        ENABLED,
        LINK
    }

    private static DirectSenderStyle resolveStyle(Context context) {
        if (cachedStyle == null) {
            // The style resource resolves to an id; any id other than the link or enabled ids,
            // including an unknown one, yields DISABLED.
            switch(ResourceUtils.getResourceIdFromValue(context, R.id.direct_sender_style_value)) {
                case R.id.direct_sender_style_link:
                    cachedStyle = DirectSenderStyle.LINK;
                    break;
                case R.id.direct_sender_style_enabled:
                    cachedStyle = DirectSenderStyle.ENABLED;
                    break;
                default:
                    cachedStyle = DirectSenderStyle.DISABLED;
            }
        }

        return cachedStyle;
    }

    public static boolean isEnabled(Context context) {
        return !resolveStyle(context).equals(DirectSenderStyle.DISABLED);
    }

    public static boolean isLinkStyle(Context context) {
        return resolveStyle(context).equals(DirectSenderStyle.LINK);
    }

    public static Optional<SenderVersion> getSender(Context context) {
        if (senderCache == null) {
            if (resolveStyle(context).equals(DirectSenderStyle.DISABLED)) {
                senderCache = Optional.absent();
            } else {
                // When the resolved version has mail enabled, the cache holds SenderVersion.MAIL
                // instead of that version.
                senderCache = Optional.of(SenderHelper.getSenderVersion(context));
                if (senderCache.get().enableMail()) {
                    senderCache = Optional.of(SenderVersion.MAIL);
                }
            }
        }

        return senderCache;
    }

    public static Optional<SenderVersion> getMailSender(Context context) {
        SenderVersion secondSenderVersion;
        if (mailSenderCache == null) {
            if (getSender(context).isPresent()) {
                // SenderHelper is asked again instead of reading senderCache, which may already
                // have been replaced by MAIL; the mail cache keeps the original version only when
                // it enables mail.
                secondSenderVersion = SenderHelper.getSenderVersion(context);
                if (secondSenderVersion.enableMail()) {
                    mailSenderCache = Optional.of(secondSenderVersion);
                } else {
                    mailSenderCache = Optional.absent();
                }
            } else {
                mailSenderCache = Optional.absent();
            }
        }

        return mailSenderCache;
    }
}
