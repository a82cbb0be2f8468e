package com.talrerel.osmose.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Hands links to the system: opening them in a browser, or sharing them with another app. */
public final class ShareHelper {

  private ShareHelper() {}

  /** Opens the url in the app that views it; false when there is none. */
  public static boolean canOpenUrl(final Context context, final String url) {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      return true;
    } catch (final ActivityNotFoundException e) {
      return false;
    }
  }

  /** The host named by {@code url} ("www.example.com"), the url itself when it names none. */
  public static String host(final String url) {
    final String host = android.net.Uri.parse(url).getHost();
    return host == null || host.isEmpty() ? url : host;
  }

  public static void openUrl(final Context context, final String url) {
    canOpenUrl(context, url);
  }

  /** Offers the link to the apps that share text. */
  public static void shareLink(final Context context, final String link) {
    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, link);
    context.startActivity(Intent.createChooser(intent, null));
  }

  public static void share(final Context context, final String link) {
    shareLink(context, link);
  }
}
