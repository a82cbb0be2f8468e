package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import java.io.Serializable;

/**
 * A photo furniture is drawn on: taken by the user, or a white page (a blank background).
 */
public abstract class BaseCapture implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Kinds of capture. */
  public enum CaptureType {
    USER,
    WHITEPAGE
  }

  protected final long id;
  protected final String fileName;
  private Mask mask = Mask.EMPTY;
  private CaptureLines lines = CaptureLines.EMPTY;

  protected BaseCapture(long id, String fileName) {
    this.id = id;
    this.fileName = fileName;
  }

  public long id() {
    return id;
  }

  /** @return the name of the image file of the capture */
  public String fileName() {
    return fileName;
  }

  public abstract CaptureType type();

  /** @return the mask drawn on the capture, empty before any */
  public Mask mask() {
    return mask;
  }

  public void setMask(Mask mask) {
    this.mask = mask == null ? Mask.EMPTY : mask;
  }

  /** @return the lines placed on the capture, none before any */
  public CaptureLines lines() {
    return lines;
  }

  public void setLines(CaptureLines lines) {
    this.lines = lines == null ? CaptureLines.EMPTY : lines;
  }

  /** @return the 3D mode the capture is viewed in */
  public Mode3d associated3dMode() {
    return type() == CaptureType.WHITEPAGE ? Mode3d.FREEZE_WHITE_PAGE : Mode3d.FREEZE;
  }
}
