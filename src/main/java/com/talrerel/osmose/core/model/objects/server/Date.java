package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import java.io.Serializable;

/**
 * A time given by the server (its clock, in milliseconds since the epoch). The last server time
 * read is kept until the cache is cleared, before a new download.
 */
public final class Date implements Serializable {
  private static final long serialVersionUID = 1L;

  private static Date cached;

  private final long time;

  public Date(long time) {
    this.time = time;
  }

  public long time() {
    return time;
  }

  public java.util.Date asDate() {
    return new java.util.Date(time);
  }

  /** Keeps the given server time as the last one read. */
  public static synchronized void cache(Date date) {
    cached = date;
  }

  /** @return the last server time read since the cache was cleared */
  public static synchronized Optional<Date> cachedDate() {
    return Optional.fromNullable(cached);
  }

  /** Forgets the last server time read. */
  public static synchronized void clearCache() {
    cached = null;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof Date && ((Date) o).time == time);
  }

  @Override
  public int hashCode() {
    return Long.hashCode(time);
  }
}
