/*
 * Holds two public lookup tables that turn a FormRow.RowType into a small int key from 1 to 11 for
 * use in switch statements. Each table has one slot per RowType constant, indexed by ordinal().
 * The static initializer fills both tables with identical values, from BUTTONS as 1 through TITLE
 * as 11, so either table gives the same key for a given type. A constant not assigned in the block
 * keeps the array default of 0. The sizes follow values().length, so a new constant gets a slot
 * reading 0 until an assignment is added.
 */
package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.android.rows.form.FormRow;

public final class ItemTypeSwitchMap {

  /**
   * Read by indexing with a constant's ordinal(). For example, the slot at DECIMAL.ordinal() holds
   * 3.
   */
  public static final int[] $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType =
      new int[FormRow.RowType.values().length];
  /**
   * Blank final field, so it must be assigned exactly once, which happens inside the static block
   * after the first table is filled.
   */
  public static final int[] $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$;

  static {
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
    // values() returns a new array on every call, so the length is read again here. It is the same
    // size as the first table.
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$ =
        new int[FormRow.RowType.values().length];
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.BUTTONS.ordinal()] = 1;
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.BUTTON_WITH_LABEL.ordinal()] = 2;
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.DECIMAL.ordinal()] = 3;
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.EDIT_TEXT.ordinal()] = 4;
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.EMPTY.ordinal()] = 5;
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.SLIDER.ordinal()] = 6;
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.SPINNER.ordinal()] = 7;
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.SUBTITLE.ordinal()] = 8;
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.SWITCH.ordinal()] = 9;
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.TEXT_VALUE.ordinal()] = 10;
    $SwitchMap$com$talrerel$osmose$android$rows$form$FormRow$RowType$[FormRow.RowType.TITLE.ordinal()] = 11;
  }
}
