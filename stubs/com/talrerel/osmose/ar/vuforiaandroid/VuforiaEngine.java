// Stand-in for the app's Vuforia AR engine wrapper (com.talrerel.osmose.ar.vuforiaandroid, built
// over the Vuforia SDK, which is not served here). Vuforia is not supported on this device: making
// the engine fails, and the 3D screen shows its camera error instead of the AR view.
package com.talrerel.osmose.ar.vuforiaandroid;


import com.talrerel.osmose.callbacks.ARInterface;

public final class VuforiaEngine implements ARInterface {

    /**
     * @param listener   told when the camera resumes, pauses and has started
     * @param markerPath the marker file the engine tracks
     * @param licenseKey the Vuforia licence key
     */
    public VuforiaEngine(ARStateListener listener, String markerPath, String licenseKey) {
        throw new UnsupportedOperationException("Vuforia is not supported on this device");
    }

    @Override
    public Settings settings() {
        throw new UnsupportedOperationException("Vuforia is not supported on this device");
    }

    @Override
    public Lifecycle lifecycle() {
        throw new UnsupportedOperationException("Vuforia is not supported on this device");
    }

    @Override
    public States states() {
        throw new UnsupportedOperationException("Vuforia is not supported on this device");
    }
}
