// Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
// (not served here).
package com.google.ar.core.exceptions;

public class UnavailableUserDeclinedInstallationException extends UnavailableException {
    public UnavailableUserDeclinedInstallationException() {
        super("The user declined the ARCore installation");
    }
}
