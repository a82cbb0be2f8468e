// Stand-in for play-services-vision's com.google.android.gms.vision.CameraSource (not served
// here). The camera is a device this host does not have: start() reads the picture file named by
// the system property osmose.stub.camera (PNG, JPEG, GIF or BMP) as the one frame the camera sees,
// and hands it to the detector on the main thread; takePicture() hands that file's bytes to the
// picture callback on the main thread. Without a readable picture, start() fails like a camera that
// cannot open.
package com.google.android.gms.vision;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    /** The system property naming the picture file the stand-in camera sees. */
    public static final String PICTURE_PROPERTY = "osmose.stub.camera";

    private final Detector<?> detector;
    private final int facing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private CameraSource(Detector<?> detector, int facing) {
        this.detector = detector;
        this.facing = facing;
    }

    public int getCameraFacing() {
        return facing;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        return start();
    }

    public CameraSource start() throws IOException {
        if (started) {
            return this;
        }
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IOException("No camera on this device (" + PICTURE_PROPERTY + " is not set)");
        }
        BufferedImage image = ImageIO.read(new File(path));
        if (image == null) {
            throw new IOException("Cannot read the camera picture " + path);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        final Frame frame = new Frame(width, height, image.getRGB(0, 0, width, height, null, 0, width));
        started = true;
        handler.post(() -> {
            if (started) {
                detector.receiveFrame(frame);
            }
        });
        return this;
    }

    /** Told when the picture is taken. */
    public interface ShutterCallback {
        void onShutter();
    }

    /** Given the picture taken. */
    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    /** Takes a picture: the bytes of the picture file go to jpeg, on the main thread. */
    public void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        if (!started) {
            return;
        }
        final byte[] data;
        try {
            data = java.nio.file.Files.readAllBytes(new File(System.getProperty(PICTURE_PROPERTY)).toPath());
        } catch (IOException e) {
            return;
        }
        handler.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            jpeg.onPictureTaken(data);
        });
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, facing);
        }
    }
}
