/*
 * Callback contract: one perform method that takes no arguments and returns nothing.
 */
package com.talrerel.osmose.callbacks;

public interface Action {
  void perform();
}
