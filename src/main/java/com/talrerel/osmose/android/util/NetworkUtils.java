package com.talrerel.osmose.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** What network the device is on, from the connectivity service. */
public final class NetworkUtils {

  public enum ConnectionType {
    MOBILE_CONNECTION,
    OTHER,
    NO_NETWORK
  }

  private NetworkUtils() {}

  public static ConnectionType getConnectionType(final Context context) {
    final ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      return ConnectionType.NO_NETWORK;
    }
    return info.getType() == ConnectivityManager.TYPE_MOBILE
        ? ConnectionType.MOBILE_CONNECTION
        : ConnectionType.OTHER;
  }

  /** True when the device has a connected network. */
  public static boolean isNetworkAvailable(final Context context) {
    return getConnectionType(context) != ConnectionType.NO_NETWORK;
  }
}
