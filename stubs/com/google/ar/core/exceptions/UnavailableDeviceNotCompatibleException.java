// Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
// (not served here).
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends UnavailableException {
    public UnavailableDeviceNotCompatibleException() {
        super("This device does not support ARCore");
    }
}
