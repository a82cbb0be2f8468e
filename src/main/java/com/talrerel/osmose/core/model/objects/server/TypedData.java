package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Objects;
import java.io.Serializable;

/**
 * A document attached to a part (structure or accessory), typed by what it is for: its
 * {@link Document#fileType()} says whether it is the 3D model ("model"), the parametric model
 * ("param"), a photo, ...
 */
public class TypedData implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Document document;

  public TypedData(Document document) {
    this.document = document;
  }

  public Document document() {
    return document;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypedData && Objects.equal(document, ((TypedData) o).document);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(document);
  }
}
