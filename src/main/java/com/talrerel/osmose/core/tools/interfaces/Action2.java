package com.talrerel.osmose.core.tools.interfaces;

/**
 * An action taking two arguments.
 */
public interface Action2<A, B> {
  void call(A a, B b);
}
