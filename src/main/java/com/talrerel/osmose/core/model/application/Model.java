package com.talrerel.osmose.core.model.application;

/**
 * Entry point of the model layer to what the application gives it: texts and prices
 * ({@link #instance()}), files ({@link #files()}) and the controller ({@link #controller()}). The
 * application sets them once, at start, through {@link #init}; reading one before throws.
 */
public final class Model {
  private static ModelApp modelApp;
  private static FileApp fileApp;
  private static ControllerInterface controller;

  private Model() {}

  public static void init(ModelApp model, FileApp files, ControllerInterface controllerInterface) {
    modelApp = model;
    fileApp = files;
    controller = controllerInterface;
  }

  public static ModelApp instance() {
    if (modelApp == null) {
      throw new IllegalStateException("Model is not initialized");
    }
    return modelApp;
  }

  public static FileApp files() {
    if (fileApp == null) {
      throw new IllegalStateException("Model is not initialized");
    }
    return fileApp;
  }

  public static ControllerInterface controller() {
    if (controller == null) {
      throw new IllegalStateException("Model is not initialized");
    }
    return controller;
  }

  /** Forgets the price formats (see {@link ModelApp#invalidatePriceDisplay()}). */
  public static void invalidatePriceDisplay() {
    instance().invalidatePriceDisplay();
  }
}
