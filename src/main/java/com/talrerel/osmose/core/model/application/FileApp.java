package com.talrerel.osmose.core.model.application;

import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.objects.server.Document;
import java.io.IOException;

/**
 * What the application gives the model layer for files: its directories, the place of downloaded
 * documents and file writing.
 */
public interface FileApp {
  /** @return the path of a private directory of the app */
  String directoryFor(DirectoryType type);

  /** @return the path of a shared directory */
  String externalDirectoryFor(ExternalDirectoryType type);

  /** @return the path of the downloaded file of the document, its url when not downloaded */
  String filePathOrUrl(Document document);

  /** Writes the text to the file at the given path, replacing it. */
  void writeStringToFile(String path, String content) throws IOException;

  /** Deletes the downloaded files. */
  void clearFileCache();
}
