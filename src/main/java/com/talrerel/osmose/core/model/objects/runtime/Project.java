package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.tools.Pair;
import com.talrerel.osmose.core.tools.geometry.Transformations;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.interfaces.Taggable;
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager;
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A project of the user: a name, the furniture configurations it holds (in the order they were
 * added), what surrounds them (its environment), a photo and local tags. A project not stored yet
 * has id -1.
 */
public class Project implements Taggable<LocalTag>, Serializable {
  private static final long serialVersionUID = 1L;

  private long id = -1L;
  private String name = "";
  private Date lastUpdateDate = new Date();
  private String photo;
  /** The configurations, by instance id. */
  private final LinkedHashMap<Long, Configuration> configurations = new LinkedHashMap<>();
  private EnvironmentManager environment = new EnvironmentManager();
  private final List<LocalTag> tags = new ArrayList<>();

  public long id() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String name() {
    return name;
  }

  public void setName(String name) {
    this.name = name == null ? "" : name;
  }

  public Date getLastUpdateDate() {
    return lastUpdateDate;
  }

  public void setLastUpdateDate(Date lastUpdateDate) {
    this.lastUpdateDate = lastUpdateDate;
  }

  /** @return the configurations by instance id, in the order they were added */
  public LinkedHashMap<Long, Configuration> getConfigurations() {
    return configurations;
  }

  /** Adds the configuration (once) and returns it. */
  public Configuration addConfiguration(Configuration configuration) {
    configurations.put(configuration.instanceId(), configuration);
    return configuration;
  }

  /**
   * Places the configuration of that instance id where the transformations say.
   *
   * @return the configuration and whether its placement changed, absent when the project does not
   *     hold it
   */
  public Optional<Pair<Configuration, Boolean>> moveConfiguration(
      long instanceId, Transformations transformations) {
    Configuration configuration = configurations.get(instanceId);
    if (configuration == null) {
      return Optional.absent();
    }
    boolean moved = !configuration.transformations().equals(transformations);
    if (moved) {
      configuration.setTransformations(transformations.copy());
    }
    return Optional.of(new Pair<>(configuration, moved));
  }

  public void removeConfiguration(Configuration configuration) {
    configurations.remove(configuration.instanceId());
  }

  /** @return the furniture configurations, in order */
  public List<Configuration> basicConfigurations() {
    return new ArrayList<>(configurations.values());
  }

  /** @return the furniture configurations, then the room configuration of a 3D room environment */
  public List<Configuration> allConfigurations() {
    List<Configuration> all = basicConfigurations();
    if (environment.type() == EnvironmentType.ROOM_3D && environment.room().configuration() != null) {
      all.add(environment.room().configuration());
    }
    return all;
  }

  public boolean isEmpty() {
    return configurations.isEmpty();
  }

  public boolean hasMultipleItems() {
    return configurations.size() > 1;
  }

  public boolean hasConfigurationWithVariants() {
    for (Configuration configuration : configurations.values()) {
      if (configuration.hasFurniture() && configuration.furniture().hasVariants()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param selection configurations to consider; null for all of the project
   * @return true when one of them has a price to show
   */
  public boolean displayPrice(Collection<Configuration> selection) {
    for (Configuration configuration : selection == null ? configurations.values() : selection) {
      if (configuration.displayPrice()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param selection configurations to total; null for all of the project
   * @return their total price with the money symbol
   */
  public String getTotalPriceAsStringWithMoneySymbol(Collection<Configuration> selection) {
    Collection<Configuration> toTotal = selection == null ? configurations.values() : selection;
    return ConfigurationPrices.totalPriceAndEcotax(new ArrayList<>(toTotal)).first;
  }

  public EnvironmentManager environment() {
    return environment;
  }

  /** @return the path of the photo of the project */
  public Optional<String> photo() {
    return Optional.fromNullable(photo);
  }

  public void setPhoto(Optional<String> photo) {
    this.photo = photo.orNull();
  }

  /** @return the photo of the project, else the main photo of its first furniture */
  public Optional<String> mainPhoto() {
    if (photo != null) {
      return Optional.of(photo);
    }
    for (Configuration configuration : configurations.values()) {
      if (configuration.hasFurniture()) {
        return configuration.furniture().mainPhoto();
      }
    }
    return Optional.absent();
  }

  @Override
  public TaggableType taggableType() {
    return TaggableType.PROJECT;
  }

  @Override
  public long taggableId() {
    return id;
  }

  @Override
  public List<LocalTag> tags() {
    return tags;
  }

  public List<LocalTag> tagsOfCategory(LocalTag.ProjectTagCategory category) {
    List<LocalTag> result = new ArrayList<>();
    for (LocalTag tag : tags) {
      if (tag.isOfCategory(category)) {
        result.add(tag);
      }
    }
    return result;
  }

  public Optional<LocalTag> firstTagOfCategory(LocalTag.ProjectTagCategory category) {
    for (LocalTag tag : tags) {
      if (tag.isOfCategory(category)) {
        return Optional.of(tag);
      }
    }
    return Optional.absent();
  }

  /** Removes every tag of the category, then adds the given tag if present. */
  public void replaceUniqueTagOfCategory(Optional<LocalTag> tag, LocalTag.ProjectTagCategory category) {
    Iterator<LocalTag> it = tags.iterator();
    while (it.hasNext()) {
      if (it.next().isOfCategory(category)) {
        it.remove();
      }
    }
    if (tag.isPresent()) {
      tags.add(tag.get());
    }
  }

  /** @return true when the tag was added, false when it has no name or the project already had an equal tag */
  public boolean addTagOfCategory(LocalTag tag, LocalTag.ProjectTagCategory category) {
    if (tag.name().isEmpty() || !tag.isOfCategory(category) || tags.contains(tag)) {
      return false;
    }
    return tags.add(tag);
  }

  /** Forgets the stored ids of the project and of its configurations, to store them anew. */
  public void removeAllIds() {
    id = -1L;
    for (Configuration configuration : allConfigurations()) {
      configuration.setId(-1L);
    }
  }

  /** @return a copy holding copies of the configurations, the environment and the tags */
  public Project copy() {
    Project copy = new Project();
    copy.id = id;
    copy.name = name;
    copy.lastUpdateDate = lastUpdateDate;
    copy.photo = photo;
    for (Configuration configuration : configurations.values()) {
      copy.addConfiguration(configuration.copy());
    }
    copy.environment = environment.copy();
    copy.tags.addAll(tags);
    return copy;
  }

  @Override
  public String toString() {
    return "Project{" + id + ", " + name + ", " + configurations.size() + " configurations}";
  }
}
