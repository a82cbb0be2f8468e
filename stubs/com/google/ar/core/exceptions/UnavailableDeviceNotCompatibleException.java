package com.google.ar.core.exceptions;

/** Stand-in for ARCore's {@code com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException} (see ArCoreApk). */
public class UnavailableDeviceNotCompatibleException extends Exception {
}
