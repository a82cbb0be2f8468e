/*
 * Maps each Configurator.Category constant to a case number through an array indexed by ordinal():
 * ACCESSORIES reads 1, SHADES 2, THEMES 3. The static block fills it once at class load.
 */
package com.talrerel.osmose.core.configurator;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 11})
public final class CategorySwitchMap {
    // Sized by values().length, so every ordinal is a valid index, and any constant not assigned
    // below reads 0.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$app$ui$configurator$Configurator$Category = new int[Configurator.Category.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$core$app$ui$configurator$Configurator$Category[Configurator.Category.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$app$ui$configurator$Configurator$Category[Configurator.Category.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$app$ui$configurator$Configurator$Category[Configurator.Category.THEMES.ordinal()] = 3;
    }
}
