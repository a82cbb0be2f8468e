/*
 * List row holding a name, version and url string, compared and hashed on all three.
 */
package com.talrerel.osmose.android.home.items;

public class TalrerelItem extends ListItem {
  public final String version;
  public final String name;
  public final String url;

  public TalrerelItem(int position, String name, String version, String url) {
    super(ItemType.TALREREL, position);
    this.version = version;
    this.name = name;
    this.url = url;
  }

  @Override
  public boolean equals(Object obj) {
    // All three strings must be non-null, because equals and hashCode call methods on them
    // directly.
    if (!super.equals(obj)) return false;
    if (obj == null || obj.getClass() != TalrerelItem.class) return false;
    TalrerelItem another = (TalrerelItem) obj;
    if (!name.equals(another.name)) return false;
    if (!version.equals(another.version)) return false;
    if (!url.equals(another.url)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = hash * 31 + name.hashCode();
    hash = hash * 31 + version.hashCode();
    hash = hash * 31 + url.hashCode();
    return hash;
  }
}
