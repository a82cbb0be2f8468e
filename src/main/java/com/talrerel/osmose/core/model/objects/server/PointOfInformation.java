package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A point of information of a 3D model: a name, a description and photos shown when it is
 * touched.
 */
public class PointOfInformation implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final String description;
  private final Collection<Photo> photos;

  public PointOfInformation(long id, String name, String description, Collection<Photo> photos) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.photos = new ArrayList<>(photos);
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public Collection<Photo> photos() {
    return Collections.unmodifiableCollection(photos);
  }
}
