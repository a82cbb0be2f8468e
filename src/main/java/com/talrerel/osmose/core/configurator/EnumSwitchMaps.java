/*
 * Builds eight lookup tables. Each turns a constant of one enum into a small positive case number
 * by indexing an int array with the constant's ordinal(). Four tables cover Mode3d, each with its
 * own numbering; the others cover BaseCapture.CaptureType, DataRequirement,
 * PartChooserItem.PartChooserItemType and ActionHandler.Action. All are filled once in the static
 * initializer when the class is first loaded, so readers need no setup call. Any constant not
 * assigned in a table keeps the array default of 0, which differs from every assigned number (1
 * and up), so that constant is told apart from the listed cases.
 */
package com.talrerel.osmose.core.configurator;

import com.talrerel.osmose.core.app.action.ActionHandler;
import com.talrerel.osmose.core.data.requirements.DataRequirement;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;
import kotlin.Metadata;

@Metadata(mv = {1, 1, 11})
public final class EnumSwitchMaps {
    // First Mode3d table. It is allocated in its own initializer, which runs before the static
    // block that fills it. Because it is sized by values().length, every ordinal is a valid index.
    // Only three constants get numbers here, 1 to 3.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d = new int[Mode3d.values().length];
    // CaptureType table. It has no initializer, so the static block must allocate it before
    // writing any slot; writing into it first would throw a NullPointerException during class
    // initialization.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$environments$captures$BaseCapture$CaptureType;
    // DataRequirement table, allocated and filled in the static block just like the CaptureType
    // table.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$requirements$DataRequirement;
    // Second Mode3d table, kept apart because it numbers seven constants in its own order. For
    // example, WHITEPAGE_EDITOR reads 1 in the first table but 5 here, so the tables cannot be
    // swapped.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$;
    // Third Mode3d table. WHITEPAGE_EDITOR reads 7 here, while ERASER and EXPOSURE_FIX keep 2 and
    // 3 as in the first table.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$;
    // PartChooserItemType table, holding two numbered constants.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$PartChooserItem$PartChooserItemType;
    // Fourth Mode3d table, holding only VIEWER and FREEZE. FREEZE reads 2 here but 7 in the second
    // table.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$$;
    // Action table, the largest here, numbering 69 constants consecutively.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action;

