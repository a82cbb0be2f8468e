package com.talrerel.osmose.android.activities.fragments.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.talrerel.osmose.android.activities.fragments.BaseFragment;

import java.io.IOException;

/**
 * The live picture of the back camera, full size (behind the white page tools of the 3D view). The
 * camera is opened while the picture's surface exists and released with it.
 */
public final class CameraFragment extends BaseFragment implements SurfaceHolder.Callback {

    private Camera camera;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final SurfaceView preview = new SurfaceView(inflater.getContext());
        preview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (final IOException e) {
            throw new IllegalStateException("The camera picture cannot be shown", e);
        }
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
