/*
 * Holds a catalogue photo's id, file UID, url, title and position, and turns the UID and url into
 * a Document to download. Equality and hashing use the id, UID and url, never the title or
 * position.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Objects;
import java.io.Serializable;

/**
 * A photo of the catalogue (of a furniture album, a category, a slide...), served as a document.
 */
public class Photo implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String fileUID;
  private final String url;
  private final String title;
  private final long position;

  public Photo(long id, String fileUID, String url, String title, long position) {
    this.id = id;
    this.fileUID = fileUID;
    this.url = url;
    this.title = title;
    this.position = position;
  }

  /**
   * Uses id 0, an empty title and position 0, so two photos built this way are equal when their
   * UID and url match.
   */
  public Photo(String fileUID, String url) {
    this(0L, fileUID, url, "", 0L);
  }

  public long id() {
    return id;
  }

  public String fileUID() {
    return fileUID;
  }

  public String url() {
    return url;
  }

  public String title() {
    return title;
  }

  public long position() {
    return position;
  }

  /** @return the document the photo is downloaded as */
  public Document asDocument() {
    return new Document(fileUID, url);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Photo)) return false;
    Photo other = (Photo) o;
    // Objects.equal treats two null UIDs or urls as equal and does not throw on null.
    return id == other.id && Objects.equal(fileUID, other.fileUID) && Objects.equal(url, other.url);
  }

  @Override
  public int hashCode() {
    // Hashes the three fields equals compares, so equal photos share a hash.
    return Objects.hashCode(id, fileUID, url);
  }
}
