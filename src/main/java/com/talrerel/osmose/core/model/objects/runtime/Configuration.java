package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Structure;
import com.talrerel.osmose.core.tools.geometry.Transformations;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One furniture as the user configured it: the furniture and its structure, the accessories and
 * shades put on it (keyed by where they sit), the themes, the shade display states of each item,
 * the parametric sizes and its placement. A configuration has a stored id (-1 until it is saved)
 * and an instance id, unique while the app runs, that the 3D scene knows it by.
 */
public class Configuration implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final AtomicLong INSTANCE_IDS = new AtomicLong();

  private long id;
  private Date creationDate;
  private final long instanceId = INSTANCE_IDS.incrementAndGet();
  private Furniture furniture;
  private Structure structure;
  private ParametricInformation parametricInformation;
  private Transformations transformations = new Transformations();
  private final LinkedHashMap<PartInstance, Accessory> accessories = new LinkedHashMap<>();
  private final LinkedHashMap<PartInstance, Shade> shades = new LinkedHashMap<>();
  private final HashMap<Long, InstanceState> instanceStates = new HashMap<>();
  private ThemeInstance themeInstance = new ThemeInstance();
  private ThemeInstance assemblyThemeInstance = new ThemeInstance();

  public Configuration() {
    this(-1L, new Date());
  }

  public Configuration(long id, Date creationDate) {
    this.id = id;
    this.creationDate = creationDate;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  /** @return the id of this configuration in the 3D scene, unique while the app runs */
  public long instanceId() {
    return instanceId;
  }

  public Furniture furniture() {
    return furniture;
  }

  public void setFurniture(Furniture furniture) {
    this.furniture = furniture;
  }

  public boolean hasFurniture() {
    return furniture != null;
  }

  public Structure structure() {
    return structure;
  }

  public void setStructure(Structure structure) {
    this.structure = structure;
  }

  /** @return the parametric sizes; only call when {@link #hasParametricInformation()} */
  public ParametricInformation parametricInformation() {
    return parametricInformation;
  }

  public void setParametricInformation(Optional<ParametricInformation> parametricInformation) {
    this.parametricInformation = parametricInformation.orNull();
  }

  public boolean hasParametricInformation() {
    return parametricInformation != null;
  }

  /** @return true when the furniture is built from parametric sizes */
  public boolean isParametric() {
    return furniture != null && furniture.isParametric();
  }

  public Transformations transformations() {
    return transformations;
  }

  public void setTransformations(Transformations transformations) {
    this.transformations = transformations;
  }

  /** @return the accessories by the place they sit at, in the order they were stored */
  public Map<PartInstance, Accessory> accessories() {
    return accessories;
  }

  /** @return the shades by the place they sit at, in the order they were stored */
  public Map<PartInstance, Shade> shades() {
    return shades;
  }

  /**
   * Puts the accessory on the configuration, in place of any accessory on the same place (same
   * parent, targets and location).
   */
  public void storeDisplayedAccessory(Accessory accessory) {
    removeSamePlace(accessories, accessory.relationship());
    accessory.linkTo(this);
    accessories.put(accessory.relationship(), accessory);
  }

  /** Puts the shade on the configuration, in place of any shade on the same zone of the parent. */
  public void storeDisplayedShade(Shade shade) {
    removeSamePlace(shades, shade.relationship());
    shade.linkTo(this);
    shades.put(shade.relationship(), shade);
  }

  private static void removeSamePlace(Map<PartInstance, ?> parts, PartInstance place) {
    Iterator<PartInstance> it = parts.keySet().iterator();
    while (it.hasNext()) {
      PartInstance existing = it.next();
      if (existing.location().parentId == place.location().parentId
          && existing.location().targets.equals(place.location().targets)
          && existing.compatibility().targetId == place.compatibility().targetId) {
        it.remove();
      }
    }
  }

  /** @return the accessory whose relationship id is given */
  public Optional<Accessory> accessoryForInstanceId(long relationshipId) {
    for (Accessory accessory : accessories.values()) {
      if (accessory.relationship().id() == relationshipId) {
        return Optional.of(accessory);
      }
    }
    return Optional.absent();
  }

  /** @return the accessories whose parent is given (-1: on the structure), in order */
  public List<Accessory> accessoriesOnParent(long parentId) {
    List<Accessory> result = new ArrayList<>();
    for (Accessory accessory : accessories.values()) {
      if (accessory.relationship().location().parentId == parentId) {
        result.add(accessory);
      }
    }
    return result;
  }

  /** @return the shades grouped by parent id (-1: on the structure), in order */
  public Map<Long, List<Shade>> shadesByParentId() {
    Map<Long, List<Shade>> result = new LinkedHashMap<>();
    for (Shade shade : shades.values()) {
      long parentId = shade.relationship().location().parentId;
      List<Shade> list = result.get(parentId);
      if (list == null) {
        list = new ArrayList<>();
        result.put(parentId, list);
      }
      list.add(shade);
    }
    return result;
  }

  /**
   * @return the shade display state of an item (-1: the structure, else the relationship id of an
   *     accessory), created on first use
   */
  public InstanceState instanceState(long itemId) {
    InstanceState state = instanceStates.get(itemId);
    if (state == null) {
      state = new InstanceState();
      instanceStates.put(itemId, state);
    }
    return state;
  }

  public ThemeInstance themeInstance() {
    return themeInstance;
  }

  public ThemeInstance assemblyThemeInstance() {
    return assemblyThemeInstance;
  }

  /** @return the reference of the furniture, empty without furniture */
  public String reference() {
    return furniture == null ? "" : furniture.reference();
  }

  /** @return true when the configuration has a furniture whose price can be shown */
  public boolean displayPrice() {
    return furniture != null && furniture.displayPrice();
  }

  public ConfigurationPrices prices() {
    return new ConfigurationPrices(this);
  }

  /**
   * @return a copy with the same stored id, furniture, sizes, placement, themes and states, and
   *     copies of the parts; it gets its own instance id
   */
  public Configuration copy() {
    Configuration copy = new Configuration(id, creationDate);
    copy.furniture = furniture;
    copy.structure = structure;
    copy.parametricInformation = parametricInformation;
    copy.transformations = transformations.copy();
    for (Accessory accessory : accessories.values()) {
      copy.storeDisplayedAccessory(accessory.copy());
    }
    for (Shade shade : shades.values()) {
      copy.storeDisplayedShade(shade.copy());
    }
    for (Map.Entry<Long, InstanceState> entry : instanceStates.entrySet()) {
      copy.instanceStates.put(entry.getKey(), entry.getValue().copy());
    }
    copy.themeInstance = themeInstance.copy();
    copy.assemblyThemeInstance = assemblyThemeInstance.copy();
    return copy;
  }

  @Override
  public String toString() {
    return "Configuration{id=" + id + ", instance=" + instanceId + ", furniture=" + furniture + "}";
  }
}
