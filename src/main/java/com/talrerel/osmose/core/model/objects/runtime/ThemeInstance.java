package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Theme;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The theme of a configuration as the user changed it: the theme loaded at first, and the parts
 * applied since, which take the place of the theme's items on their targets.
 */
public class ThemeInstance implements Serializable {
  private static final long serialVersionUID = 1L;

  private Theme theme;
  private final Map<Long, Theme.ThemeItem> appliedItems = new HashMap<>();

  public Optional<Theme> theme() {
    return Optional.fromNullable(theme);
  }

  /** Sets the theme, forgetting the parts applied before. */
  public void loadAtInitialization(Theme theme) {
    this.theme = theme;
    appliedItems.clear();
  }

  /** Records the part as the item of its target. */
  public void applyPart(FurniturePart part) {
    boolean incremental = part instanceof Accessory && ((Accessory) part).hasIncrementalAnchorId();
    appliedItems.put(
        part.relationship().compatibility().targetId, new Theme.ThemeItem(part.id(), incremental));
  }

  /** @return the item on the target: the applied part, else the theme's item */
  public Optional<Theme.ThemeItem> itemOnTarget(long targetId) {
    Theme.ThemeItem applied = appliedItems.get(targetId);
    if (applied != null) {
      return Optional.of(applied);
    }
    return theme == null ? Optional.<Theme.ThemeItem>absent() : theme.itemOnTarget(targetId);
  }

  public ThemeInstance copy() {
    ThemeInstance copy = new ThemeInstance();
    copy.theme = theme;
    copy.appliedItems.putAll(appliedItems);
    return copy;
  }
}
