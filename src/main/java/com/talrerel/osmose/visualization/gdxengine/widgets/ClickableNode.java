package com.talrerel.osmose.visualization.gdxengine.widgets;

/** A scene node reacting to a click (a tap on it) in the current mode. */
public interface ClickableNode {
  void onClick();
}
