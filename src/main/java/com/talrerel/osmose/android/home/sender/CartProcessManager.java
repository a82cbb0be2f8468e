/*
 * Drives a cart-sending flow as a fixed sequence of steps chosen by sender version. start picks
 * the step array and stores the success and cancel callbacks, and callers then advance with
 * nextStep until it returns END. The email, form result, quote id, step index and popup flag can
 * be saved to a Bundle and read back, under keys unique to the owning controller. The step array
 * and callbacks are not saved, so after a restore start must run before nextStep.
 */
package com.talrerel.osmose.android.home.sender;

import android.os.Bundle;

import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion;
import com.talrerel.osmose.core.utils.functions.Action0;
import com.talrerel.osmose.core.model.enums.cart.SenderFormField;
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult;

public final class CartProcessManager {
  private final String stepKey;
  private final String emptyingKey;
  private final String emailKey;
  private final String formResultKey;
  private final String quoteIdKey;
  private int stepIndex;
  private Step[] steps;
  private boolean popupShown;
  private String email;
  private SenderFormResult formResult;
  private String quoteId;
  private Action0 onSuccess;
  private Action0 onCancel;

  /**
   * Each key is prefixed by the controller key's string form, so a key printing as K gives
   * KCartProcessManagerStep, and several managers can share one Bundle.
   */
  public CartProcessManager(BaseController.ControllerInstanceKey controllerKey) {
    stepKey = controllerKey + "CartProcessManagerStep";
    emptyingKey = controllerKey + "CartProcessManagerCartEmptying";
    emailKey = controllerKey + "CartProcessManagerEmail";
    formResultKey = controllerKey + "CartProcessManagerFormResult";
    quoteIdKey = controllerKey + "CartProcessManagerQuoteIdentified";
  }

  /**
   * A null bundle changes nothing; otherwise every field is overwritten, and an absent key gives
   * null, step 0 or false.
   */
  public final void restoreState(Bundle instanceState) {
    if (instanceState != null) {
      email = instanceState.getString(emailKey, null);
      formResult = (SenderFormResult) instanceState.getSerializable(formResultKey);
      quoteId = instanceState.getString(quoteIdKey, null);
      stepIndex = instanceState.getInt(stepKey, 0);
      popupShown = instanceState.getBoolean(emptyingKey, false);
    }
  }

  /**
   * Null values are skipped; restoreState reads a missing key back as null, so they still
   * round-trip.
   */
  public final void saveState(Bundle outState) {
    if (email != null) {
      outState.putString(emailKey, email);
    }
    if (formResult != null) {
      outState.putSerializable(formResultKey, formResult);
    }
    if (quoteId != null) {
      outState.putString(quoteIdKey, quoteId);
    }
    outState.putInt(stepKey, stepIndex);
    outState.putBoolean(emptyingKey, popupShown);
  }

  /**
   * An unknown version throws before any field is changed.
   */
  public final Step start(SenderVersion version, Action0 onCancel, Action0 onSuccess) {
    switch (version) {
      case CONNECTOR:
        steps = connectorSteps;
        break;
      case MAIL:
        steps = mailSteps;
        break;
      case STORE_FORM:
        steps = storeSteps;
        break;
      case WEBVIEW_FORM:
        steps = webviewSteps;
        break;
      default:
        throw new IllegalArgumentException("Unsuported sender version : " + version.name());
    }
    stepIndex = 0;
    this.onCancel = onCancel;
    this.onSuccess = onSuccess;
    return steps[stepIndex];
  }

  /**
   * Example for MAIL: start returns CLIENT_EMAIL_POPUP, the first nextStep returns
   * SEND_MAIL_TO_CLIENT, and the second runs past the array, resets the index to 0 and returns
   * END.
   */
  public final Step nextStep() {
    stepIndex++;
    if (steps.length > stepIndex) {
      return steps[stepIndex];
    }
    // All steps done: reset for the next run
    stepIndex = 0;
    return Step.END;
  }

  public final void setPopupShown(boolean shown) {
    popupShown = shown;
  }

  public final boolean isPopupShown() {
    return popupShown;
  }

  public final void setEmail(String email) {
    this.email = email;
  }

  public final String getEmail() {
    return email;
  }

  public final void setFormResult(SenderFormResult formResult) {
    this.formResult = formResult;
    // Also replaces email with the form's STORE field cast to String, or with null when that field
    // is absent.
    email = (String) formResult.valueOf(SenderFormField.STORE).orNull();
  }

  public final SenderFormResult getFormResult() {
    return formResult;
  }

  public final void setQuoteId(String id) {
    quoteId = id;
  }

  public final String getQuoteId() {
    return quoteId;
  }

  /**
   * Fires the success callback at most once and drops both callbacks, so a later runOnCancel does
   * nothing.
   */
  public final void runOnSuccess() {
    if (onSuccess != null) {
      onSuccess.call();
      onSuccess = null;
    }
    onCancel = null;
  }

  /**
   * Works like runOnSuccess: cancel fires at most once and the success callback is cleared.
   */
  public final void runOnCancel() {
    if (onCancel != null) {
      onCancel.call();
      onCancel = null;
    }
    onSuccess = null;
  }

  private static final Step[] connectorSteps = {Step.CONNECTOR, Step.CONNECTOR_RESULT_URL};
  private static final Step[] mailSteps = {Step.CLIENT_EMAIL_POPUP, Step.SEND_MAIL_TO_CLIENT};
  private static final Step[] storeSteps = {Step.PHONE_AND_STORE_POPUP, Step.SEND_MAIL_TO_STORE};
  private static final Step[] webviewSteps = {Step.SEND_TO_WEBVIEW};

  public enum Step {
    CLIENT_EMAIL_POPUP,
    CONNECTOR,
    CONNECTOR_RESULT_URL,
    END,
    PASSWORD_POPUP,
    PHONE_AND_STORE_POPUP,
    SEND_MAIL_TO_CLIENT,
    SEND_MAIL_TO_STORE,
    SEND_TO_WEBVIEW
  }
}
