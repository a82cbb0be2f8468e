/*
 * Lets model code ask the controller layer for the main catalog, how a furniture's accessories and
 * shades can be configured and which items to show or hide, and tell it when the user id changes.
 */
package com.talrerel.osmose.core.model.application;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.objects.server.Catalog;

/**
 * What the controller layer answers the model layer.
 */
public interface ControllerInterface {
  Catalog mainCatalog();

  /**
   * The assembly id may be absent, and the returned config's flags tell whether accessories can be
   * configured at all and whether they go on assembly locations.
   */
  AccessoryConfig accessoryConfigFor(long furnitureId, Optional<Long> assemblyId);

  ShadeConfig shadeConfigFor(long dressingId);

  boolean canDisplayPoicButton();

  boolean forceHideDatasheetWebLink();

  boolean forceHidePartsTargets();

  boolean enableApproximativeAccessoryMatching();

  boolean shouldHideFurnitureReferences();

  void onUserIdChanged(Optional<String> newUserId);
}
