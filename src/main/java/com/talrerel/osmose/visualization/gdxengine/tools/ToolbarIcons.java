/*
 * Holds the toolbar's icon paths as string constants, each made by appending a file under icons/
 * directly to the engine's assets folder, so that folder value must end with a path separator.
 */
package com.talrerel.osmose.visualization.gdxengine.tools;

import com.talrerel.osmose.visualization.gdxengine.launcher.Launcher3D;

/** The icons of the toolbar's transform tools, plain and selected, in the engine's assets. */
public final class ToolbarIcons {
  /**
   * Each tool has a pair of paths, and the selected one adds _selected to the plain file name.
   */
  public static final String MOVE = Launcher3D.assetsFolder + "icons/move.png";
  public static final String MOVE_SELECTED = Launcher3D.assetsFolder + "icons/move_selected.png";
  public static final String UP = Launcher3D.assetsFolder + "icons/up.png";
  public static final String UP_SELECTED = Launcher3D.assetsFolder + "icons/up_selected.png";
  public static final String ROTATE = Launcher3D.assetsFolder + "icons/rotate.png";
  public static final String ROTATE_SELECTED = Launcher3D.assetsFolder + "icons/rotate_selected.png";

  /**
   * The private constructor means the class is never instantiated and only serves its constants.
   */
  private ToolbarIcons() {
  }
}
