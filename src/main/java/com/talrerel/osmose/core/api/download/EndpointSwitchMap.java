/*
 * Turns constants of two enums, SyncTables.Table and APIEndpoint, into small case numbers through
 * int arrays indexed by ordinal: a reader takes array[constant.ordinal()] and branches on the
 * result, with 0 meaning no case was assigned. The static block fills both arrays once, during
 * class initialization and in the order written, and nothing in this class changes them
 * afterwards. Each slot is set through ordinal() at run time, so a case number stays tied to its
 * constant even if that enum's constants are reordered. The two arrays are independent, and the
 * same name can carry different numbers in each.
 */
package com.talrerel.osmose.core.api.download;

import com.talrerel.osmose.core.db.sync.tables.SyncTables;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 11})
public final class EndpointSwitchMap {
    // Case numbers for SyncTables.Table. Sizing the array by values().length makes every ordinal a
    // valid index. Static initializers run in source order, so this allocation happens before the
    // static block's first assignment at VERSION.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table = new int[SyncTables.Table.values().length];
    // Case numbers for APIEndpoint. The field has no initializer, so as a static final field it
    // must be assigned exactly once in the static block, which happens only after the Table array
    // is complete. Until then it holds null, but nothing in this class reads it earlier.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint;

    static {
        // VERSION takes case 1 in the Table array, and the rest follow in listed order. The
        // numbers run from 1 to 50 with no gaps or repeats, so no two Table constants share a
        // branch. Whatever VERSION's ordinal is, that slot ends up holding 1.
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.VERSION.ordinal()] = 1;
        // ACCESSORIES is 2 here but 1 in the APIEndpoint array, where VERSION comes late at 51. A
        // reader has to use the array of the enum it switches on, and cannot read one array's
        // number through the other.
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ACCESSORIES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ASSEMBLY_CONFIGURATIONS.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ASSEMBLY_LINKS.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ASSEMBLY_LOCATIONS.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ASSEMBLY_LOCATION_LINKS.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ASSEMBLY_THEMES.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ASSEMBLY_THEME_LINKS.ordinal()] = 8;
        // CATALOGS is 9 in both arrays. The Table array spends 1 on VERSION, and the APIEndpoint
        // array spends 8 on QUOTE_CONNECTOR, so the two offsets cancel at this point.
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.CATALOGS.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.CATALOG_LANG_LINKS.ordinal()] = 10;
        // CATEGORY_CAPTURE_LINK takes 11. The APIEndpoint array gives 11 to CATEGORIES and 12 to
        // CATEGORY_CAPTURES_LINKS, so from here the numbers of similarly named constants drift one
        // apart, as with CATEGORY_PREDEFINED_PROJECT_LINK next (12 here, 13 there).
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.CATEGORY_CAPTURE_LINK.ordinal()] = 11;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.CATEGORY_PREDEFINED_PROJECT_LINK.ordinal()] = 12;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.COLLECTIONS.ordinal()] = 13;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.COMMENTS.ordinal()] = 14;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.COMPANIES.ordinal()] = 15;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.DOCUMENTS.ordinal()] = 16;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.DRESSING_CONFIGURATION.ordinal()] = 17;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.DRESSING_SHADE_LINKS.ordinal()] = 18;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.DYNAMIC_FIELD_LINK.ordinal()] = 19;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ECOLIX_CONFIGURATION_MATCHING.ordinal()] = 20;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ECOLIX_OPTIONS.ordinal()] = 21;
        // FURNITURES is 22 here and 23 in the APIEndpoint array. The one-step gap comes from
        // CATEGORIES, which is placed near the end of this list (50) but near the start of the
        // APIEndpoint list (11).
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.FURNITURES.ordinal()] = 22;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.FURNITURE_VARIANTS.ordinal()] = 23;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.FURNITURE_VARIANT_LINKS.ordinal()] = 24;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.HOMEPAGES.ordinal()] = 25;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.LANGS.ordinal()] = 26;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.LOCATION_OVERRIDES.ordinal()] = 27;
        // OPTION and OPTION_ITEM (28, 29) come before POIS and PPOIS (30, 31) here. The
        // APIEndpoint array puts POIS and PPOIS (30, 31) before OPTIONS and OPTION_ITEM (32, 33),
        // so a position in one list says nothing about the other.
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.OPTION.ordinal()] = 28;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.OPTION_ITEM.ordinal()] = 29;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.POIS.ordinal()] = 30;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.PPOIS.ordinal()] = 31;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.PREDEFINED_PROJECT.ordinal()] = 32;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.PRICE_CONFIGURATION.ordinal()] = 33;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.PRICE_CONFIGURATION_LINK.ordinal()] = 34;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.PRODUCT_SHEET_FIELD.ordinal()] = 35;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.SERVER_CAPTURES.ordinal()] = 36;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.SHADES.ordinal()] = 37;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.SHADE_CATEGORIES.ordinal()] = 38;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.SHADE_CATEGORY_LINKS.ordinal()] = 39;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.STRUCTURES.ordinal()] = 40;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.TAGS.ordinal()] = 41;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.TAG_LINKS.ordinal()] = 42;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.THEMES.ordinal()] = 43;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.THEME_LINKS.ordinal()] = 44;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.TRENDS.ordinal()] = 45;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.USER_INFOS.ordinal()] = 46;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ZONES.ordinal()] = 47;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ZONE_LINKS.ordinal()] = 48;
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.ZONE_OVERRIDES.ordinal()] = 49;
        // CATEGORIES comes last with 50, the highest Table case number. Every constant named in
        // this block must exist in SyncTables.Table, or the static block fails when it runs and
        // the class cannot be initialized.
        $SwitchMap$com$talrerel$osmose$core$db$sync$tables$SyncTables$Table[SyncTables.Table.CATEGORIES.ordinal()] = 50;
        // Allocated only after the whole Table array is filled. Sizing it by
        // APIEndpoint.values().length makes every ordinal a valid index, with 0 left in any slot
        // not set below.
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint = new int[APIEndpoint.values().length];
        // The APIEndpoint numbering starts again at 1 with ACCESSORIES and runs without gaps to
        // 54, with each value used once.
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ASSEMBLY_CONFIGURATIONS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ASSEMBLY_LINKS.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ASSEMBLY_LOCATIONS.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ASSEMBLY_LOCATION_LINKS.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ASSEMBLY_THEMES.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ASSEMBLY_THEME_LINKS.ordinal()] = 7;
        // QUOTE_CONNECTOR takes 8 and has no same-named entry in the Table array. The same holds
        // for JSONS, SECURITY and TIME below, so these four numbers exist only on the APIEndpoint
        // side.
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.QUOTE_CONNECTOR.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.CATALOGS.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.CATALOG_LANG_LINKS.ordinal()] = 10;
        // CATEGORIES is 11 here against 50 in the Table array, so the same name maps to unrelated
        // numbers across the two arrays.
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.CATEGORIES.ordinal()] = 11;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.CATEGORY_CAPTURES_LINKS.ordinal()] = 12;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.CATEGORY_PREDEFINED_PROJECT_LINK.ordinal()] = 13;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.COLLECTIONS.ordinal()] = 14;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.COMMENTS.ordinal()] = 15;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.COMPANIES.ordinal()] = 16;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.DOCUMENTS.ordinal()] = 17;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.DRESSING_CONFIGURATION.ordinal()] = 18;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.DRESSING_SHADE_LINKS.ordinal()] = 19;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.DYNAMIC_FIELD_LINKS.ordinal()] = 20;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ECOLIX_CONFIGURATION_MATCHING.ordinal()] = 21;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ECOLIX_OPTIONS.ordinal()] = 22;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.FURNITURES.ordinal()] = 23;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.FURNITURE_VARIANTS.ordinal()] = 24;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.FURNITURE_VARIANT_LINKS.ordinal()] = 25;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.HOMEPAGES.ordinal()] = 26;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.JSONS.ordinal()] = 27;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.LANGS.ordinal()] = 28;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.LOCATION_OVERRIDES.ordinal()] = 29;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.POIS.ordinal()] = 30;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.PPOIS.ordinal()] = 31;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.OPTIONS.ordinal()] = 32;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.OPTION_ITEM.ordinal()] = 33;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.PREDEFINED_PROJECT.ordinal()] = 34;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.PRICE_CONFIGURATION.ordinal()] = 35;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.PRICE_CONFIGURATION_LINK.ordinal()] = 36;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.PRODUCT_SHEET_FIELDS.ordinal()] = 37;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.SECURITY.ordinal()] = 38;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.SERVER_CAPTURES.ordinal()] = 39;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.SHADES.ordinal()] = 40;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.SHADE_CATEGORIES.ordinal()] = 41;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.SHADE_CATEGORY_LINKS.ordinal()] = 42;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.STRUCTURES.ordinal()] = 43;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.TAGS.ordinal()] = 44;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.TAG_LINKS.ordinal()] = 45;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.THEMES.ordinal()] = 46;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.THEME_LINKS.ordinal()] = 47;
        // TIME takes 48, between THEME_LINKS and TRENDS, which pushes TRENDS to 49 while it is 45
        // in the Table array.
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.TIME.ordinal()] = 48;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.TRENDS.ordinal()] = 49;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.USER_INFOS.ordinal()] = 50;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.VERSION.ordinal()] = 51;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ZONES.ordinal()] = 52;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ZONE_LINKS.ordinal()] = 53;
        // ZONE_OVERRIDES closes the list with 54, the largest APIEndpoint case number. Once this
        // runs, class initialization ends with both arrays complete.
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.ZONE_OVERRIDES.ordinal()] = 54;
    }
}
