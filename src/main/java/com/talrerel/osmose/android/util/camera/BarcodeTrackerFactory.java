package com.talrerel.osmose.android.util.camera;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.talrerel.osmose.android.interfaces.controllers.BarcodesController;

/**
 * Makes one tracker per detected code; a code's value goes to the controller when it is first
 * seen. The controller is set by the scanning screen while it exists, and null otherwise.
 */
public final class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    public BarcodesController controller;

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeTracker();
    }

    private final class BarcodeTracker extends Tracker<Barcode> {
        @Override
        public void onNewItem(int id, Barcode item) {
            BarcodesController current = controller;
            if (current != null) {
                current.onBarcodeDetected(item.rawValue);
            }
        }
    }
}
