/*
 * Maps ShareRequest.Type to case numbers by ordinal, CONFIG to 1 and PROJECT to 2, in one int
 * array filled once when the class initializes; any other type reads 0.
 */
package com.talrerel.osmose.android.activities.cart;

import com.talrerel.osmose.android.services.cart.sharing.ShareRequest;
import kotlin.Metadata;

/* Case indices used by switches over shared item types. */
@Metadata(mv = {1, 1, 11})
public final class ConfigProjectSwitchMap {
    public static final int[] $SwitchMap$com$talrerel$osmose$android$services$cart$sharing$ShareRequest$Type = new int[ShareRequest.Type.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$android$services$cart$sharing$ShareRequest$Type[ShareRequest.Type.CONFIG.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$services$cart$sharing$ShareRequest$Type[ShareRequest.Type.PROJECT.ordinal()] = 2;
    }
}
