package com.talrerel.gwtasync.rx;

/** Receives the values of an {@link Observable}. */
public interface Observer<T> {
  void onNext(T value);
}
