package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * A shortcut of a home page: opens a furniture, a category (by id or reference), the next page, the
 * white page, the augmented reality view or the barcode scanner.
 */
public class HomePageShortcut implements Serializable {
  private static final long serialVersionUID = 1L;

  /** What a shortcut opens. */
  public enum ShortcutType {
    FURNITURE,
    CATEGORY,
    NEXT_PAGE,
    WHITEPAGE,
    /** Opens the augmented reality view. */
    AR,
    /** Opens the barcode scanner. */
    QR_CODES,
    /** A category given by its reference (targetReference) rather than its id. */
    EXTERNAL_CATEGORY
  }

  private final ShortcutType type;
  private final long targetId;
  private final String targetReference;

  public HomePageShortcut(ShortcutType type, long targetId, String targetReference) {
    this.type = type;
    this.targetId = targetId;
    this.targetReference = targetReference;
  }

  public ShortcutType type() {
    return type;
  }

  public long targetId() {
    return targetId;
  }

  public String targetReference() {
    return targetReference;
  }
}
