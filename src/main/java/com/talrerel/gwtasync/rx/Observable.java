package com.talrerel.gwtasync.rx;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stream of values pushed to its observers as they are published (values published before an
 * observer subscribes are not replayed to it).
 */
public class Observable<T> {
  /** Ends a subscription. */
  public interface Subscription {
    void unsubscribe();
  }

  private final CopyOnWriteArrayList<Observer<T>> observers = new CopyOnWriteArrayList<>();

  public Subscription subscribe(final Observer<T> observer) {
    observers.add(observer);
    return new Subscription() {
      @Override
      public void unsubscribe() {
        observers.remove(observer);
      }
    };
  }

  /** Hands the value to every current observer, in subscription order. */
  public void publish(final T value) {
    for (final Observer<T> observer : observers) {
      observer.onNext(value);
    }
  }
}
