package com.talrerel.osmose.visualization.gdxengine.scene;

/** A body of the scene (a shape taking part in collisions), counted by the registry. */
public class Body2 {
}
