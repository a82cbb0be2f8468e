package com.talrerel.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Items produced on one thread (the 3D engine's) and taken on another (the UI's), in the order they
 * were added.
 */
public final class PendingQueue<T> {
  private final ConcurrentLinkedQueue<T> items = new ConcurrentLinkedQueue<>();

  public void add(final T item) {
    items.add(item);
  }

  /** @return the oldest item, removed from the queue, or null when there is none */
  public T poll() {
    return items.poll();
  }

  /** @return every item waiting, oldest first, and empties the queue */
  public List<T> drain() {
    final List<T> drained = new ArrayList<>();
    T item;
    while ((item = items.poll()) != null) {
      drained.add(item);
    }
    return drained;
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public void clear() {
    items.clear();
  }
}
