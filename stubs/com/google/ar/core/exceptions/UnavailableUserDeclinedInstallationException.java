package com.google.ar.core.exceptions;

/** Stand-in for ARCore's {@code com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException} (see ArCoreApk). */
public class UnavailableUserDeclinedInstallationException extends Exception {
}
