/*
 * Works out at app opening whether ARCore can be used, stores the answer under
 * IS_AR_CORE_AVAILABLE, and then hands control back to the AppOpeningManager. startCheck finishes
 * at once when AR or ARCore support is off in resources. Otherwise it polls ARCore availability
 * every 200 ms until the answer is no longer transient, then asks ARCore to install itself if
 * needed. complete is the only place that sets finished: it writes the preference, notifies the
 * Controller and calls handleCurrentState.
 */
package com.talrerel.osmose.android.util;

import android.content.res.Resources;
import android.util.Log;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.app.wiring.Controller;

final class ArCoreAvailabilityChecker {

  private final AppOpeningManager openingManager;
  /**
   * Progress flags shared by the asynchronous steps; installRequestAllowed starts true and reset
   * leaves it unchanged.
   */
  private boolean arChecked,
      finished,
      supported,
      installRequestAllowed = true,
      installed;

  ArCoreAvailabilityChecker(final AppOpeningManager openingManager) {
    this.openingManager = openingManager;
  }

  final void reset() {
    arChecked = false;
    finished = false;
    supported = false;
    installed = false;
  }

  final void startCheck() {
    final Resources resources = this.openingManager.activity.getResources();
    if (resources.getBoolean(R.bool.enable_ar_support)
        && resources.getBoolean(R.bool.enable_arcore_support)) {
      this.checkAvailability();
    } else {
      this.supported = false;
      this.installed = false;
      this.arChecked = true;
      this.complete();
    }
  }

  /**
   * Does nothing before the availability check has finished or after completion.
   */
  final void continueInstall() {
    if (this.arChecked && !this.finished) {
      this.requestInstall();
    }
  }

  final boolean isFinished() {
    return this.finished;
  }

  private void checkAvailability() {
    final ArCoreApk.Availability availability =
        ArCoreApk.getInstance().checkAvailability(this.openingManager.activity);
    if (availability.isTransient()) {
      Log.d(ARCoreAvailabilityCheckerLogTag, "Availability is not ready yet !");
      // Retries on the manager's handler instead of blocking until ARCore answers.
      this.openingManager.handler.postDelayed(this::checkAvailability, 200);
    } else {
      this.supported = availability.isSupported();
      this.arChecked = true;
      Log.d(
          ARCoreAvailabilityCheckerLogTag,
          "This device is " + (this.supported ? "" : "not ") + "compatible with ARCore");
      this.requestInstall();
    }
  }

  private void requestInstall() {

    if (this.supported) {
      Log.d(ARCoreAvailabilityCheckerLogTag, "Start checking ARCore installation state");
      try {
        switch (ArCoreApk.getInstance()
            .requestInstall(this.openingManager.activity, this.installRequestAllowed)) {
          case INSTALLED:
            this.installed = true;
            this.complete();
            break;

          default:
            // Any result other than INSTALLED leaves the check unfinished, and later
            // requestInstall calls pass false as the install request flag.
            this.installRequestAllowed = false;
            break;
        }
        return;
      } catch (final UnavailableUserDeclinedInstallationException
          | UnavailableDeviceNotCompatibleException exception) {
        // ARCore is then considered as not installed.
      }
    }
    // An unsupported device or a declined install ends the check as not installed.
    this.installed = false;
    this.complete();
  }

  private void complete() {

    if (this.supported)
      Log.d(
          ARCoreAvailabilityCheckerLogTag,
          "ARCore is " + (this.installed ? "" : "not ") + "installed");

    AppPreferences.setBoolean(
        this.openingManager.activity, AppPreferences.IS_AR_CORE_AVAILABLE, this.installed);
    this.finished = true;
    Controller.onARAvailabilityChanged();
    this.openingManager.handleCurrentState();
  }

  private static final String ARCoreAvailabilityCheckerLogTag = "ARCore";
}
