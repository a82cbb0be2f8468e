package com.talrerel.osmose.core.model.objects.runtime.views.project;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recaps of the configurations of one project, as the cart groups them.
 */
public class RecapViewsByProject {
  private final Project project;
  private final List<ProjectRecapView> views = new ArrayList<>();

  public RecapViewsByProject(Project project) {
    this.project = project;
  }

  public Project project() {
    return project;
  }

  public void add(ProjectRecapView view) {
    views.add(view);
  }

  public List<ProjectRecapView> views() {
    return Collections.unmodifiableList(views);
  }

  public List<Configuration> configurations() {
    List<Configuration> configurations = new ArrayList<>(views.size());
    for (ProjectRecapView view : views) {
      configurations.add(view.configuration);
    }
    return configurations;
  }

  /** @return true when the project holds more than one product */
  public boolean hasMultipleItems() {
    return getProductCount() > 1;
  }

  /** @return the number of products: the quantities of the recaps added up */
  public int getProductCount() {
    int count = 0;
    for (ProjectRecapView view : views) {
      count += view.getQuantity();
    }
    return count;
  }

  /** @return the total price of the recaps, each times its quantity, with the money symbol */
  public String getPriceText() {
    List<Configuration> counted = new ArrayList<>();
    for (ProjectRecapView view : views) {
      counted.addAll(Collections.nCopies(view.getQuantity(), view.configuration));
    }
    return project.getTotalPriceAsStringWithMoneySymbol(counted);
  }

  /** Groups the recaps by project, in the order the projects first appear. */
  public static List<RecapViewsByProject> groupByProject(List<ProjectRecapView> recaps) {
    List<RecapViewsByProject> groups = new ArrayList<>();
    for (ProjectRecapView recap : recaps) {
      RecapViewsByProject group = null;
      for (RecapViewsByProject candidate : groups) {
        if (candidate.project == recap.project) {
          group = candidate;
          break;
        }
      }
      if (group == null) {
        group = new RecapViewsByProject(recap.project);
        groups.add(group);
      }
      group.add(recap);
    }
    return groups;
  }
}
