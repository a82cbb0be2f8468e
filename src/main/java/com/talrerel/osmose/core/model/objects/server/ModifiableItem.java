package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.tools.Pair;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The targets of a {@link Modifiable} item (its assembly locations and its zones, in the order
 * they were added) and the overrides it gives them.
 */
public abstract class ModifiableItem implements Modifiable, TargetOverrider, Serializable {
  private static final long serialVersionUID = 1L;

  private final Map<ModifiableType, LinkedHashMap<Long, Target>> targets =
      new EnumMap<>(ModifiableType.class);
  private final Map<Pair<ModifiableType, Long>, BaseTargetOverride> targetOverrides =
      new HashMap<>();
  private final List<TypedData> typedDatas = new ArrayList<>();

  /** @return the documents of this item with their file type (3D model, parametric model, photo...) */
  public List<TypedData> getTypedDatas() {
    return typedDatas;
  }

  public void addTypedData(TypedData typedData) {
    if (!typedDatas.contains(typedData)) {
      typedDatas.add(typedData);
    }
  }

  private LinkedHashMap<Long, Target> targetMap(ModifiableType type) {
    LinkedHashMap<Long, Target> map = targets.get(type);
    if (map == null) {
      map = new LinkedHashMap<>();
      targets.put(type, map);
    }
    return map;
  }

  /** Adds a target (an assembly location for ACCESSORIES, a zone for SHADES). */
  public void addTarget(ModifiableType type, Target target) {
    targetMap(type).put(target.id(), target);
  }

  public void clearTargets(ModifiableType type) {
    targetMap(type).clear();
  }

  /** @return true when the item has zones shades go on */
  public boolean hasShades() {
    return !targetMap(ModifiableType.SHADES).isEmpty();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends Target> List<T> allTargets(ModifiableType type) {
    return new ArrayList<>((java.util.Collection<T>) targetMap(type).values());
  }

  @Override
  public Map<Long, ? extends Target> targets(ModifiableType type) {
    return java.util.Collections.unmodifiableMap(targetMap(type));
  }

  @Override
  public <T extends Target> List<T> overridableTargets(ModifiableType type) {
    return allTargets(type);
  }

  @Override
  public Map<Pair<ModifiableType, Long>, BaseTargetOverride> targetOverrides() {
    return targetOverrides;
  }

  /** @return the override this item gives the target, if any */
  public BaseTargetOverride overrideFor(ModifiableType type, long targetId) {
    return targetOverrides.get(new Pair<>(type, targetId));
  }
}
