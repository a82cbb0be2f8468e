package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.runtime.LocalTag;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A project search: a text found in the name or the tags of a project, and tags it must have.
 */
public class ProjectSearch implements Serializable {
  private static final long serialVersionUID = 1L;

  public Optional<String> text = Optional.absent();
  public final List<LocalTag> tags = new ArrayList<>();

  public boolean isActivated() {
    return (text.isPresent() && !text.get().trim().isEmpty()) || !tags.isEmpty();
  }

  public void reset() {
    text = Optional.absent();
    tags.clear();
  }

  /** @return true when the project has every tag and shows the text (case ignored) */
  public boolean matches(Project project) {
    if (!project.tags().containsAll(tags)) {
      return false;
    }
    if (!text.isPresent() || text.get().trim().isEmpty()) {
      return true;
    }
    String needle = text.get().trim().toLowerCase(Locale.ROOT);
    if (project.name().toLowerCase(Locale.ROOT).contains(needle)) {
      return true;
    }
    for (LocalTag tag : project.tags()) {
      if (tag.name().toLowerCase(Locale.ROOT).contains(needle)) {
        return true;
      }
    }
    return false;
  }
}
