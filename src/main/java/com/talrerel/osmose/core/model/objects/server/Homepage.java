package com.talrerel.osmose.core.model.objects.server;

import java.util.List;

/**
 * A home page slide of the home screen: a photo with points of information and the shortcuts
 * shown over it.
 */
public class Homepage extends HomeSlide {
  private static final long serialVersionUID = 1L;

  public final List<HomePageShortcut> shortcuts;

  public Homepage(long id, String name, Photo photo, List<PhotoPointOfInformation> pois,
      List<HomePageShortcut> shortcuts) {
    super(id, name, photo, pois);
    this.shortcuts = shortcuts;
  }

  public List<HomePageShortcut> shortcuts() {
    return shortcuts;
  }
}
