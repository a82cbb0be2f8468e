package com.talrerel.osmose.core.model.objects.server;

import java.util.List;

/**
 * A trend slide of the home screen.
 */
public class Trend extends HomeSlide {
  private static final long serialVersionUID = 1L;

  public Trend(long id, String name, Photo photo, List<PhotoPointOfInformation> pois) {
    super(id, name, photo, pois);
  }
}
