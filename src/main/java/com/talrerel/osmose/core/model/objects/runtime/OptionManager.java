package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.talrerel.osmose.core.model.objects.server.Option;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the option that prices an item among the candidate options of its option item. The item
 * gives the rule (which option parameters match its current state); the selection is refreshed
 * whenever that state changes.
 */
public class OptionManager implements Serializable {
  private static final long serialVersionUID = 1L;

  private final transient Predicate<OptionParams> matcher;
  private List<Candidate> candidates = Collections.emptyList();
  private boolean initialized;
  private Option selected;

  /** @param matcher tells whether the parameters of an option match the item's current state */
  public OptionManager(Predicate<OptionParams> matcher) {
    this.matcher = matcher;
  }

  public boolean isInitialized() {
    return initialized;
  }

  /** Gives the candidates, in the order they are tried; the selection is not refreshed yet. */
  public void initialize(List<Candidate> candidates) {
    this.candidates = new ArrayList<>(candidates);
    this.initialized = true;
  }

  /** Selects the first candidate whose parameters match the item; none when nothing matches. */
  public void refreshSelection() {
    selected = null;
    for (Candidate candidate : candidates) {
      if (matcher == null || matcher.apply(candidate.params)) {
        selected = candidate.option;
        return;
      }
    }
  }

  public Optional<Option> selectedOption() {
    return Optional.fromNullable(selected);
  }

  public List<Candidate> candidates() {
    return Collections.unmodifiableList(candidates);
  }

  /** An option with the parameters it applies for. Candidates sort by option id. */
  public static final class Candidate implements Comparable<Candidate>, Serializable {
    private static final long serialVersionUID = 1L;

    public final Option option;
    public final OptionParams params;

    public Candidate(Option option, OptionParams params) {
      this.option = option;
      this.params = params;
    }

    public Option getOption() {
      return option;
    }

    public OptionParams getParams() {
      return params;
    }

    @Override
    public int compareTo(Candidate other) {
      return Long.compare(option.id(), other.option.id());
    }
  }

  /**
   * What an option applies for: its option item, the variant and shade references, and free
   * string and number parameters; a null parameter matches anything.
   */
  public static final class OptionParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public final long itemId;
    public String variant;
    public String shadeReferences;
    public String string1;
    public String string2;
    public String string3;
    public String string4;
    public String string5;
    public Double number1;
    public Double number2;
    public Double number3;
    public Double number4;
    public Double number5;

    public OptionParams(long itemId) {
      this.itemId = itemId;
    }

    public long getItemId() {
      return itemId;
    }
  }
}
