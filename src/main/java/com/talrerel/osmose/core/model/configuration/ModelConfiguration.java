/*
 * Holds application-wide model settings as public static mutable fields with default values,
 * readable and writable from any class without an instance. The flags cover features such as the
 * cart, prices, configurator panels, choosers and screenshots, plus a pair of camera angles and
 * two banner strings. Nothing here reads or validates them, so each value stays as last written.
 */
package com.talrerel.osmose.core.model.configuration;

/**
 * Global configuration settings for models classes.
 */
public final class ModelConfiguration {
  public static boolean isScreenshotGenerator = false;
  public static boolean configurationNeedsPOICButton = true;
  public static boolean isARAvailable = false;
  public static boolean needsVuforiaData = true;
  public static boolean enableMultiSelection = true;

  public static boolean enableThemeButton = true;
  public static boolean enableThemeSearch = true;
  public static boolean enableAutomaticProjectSaving = false;
  public static boolean enableShadeSpringboard = false;
  public static boolean closeToolboxOnConfigurationEvent = false;
  /**
   * Duration of the configurator toolbox animation, a long defaulting to 0; no unit or range is
   * enforced here.
   */
  public static long configuratorToolboxAnimDuration = 0;

  public static boolean enableConfiguratorPriceDetailsPopup = false;
  public static boolean enableConfiguratorAlbum = false;
  public static boolean enableConfiguratorDatasheet = false;
  public static boolean enableConfiguratorBannerRecap = false;
  public static boolean enableConfiguratorBookmarks = false;
  public static boolean enableConfiguratorNavigation = false;

  public static boolean enableIntroductiveVideo = true;
  public static boolean enableCatalogOpeningHint = true;

  public static boolean enableInternalScreenshots = true;

  /** Allows removing the last furniture of the room. */
  public static boolean enableLastFurnitureDeletion = false;

  public static boolean disableCart = false;

  public static boolean disableI3DBVersion = false;

  public static boolean hidePrices = false;

  public static boolean hidePriceDetails = false;

  public static boolean displayAccessoriesInRecap = true;
  public static boolean displayShadeCategoriesInChoosers = true;

  // Display shade reference in choosers.
  public static boolean displayShadeReferenceInChoosers = false;

  public static String bannerCategoriesForChooser = "";

  /**
   * Defines whether we try to link shade price selected from shade chooser with furniture option.
   * Default <tt>false</tt>.
   */
  public static boolean linkShadePriceToFurnitureOption = false;

  public static String bannerChooserTitle = "";
  /**
   * Both camera angles default to positive infinity rather than a finite angle, so a reader can
   * tell the default apart from any real angle.
   */
  public static float cameraDefaultAngleHorizontal = Float.POSITIVE_INFINITY;
  public static float cameraDefaultAngleVertical = Float.POSITIVE_INFINITY;

  /**
   * The private constructor, together with the final class, means the class is used only through
   * its static fields.
   */
  private ModelConfiguration() {
    // Do nothing.
  }
}
