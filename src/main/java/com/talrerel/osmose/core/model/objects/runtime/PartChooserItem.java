package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.Theme;

/**
 * A row of a part chooser, in a numbered section: a header (a text), a part (accessory or shade)
 * to pick, a theme to pick, or an empty row.
 */
public class PartChooserItem implements Comparable<PartChooserItem> {
  /** Kinds of row. */
  public enum PartChooserItemType {
    EMPTY,
    HEADER,
    PART_ITEM,
    THEME_ITEM
  }

  private final int section;
  private final PartChooserItemType type;
  private final String text;
  private final FurniturePart part;
  private final Theme theme;
  private final Photo photo;
  private PartChooserItem sectionHeader;

  private PartChooserItem(
      int section, PartChooserItemType type, String text, FurniturePart part, Theme theme, Photo photo) {
    this.section = section;
    this.type = type;
    this.text = text;
    this.part = part;
    this.theme = theme;
    this.photo = photo;
  }

  /** An empty row of the section. */
  public PartChooserItem(int section) {
    this(section, PartChooserItemType.EMPTY, "", null, null, null);
  }

  /** A header row showing the text. */
  public PartChooserItem(int section, String text) {
    this(section, PartChooserItemType.HEADER, text == null ? "" : text, null, null, null);
  }

  /** A theme row. */
  public PartChooserItem(int section, Theme theme) {
    this(section, PartChooserItemType.THEME_ITEM, theme.name(), null, theme, theme.photo().orNull());
  }

  /** A part row, with the photo shown for the part. */
  public PartChooserItem(int section, FurniturePart part, Optional<Photo> photo) {
    this(section, PartChooserItemType.PART_ITEM, part.name(), part, null, photo.orNull());
  }

  public int section() {
    return section;
  }

  public PartChooserItemType type() {
    return type;
  }

  public String text() {
    return text;
  }

  /** @return the part of a part row, null otherwise */
  public FurniturePart part() {
    return part;
  }

  /** @return the theme of a theme row, null otherwise */
  public Theme theme() {
    return theme;
  }

  /** @return the path (or url) of the photo of the row */
  public Optional<String> photo() {
    if (photo == null) {
      return Optional.absent();
    }
    return Optional.fromNullable(Model.files().filePathOrUrl(photo.asDocument()));
  }

  /** Sets the header row the item is listed under. */
  public void setSectionHeader(Optional<PartChooserItem> header) {
    sectionHeader = header.orNull();
  }

  public Optional<PartChooserItem> sectionHeader() {
    return Optional.fromNullable(sectionHeader);
  }

  /** Rows sort by section, then kind, then text. */
  @Override
  public int compareTo(PartChooserItem other) {
    int result = Integer.compare(section, other.section);
    if (result == 0) result = type.compareTo(other.type);
    if (result == 0) result = text.compareTo(other.text);
    return result;
  }

  /** @return the part, when it is priced through options */
  public Optional<Optionable> asOptionable() {
    return part instanceof Optionable ? Optional.of((Optionable) part) : Optional.<Optionable>absent();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PartChooserItem)) return false;
    PartChooserItem other = (PartChooserItem) o;
    return section == other.section
        && type == other.type
        && Objects.equal(text, other.text)
        && Objects.equal(part, other.part)
        && Objects.equal(theme, other.theme);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(section, type, text, part, theme);
  }

  @Override
  public String toString() {
    return "PartChooserItem{" + section + ", " + type + ", " + text + "}";
  }
}
