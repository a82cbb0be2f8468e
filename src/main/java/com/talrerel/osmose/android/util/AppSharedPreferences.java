/*
 * Wraps the context's default shared preferences and forwards every SharedPreferences call
 * unchanged to that one store, so reads, edits and listener registrations made through it act on
 * the same data other users of the default preferences see. Each method returns exactly what the
 * wrapped instance returns, defaults included.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

/**
 * The app's preferences file (the default shared preferences, where the settings screen and the API
 * base URL live too), behind the {@link SharedPreferences} interface that {@link AppPreferences}
 * reads and writes.
 */
final class AppSharedPreferences implements SharedPreferences {
  /**
   * Fetched once in the constructor; every method delegates to it.
   */
  private final SharedPreferences preferences;

  /**
   * PreferenceManager from android.preference is deprecated, hence the suppression.
   */
  @SuppressWarnings("deprecation")
  AppSharedPreferences(final Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  @Override
  public Map<String, ?> getAll() {
    return preferences.getAll();
  }

  @Override
  public String getString(final String key, final String defValue) {
    return preferences.getString(key, defValue);
  }

  @Override
  public Set<String> getStringSet(final String key, final Set<String> defValues) {
    return preferences.getStringSet(key, defValues);
  }

  @Override
  public int getInt(final String key, final int defValue) {
    return preferences.getInt(key, defValue);
  }

  @Override
  public long getLong(final String key, final long defValue) {
    return preferences.getLong(key, defValue);
  }

  @Override
  public float getFloat(final String key, final float defValue) {
    return preferences.getFloat(key, defValue);
  }

  @Override
  public boolean getBoolean(final String key, final boolean defValue) {
    return preferences.getBoolean(key, defValue);
  }

  @Override
  public boolean contains(final String key) {
    return preferences.contains(key);
  }

  @Override
  public Editor edit() {
    // The returned editor is the wrapped store's, so changes land only after commit or apply on
    // it.
    return preferences.edit();
  }

  @Override
  public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
    preferences.registerOnSharedPreferenceChangeListener(listener);
  }

  @Override
  public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
    // Must be given the same listener object that was registered, or nothing is removed.
    preferences.unregisterOnSharedPreferenceChangeListener(listener);
  }
}
