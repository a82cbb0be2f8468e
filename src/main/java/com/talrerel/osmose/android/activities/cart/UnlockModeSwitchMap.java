/*
 * Holds two ordinal-indexed int tables filled once by the static initializer:
 * PasswordPrompt.Purpose maps PASSWORD_UNLOCK to 1 and PASSWORD_STORE_MODE to 2, and Mode3d maps
 * VIEWER to 1, AR to 2 and SERVER_DEFAULT to 3.
 */
package com.talrerel.osmose.android.activities.cart;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import kotlin.Metadata;

/* Case indices used by switches over password prompt purposes and 3D modes. */
@Metadata(mv = {1, 1, 11})
public final class UnlockModeSwitchMap {
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$cart$PasswordPrompt$Purpose = new int[PasswordPrompt.Purpose.values().length];
    // Final field assigned only in the static block, sized by Mode3d.values().length; any Mode3d
    // constant not listed there reads 0.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d;

    static {
        $SwitchMap$com$talrerel$osmose$android$activities$cart$PasswordPrompt$Purpose[PasswordPrompt.Purpose.PASSWORD_UNLOCK.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$cart$PasswordPrompt$Purpose[PasswordPrompt.Purpose.PASSWORD_STORE_MODE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d = new int[Mode3d.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.VIEWER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.AR.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.SERVER_DEFAULT.ordinal()] = 3;
    }
}
