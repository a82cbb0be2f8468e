package com.talrerel.osmose.android.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class TalrerelFileProvider extends android.support.v4.content.FileProvider {

  /**
   * Builds the content URI of the given file, using the application context and the
   * "&lt;package name&gt;.utils.provider" authority.
   */
  public static Uri getUriForFile(final Context context, final File photoFile) {
    // For package com.example.app the authority is com.example.app.utils.provider, so renaming the
    // package changes the authority.
    return android.support.v4.content.FileProvider.getUriForFile(
            context.getApplicationContext(),
            context.getApplicationContext().getApplicationContext().getPackageName() + ".utils.provider",
        photoFile);
  }
}
