/*
 * Holds int arrays, indexed by enum ordinal, that turn APIEndpoint and ApiMode constants into case
 * numbers starting at 1, with 0 for any constant left unset. The static block fills them once,
 * during class initialization.
 */
package com.talrerel.osmose.core.api.download;

import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.api.ApiMode;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 11})
public final class ApiModeSwitchMap {
    // Only CATEGORIES (1) and FURNITURES (2) get a number here; every other APIEndpoint reads 0.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint = new int[APIEndpoint.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.CATEGORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.FURNITURES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode = new int[ApiMode.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode[ApiMode.TALREREL.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode[ApiMode.HOME_BY_ME.ordinal()] = 2;
        // A second ApiMode array, filled with the same numbers as the first: TALREREL 1,
        // HOME_BY_ME 2.
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode$ = new int[ApiMode.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode$[ApiMode.TALREREL.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode$[ApiMode.HOME_BY_ME.ordinal()] = 2;
    }
}
