package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride;
import com.talrerel.osmose.core.tools.Pair;
import java.util.Map;

/**
 * An item whose targets (locations, zones) can be renamed or given a guidance for it alone.
 */
public interface TargetOverrider {
  /** @return the overrides, keyed by target kind and target id; callers fill the map */
  Map<Pair<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides();
}
