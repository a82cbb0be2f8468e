package com.talrerel.osmose.core.model.utils;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Theme;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Works out the accessories an assembly theme puts on the locations of accessories.
 */
public final class AccessoryUtils {
  private AccessoryUtils() {}

  /** Finds an accessory for a place of a configuration. */
  public interface AccessoryFinder {
    Optional<Accessory> find(
        Configuration configuration,
        long accessoryId,
        Optional<Long> relationshipId,
        PartInstance.PartLocation location,
        PartInstance.PartCompatibility compatibility);
  }

  /** Tells whether an accessory may go on a place. */
  public interface AvailabilityChecker {
    boolean isAvailable(long accessoryId, PartInstance partInstance);
  }

  /** Fills the 3D construction data (locations, zones) of accessories. */
  public interface ConstructionFiller {
    void fill(List<Accessory> accessories, Catalog catalog);
  }

  /**
   * For each location of the given parents, takes the accessory the assembly theme of the original
   * configuration puts there (once per door panel suffix when its anchor repeats and the
   * configuration is parametric), when it is available, and finds it for the working copy.
   *
   * @param recursive true to go on with the locations of the accessories found, level after level
   * @return the accessories found, parents before their children
   */
  public static List<Accessory> defaultAccessories(
      Configuration originalConfig,
      Configuration workingCopy,
      Collection<Accessory> parents,
      boolean recursive,
      AccessoryFinder finder,
      AvailabilityChecker availability,
      ConstructionFiller filler) {
    List<Accessory> result = new ArrayList<>();
    if (!workingCopy.hasFurniture() || !workingCopy.furniture().assemblyId().isPresent()) {
      return result;
    }
    long assemblyId = workingCopy.furniture().assemblyId().get();
    List<Accessory> level = new ArrayList<>(parents);
    while (!level.isEmpty()) {
      List<Accessory> found = new ArrayList<>();
      for (Accessory parent : level) {
        for (AssemblyLocation location :
            parent.<AssemblyLocation>allTargets(Modifiable.ModifiableType.ACCESSORIES)) {
          Optional<Theme.ThemeItem> item =
              originalConfig.assemblyThemeInstance().itemOnTarget(location.id());
          if (!item.isPresent()) {
            continue;
          }
          List<Optional<String>> suffixes = new ArrayList<>();
          if (item.get().hasIncrementalAnchorId() && originalConfig.hasParametricInformation()) {
            for (String suffix : originalConfig.parametricInformation().suffixesForTargets()) {
              suffixes.add(Optional.of(suffix));
            }
          } else {
            suffixes.add(Optional.<String>absent());
          }
          for (Optional<String> suffix : suffixes) {
            PartInstance.PartLocation partLocation =
                new PartInstance.PartLocation(
                    parent.level() + 1,
                    parent.idAsParent(),
                    PartInstance.PartTarget.fromAsList(location.internalId(), suffix));
            PartInstance.PartCompatibility compatibility =
                new PartInstance.PartCompatibility(assemblyId, location.id());
            PartInstance place =
                PartInstance.from(Optional.<Long>absent(), partLocation, compatibility);
            if (!availability.isAvailable(item.get().id(), place)) {
              continue;
            }
            Optional<Accessory> accessory =
                finder.find(workingCopy, item.get().id(), Optional.<Long>absent(), partLocation, compatibility);
            if (accessory.isPresent()) {
              found.add(accessory.get());
            }
          }
        }
      }
      filler.fill(found, workingCopy.furniture().catalog());
      result.addAll(found);
      level = recursive ? found : new ArrayList<Accessory>();
    }
    return result;
  }
}
