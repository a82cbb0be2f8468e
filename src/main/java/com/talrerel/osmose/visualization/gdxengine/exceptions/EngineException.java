package com.talrerel.osmose.visualization.gdxengine.exceptions;

/** A fault of the 3D engine (a renderable built without what it needs, ...). */
public class EngineException extends RuntimeException {
  public EngineException(final String message) {
    super(message);
  }
}
