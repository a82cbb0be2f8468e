package com.talrerel.osmose.core.model.objects.runtime.views.project;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recap of one configuration of a project, as the cart, the recap screen and the quote show
 * it: the furniture row, then the accessories and the shades under their headers, each distinct
 * part once with its quantity.
 */
public class ProjectRecapView implements Serializable {
  private static final long serialVersionUID = 1L;

  public final Configuration configuration;
  public final Project project;
  private int quantity = 1;
  private ProjectPosition projectPosition = ProjectPosition.ALONE;

  /** Where the configuration sits among its project's rows in the cart. */
  public enum ProjectPosition {
    ALONE,
    TOP,
    MIDDLE,
    BOTTOM
  }

  private ProjectRecapView(Configuration configuration, Project project) {
    this.configuration = configuration;
    this.project = project;
  }

  /** @return the recap of the configuration of the project, its parts grouped by id */
  public static ProjectRecapView classicUsage(Configuration configuration, Project project) {
    return new ProjectRecapView(configuration, project);
  }

  public Configuration getConfiguration() {
    return configuration;
  }

  public Project getProject() {
    return project;
  }

  public int getQuantity() {
    return quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public ProjectPosition projectPosition() {
    return projectPosition;
  }

  public void setProjectPosition(ProjectPosition projectPosition) {
    this.projectPosition = projectPosition;
  }

  /** @return the main photo of the configuration's furniture, if any */
  public Optional<String> mainPhoto() {
    return configuration.hasFurniture() ? configuration.furniture().mainPhoto() : Optional.<String>absent();
  }

  /** @return the rows of the recap, in display order */
  public List<_ConfigurationViewItem> getItems() {
    List<_ConfigurationViewItem> items = new ArrayList<>();
    int order = 0;
    if (configuration.hasFurniture()) {
      items.add(new ConfigurationViewFurniture(configuration, order++));
    }
    if (!configuration.accessories().isEmpty()) {
      items.add(new ConfigurationViewAccessoryHeader(configuration, order++));
      order = addParts(items, configuration.accessories().values(), order);
    }
    if (!configuration.shades().isEmpty()) {
      items.add(new ConfigurationViewShadeHeader(configuration, order++));
      order = addParts(items, configuration.shades().values(), order);
    }
    return items;
  }

  private int addParts(
      List<_ConfigurationViewItem> items, Collection<? extends FurniturePart> parts, int order) {
    Map<Long, FurniturePart> first = new LinkedHashMap<>();
    Map<Long, Integer> counts = new LinkedHashMap<>();
    for (FurniturePart part : parts) {
      if (!first.containsKey(part.id())) {
        first.put(part.id(), part);
        counts.put(part.id(), 0);
      }
      counts.put(part.id(), counts.get(part.id()) + 1);
    }
    for (Map.Entry<Long, FurniturePart> entry : first.entrySet()) {
      items.add(new ConfigurationViewPart(configuration, entry.getValue(), counts.get(entry.getKey()), order++));
    }
    return order;
  }
}
