package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.math.geometry.IntPoint;
import java.io.Serializable;

/**
 * A point on a home slide photo that leads to a furniture; x and y are in photo pixels.
 */
public class PhotoPointOfInformation implements Serializable {
  private static final long serialVersionUID = 1L;

  public final int id;
  public final long furnitureId;
  public final int x;
  public final int y;

  public PhotoPointOfInformation(int id, long furnitureId, int x, int y) {
    this.id = id;
    this.furnitureId = furnitureId;
    this.x = x;
    this.y = y;
  }

  public int getId() {
    return id;
  }

  public long getFurnitureId() {
    return furnitureId;
  }

  public IntPoint getLocation() {
    return new IntPoint(x, y);
  }
}
