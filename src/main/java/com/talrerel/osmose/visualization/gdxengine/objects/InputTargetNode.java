package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.util.InputUtil;

/**
 * Superclass for 3D node that can accept input (touch screen or mouse click). A tap that starts and
 * ends at about the same place notifies the listener with the hit point.
 */
public abstract class InputTargetNode extends CompositeObject implements InputProcessor {

  /**
   * Starts disabled. Both touch handlers ignore input until it is set to true.
   */
  boolean enabled = false;
  private boolean oneShot = false; // destroy listener after first emission
  private OnUserHitListener listener = null;
  private final Vector2 touchPoint = new Vector2();

  /**
   * Receive user hit events and react. A listener already set is kept.
   *
   * @param newListener new Listener.
   * @param once destroy listener after first emission.
   */
  public final void setListener(OnUserHitListener newListener, boolean once) {
    // Only fills an empty slot: a listener already set stays until a one-shot emission clears it.
    // oneShot is updated even when the old listener is kept.
    if (this.listener == null) this.listener = newListener;
    oneShot = once;
  }

  @Override
  public boolean keyDown(int keyCode) {
    // Keys, drags, moves and scrolls are never consumed, so they reach the other input processors.
    return false;
  }

  @Override
  public boolean keyUp(int keyCode) {
    return false;
  }

  @Override
  public boolean keyTyped(char character) {
    return false;
  }

  /**
   * React on touch down.
   *
   * @param x x coordinate.
   * @param y y coordinate.
   * @param pointer pointer id.
   * @param button button id (for mouse).
   */
  @Override
  public boolean touchDown(int x, int y, int pointer, int button) {
    // Only the first pointer is tracked. The down position is stored and compared on release.
    if (pointer != 0 || listener == null || !enabled) {
      return false;
    }
    touchPoint.set(x, y);
    return true;
  }

  /**
   * React on touch up.
   *
   * @param x x coordinate.
   * @param y y coordinate.
   * @param pointer pointer id.
   * @param button button id (for mouse).
   */
  @Override
  public boolean touchUp(int x, int y, int pointer, int button) {
    if (pointer != 0 || listener == null || !enabled) {
      return false;
    }
    // A tap counts only when both axes move within InputUtil.TOLERANCE between down and up. Larger
    // moves are not consumed. The hit point is copied before it is handed to the listener.
    if (InputUtil.isWithinTolerance(x, (int) touchPoint.x, InputUtil.TOLERANCE)
        && InputUtil.isWithinTolerance(y, (int) touchPoint.y, InputUtil.TOLERANCE)) {
      listener.onUserHit(getHitPoint().cpy());
      // Dropping a one-shot listener also lets setListener install a new one.
      if (oneShot) listener = null;
      return true;
    }
    return false;
  }

  @Override
  public boolean touchDragged(int x, int y, int pointer) {
    return false;
  }

  @Override
  public boolean mouseMoved(int x, int y) {
    return false;
  }

  @Override
  public boolean scrolled(float amountX, float amountY) {
    return false;
  }

  /** Receives the point hit by the user. */
  public interface OnUserHitListener {
    void onUserHit(Vector3 point);
  }
}
