package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.talrerel.osmose.core.tools.tools_3d.TCapturePoseData;
import com.talrerel.osmose.core.utils.BaseUtils;

/**
 * A photo the user took, with the camera pose furniture is drawn with on it. Not stored yet, it
 * has id -1.
 */
public class UserCapture extends BaseCapture {
  private static final long serialVersionUID = 1L;

  private final TCapturePoseData poseData;

  public UserCapture(long id, String fileName, TCapturePoseData poseData) {
    super(id, fileName);
    this.poseData = poseData;
  }

  /**
   * @return a new capture: a picture file name is made, and the converter saves the picture under
   *     it and gives the pose
   */
  public static UserCapture from(TCapturePoseData.TCapturePoseDataConverter<TCapturePoseData> converter) {
    String fileName = BaseUtils.imageFileName();
    return new UserCapture(-1L, fileName, converter.convert(fileName));
  }

  @Override
  public CaptureType type() {
    return CaptureType.USER;
  }

  public TCapturePoseData poseData() {
    return poseData;
  }
}
