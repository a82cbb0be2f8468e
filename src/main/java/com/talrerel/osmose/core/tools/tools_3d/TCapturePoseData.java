package com.talrerel.osmose.core.tools.tools_3d;

import java.io.Serializable;

/**
 * The camera pose a capture was taken with (position, direction, up, field of view) and the file
 * the picture was saved to.
 */
public class TCapturePoseData implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Builds the pose data of a capture once the name of its picture file is known. */
  public interface TCapturePoseDataConverter<T extends TCapturePoseData> {
    T convert(String captureFileName);
  }

  public TVector3 position;
  public TVector3 direction;
  public TVector3 up;
  public float fieldOfView;
  public String filePath;
}
