package com.talrerel.osmose.android.activities.fragments.camera;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.camera.CameraSourcePreview;
import com.talrerel.osmose.core.app.wiring.Controller;
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl;
import com.talrerel.osmose.core.controller.error.ErrorConverter;

import java.io.IOException;

/**
 * The live picture of the back camera, full size (behind the white page tools of the 3D view),
 * and the button that takes the white page's photo. The camera runs while the fragment is
 * resumed and its picture's surface exists.
 */
public final class CameraFragment extends BaseFragment {

    private CameraSource cameraSource;
    private CameraSourcePreview preview;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FrameLayout root = new FrameLayout(inflater.getContext());
        preview = new CameraSourcePreview(inflater.getContext());
        preview.startFailureListener = this::onCameraFailed;
        root.addView(preview, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Button takePhoto = new Button(inflater.getContext());
        takePhoto.setId(R.id.camera_take_photo);
        takePhoto.setText(R.string.help_3d_take_photo_whitepage_title);
        takePhoto.setOnClickListener(view -> takePhoto());
        root.addView(takePhoto, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraSource = new CameraSource.Builder(getContext().getApplicationContext(), new PictureOnly())
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build();
        preview.cameraSource = cameraSource;
        preview.startRequested = true;
        try {
            preview.startIfReady();
        } catch (final IOException e) {
            onCameraFailed(e);
        }
    }

    /** The camera could not open: the preview stays empty and the screen says so. */
    private void onCameraFailed(final IOException e) {
        callbacks().displayError(ErrorConverter.wrap(e).withMessage(getString(R.string.cannot_launch_camera)).event);
    }

    @Override
    public void onPause() {
        super.onPause();
        preview.stop();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /** The photo taken goes to the configurator's white page. */
    private void takePhoto() {
        if (cameraSource != null) {
            cameraSource.takePicture(null, data ->
                    ((ConfiguratorControllerImpl) Controller.configurator()).getWhitePage().onPhotoTaken(data));
        }
    }

    /** The white page camera only takes photos: its frames are not analysed. */
    private static final class PictureOnly extends Detector<Object> {
        @Override
        public SparseArray<Object> detect(final Frame frame) {
            return new SparseArray<>();
        }
    }
}
