/*
 * List row pairing a label with a value string.
 */
package com.talrerel.osmose.android.home.items;

public class TextValueItem extends ListItem {
  public final String value;
  public final String label;

  /**
   * Arguments come as label then value. Every instance has the same position, so compareTo ranks
   * them all equal and equality rests on label and value.
   */
  public TextValueItem(String label, String value) {
    // Text value rows always use the fixed position 7
    super(ItemType.TEXT_VALUE, 7);
    this.value = value;
    this.label = label;
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) return false;
    if (obj == null || obj.getClass() != TextValueItem.class) return false;
    TextValueItem another = (TextValueItem) obj;
    if (!label.equals(another.label)) return false;
    if (!value.equals(another.value)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = hash * 31 + label.hashCode();
    hash = hash * 31 + value.hashCode();
    return hash;
  }
}
