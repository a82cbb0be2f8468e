package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import java.io.Serializable;
import java.util.List;

/**
 * A slide of the home screen (a trend or a home page): a photo with points of information on it.
 */
public abstract class HomeSlide implements Serializable {
  private static final long serialVersionUID = 1L;

  protected final long id;
  protected final String name;
  protected final Photo photo;
  public final List<PhotoPointOfInformation> pois;

  protected HomeSlide(long id, String name, Photo photo, List<PhotoPointOfInformation> pois) {
    this.id = id;
    this.name = name;
    this.photo = photo;
    this.pois = pois;
  }

  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  public Optional<Photo> photo() {
    return Optional.fromNullable(photo);
  }

  public List<PhotoPointOfInformation> getPois() {
    return pois;
  }
}
