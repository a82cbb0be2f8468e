package com.talrerel.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Values produced on one thread (the engine's) and taken on another (the UI's): add queues a
 * value, drain hands over and forgets everything queued so far, in order.
 */
public final class PendingQueue<T> {
  private final List<T> pending = new ArrayList<>();

  public synchronized void add(final T value) {
    pending.add(value);
  }

  /** @return the values queued since the last drain, oldest first */
  public synchronized List<T> drain() {
    final List<T> values = new ArrayList<>(pending);
    pending.clear();
    return values;
  }

  public synchronized boolean isEmpty() {
    return pending.isEmpty();
  }

  public synchronized void clear() {
    pending.clear();
  }
}