    static {
        // Example: indexing this table with Mode3d.ERASER.ordinal() yields 2. AR has no line here,
        // so it reads 0 in this table even though the second table gives it 1.
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.ERASER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.EXPOSURE_FIX.ordinal()] = 3;
        // Each table is allocated and filled within the one static block. The JVM finishes class
        // initialization before any other thread can use the class, so readers never see a
        // half-filled table.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$environments$captures$BaseCapture$CaptureType = new int[BaseCapture.CaptureType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$environments$captures$BaseCapture$CaptureType[BaseCapture.CaptureType.USER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$environments$captures$BaseCapture$CaptureType[BaseCapture.CaptureType.WHITEPAGE.ordinal()] = 2;
        // Three requirement levels are numbered 1 to 3. Any other DataRequirement constant reads
        // 0.
        $SwitchMap$com$talrerel$osmose$core$data$requirements$DataRequirement = new int[DataRequirement.values().length];
        $SwitchMap$com$talrerel$osmose$core$data$requirements$DataRequirement[DataRequirement.REQUIRED.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$requirements$DataRequirement[DataRequirement.REQUIRED_WITH_MINIMAL_DATA.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$data$requirements$DataRequirement[DataRequirement.REQUIRED_WITH_PHOTOS.ordinal()] = 3;
        // Seven constants are numbered 1 to 7 in the order listed. The numbers only have to be
        // distinct within this table; they need not agree with the other Mode3d tables.
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$ = new int[Mode3d.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$[Mode3d.AR.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$[Mode3d.LINE_EDITOR.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$[Mode3d.MASK_EDITOR.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$[Mode3d.VERTICALITY.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$[Mode3d.FREEZE.ordinal()] = 7;
        // Numbering restarts at 1 with MASK_EDITOR, which reads 3 in the second table.
        // WHITEPAGE_CAMERA is assigned only in this table and reads 0 in the other three.
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$ = new int[Mode3d.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$[Mode3d.MASK_EDITOR.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$[Mode3d.ERASER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$[Mode3d.EXPOSURE_FIX.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$[Mode3d.LINE_EDITOR.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$[Mode3d.VERTICALITY.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 7;
        // PART_ITEM reads 1 and THEME_ITEM reads 2. A PartChooserItemType constant added later
        // would read 0 until it is given a line here.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$PartChooserItem$PartChooserItemType = new int[PartChooserItem.PartChooserItemType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$PartChooserItem$PartChooserItemType[PartChooserItem.PartChooserItemType.PART_ITEM.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$PartChooserItem$PartChooserItemType[PartChooserItem.PartChooserItemType.THEME_ITEM.ordinal()] = 2;
        // Only VIEWER and FREEZE are numbered, so every other Mode3d constant, such as AR or
        // ERASER, reads 0 in this table.
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$$ = new int[Mode3d.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$$[Mode3d.VIEWER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d$$$[Mode3d.FREEZE.ordinal()] = 2;
        // The numbers follow the listing order below, not necessarily the enum's declaration
        // order. Each slot is chosen by the runtime ordinal() of a named constant, so reordering
        // the enum's constants does not change the number any constant reads.
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action = new int[ActionHandler.Action.values().length];
        // ADD_FURNITURE takes the first number, 1. The sequence then rises by one per line without
        // gaps up to 69.
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.ADD_FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.BOOKMARKS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.CART.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.DATASHEET.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.DIRECT_SEND.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.DRAWING_BEGIN.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.DRAWING_CLEAR.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.DRAWING_REDO.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.DRAWING_UNDO.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.DRAWING_VALIDATE.ordinal()] = 10;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.EMPTY_CLICK_BY_USER.ordinal()] = 11;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.EMPTY_CLICK_NOT_BY_USER.ordinal()] = 12;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.ERASER_FIX_APPLY.ordinal()] = 13;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.ERASER_FIX_BEGIN.ordinal()] = 14;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.ERASER_FIX_CANCEL.ordinal()] = 15;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.ERASER_FIX_RESET.ordinal()] = 16;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.ERASER_FIX_VALIDATE.ordinal()] = 17;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.EXPOSURE_FIX_APPLY.ordinal()] = 18;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.EXPOSURE_FIX_BEGIN.ordinal()] = 19;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.EXPOSURE_FIX_BEGIN_INIT.ordinal()] = 20;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.EXPOSURE_FIX_CANCEL.ordinal()] = 21;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.EXPOSURE_FIX_RESET.ordinal()] = 22;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.EXPOSURE_FIX_VALIDATE.ordinal()] = 23;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.LINE_EDITOR_BEGIN.ordinal()] = 24;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.LINE_EDITOR_CLEAR.ordinal()] = 25;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.LINE_EDITOR_VALIDATE_RESULT.ordinal()] = 26;
        // NEXT_PRODUCT reads 27 and PREVIOUS_PRODUCT reads 29, with PHOTO's 28 between them.
        // Numbers follow this listing, not any pairing of related actions.
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.NEXT_PRODUCT.ordinal()] = 27;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.PHOTO.ordinal()] = 28;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.PREVIOUS_PRODUCT.ordinal()] = 29;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.PROJECT_SAVE.ordinal()] = 30;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.PROJECT_TOP_LABEL.ordinal()] = 31;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.PROJECT_TOP_PRICE.ordinal()] = 32;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.PROJECT_TOP_MULTISELECTION.ordinal()] = 33;
        // Each number must stay unique within this table. Two constants given the same number
        // would read the same value and could not be told apart by a reader of the table.
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.POIC.ordinal()] = 34;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.POII.ordinal()] = 35;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.PRICE_TOGGLE.ordinal()] = 36;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.PROCESSING_STOPPED.ordinal()] = 37;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.PROJECT_CREATE.ordinal()] = 38;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.PROJECT_EDIT.ordinal()] = 39;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.REMOVE_FURNITURE.ordinal()] = 40;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.REPLACE_FURNITURE.ordinal()] = 41;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.RESET.ordinal()] = 42;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SETTINGS.ordinal()] = 43;
        // Numbers 44 through 59 cover the run of SCREENSHOTATOR constants. Inserting a new one in
        // the middle means either renumbering the lines after it or giving it an unused number,
        // such as 70.
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_TOOLS_OPENING.ordinal()] = 44;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL.ordinal()] = 45;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_REPORT_ECOLIX_ALL.ordinal()] = 46;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL.ordinal()] = 47;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED.ordinal()] = 48;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT.ordinal()] = 49;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED.ordinal()] = 50;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_EXPORT_BLENDER.ordinal()] = 51;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_EXPORT_BLENDER_ALL.ordinal()] = 52;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_EXPORT_JSON.ordinal()] = 53;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_SCREENSHOTS_ALL_ACCESSORIES_LEVEL_1.ordinal()] = 54;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_SCREENSHOTS_ALL_POSSIBILITIES_CURRENT_FURNITURE.ordinal()] = 55;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_SCREENSHOTS_FURNITURES.ordinal()] = 56;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_SCREENSHOTS_CURRENT_FURNITURE.ordinal()] = 57;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_SCREENSHOTS_THEMES.ordinal()] = 58;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL_FURNITURES.ordinal()] = 59;
        // SWITCH_3D reads 60 here, and the THEMES action reads 61. These are separate from the
        // Mode3d tables, whose numbers describe modes, not actions.
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.SWITCH_3D.ordinal()] = 60;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.THEMES.ordinal()] = 61;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.VERTICALITY_BEGIN.ordinal()] = 62;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.VERTICALITY_VALIDATE.ordinal()] = 63;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.WEB.ordinal()] = 64;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.WHITEPAGE_BEGIN.ordinal()] = 65;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.WHITEPAGE_CANCEL.ordinal()] = 66;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.WHITEPAGE_OPEN_CAMERA.ordinal()] = 67;
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.WHITEPAGE_TAKE_PHOTO.ordinal()] = 68;
        // Last assignment, so 69 is the highest Action number. A constant added to the enum still
        // gets a slot, because the array is sized from values().length, but it reads 0 until it is
        // given an unused number here.
        $SwitchMap$com$talrerel$osmose$core$app$action$ActionHandler$Action[ActionHandler.Action.WHITEPAGE_VALIDATE.ordinal()] = 69;
    }
}
