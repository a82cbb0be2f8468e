/*
 * Builds the banner recap row for choosing a shade category. It holds a title, its own copy of the
 * offered categories and the picked category, which is the given selection or else the first
 * offered one. The list is handed out read-only, and the row's name and photo both come from the
 * picked category.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.ShadeCategory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The banner recap row that opens a chooser of shade categories; it shows the selected one.
 */
public class ConfigurationViewCategoryChooser extends _ConfigurationViewItem {
  private static final long serialVersionUID = 1L;

  private final String title;
  private final List<ShadeCategory> categories;
  private final ShadeCategory selected;

  public ConfigurationViewCategoryChooser(
      Configuration configuration,
      String title,
      List<ShadeCategory> categories,
      Optional<ShadeCategory> selected,
      int order) {
    super(configuration, _ConfigurationViewType.SHADE_CATEGORY_CHOOSER, order);
    this.title = title;
    // Copied so that later changes to the caller's list don't alter the offered categories.
    this.categories = new ArrayList<>(categories);
    // Example: with no selection given and categories [oak, walnut], oak is picked.
    this.selected = selected.or(categories.isEmpty() ? null : categories.get(0));
  }

  public String title() {
    return title;
  }

  /** @return the name of the selected category */
  public String name() {
    // Gives an empty name rather than failing when no category is held.
    return selected == null ? "" : selected.name();
  }

  public List<ShadeCategory> categories() {
    return Collections.unmodifiableList(categories);
  }

  public Optional<ShadeCategory> selected() {
    return Optional.fromNullable(selected);
  }

  public boolean hasPhoto() {
    return photo().isPresent();
  }

  public Optional<Photo> photo() {
    return selected == null ? Optional.<Photo>absent() : selected.photo();
  }
}
