package com.talrerel.osmose.core.files;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.objects.server.Document;
import java.io.File;
import java.io.IOException;

/**
 * Where the app keeps its files: one root directory (set at start), with a sub-directory per
 * {@link DirectoryType}. Downloaded documents are stored in the cache directory under their file
 * id.
 */
public final class DirectoryFiles {
  private static File root;

  private DirectoryFiles() {}

  /** Sets the root directory. */
  public static void setDirectory(File directory) {
    root = directory;
  }

  private static File root() {
    if (root == null) {
      throw new IllegalStateException("DirectoryFiles has no directory");
    }
    return root;
  }

  /** @return the path of the directory of the type, created when missing */
  public static String directoryFor(DirectoryType type) {
    File directory = new File(root(), type.directoryName());
    if (!directory.exists()) {
      directory.mkdirs();
    }
    return directory.getAbsolutePath();
  }

  /** @return the file a document is (or will be) downloaded to */
  public static File fileFor(Document document) {
    return new File(directoryFor(DirectoryType.CACHE), document.fileUID());
  }

  /** @return the path of the downloaded file of the document */
  public static String pathOf(Document document) {
    return fileFor(document).getAbsolutePath();
  }

  /** @return what an image loader loads the document from: its file once downloaded, else its url */
  public static Object sourceOf(Document document) {
    File file = fileFor(document);
    return file.exists() || document.url() == null ? file : document.url();
  }

  /** Same as {@link #sourceOf}. */
  public static Object imageSource(Document document) {
    return sourceOf(document);
  }

  /**
   * @param fileUID file id of a downloaded document
   * @param mustExist true to give nothing when the file is not there
   * @return the file of the document
   * @throws IOException when the cache directory cannot be read
   */
  public static Optional<File> fromDocument(String fileUID, boolean mustExist) throws IOException {
    File directory = new File(directoryFor(DirectoryType.CACHE));
    if (!directory.isDirectory()) {
      throw new IOException("Cannot read the directory " + directory);
    }
    File file = new File(directory, fileUID);
    return !mustExist || file.exists() ? Optional.of(file) : Optional.<File>absent();
  }

  /** Deletes the file at the given path, if any; returns true when a file was deleted. */
  public static boolean deleteFile(Optional<String> path) {
    return path.isPresent() && new File(path.get()).delete();
  }
}
