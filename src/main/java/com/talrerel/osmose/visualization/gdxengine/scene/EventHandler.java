package com.talrerel.osmose.visualization.gdxengine.scene;

/** Marks scene nodes that take part in the engine's events (selection, hits). */
public interface EventHandler {
}
