package com.google.ar.core;

import android.app.Activity;
import android.content.Context;

import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

/**
 * Stand-in for Google ARCore's {@code com.google.ar.core.ArCoreApk} (ARCore is not served here):
 * the members the app calls, answering as a device that cannot run ARCore (Robolectric's).
 */
public class ArCoreApk {
  private static final ArCoreApk INSTANCE = new ArCoreApk();

  public enum Availability {
    UNKNOWN_CHECKING,
    UNSUPPORTED_DEVICE_NOT_CAPABLE,
    SUPPORTED_NOT_INSTALLED,
    SUPPORTED_INSTALLED;

    public boolean isTransient() {
      return this == UNKNOWN_CHECKING;
    }

    public boolean isSupported() {
      return this == SUPPORTED_NOT_INSTALLED || this == SUPPORTED_INSTALLED;
    }
  }

  public enum InstallStatus {
    INSTALLED,
    INSTALL_REQUESTED
  }

  public static ArCoreApk getInstance() {
    return INSTANCE;
  }

  public Availability checkAvailability(final Context context) {
    return Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
  }

  public InstallStatus requestInstall(final Activity activity, final boolean userRequestedInstall)
      throws UnavailableDeviceNotCompatibleException, UnavailableUserDeclinedInstallationException {
    throw new UnavailableDeviceNotCompatibleException();
  }
}
