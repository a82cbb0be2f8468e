package com.talrerel.osmose.core.model.objects.runtime.search;

import com.google.common.base.Objects;

/**
 * An entry a chooser's search offers: a text and the id of what it leads to.
 */
public class SearchItem {
  private final long id;
  private final String text;

  public SearchItem(long id, String text) {
    this.id = id;
    this.text = text;
  }

  public long id() {
    return id;
  }

  public String text() {
    return text;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SearchItem)) return false;
    SearchItem other = (SearchItem) o;
    return id == other.id && Objects.equal(text, other.text);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id, text);
  }
}
