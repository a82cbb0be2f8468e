package com.talrerel.osmose.core.model.objects.runtime.search.shades;

import com.google.common.base.Optional;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A shade search: a text and shade categories to look in.
 */
public class ShadeSearch {
  public Optional<String> text = Optional.absent();
  public final Set<Long> categoryIds = new LinkedHashSet<>();

  /**
   * What a shade search gives beside the shades: the shade categories they were found in. A search
   * without output to collect uses {@link #empty()}.
   */
  public static final class ShadeSearchOutput {
    private final boolean collect;
    private final Set<Long> foundCategoryIds = new LinkedHashSet<>();

    private ShadeSearchOutput(boolean collect) {
      this.collect = collect;
    }

    /** @return an output that collects nothing */
    public static ShadeSearchOutput empty() {
      return new ShadeSearchOutput(false);
    }

    /** @return an output that collects the categories of the shades found */
    public static ShadeSearchOutput collecting() {
      return new ShadeSearchOutput(true);
    }

    public boolean isCollecting() {
      return collect;
    }

    public void addFoundCategory(long categoryId) {
      if (collect) {
        foundCategoryIds.add(categoryId);
      }
    }

    public Set<Long> foundCategoryIds() {
      return foundCategoryIds;
    }
  }
}
