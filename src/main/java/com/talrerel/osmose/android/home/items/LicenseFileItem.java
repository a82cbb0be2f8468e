/*
 * List row naming a license file, holding a display name and an integer file id.
 */
package com.talrerel.osmose.android.home.items;

public class LicenseFileItem extends ListItem {
  public final String fileName;
  public final int fileId;

  public LicenseFileItem(int position, String fileName, int fileId) {
    super(ItemType.LICENSE_FILE, position);
    this.fileName = fileName;
    this.fileId = fileId;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality and hash include fileName but not fileId, so two rows with the same position and
    // name match whatever their ids.
    if (!super.equals(obj)) return false;
    if (obj == null || obj.getClass() != LicenseFileItem.class) return false;
    LicenseFileItem another = (LicenseFileItem) obj;
    if (!fileName.equals(another.fileName)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = hash * 31 + fileName.hashCode();
    return hash;
  }
}
