/*
 * Scans barcodes with the device camera. When the view is created, a Play Services vision barcode
 * detector is built and fed through a MultiProcessor made from a tracker factory that is handed
 * the barcodes controller; the detector is then wrapped in an autofocusing CameraSource. onResume
 * passes that source to the preview and asks it to start, onPause stops the preview, and onDestroy
 * releases the source and unhooks the controller from the tracker factory. The controller is
 * looked up and initialised in onAttach and dropped again in onDetach.
 */
package com.talrerel.osmose.android.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.talrerel.osmose.android.interfaces.controllers.BarcodesController;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.camera.BarcodeTrackerFactory;
import com.talrerel.osmose.android.util.camera.CameraSourcePreview;
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView;

import java.io.IOException;

public final class BarcodeFragmentFactory
        extends BaseFragment {
    private BarcodesController barcodeController;
    /**
     * Lives for the whole fragment; its controller field is set in onCreateView and cleared in
     * onDestroy.
     */
    private final BarcodeTrackerFactory trackerFactory = new BarcodeTrackerFactory();
    private CameraSource cameraSource;
    private CameraSourcePreview preview;

    public static BarcodeFragmentFactory newInstance() {
        return new BarcodeFragmentFactory();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The controller comes from the host callbacks under the BARCODES key, and it is
        // initialised only once: if another screen already made it ready, init is skipped.
        this.barcodeController = (BarcodesController) callbacks().getController(BaseController.ControllerInstanceKey.BARCODES);
        if (!this.barcodeController.isReady()) {
            this.barcodeController.init();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode, container, false);
        this.preview = (CameraSourcePreview) view.findViewById(R.id.fragment_barcode_preview);
        // A colour value of 0 is fully transparent, so the preview paints no background of its
        // own.
        this.preview.setBackgroundColor(0);
        Context appContext = getContext().getApplicationContext();
        BarcodeTrackerFactory barcodeTrackerFactory = this.trackerFactory;
        BarcodesController barcodeController = this.barcodeController;
        // The tracker factory is given the controller before the detector's MultiProcessor is
        // built from it below.
        barcodeTrackerFactory.controller = barcodeController;

        BarcodeDetector detector = (new BarcodeDetector.Builder(appContext)).build();
        detector.setProcessor((new MultiProcessor.Builder(this.trackerFactory)).build());
        // A detector that is not yet operational only triggers a short toast; the camera source is
        // still built from it.
        if (!detector.isOperational()) {
            Toast.makeText(getActivity(), getString(R.string.barcode_error_notready), Toast.LENGTH_SHORT)
                    .show();
        }
        // onCreateView can run again for the same fragment instance, so any earlier source is
        // released before a new one replaces it.
        if (this.cameraSource != null) {
            this.cameraSource.release();
        }
        this.cameraSource = (new CameraSource.Builder(appContext, detector))
                .setFacing(0)
                .setAutoFocusEnabled(true)
                .build();

        TalrerelAnimatedView searchSight = (TalrerelAnimatedView) view.findViewById(R.id.fragment_barcode_search_sight);

        TalrerelAnimatedView.SightPainter painter = new TalrerelAnimatedView.SightPainter(getResources().getDimensionPixelSize(R.dimen.barcode_detection_sight_size), getResources().getDimensionPixelSize(R.dimen.barcode_detection_sight_thickness));

        searchSight.setPainter(painter);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getContext().getApplicationContext());
        // Any code other than SUCCESS shows the Play Services error dialog, and the camera start is
        // still attempted.
        if (resultCode != ConnectionResult.SUCCESS) {
            // The camera start below is attempted even after this dialog is shown.
            googleApiAvailability.getErrorDialog(getActivity(), resultCode, 9001, null)
                    .show();
        }

        if (this.cameraSource != null) {
            try {
                // hand the camera source to the preview and start it
                CameraSourcePreview preview = this.preview;
                CameraSource cameraSource = this.cameraSource;
                if (cameraSource == null) {
                    preview.stop();
                }
                // Assigning the source and setting startRequested before calling startIfReady lets
                // the preview decide whether it can start now.
                preview.cameraSource = cameraSource;
                if (preview.cameraSource != null) {
                    preview.startRequested = true;
                    preview.startIfReady();
                }
            } catch (IOException ioe) {
                // After a failed start the source is released and nulled, so later resumes skip
                // the start.
                this.cameraSource.release();
                this.cameraSource = null;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The preview is null if no view was ever created.
        if (this.preview != null) {
            this.preview.stop();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unhooking the controller first keeps detections that arrive during teardown from
        // reaching it.
        this.trackerFactory.controller = null;
        if (this.preview != null) {
            CameraSourcePreview preview = this.preview;
            if (preview.cameraSource != null) {
                // When the preview holds the same source as this field, the field is nulled so the
                // block below does not release that source a second time.
                if (preview.cameraSource == this.cameraSource) {
                    this.cameraSource = null;
                }
                preview.cameraSource.release();
                preview.cameraSource = null;
            }
        }
        // Releases a source that was built but never handed to the preview.
        if (this.cameraSource != null) {
            this.cameraSource.release();
            this.cameraSource = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.barcodeController = null;
    }
}
