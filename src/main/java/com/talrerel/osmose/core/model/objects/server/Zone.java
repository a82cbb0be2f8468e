package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A surface of a structure or an accessory shades go on, made of one or more materials of the 3D
 * model. Zones are equal when their ids are.
 */
public class Zone implements Modifiable.Target, Serializable {
  private static final long serialVersionUID = 1L;
  /** Separator of the material ids in their stored form. */
  public static final String MATERIAL_SEPARATOR = ",";

  private final long id;
  private final String name;
  private final List<String> materialIds;
  private final boolean autoApplyEverywhere;

  public Zone(long id, String name, List<String> materialIds, boolean autoApplyEverywhere) {
    this.id = id;
    this.name = name;
    this.materialIds = Collections.unmodifiableList(new ArrayList<>(materialIds));
    this.autoApplyEverywhere = autoApplyEverywhere;
  }

  @Override
  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  public List<String> materialIds() {
    return materialIds;
  }

  @Override
  public boolean autoApplyEverywhere() {
    return autoApplyEverywhere;
  }

  /** @return the material ids joined into their stored form */
  public static String materialIdsToString(List<String> materialIds) {
    return Joiner.on(MATERIAL_SEPARATOR).join(materialIds);
  }

  /** @return the material ids of their stored form; blank gives none */
  public static List<String> materialIdsFromString(String materialIds) {
    if (materialIds == null) {
      return new ArrayList<>();
    }
    return new ArrayList<>(
        Splitter.on(MATERIAL_SEPARATOR).trimResults().omitEmptyStrings().splitToList(materialIds));
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof Zone && ((Zone) o).id == id);
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public String toString() {
    return "Zone{" + id + ", " + materialIds + "}";
  }
}
