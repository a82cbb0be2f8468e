/*
 * Holds two ordinal-indexed int tables filled by the static initializer: one numbering nine
 * CartProcessManager.Step constants 1 to 9, one giving ContactChannel.STORE_FORM the number 1.
 * Constants absent from a table read the default 0.
 */
package com.talrerel.osmose.android.activities.cart;

import com.talrerel.osmose.android.home.sender.CartProcessManager;
import com.talrerel.osmose.core.data.config.contact.ContactChannel;
import kotlin.Metadata;

/* Case indices used by switches over cart sending steps and contact channels. */
@Metadata(mv = {1, 1, 11})
public final class ConnectorStepSwitchMap {
    // Sized and indexed by CartProcessManager.Step; the numbers follow the order of the
    // assignments below, not the enum's ordinal order.
    public static final int[] $SwitchMap$com$talrerel$osmose$android$services$cart$CartSender$Step = new int[CartProcessManager.Step.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$contact$ContactChannel;

    static {
        // CLIENT_EMAIL_POPUP gets 1 whatever its ordinal: if its ordinal were 4, a lookup would
        // read index 4 and return 1.
        $SwitchMap$com$talrerel$osmose$android$services$cart$CartSender$Step[CartProcessManager.Step.CLIENT_EMAIL_POPUP.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$services$cart$CartSender$Step[CartProcessManager.Step.CONNECTOR.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$services$cart$CartSender$Step[CartProcessManager.Step.CONNECTOR_RESULT_URL.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$services$cart$CartSender$Step[CartProcessManager.Step.END.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$services$cart$CartSender$Step[CartProcessManager.Step.PASSWORD_POPUP.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$android$services$cart$CartSender$Step[CartProcessManager.Step.PHONE_AND_STORE_POPUP.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$android$services$cart$CartSender$Step[CartProcessManager.Step.SEND_MAIL_TO_CLIENT.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$android$services$cart$CartSender$Step[CartProcessManager.Step.SEND_MAIL_TO_STORE.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$android$services$cart$CartSender$Step[CartProcessManager.Step.SEND_TO_WEBVIEW.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$core$data$config$contact$ContactChannel = new int[ContactChannel.values().length];
        // STORE_FORM is the only channel given a case number, so every other ContactChannel reads
        // 0 from this table.
        $SwitchMap$com$talrerel$osmose$core$data$config$contact$ContactChannel[ContactChannel.STORE_FORM.ordinal()] = 1;
    }
}
