// Stand-in for play-services-vision's com.google.android.gms.vision.Tracker (not served here):
// follows one detected item from its first detection until it is gone.
package com.google.android.gms.vision;

public class Tracker<T> {
    public void onNewItem(int id, T item) {}

    public void onUpdate(Detector.Detections<T> detections, T item) {}

    public void onMissing(Detector.Detections<T> detections) {}

    public void onDone() {}
}
