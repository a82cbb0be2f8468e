/*
 * Maps Configurator.Entry.Type constants to case numbers by ordinal(): DEFAULT reads 1 and SHADE
 * reads 2. Any other constant reads 0.
 */
package com.talrerel.osmose.core.configurator;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 11})
public final class ShadeTypeSwitchMap {
    // The array is sized from values().length, so an added Type constant gets a valid slot that
    // reads 0.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$app$ui$configurator$Configurator$Entry$Type = new int[Configurator.Entry.Type.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$core$app$ui$configurator$Configurator$Entry$Type[Configurator.Entry.Type.DEFAULT.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$app$ui$configurator$Configurator$Entry$Type[Configurator.Entry.Type.SHADE.ordinal()] = 2;
    }
}
