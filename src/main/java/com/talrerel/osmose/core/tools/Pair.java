package com.talrerel.osmose.core.tools;

import java.io.Serializable;

/**
 * A mutable pair of values. Both members are public fields that callers may read and reassign; two
 * pairs are equal when both members are equal, so a pair can key a map.
 *
 * @param <F> Type of the first value
 * @param <S> Type of the second value
 */
public class Pair<F, S> implements Serializable {
  private static final long serialVersionUID = 1L;

  public F first;
  public S second;

  public Pair(F first, S second) {
    this.first = first;
    this.second = second;
  }

  public static <F, S> Pair<F, S> of(F first, S second) {
    return new Pair<>(first, second);
  }

  public F getFirst() {
    return first;
  }

  public S getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Pair)) return false;
    Pair<?, ?> other = (Pair<?, ?>) o;
    return (first == null ? other.first == null : first.equals(other.first))
        && (second == null ? other.second == null : second.equals(other.second));
  }

  @Override
  public int hashCode() {
    return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
  }

  @Override
  public String toString() {
    return "Pair{" + first + ", " + second + "}";
  }
}
