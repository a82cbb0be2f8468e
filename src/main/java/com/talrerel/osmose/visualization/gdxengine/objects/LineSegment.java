package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/** Representation of a line segment in 3D space. */
public final class LineSegment {

  /** Start point of the segment. */
  public Vector3 start;

  /** End point of the segment. */
  public Vector3 end;

  public LineSegment() {}

  /**
   * Constructor.
   *
   * @param newStart start of a line.
   * @param newEnd end of a line.
   */
  private LineSegment(Vector3 newStart, Vector3 newEnd) {
    set(newStart, newEnd);
  }

  /**
   * setter.
   *
   * @param newStart new start point.
   * @param newEnd new end point.
   */
  public final void set(Vector3 newStart, Vector3 newEnd) {
    // Keeps the given vectors, not copies, so transform() also moves the vectors any caller still
    // holds.
    start = newStart;
    end = newEnd;
  }

  /**
   * Check for segment equality.
   *
   * @param o object to test against.
   * @return true if o is a segment with the same end points, in either order. False otherwise.
   */
  @Override
  public final boolean equals(Object o) {
    LineSegment testSegment = (LineSegment) o;
    return testSegment != null
        && (start.equals(testSegment.start) || start.equals(testSegment.end))
        && (end.equals(testSegment.start) || end.equals(testSegment.end));
  }

  /**
   * find the minimal distance from line segment to a point.
   *
   * @param point point.
   * @return minimal distance.
   */
  public final float distanceTo(Vector3 point) {
    // Squared length. It avoids a square root and is the denominator of the projection below.
    float lineMagnitude = end.dst2(start);

    // With start equal to end there is nothing to project onto and u would divide by zero, so the
    // distance to start is returned.
    if (lineMagnitude == 0) {
      return start.dst(point);
    }

    float dotProduct =
        (point.x - start.x) * (end.x - start.x)
            + (point.y - start.y) * (end.y - start.y)
            + (point.z - start.z) * (end.z - start.z);
    // u is 0 at start and 1 at end. E.g. start (0,0,0), end (10,0,0), point (4,3,0): dot 40,
    // squared length 100, u 0.4, foot (4,0,0), distance 3.
    float u = dotProduct / lineMagnitude;

    // A foot outside the segment means the nearer end point is the closest point.
    if (u < 0) {
      return start.dst(point);
    } else if (u > 1) {
      return end.dst(point);
    }

    return new Vector3(
            start.x + u * (end.x - start.x),
            start.y + u * (end.y - start.y),
            start.z + u * (end.z - start.z))
        .dst(point);
  }

  /** Return this line's deep copy. */
  public final LineSegment copy() {
    // Both end points are copied, so the copy can be transformed without moving this segment.
    return new LineSegment(start.cpy(), end.cpy());
  }

  /**
   * Transform by matrix.
   *
   * @param matrix transformation matrix.
   */
  public final LineSegment transform(Matrix4 matrix) {
    this.start.mul(matrix);
    this.end.mul(matrix);
    return this;
  }
}
