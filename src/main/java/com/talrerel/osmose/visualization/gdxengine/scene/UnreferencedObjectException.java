package com.talrerel.osmose.visualization.gdxengine.scene;

/**
 * Exception raised for an unreferenced object
 *
 */
public final class UnreferencedObjectException extends Exception {
  public UnreferencedObjectException(String message) {
    // The message gets a prefix, so "chair" becomes "Unreferenced object : chair".
    super("Unreferenced object : " + message);
  }
}
