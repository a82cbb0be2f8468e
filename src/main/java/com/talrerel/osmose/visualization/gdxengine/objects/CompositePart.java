package com.talrerel.osmose.visualization.gdxengine.objects;

/** A named part of a composite object, as keyed in its selection map. */
public class CompositePart {
  public final String name;

  public CompositePart(final String name) {
    this.name = name;
  }
}
