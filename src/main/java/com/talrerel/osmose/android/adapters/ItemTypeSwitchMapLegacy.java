/*
 * Keeps a single public table that maps each FormRow.RowType, by ordinal, to a switch key from 1
 * to 11. The table is filled once, in the static initializer, when the class is first used. Its
 * values match ItemTypeSwitchMap entry for entry, so code reading either class gets the same key
 * for a type. Any constant left unassigned reads as 0.
 */
package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.android.rows.form.FormRow;

public final class ItemTypeSwitchMapLegacy
{
    /**
     * The length equals the number of RowType constants, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType = new int[FormRow.RowType.values().length];

    static
    {
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.BUTTONS.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.BUTTON_WITH_LABEL.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.DECIMAL.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.EDIT_TEXT.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.EMPTY.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.SLIDER.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.SPINNER.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.SUBTITLE.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.SWITCH.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.TEXT_VALUE.ordinal()] = 10;
        $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType[FormRow.RowType.TITLE.ordinal()] = 11;
    }
}
