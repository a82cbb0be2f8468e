package com.talrerel.osmose.core.api.download;

import com.talrerel.osmose.core.model.enums.api.ApiType;

import kotlin.Metadata;

/**
 * Maps each ApiType ordinal to a nonzero case number. Only TALREREL is mapped, so every other
 * ApiType constant reads 0.
 */
@Metadata(mv = {1, 1, 11})
public final class ApiTypeSwitchMap {
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiType = new int[ApiType.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiType[ApiType.TALREREL.ordinal()] = 1;
    }
}
