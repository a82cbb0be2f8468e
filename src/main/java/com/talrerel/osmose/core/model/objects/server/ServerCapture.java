package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;

/**
 * A photo of a room prepared on the server, with the camera pose furniture is drawn with on it.
 * Listed in categories; it becomes the environment of a project.
 */
public class ServerCapture extends CategoryChild {
  private static final long serialVersionUID = 1L;

  private final Photo photo;
  private final String poseData;

  public ServerCapture(long id, Catalog catalog, String name, long position, Photo photo, String poseData) {
    this.id = id;
    this.catalog = catalog;
    this.name = name;
    this.position = position;
    this.photo = photo;
    this.poseData = poseData;
  }

  @Override
  public ChildType type() {
    return ChildType.SERVER_CAPTURE;
  }

  public Optional<Photo> photo() {
    return Optional.fromNullable(photo);
  }

  /** @return the camera pose of the capture, as the server sends it */
  public String poseData() {
    return poseData;
  }
}
