/*
 * Classifies the active connection as mobile, other, or none. isNetworkAvailable is true for the
 * first two.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection.
 */
public final class NetworkUtils {

  /** Kind of the active connection. */
  public enum ConnectionType {
    MOBILE_CONNECTION,
    OTHER,
    NO_NETWORK
  }

  private NetworkUtils() {
  }

  /**
   * NetworkInfo and getActiveNetworkInfo are deprecated.
   */
  @SuppressWarnings("deprecation")
  public static ConnectionType connectionType(final Context context) {
    final ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing manager and no active network both end in NO_NETWORK.
    final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    // An active network that is not yet connected also counts as none.
    if (info == null || !info.isConnected()) {
      return ConnectionType.NO_NETWORK;
    }
    // Any non-mobile type, such as Wi-Fi, is OTHER.
    return info.getType() == ConnectivityManager.TYPE_MOBILE
        ? ConnectionType.MOBILE_CONNECTION
        : ConnectionType.OTHER;
  }

  public static boolean isNetworkAvailable(final Context context) {
    return connectionType(context) != ConnectionType.NO_NETWORK;
  }
}
