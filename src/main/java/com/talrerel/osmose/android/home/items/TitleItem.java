/*
 * List row showing a title string; equality adds the title to the base type-and-position check, so
 * the title must be non-null.
 */
package com.talrerel.osmose.android.home.items;

public class TitleItem extends ListItem {
  public final String title;

  public TitleItem(int position, String title) {
    super(ItemType.TITLE, position);
    this.title = title;
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) return false;
    if (obj == null || obj.getClass() != TitleItem.class) return false;
    TitleItem another = (TitleItem) obj;
    if (!title.equals(another.title)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = hash * 31 + title.hashCode();
    return hash;
  }
}
