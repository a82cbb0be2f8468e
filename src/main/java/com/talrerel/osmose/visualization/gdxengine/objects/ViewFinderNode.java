/*
 * View finder node whose look is picked by options.kind: a camera-bound pointer with label and
 * description, a scaled and turned clock model, or a flat square model. Only the pointer kind
 * takes input; the others are turned -90 degrees around Y and have input disabled.
 */
package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.render.model.RotatingAlarmClock;
import com.talrerel.osmose.visualization.gdxengine.render.model.SquareModel;
import com.talrerel.osmose.visualization.gdxengine.render.model.ViewFinderPointer;

/** View finder node. */
public final class ViewFinderNode extends InputTargetNode {

  private final PerspectiveCamera camera;

  public ViewFinderNode(ViewFinderOptions options, PerspectiveCamera camera) {
    setName("viewFinder");
    this.camera = camera;
    pickable = false;
    // Unset kind (0, as left by the empty options constructor) falls back to FRAME; the caller's
    // options object is changed.
    if (options.kind == 0) {
      options.kind = ViewFinderKind.FRAME;
    }
    switch (options.kind) {
      // The pointer is not loaded here, unlike the other kinds, and it is the only kind that
      // accepts input.
      case ViewFinderKind.PATH:
        final ViewFinderPointer viewFinderPointer =
            new ViewFinderPointer(this.camera, options.label, options.description);
        viewFinderPointer.setNode(this);
        addRenderable(viewFinderPointer);
        enabled = true;
        break;
      case ViewFinderKind.FRAME:
        final RotatingAlarmClock alarmClock = new RotatingAlarmClock();
        alarmClock.setNode(this);
        alarmClock.load();
        this.addRenderable(alarmClock);

        // Shrinks the clock to one third on each axis before turning it.
        this.setScale(new Vector3(0.33f, 0.33f, 0.33f));
        this.rotateAroundAxis(Vector3.Y, -90.0f, false);
        this.enabled = false;
        break;
      case ViewFinderKind.PANEL:
        final SquareModel planeModel = new SquareModel();
        planeModel.setNode(this);
        planeModel.load();
        this.addRenderable(planeModel);
        this.rotateAroundAxis(Vector3.Y, -90.0f, false);
        this.enabled = false;
        break;
      // Any other kind adds no renderable, and enabled keeps its prior value.
      default:
        break;
    }
  }

  /** Nested constants representing visualisation options. */
  public static final class ViewFinderKind {

    public static final int FRAME = 1;
    public static final int PANEL = 2;
    public static final int PATH = 3;

    /** Not meant to be instantiated. */
    protected ViewFinderKind() {}
  }

  /** Helper structure designed to model view finder visualisation options. */
  public static final class ViewFinderOptions {

    public String label;
    public String description;
    /**
     * 0 means unset; the node replaces it with FRAME.
     */
    public int kind;

    /** Empty constructor. */
    public ViewFinderOptions() {}

    public ViewFinderOptions(int newKind) {
      this.kind = newKind;
    }
  }
}
