/*
 * Lists the server API endpoints, each carrying four fixed flags: whether it is required, whether
 * a round trip may return several results, whether it supports diff-based updates, and whether a
 * cached JSON file can be used for it. The accessors expose these flags, and requiredApisCount
 * tallies the required ones over values(). The from method turns a server path string into a
 * constant. Path strings differ from constant names, so a new constant cannot be reached through
 * from until a case is added there.
 */
package com.talrerel.osmose.core.model.enums.api;

/**
 * Enumerates the server API endpoints. Whatever is declared in {@link #from(String)} must match the
 * server side endpoint names.
 */
public enum APIEndpoint {
  /**
   * Accessories.
   */
  ACCESSORIES(true, true, true, true),
  /**
   * Assembly configurations.
   */
  ASSEMBLY_CONFIGURATIONS(true, true, true, true),
  /**
   * Parsed from "accessorization/assembly_links"; like most endpoints it sets all four flags.
   */
  ASSEMBLY_LINKS(true, true, true, true),
  /**
   * Assembly locations.
   */
  ASSEMBLY_LOCATIONS(true, true, true, true),

  ASSEMBLY_LOCATION_LINKS(true, true, true, true),
  /**
   * Assembly themes.
   */
  ASSEMBLY_THEMES(true, true, true, true),

  ASSEMBLY_THEME_LINKS(true, true, true, true),

  /**
   * Catalog list.
   */
  CATALOGS(true, true, true, true),

  /**
   * Map of catalog-languageCode.
   */
  CATALOG_LANG_LINKS(true, true, true, true),

  /**
   * Structures categories.
   */
  CATEGORIES(true, true, true, true),

  /**
   * Categories to server captures links.
   */
  CATEGORY_CAPTURES_LINKS(true, true, true, true),

  /**
   * Predefined projects categories.
   */
  CATEGORY_PREDEFINED_PROJECT_LINK(true, true, true, true),

  /**
   * Furniture collections.
   */
  COLLECTIONS(true, true, true, true),

  /**
   * Comments.
   */
  COMMENTS(true, true, false, true),

  /**
   * Companies.
   */
  COMPANIES(true, true, true, true),

  /**
   * Documents.
   */
  DOCUMENTS(true, true, true, true),
  /**
   * Available furniture dressings.
   */
  DRESSING_CONFIGURATION(true, true, true, true),
  /**
   * Dressing-shades links.
   */
  DRESSING_SHADE_LINKS(true, true, true, true),
  /**
   * Associates dynamic fields to objects.
   */
  DYNAMIC_FIELD_LINKS(true, true, true, true),

  /**
   * Both Ecolix endpoints are parsed from paths under the "ecolix/" prefix and set all four flags.
   */
  ECOLIX_CONFIGURATION_MATCHING(true, true, true, true),
  ECOLIX_OPTIONS(true, true, true, true),
  /**
   * Models.
   */
  FURNITURES(true, true, true, true),

  /**
   * Variants of furnitures.
   */
  FURNITURE_VARIANTS(true, true, true, true),
  FURNITURE_VARIANT_LINKS(true, true, true, true),

  /**
   * Catalogs HomePage.
   */
  HOMEPAGES(true, true, true, true),

  /**
   * Not required and list-shaped, but neither diff nor cache compatible; from has no case for it,
   * so string parsing never returns it.
   */
  JSONS(false, true, false, false),

  /**
   * Supported languages.
   */
  LANGS(true, true, true, true),

  /**
   * Overrides for location field values.
   */
  LOCATION_OVERRIDES(true, true, true, true),

  /**
   * Options to be set on furniture.
   */
  OPTIONS(true, true, true, true),

  /**
   * Option items.
   */
  OPTION_ITEM(true, true, true, true),

  /**
   * Points of information.
   */
  POIS(true, true, true, true),

  /**
   * Photo points of information.
   */
  PPOIS(true, true, true, true),

  /**
   * Predefined projects.
   */
  PREDEFINED_PROJECT(true, true, true, true),

  /**
   * Price configurations.
   */
  PRICE_CONFIGURATION(true, true, true, true),

  /**
   * Price configurations links.
   */
  PRICE_CONFIGURATION_LINK(true, true, true, true),

  PRODUCT_SHEET_FIELDS(true, true, true, true),

  /**
   * QUOTE_CONNECTOR, SECURITY and TIME clear every flag and have no case in from, so they are
   * neither counted as required nor reachable from a server path.
   */
  QUOTE_CONNECTOR(false, false, false, false),

  SECURITY(false, false, false, false),

  /**
   * Parsed from "captures" rather than from a string matching the constant name.
   */
  SERVER_CAPTURES(true, true, true, true),

  /**
   * Shades.
   */
  SHADES(true, true, true, true),

  /**
   * Shades categories.
   */
  SHADE_CATEGORIES(true, true, true, true),

  /**
   * Parsed from "shade_category_links"; all four flags set.
   */
  SHADE_CATEGORY_LINKS(true, true, true, true),

  /**
   * Structures.
   */
  STRUCTURES(true, true, true, true),

  TAGS(true, true, true, true),

  TAG_LINKS(true, true, true, true),
  /**
   * Themes.
   */
  THEMES(true, true, true, true),

  THEME_LINKS(true, true, true, true),
  TIME(false, false, false, false),

  /**
   * Trends.
   */
  TRENDS(true, true, true, true),

  /**
   * Every flag is cleared, as for the three endpoints above, yet from maps "user_infos" to it, so
   * it is the only all-false endpoint that parsing can return.
   */
  USER_INFOS(false, false, false, false),

  /**
   * Required but single-result and not diff compatible, while still usable from a cached JSON
   * file; it is the only required endpoint whose isList flag is false.
   */
  VERSION(true, false, false, true),

