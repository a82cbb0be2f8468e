package com.talrerel.osmose.android.util;

import android.content.Context;
import android.database.Cursor;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.database.Database;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tools for checking the downloaded data (data-validation mode, R&amp;D builds).
 */
public final class DebugUtils {
  /** Name of the report written in the app's files directory. */
  public static final String FAILED_DOCUMENT_REPORT = "failed_documents_report.txt";

  private DebugUtils() {
  }

  /**
   * Lists the documents of the catalogue that every download mode needs (photos are left to the
   * modes that ask for them) and that are still not downloaded (and not ignored) into
   * {@link #FAILED_DOCUMENT_REPORT}; when there are some, an error naming how many and where the
   * report is goes to {@code onError}. Runs off the main thread, under the
   * {@code subscriptions}' key of this report.
   */
  public static void generateFailedDocumentReport(final SubscriptionHelper subscriptions,
      final Consumer<ErrorConverter.TalrerelError> onError, final Context context) {
    subscriptions.setSubscription(FAILED_DOCUMENT_REPORT, Single.fromCallable(() -> {
      final List<String> lines = failedDocuments();
      final File report = new File(context.getFilesDir(), FAILED_DOCUMENT_REPORT);
      try (FileWriter writer = new FileWriter(report)) {
        for (String line : lines) {
          writer.write(line);
          writer.write('\n');
        }
      }
      return lines.isEmpty() ? "" : lines.size() + " document(s) failed to download, see " + report.getPath();
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(message -> {
          if (!message.isEmpty()) {
            onError.accept(ErrorConverter.of(new IOException(message)).withMessage(message).build());
          }
        }, throwable -> onError.accept(ErrorConverter.of(throwable).build())));
  }

  private static List<String> failedDocuments() {
    final List<String> lines = new ArrayList<>();
    try (Cursor cursor = Database.instance().cacheDb().rawQuery(
        "SELECT fileable_type, fileable_id, file_type, url FROM documents"
            + " WHERE downloaded = 0 AND ignored = 0 AND (file_type IS NULL OR file_type != ?)"
            + " ORDER BY fileable_type, fileable_id", new String[] {"photo"})) {
      while (cursor.moveToNext()) {
        lines.add(cursor.getString(0) + " " + cursor.getLong(1) + " " + cursor.getString(2) + " "
            + cursor.getString(3));
      }
    }
    return lines;
  }
}
