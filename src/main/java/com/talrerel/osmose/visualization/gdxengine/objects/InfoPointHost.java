package com.talrerel.osmose.visualization.gdxengine.objects;

import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;

/** A scene object carrying information points (their parent node). */
public abstract class InfoPointHost extends CompositeObject {
}
