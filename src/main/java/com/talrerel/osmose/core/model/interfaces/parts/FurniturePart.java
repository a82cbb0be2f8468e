package com.talrerel.osmose.core.model.interfaces.parts;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.tools.geometry.Transformations;

/**
 * A part added to a furniture configuration: an accessory or a shade.
 */
public interface FurniturePart {
  long id();

  String name();

  /** @return where the part sits in its configuration */
  PartInstance relationship();

  /** @return the configuration the part is linked to */
  Configuration configuration();

  void linkTo(Configuration configuration);

  /** @return the kind of 3D model of the part */
  ModelType partType();

  /** @return the target of the parent the part sits on, when known */
  Optional<? extends Modifiable.Target> parentTarget();

  /** @return the price shown for the part in a chooser list (zero when it has none) */
  java.math.BigDecimal priceForList();

  /** @return the line shown under the part's name in a chooser list; none by default */
  default Optional<String> subtitle() {
    return Optional.absent();
  }

  /** @return the documents of the part by what they are for (3D model, parametric model...); none by default */
  default java.util.List<com.talrerel.osmose.core.model.objects.server.TypedData> getTypedDatas() {
    return java.util.Collections.emptyList();
  }

  Transformations transformations();

  void setTransformations(Transformations transformations);
}
