package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

/**
 * A photo the user took, with the camera pose furniture is drawn with on it.
 */
public class UserCapture extends BaseCapture {
  private static final long serialVersionUID = 1L;

  private final String poseData;

  public UserCapture(long id, String fileName, String poseData) {
    super(id, fileName);
    this.poseData = poseData;
  }

  @Override
  public CaptureType type() {
    return CaptureType.USER;
  }

  /** @return the camera pose, serialized */
  public String poseData() {
    return poseData;
  }
}