  /**
   * Zones.
   */
  ZONES(true, true, true, true),

  /**
   * Zone links.
   */
  ZONE_LINKS(true, true, true, true),

  /**
   * Overrides for zone field values.
   */
  ZONE_OVERRIDES(true, true, true, true);

  /**
   * Associated endpoint round trip may return several results.
   */
  private final boolean isList;
  /**
   * Whether the endpoint is required.
   */
  private final boolean required;
  /**
   * Whether the endpoint supports diff based updates.
   */
  private final boolean diffCompatible;
  /**
   * {@code true} indicates the update workflow can use a cached JSON file.
   */
  private final boolean jsonCompatible;

  /**
   * Parameter order is required, isList, diffCompatible, jsonCompatible, which differs from the
   * field order. So VERSION(true, false, false, true) means required, one result, no diff updates,
   * cache usable.
   */
  APIEndpoint(final boolean required, final boolean isList, final boolean diffCompatible, final boolean jsonCompatible) {
    this.required = required;
    this.isList = isList;
    this.diffCompatible = diffCompatible;
    this.jsonCompatible = jsonCompatible;
  }

  /**
   * True for every endpoint except VERSION and the four endpoints whose flags are all false.
   */
  public final boolean isList() {
    return isList;
  }

  public final boolean isRequired() {
    return required;
  }

  /**
   * False for COMMENTS, JSONS, VERSION and the four all-false endpoints; true for the rest.
   */
  public final boolean isDiffCompatible() {
    return diffCompatible;
  }

  /**
   * Reads the jsonCompatible flag, which is false only for JSONS and the four all-false endpoints.
   */
  public final boolean isCachedJsonCompatible() {
    return jsonCompatible;
  }

  /** Counts the endpoints flagged as required. */
  public static int requiredApisCount() {
    // Recounted on each call by walking values(). With the constants declared here, 49 of 54 are
    // required, since JSONS, QUOTE_CONNECTOR, SECURITY, TIME and USER_INFOS are not.
    int requiredCount = 0;
    for (final APIEndpoint endpoint : values()) {
      requiredCount += endpoint.required ? 1 : 0;
    }
    return requiredCount;
  }

  /**
   * Returns the constant for an exact, case-sensitive server path. A null argument makes the
   * String switch throw NullPointerException. For example, "captures" yields SERVER_CAPTURES and
   * "Captures" yields null.
   */
  public static APIEndpoint from(final String stringApiValue) {
    switch (stringApiValue) {
      case "accessories":
        return ACCESSORIES;
      case "accessorization/assembly_configurations":
        return ASSEMBLY_CONFIGURATIONS;
      case "accessorization/assembly_links":
        return ASSEMBLY_LINKS;
      case "accessorization/locations":
        return ASSEMBLY_LOCATIONS;
      case "accessorization/location_links":
        return ASSEMBLY_LOCATION_LINKS;
      case "accessorization/themes":
        return ASSEMBLY_THEMES;
      case "accessorization/theme_links":
        return ASSEMBLY_THEME_LINKS;
      case "captures":
        return SERVER_CAPTURES;
      case "catalogs":
        return CATALOGS;
      case "catalog_lang_links":
        return CATALOG_LANG_LINKS;
      case "categories":
        return CATEGORIES;
      case "category_capture_links":
        return CATEGORY_CAPTURES_LINKS;
      case "category_predefined_project_links":
        return CATEGORY_PREDEFINED_PROJECT_LINK;
      case "collections":
        return COLLECTIONS;
      case "comments":
        return COMMENTS;
      case "companies":
        return COMPANIES;
      case "documents":
        return DOCUMENTS;
      case "dressing_configurations":
        return DRESSING_CONFIGURATION;
      case "dressing_links":
        return DRESSING_SHADE_LINKS;
      case "dynamic_fields":
        return DYNAMIC_FIELD_LINKS;
      case "ecolix/configuration_matchings":
        return ECOLIX_CONFIGURATION_MATCHING;
      case "ecolix/options":
        return ECOLIX_OPTIONS;
      case "furnitures":
        return FURNITURES;
      case "furniture_variants":
        return FURNITURE_VARIANTS;
      case "furniture_variant_links":
        return FURNITURE_VARIANT_LINKS;
      case "homepages":
        return HOMEPAGES;
      case "langs":
        return LANGS;
      case "modelable_location_overrides":
        return LOCATION_OVERRIDES;
      case "options":
        return OPTIONS;
      case "option_items":
        return OPTION_ITEM;
      case "point_of_informations":
        return POIS;
      case "photo_point_of_informations":
        return PPOIS;
      case "predefined_projects":
        return PREDEFINED_PROJECT;
      case "price_configurations":
        return PRICE_CONFIGURATION;
      case "price_configuration_links":
        return PRICE_CONFIGURATION_LINK;
      case "product_sheet_fields":
        return PRODUCT_SHEET_FIELDS;
      case "shades":
        return SHADES;
      case "shade_categories":
        return SHADE_CATEGORIES;
      case "shade_category_links":
        return SHADE_CATEGORY_LINKS;
      case "structures":
        return STRUCTURES;
      case "tags":
        return TAGS;
      case "tag_links":
        return TAG_LINKS;
      case "themes":
        return THEMES;
      case "theme_links":
        return THEME_LINKS;
      case "trends":
        return TRENDS;
      case "user_infos":
        return USER_INFOS;
      case "version":
        return VERSION;
      case "zones":
        return ZONES;
      case "zone_links":
        return ZONE_LINKS;
      case "modelable_zone_overrides":
        return ZONE_OVERRIDES;
      // Unmatched paths give null rather than an exception, so callers must check the result
      // before using it.
      default:
        return null;
    }
  }
}
