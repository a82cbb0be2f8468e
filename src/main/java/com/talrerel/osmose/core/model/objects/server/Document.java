package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Objects;
import java.io.Serializable;

/**
 * A file served by the catalogue server: its unique file id (the name it is stored under in the
 * cache) and the url it is downloaded from.
 */
public class Document implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String fileUID;
  private final String url;
  private final String fileType;

  public Document(String fileUID, String url) {
    this(fileUID, url, "");
  }

  /** @param fileType what the file is for ("model", "param", "photo", ...), as the server types it */
  public Document(String fileUID, String url, String fileType) {
    this.fileUID = fileUID;
    this.url = url;
    this.fileType = fileType == null ? "" : fileType;
  }

  public String fileType() {
    return fileType;
  }

  public String fileUID() {
    return fileUID;
  }

  public String url() {
    return url;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Document)) return false;
    Document other = (Document) o;
    return Objects.equal(fileUID, other.fileUID) && Objects.equal(url, other.url);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(fileUID, url);
  }

  @Override
  public String toString() {
    return "Document{" + fileUID + ", " + url + "}";
  }
}
