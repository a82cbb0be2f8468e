/*
 * Keeps the app's settings in one SharedPreferences store behind static getters and setters, keyed
 * by the string constants below. initialize must run first. It builds the store from the
 * application context, empties the caches, and reads the money symbol and maximum configuration
 * count from resources. Simple settings go straight to the store with a fixed default. The generic
 * getBoolean, getString, getInt, getFloat and getOptionalFloat read through small Guava caches and
 * take their defaults from the getDefault methods, which reject unknown keys. The setters of those
 * generic accessors invalidate the key they write, so the next read goes back to the store.
 */
package com.talrerel.osmose.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.app.wiring.Controller;
import com.talrerel.osmose.core.datalayer.utils.DateFormats;
import com.talrerel.osmose.core.model.configuration.VersionConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * WARNING : This class must be initialized with {@link #initialize(Context)} before any other use.
 */
@SuppressLint({"CommitPrefEdits"})
public final class AppPreferences {
  private static final String DOWNLOAD_SIZE_ID = "DOWNLOAD_SIZE_ID";
  private static final String DOWNLOAD_MODE_ID = "DOWNLOAD_MODE_ID";
  private static final String HELP_ID = "HELP_ID";
  private static final String CATALOG_SCREEN_CATEGORY_ID = "CATALOG_SCREEN_CATEGORY_ID";
  private static final String CATALOG_SCREEN_FURNITURES_ID = "CATALOG_SCREEN_FURNITURES_ID";
  private static final String CONFIGURATOR_SCREEN_ID = "CONFIGURATOR_SCREEN_ID";
  private static final String FURNITURE_SCREEN_NOVISUALIZE_ID = "FURNITURE_SCREEN_NOVISUALIZE_ID";
  private static final String FURNITURE_SCREEN_VISUALIZE_ID = "FURNITURE_SCREEN_VISUALIZE_ID";
  private static final String HOME_SCREEN_CATALOG_ID = "HOME_SCREEN_CATALOG_ID";
  private static final String HOME_SCREEN_DRAWER_ID = "HOME_SCREEN_DRAWER_ID";
  private static final String HOME_SCREEN_VIDEO_ID = "HOME_SCREEN_VIDEO_ID";
  private static final String AR_SCREEN_VIDEO_ID = "AR_SCREEN_VIDEO_ID";
  private static final String CLOSE_BIG_LOADING = "CLOSE_BIG_LOADING";
  private static final String CONTRAST_VALUE = "CONTRAST_VALUE";
  private static final String LUMINOSITY_VALUE = "LUMINOSITY_VALUE";
  private static final String SATURATION_VALUE = "SATURATION_VALUE";
  private static final String ROTATION_FILTER_MINCUTOFF = "ROTATION_FILTER_MINCUTOFF";
  private static final String TRANSLATION_FILTER_MINCUTOFF = "TRANSLATION_FILTER_MINCUTOFF";
  private static final String ROTATION_FILTER_BETA = "ROTATION_FILTER_BETA";
  private static final String ROTATION_FILTER_DCUTOFF = "ROTATION_FILTER_DCUTOFF";
  private static final String TRANSLATION_FILTER_BETA = "TRANSLATION_FILTER_BETA";
  private static final String TRANSLATION_FILTER_DCUTOFF = "TRANSLATION_FILTER_DCUTOFF";
  private static final String FILTER_ORDER = "FILTER_ORDER";
  private static final String AR_FILTER_ENABLED = "AR_FILTER_ENABLED";
  private static final String LOGIN = "LOGIN";
  private static final String PASSWORD = "PASSWORD";
  private static final String SESSION = "SESSION";
  private static final String LAST_CACHE_UPDATE = "LAST_CACHE_UPDATE";
  private static final String VISUALIZATION_MODE = "VISUALIZATION_MODE";
  private static final String CATALOG_PRICE_COEFFICIENT = "CATALOG_PRICE_COEFFICIENT";
  private static final String CATALOG_PRICE_DISPLAY = "CATALOG_PRICE_DISPLAY";
  private static final String CATALOG_DEFAULT_CURRENCY = "CATALOG_DEFAULT_CURRENCY";
  // Package-visible so ArCoreAvailabilityChecker can store its result under it; getAvailableModes
  // reads it back through getBoolean, whose default for it is false.
  static final String IS_AR_CORE_AVAILABLE = "IS_AR_CORE_AVAILABLE";
  private static final String ANALYTICS_STATE = "ANALYTICS_STATE";
  private static final String CRASH_REPORTING_STATE = "CRASH_REPORTING_STATE";
  private static final String CONFIGURATOR_SCRIPTS_DETAILED_REPORTS =
      "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS";
  private static final String DEEP_LINK_RECEIVED = "DEEP_LINK_RECEIVED";
  private static final String FULL_DOWNLOAD = "FULL_DOWNLOAD";
  private static final String STORE_MODE = "STORE_MODE";
  private static final String ANTIALIAS_ACTIVATION = "ANTIALIAS_ACTIVATION";
  private static final String DOWNLOAD_ALL_SWITCH = "DOWNLOAD_ALL_SWITCH";
  private static final String CONFIGURATOR_SCREENSHOT_OVERLAY = "CONFIGURATOR_SCREENSHOT_OVERLAY";
  private static final String DEEP_LINK_URI = "DEEP_LINK_URI";
  private static final String ECOLIX_LOGIN = "ECOLIX_LOGIN";
  private static final String ECOLIX_PASSWORD = "ECOLIX_PASSWORD";
  private static final String ECOLIX_STORE_CODE = "ECOLIX_STORE_CODE";
  private static final String EXTERNAL_TOKEN_ID = "EXTERNAL_TOKEN_ID";
  private static final String LAST_ADDRESS_CITY = "LAST_ADDRESS_CITY";
  private static final String LAST_ADDRESS_STREET = "LAST_ADDRESS_STREET";
  private static final String LAST_ADDRESS_ZIPCODE = "LAST_ADDRESS_ZIPCODE";
  private static final String LAST_DRIVE_ACCOUNT = "LAST_DRIVE_ACCOUNT";
  private static final String LAST_FIRST_NAME = "LAST_FIRST_NAME";
  private static final String LAST_LAST_NAME = "LAST_LAST_NAME";
  private static final String LAST_PHONE_NUMBER = "LAST_PHONE_NUMBER";
  private static final String CAMERA_QUALITY = "CAMERA_QUALITY";
  private static final String CONFIGURATION_MAX_COUNT = "CONFIGURATION_MAX_COUNT";
  private static final String SCREENSHOTATOR_OUTPUT_HEIGHT = "SCREENSHOTATOR_OUTPUT_HEIGHT";
  private static final String SCREENSHOTATOR_OUTPUT_WIDTH = "SCREENSHOTATOR_OUTPUT_WIDTH";
  private static final String SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL =
      "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL";
  private static final String SCREENSHOTATOR_VIEW_ANGLE_VERTICAL =
      "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL";
  private static final String LAST_SELECTED_STORE = "LAST_SELECTED_STORE";
  private static final String PROJECT_SORTING = "PROJECT_SORTING";
  private static final String RENDERER_CAMERA_SENSIBILITY = "RENDERER_CAMERA_SENSIBILITY";
  private static final String RENDERER_QUALITY = "RENDERER_QUALITY";
  private static final String CONFIGURATOR_INITIAL_ZOOM = "CONFIGURATOR_INITIAL_ZOOM";

  // Set only by initialize; each method that reads or writes the store needs initialize to have
  // run first.
  private static SharedPreferences preferences;
  private static String moneySymbol;
  // Read from resources in initialize and served as the default of CONFIGURATION_MAX_COUNT by
  // getDefaultInt.
  private static int maxConfigurationCount;

  // Each cache holds at most 100 entries; an evicted entry only costs a fresh read from the store.
  // Screen help flags and getBoolean keys share this boolean cache.
  private static final Cache<String, Boolean> booleanCache =
      CacheBuilder.newBuilder().maximumSize(100).build();

  private static final Cache<String, Integer> integerCache =
      CacheBuilder.newBuilder().maximumSize(100).build();

  private static final Cache<String, Float> floatCache =
      CacheBuilder.newBuilder().maximumSize(100).build();

  private static final Cache<String, String> stringCache =
      CacheBuilder.newBuilder().maximumSize(100).build();

  private static final Cache<String, Optional<Float>> optionalFloatCache =
      CacheBuilder.newBuilder().maximumSize(100).build();

  // May be called again later: each call builds a new store on the application context rather than
  // on the passed context.
  public static void initialize(final Context context) {
    preferences = new AppSharedPreferences(context.getApplicationContext());
    // The caches hold the values of the preferences replaced here.
    for (final Cache<String, ?> cache : Arrays.asList(booleanCache, integerCache, floatCache, stringCache, optionalFloatCache)) {
      cache.invalidateAll();
    }
    // Both resource values are read once here, so they change only when initialize runs again.
    moneySymbol = context.getString(R.string.money_symbol);
    maxConfigurationCount = context.getResources().getInteger(R.integer.configurator_maximum_configurations);
  }

  public static String getMoneySymbol() {
    return moneySymbol;
  }

  // 0 until a size has been stored.
  public static long getDownloadSize() {
    return preferences.getLong(DOWNLOAD_SIZE_ID, 0);
  }

  public static void setDownloadSize(final long size) {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(DOWNLOAD_SIZE_ID, size);
    editor.apply();
  }

  // Turns the stored enum name back into a mode, or returns absent when none is stored. A name
  // that matches no SplashscreenDownloadMode constant is reported through the Controller and also
  // yields absent; the stored text is left in place.
  public static Optional<SplashscreenDownloadMode> getDownloadMode() {
    final String name = preferences.getString(DOWNLOAD_MODE_ID, null);
    if (name == null) {
      return Optional.absent();
    } else {
      try {
        return Optional.of(SplashscreenDownloadMode.valueOf(name));
      } catch (final Exception illegal_argument) {
        Controller.get()
            .reportError(ErrorConverter.convert(new IllegalArgumentException(
                    "This should not happen too often (only after app reinstal during paused download)",
                    illegal_argument))
                .error);
        return Optional.absent();
      }
    }
  }

  // Absent removes the key, so getDownloadMode then returns absent without reporting an error.
  public static void setDownloadMode(final Optional<SplashscreenDownloadMode> mode) {
    final SharedPreferences.Editor editor = preferences.edit();
    if (mode.isPresent()) {
      editor.putString(DOWNLOAD_MODE_ID, mode.get().name());
    } else {
      editor.remove(DOWNLOAD_MODE_ID);
    }
    editor.apply();
  }

  // Reads the store directly, not through booleanCache, and defaults to true until help is turned
  // off.
  public static boolean isHelpShown() {
    return preferences.getBoolean(HELP_ID, true);
  }

  // Passing true resets every screen help flag and HELP_ID to true through resetScreenHelp.
  // Passing false stores HELP_ID as false, which makes isScreenHelpShown false for every screen.
  // In the true case the local editor holds no change when it is applied.
  public static void setHelpShown(final boolean ignoreHelp) {
    final SharedPreferences.Editor editor = preferences.edit();
    if (ignoreHelp) {
      resetScreenHelp();
    } else {
      editor.putBoolean(HELP_ID, ignoreHelp);
      booleanCache.invalidate(HELP_ID);
    }
    editor.apply();
  }

  // Sets HELP_ID and each listed screen key to true, so every screen's help is shown again.
  public static void resetScreenHelp() {
    final SharedPreferences.Editor editor = preferences.edit();

    editor.putBoolean(CATALOG_SCREEN_CATEGORY_ID, true);
    editor.putBoolean(CATALOG_SCREEN_FURNITURES_ID, true);
    editor.putBoolean(CONFIGURATOR_SCREEN_ID, true);
    editor.putBoolean(FURNITURE_SCREEN_NOVISUALIZE_ID, true);
    editor.putBoolean(FURNITURE_SCREEN_VISUALIZE_ID, true);
    editor.putBoolean(HELP_ID, true);
    editor.putBoolean(HOME_SCREEN_CATALOG_ID, true);
    editor.putBoolean(HOME_SCREEN_DRAWER_ID, true);
    editor.putBoolean(HOME_SCREEN_VIDEO_ID, true);
    editor.putBoolean(AR_SCREEN_VIDEO_ID, true);

    // Clears the whole boolean cache, not just the help keys, so any cached getBoolean value is
    // reread from the store on its next call.
    booleanCache.invalidateAll();
    editor.apply();
  }

  // A screen's help shows only when both its own flag and the global HELP_ID flag are true. Each
  // defaults to true when unset, so an unknown screen key shows help until resetBoolean hides it.
  // Both values are read through booleanCache.
  public static boolean isScreenHelpShown(final String screen) {
    try {
      return booleanCache.get(screen, () -> readBooleanFromPrefs(screen)) && booleanCache.get(HELP_ID, AppPreferences::readHelpFlag);
    } catch (final ExecutionException execution) {
      throw new RuntimeException(execution);
    }
  }

  private static Boolean readBooleanFromPrefs(final String key) {
    return preferences.getBoolean(key, true);
  }

  private static Boolean readHelpFlag() {
    return preferences.getBoolean(HELP_ID, true);
  }

  /** Shows the help of {@code key} again (the opposite of resetBoolean). */
  public static void enableHelp(final String key) {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(key, true);
    editor.apply();
    booleanCache.invalidate(key);
  }

  // Stores false under the key, which hides that screen's help in isScreenHelpShown, and drops the
  // cached value so the change is seen on the next read.
  public static void resetBoolean(final String key) {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(key, false);
    editor.apply();
    booleanCache.invalidate(key);
  }

  public static boolean isCloseBigLoading() {
    return preferences.getBoolean(CLOSE_BIG_LOADING, false);
  }

  public static void setCloseBigLoading(final boolean closeBigLoading) {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(CLOSE_BIG_LOADING, closeBigLoading);
    editor.apply();
  }

  // The three image adjustment keys default to their resource fractions and any other key defaults
  // to 0. The value is stored as a float, so a double passed to setAdjustmentValue comes back
  // rounded to float precision.
  public static double getAdjustmentValue(final Context context, final String key) {
    double power;
    switch (key) {
      case CONTRAST_VALUE:
        power =
            ResourceUtils.getFloatResource(context, R.fraction.contrast_default_value);
        break;

      case LUMINOSITY_VALUE:
        power =
            ResourceUtils.getFloatResource(context, R.fraction.luminosity_default_value);
        break;

      case SATURATION_VALUE:
        power =
            ResourceUtils.getFloatResource(context, R.fraction.saturation_default_value);
        break;

      default:
        power = 0;
        break;
    }
    return preferences.getFloat(key, (float) power);
  }

  public static void setAdjustmentValue(final double value, final String key) {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putFloat(key, (float) value);
    editor.apply();
  }

  // Unset keys fall back to hard-coded float constants widened to double, so the result carries
  // float rounding. For example, an unset ROTATION_FILTER_BETA returns 0.01f as a double, about
  // 0.0099999998, not exactly 0.01. Unknown keys default to 0.
  public static double getFilterParameter(final String key) {
    double power;
    switch (key) {
      case TRANSLATION_FILTER_MINCUTOFF:
      // Both minimum cutoffs share the default 50.
      case ROTATION_FILTER_MINCUTOFF:
        power = 50.0f;
        break;

      case TRANSLATION_FILTER_BETA:
        power = 0.005f;
        break;

      case ROTATION_FILTER_BETA:
        power = 0.01f;
        break;

      case TRANSLATION_FILTER_DCUTOFF:
        power = 7.0f;
        break;

      case ROTATION_FILTER_DCUTOFF:
        power = 1.5f;
        break;

      default:
        power = 0;
    }

    return preferences.getFloat(key, (float) power);
  }

  public static void setFilterParameter(final double value, final String key) {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putFloat(key, (float) value);
    editor.apply();
  }

  // 6 until setFilterOrder stores another order.
  public static int getFilterOrder() {
    return preferences.getInt(FILTER_ORDER, 6);
  }

  // The AR pose filter is on while nothing turns it off.
  public static boolean isArFilterEnabled() {
    return preferences.getBoolean(AR_FILTER_ENABLED, true);
  }

  public static void setFilterOrder(final int value) {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(FILTER_ORDER, value);
    editor.apply();
  }

  // Both values are stored as given; getLogin and getPassword later treat an empty string as
  // absent.
  public static void setCredentials(final String login, final String password) {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putString(LOGIN, login);
    editor.putString(PASSWORD, password);
    editor.apply();
  }

  public static void clearCredentials() {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.remove(LOGIN);
    editor.remove(PASSWORD);
    editor.apply();
  }

  /** Stores the signed-in session, or forgets it when absent. */
  public static void setSession(final Optional<String> session) {
    final SharedPreferences.Editor editor = preferences.edit();
    if (session.isPresent()) {
      editor.putString(SESSION, session.get());
    } else {
      editor.remove(SESSION);
    }
    editor.apply();
  }

  // An empty stored login is reported as absent, the same as a missing one, so storing an empty
  // login reads back as absent.
  public static Optional<String> getLogin() {
    String login = preferences.getString(LOGIN, null);

    if (login != null && login.isEmpty()) {
      login = null;
    }
    return Optional.fromNullable(login);
  }

  // Same empty-as-absent rule as getLogin.
  public static Optional<String> getPassword() {
    String password = preferences.getString(PASSWORD, null);

    if (password != null && password.isEmpty()) {
      password = null;
    }
    return Optional.fromNullable(password);
  }

  // A null date removes the key. Otherwise the date is stored as text through DateFormats, which
  // getLastCacheUpdate parses back.
  public static void setLastCacheUpdate(final Date date) {
    final SharedPreferences.Editor editor = preferences.edit();
    if (date == null) {
      editor.remove(LAST_CACHE_UPDATE);
    } else {
      editor.putString(LAST_CACHE_UPDATE, DateFormats.format(date));
    }
    editor.apply();
  }

  // Returns null both when nothing is stored and when the stored text does not parse.
  public static Date getLastCacheUpdate() {
    final String dateString = preferences.getString(LAST_CACHE_UPDATE, null);

    if (dateString != null) {
      try {
        return DateFormats.parse(dateString);
      } catch (final ParseException parse) {
        // An unparsable value is removed, so later calls skip the failed parse and return null
        // directly.
        AppPreferences.setLastCacheUpdate(null);
      }
    }

    return null;
  }

  // VIEWER is always listed first. AR and SERVER_DEFAULT follow only when AR support is enabled in
  // resources and either the stored ARCore check passed or Vuforia support is enabled on a
  // processor whose os.arch does not contain "86".
  public static List<Mode3d> getAvailableModes(final Context context) {
    final List<Mode3d> list = new ArrayList<>(2);
    list.add(Mode3d.VIEWER);

    // For example, with AR and Vuforia enabled but ARCore unavailable, an os.arch of "aarch64"
    // adds the AR modes, while "x86_64" leaves only VIEWER.
    final boolean augmented_reality_avaliable =
        context.getResources().getBoolean(R.bool.enable_ar_support)
            && (getBoolean(context, IS_AR_CORE_AVAILABLE)
                || (context.getResources().getBoolean(R.bool.enable_vuforia_support)
                    && !System.getProperty("os.arch").toLowerCase(Locale.ENGLISH).contains("86")));

    if (augmented_reality_avaliable) {
      list.add(Mode3d.AR);
      list.add(Mode3d.SERVER_DEFAULT);
    }
    return list;
  }

  // Stored as the mode's server value, the form Mode3d.fromValue reads back.
  public static void setVisualizationMode(final Mode3d mode) {
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putString(VISUALIZATION_MODE, mode.serverValue());
    editor.apply();
  }

  // Uses the stored mode, or VersionConfiguration's default when none is stored, then checks it
  // against getAvailableModes. A mode the device cannot use, such as a stored AR after the ARCore
  // check fails, is replaced by the first available mode, VIEWER. The replacement is not written
  // back.
  public static Mode3d getVisualizationMode(final Context context) {
    final Mode3d mode =
        Mode3d.fromValue(
            preferences.getString(
                VISUALIZATION_MODE, VersionConfiguration.VISUALIZATION_MODE.serverValue()));

    final List<Mode3d> available_list = getAvailableModes(context);
    if (!available_list.isEmpty()) {
      if (!available_list.contains(mode)) {
        return available_list.get(0);
      }
    }
    return mode;
  }

  public static void setBoolean(final Context context, final String key, final boolean value) {
    // Called for its check only: an unknown key throws IllegalArgumentException here, before
    // anything is written.
    getDefaultBoolean(context, key);
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(key, value);
    editor.apply();
    booleanCache.invalidate(key);
  }

  public static void setString(final Context context, final String key, final String value) {
    // Same key check as setBoolean, against the keys getDefaultString knows.
    getDefaultString(context, key);
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, value);
    editor.apply();
    stringCache.invalidate(key);
  }

  public static void setInt(final Context context, final String key, final int value) {
    // Same key check, against the keys getDefaultInt knows.
    getDefaultInt(context, key);
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(key, value);
    editor.apply();
    integerCache.invalidate(key);
  }

  public static void setFloat(final Context context, final String key, final float value) {
    // Only CONFIGURATOR_INITIAL_ZOOM and keys starting with CATALOG_PRICE_COEFFICIENT pass this
    // check.
    getDefaultFloat(context, key);
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putFloat(key, value);
    editor.apply();
    floatCache.invalidate(key);
  }

  // A null value removes the key, so getOptionalFloat then returns null instead of a default.
  public static void setOptionalFloat(
      final Context context, final String key, final Float value) {
    getDefaultFloat(context, key);
    final SharedPreferences.Editor editor = preferences.edit();
    if (value != null) {
      editor.putFloat(key, value);
    } else {
      editor.remove(key);
    }
    // Unlike the apply used by the other setters, commit finishes the write before returning, and
    // only then is the cache entry dropped.
    editor.commit();
    optionalFloatCache.invalidate(key);
  }

  // On a cache miss the key is read from the store, with getDefaultBoolean supplying the default,
  // so an unknown key fails there. Later calls return the cached value until a setter or reset
  // invalidates it.
  public static boolean getBoolean(final Context context, final String key) {
    try {
      return booleanCache.get(key, () -> readBooleanWithContext(key, context));
    } catch (final ExecutionException oexecution_error) {
      throw new IllegalArgumentException("Error during boolean retrieving", oexecution_error);
    }
  }

  private static Boolean readBooleanWithContext(final String key, final Context context) {
    return preferences.getBoolean(key, getDefaultBoolean(context, key));
  }

  // Same cached read as getBoolean, with defaults from getDefaultString.
  public static String getString(final Context context, final String key) {
    try {
      return stringCache.get(key, () -> readString(key, context));
    } catch (final ExecutionException oexecution_error) {
      throw new IllegalArgumentException("Error during string retrieving", oexecution_error);
    }
  }

  private static String readString(final String key, final Context context) {
    return preferences.getString(key, getDefaultString(context, key));
  }

  private static Integer readInt(final String key, final Context context) {
    return preferences.getInt(key, getDefaultInt(context, key));
  }

  public static int getInt(final Context context, final String key) {
    try {
      return integerCache.get(key, () -> readInt(key, context));
    } catch (final ExecutionException oexecution_error) {
      throw new IllegalArgumentException("Error during integer retrieving", oexecution_error);
    }
  }

  private static Float readFloat(final String key, final Context context) {
    return preferences.getFloat(key, getDefaultFloat(context, key));
  }

  public static float getFloat(final Context context, final String key) {
    try {
      return floatCache.get(key, () -> readFloat(key, context));
    } catch (final ExecutionException oexecution_error) {
      throw new IllegalArgumentException("Error during float retrieving", oexecution_error);
    }
  }

  // A missing key yields absent rather than a default, so getDefaultFloat's value is only the
  // fallback for getFloat on a present key. getDefaultFloat still runs and rejects unknown keys.
  private static Optional<Float> readOptionalFloat(final String key, final Context context) {
    Optional<Float> result;
    if (preferences.contains(key)) {
      result = Optional.fromNullable(preferences.getFloat(key, getDefaultFloat(context, key)));
    } else {
      result = Optional.absent();
    }
    return result;
  }

  // The Optional itself is cached, so an absent result is also remembered until setOptionalFloat
  // invalidates the key; absent is returned as null.
  static Float getOptionalFloat(final Context context, final String key) {
    try {
      return optionalFloatCache.get(key, () -> readOptionalFloat(key, context)).orNull();
    } catch (final ExecutionException oexecution_error) {
      throw new IllegalArgumentException(
          "Error during optional float retrieving", oexecution_error);
    }
  }

  static String getCatalogPriceCoefficient(final Catalog catalog) {
    return catalogKey(catalog, CATALOG_PRICE_COEFFICIENT);
  }

  public static String getCatalogPriceDisplay(final Catalog catalog) {
    return catalogKey(catalog, CATALOG_PRICE_DISPLAY);
  }

  public static String getCatalogDefaultCurrency(final Catalog catalog) {
    return catalogKey(catalog, CATALOG_DEFAULT_CURRENCY);
  }

  // Appends the catalog id to the prefix, or 0 without a catalog. A catalog with id 42 gives
  // "CATALOG_PRICE_DISPLAY42", and null gives "CATALOG_PRICE_DISPLAY0". The default getters
  // recognise these keys by prefix.
  private static String catalogKey(final Catalog catalog, final String prefix) {
    return prefix + (catalog == null ? 0L : catalog.getId());
  }

  // Supplies defaults for getBoolean and serves as the key check for setBoolean; keys outside the
  // cases below throw IllegalArgumentException.
  private static boolean getDefaultBoolean(final Context context, final String key) {
    switch (key) {
      case CONFIGURATOR_SCRIPTS_DETAILED_REPORTS:
      case STORE_MODE:
      case DEEP_LINK_RECEIVED:
      case FULL_DOWNLOAD:
      case IS_AR_CORE_AVAILABLE:
      case ANTIALIAS_ACTIVATION:
        return false;

      case CRASH_REPORTING_STATE:
      case ANALYTICS_STATE:
        return true;

      case DOWNLOAD_ALL_SWITCH:
        return context.getResources().getBoolean(R.bool.splaschscreen_download_all_default_state);

      // Per-catalog keys built by catalogKey carry an id suffix, so they are matched by prefix
      // instead of by case label.
      default:
        if (key.startsWith(CATALOG_DEFAULT_CURRENCY)) {
          return false;
        }
        if (key.startsWith(CATALOG_PRICE_DISPLAY)) {
          return true;
        }
    }
    throw new IllegalArgumentException("Invalid app parameter key");
  }

  // Default for getString and key check for setString. The listed keys start empty, the screenshot
  // overlay defaults to ScreenshotOverlayModes' mode name, and any other key throws.
  private static String getDefaultString(final Context context, final String key) {
    switch (key) {
      case EXTERNAL_TOKEN_ID:
      case DEEP_LINK_URI:
      case ECOLIX_STORE_CODE:
      case ECOLIX_PASSWORD:
      case ECOLIX_LOGIN:
      case LAST_PHONE_NUMBER:
      case LAST_DRIVE_ACCOUNT:
      case LAST_ADDRESS_CITY:
      case LAST_ADDRESS_STREET:
      case LAST_ADDRESS_ZIPCODE:
      case LAST_FIRST_NAME:
      case LAST_LAST_NAME:
        return "";

      case CONFIGURATOR_SCREENSHOT_OVERLAY:
        return ScreenshotOverlayModes.getModeName(context);
    }
    throw new IllegalArgumentException("Invalid app parameter key");
  }

  // Defaults for getInt; any key not listed throws IllegalArgumentException. The render settings
  // default to enum ordinals, so reordering those enums changes the defaults.
  private static int getDefaultInt(final Context context, final String key) {
    final Resources resources;
    switch (key) {
      case RENDERER_QUALITY:
        return RenderDefaults.HIGH_RENDER_QUALITY.ordinal();
      case RENDERER_CAMERA_SENSIBILITY:
        return RenderDefaults.MEDIUM_RENDER_QUALITY.ordinal();

      case SCREENSHOTATOR_OUTPUT_WIDTH:
      case SCREENSHOTATOR_OUTPUT_HEIGHT:
        return 0;

      case SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL:
        return 0;

      case SCREENSHOTATOR_VIEW_ANGLE_VERTICAL:
        return 30;

      case LAST_SELECTED_STORE:
        return 0;

      case CAMERA_QUALITY:
        resources = context.getResources();
        return resources.getInteger(R.integer.default_camera_quality);

      case CONFIGURATION_MAX_COUNT:
        return maxConfigurationCount;

      case PROJECT_SORTING:
        return ProjectSortingDefaults.DEFAULT_SORTING.ordinal();

    }
    throw new IllegalArgumentException("Invalid app parameter key");
  }

  // Defaults for getFloat and getOptionalFloat, and key check for their setters.
  private static float getDefaultFloat(final Context context, final String key) {
    float defaultValue;
    switch (key) {
      case CONFIGURATOR_INITIAL_ZOOM:
        defaultValue =
            ResourceUtils.getFloatResource(context, R.fraction.configurator_camera_position_factor);
        break;

      // A key starting with CATALOG_PRICE_COEFFICIENT, such as "CATALOG_PRICE_COEFFICIENT42",
      // falls through into the next case and gets 1.0; any other key throws. The fall-through
      // depends on that case staying directly below.
      default:
        if (!key.startsWith(CATALOG_PRICE_COEFFICIENT)) {
          throw new IllegalArgumentException("Invalid app parameter key");
        }

      case CATALOG_PRICE_COEFFICIENT:
        defaultValue = 1.0f;
        break;
    }
    return defaultValue;
  }
}
