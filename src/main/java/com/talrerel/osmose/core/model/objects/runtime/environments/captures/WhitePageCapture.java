package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

/** A photo of a white page the user took: a blank background furniture is drawn on. */
public class WhitePageCapture extends BaseCapture {
  private static final long serialVersionUID = 1L;

  public WhitePageCapture(long id, String fileName) {
    super(id, fileName);
  }

  @Override
  public CaptureType type() {
    return CaptureType.WHITEPAGE;
  }
}
