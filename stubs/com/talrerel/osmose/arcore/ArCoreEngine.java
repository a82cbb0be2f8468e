// Stand-in for the app's ARCore engine wrapper (com.talrerel.osmose.arcore, built over ARCore's
// Session, which is not served here). ARCore is not supported on this device (see the ArCoreApk
// stand-in, which keeps IS_AR_CORE_AVAILABLE false): making the engine fails.
package com.talrerel.osmose.arcore;

import com.talrerel.osmose.callbacks.ARInterface;

public final class ArCoreEngine implements ARInterface {

    public ArCoreEngine() {
        throw new UnsupportedOperationException("ARCore is not supported on this device");
    }

    @Override
    public Settings settings() {
        throw new UnsupportedOperationException("ARCore is not supported on this device");
    }

    @Override
    public Lifecycle lifecycle() {
        throw new UnsupportedOperationException("ARCore is not supported on this device");
    }

    @Override
    public States states() {
        throw new UnsupportedOperationException("ARCore is not supported on this device");
    }
}
