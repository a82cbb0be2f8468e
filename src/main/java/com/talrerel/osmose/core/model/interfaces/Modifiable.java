package com.talrerel.osmose.core.model.interfaces;

import com.google.common.base.Optional;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Something parts attach to: the structure of a furniture or an accessory. It offers targets for
 * accessories (assembly locations) and for shades (zones).
 */
public interface Modifiable {
  /** Kind of part a target receives. */
  enum ModifiableType {
    ACCESSORIES,
    SHADES
  }

  /** A place a part attaches to: an assembly location or a zone. */
  interface Target {
    long id();

    /** @return true when a part put on this target is put on every matching target too */
    boolean autoApplyEverywhere();
  }

  /** @return every target of the given kind, in order */
  <T extends Target> List<T> allTargets(ModifiableType type);

  /** @return the targets of the given kind by id */
  Map<Long, ? extends Target> targets(ModifiableType type);

  /** @return a new, modifiable list of the targets of the given kind */
  <T extends Target> List<T> overridableTargets(ModifiableType type);

  /** @return the level parts on this item get, minus one (0 for the structure) */
  long level();

  /** @return the id parts on this item use as their parent id (-1 for the structure) */
  long idAsParent();

  /** @return the surface covered by shades, when known */
  Optional<BigDecimal> surface();
}
