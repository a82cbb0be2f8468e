/*
 * Builds, in the constructor, the list of rows the banner shows: accessories, then shades, then
 * shade categories shown on their own, and last one chooser row for the categories named in the
 * setting. A running counter numbers the rows in that same order. The chooser click action is only
 * stored here, for the view to call.
 */
package com.talrerel.osmose.core.model.objects.runtime.views;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeCategory;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.ShadeCategory;
import com.talrerel.osmose.core.utils.functions.Action0;
import java.util.ArrayList;
import java.util.List;

/**
 * The banner over the configurator recapping the current configuration: its accessories and
 * shades, then the shade categories (those named in
 * {@link ModelConfiguration#bannerCategoriesForChooser} are offered through one chooser row).
 */
public class TopBannerRecap {
  public final Configuration configuration;
  public final Project project;
  public final List<_ConfigurationViewItem> items = new ArrayList<>();
  public final Action0 onChooserClicked;

  public TopBannerRecap(
      Configuration configuration,
      Project project,
      List<ShadeCategory> shadeCategories,
      Optional<ShadeCategory> selectedShadeCategory,
      Action0 onChooserClicked) {
    this.configuration = configuration;
    this.project = project;
    this.onChooserClicked = onChooserClicked;
    // The counter rises by one per row added, so each row's order equals its index in items; the
    // chooser row takes the final value without a further increment.
    int order = 0;
    for (Accessory accessory : configuration.accessories().values()) {
      items.add(new ConfigurationViewPart(configuration, accessory, 1, order++));
    }
    for (Shade shade : configuration.shades().values()) {
      items.add(new ConfigurationViewPart(configuration, shade, 1, order++));
    }
    // The setting is a comma separated list of names: "Walls, ,Floors" gives [Walls, Floors] once
    // entries are trimmed and empty ones dropped; matching with category.name() is exact and case
    // sensitive.
    List<String> chooserNames =
        Splitter.on(',').trimResults().omitEmptyStrings().splitToList(ModelConfiguration.bannerCategoriesForChooser);
    List<ShadeCategory> inChooser = new ArrayList<>();
    for (ShadeCategory category : shadeCategories) {
      if (chooserNames.contains(category.name())) {
        inChooser.add(category);
      } else if (ModelConfiguration.displayShadeCategoriesInChoosers) {
        items.add(new ConfigurationViewShadeCategory(configuration, category, order++));
      }
    }
    // No chooser row is added when no category matches the setting.
    if (!inChooser.isEmpty()) {
      // The selection carries over only if it is one of the chooser's categories (by equals);
      // otherwise the chooser shows none selected.
      Optional<ShadeCategory> selected =
          selectedShadeCategory.isPresent() && inChooser.contains(selectedShadeCategory.get())
              ? selectedShadeCategory
              : Optional.<ShadeCategory>absent();
      items.add(
          new ConfigurationViewCategoryChooser(
              configuration, ModelConfiguration.bannerChooserTitle, inChooser, selected, order));
    }
  }
}
