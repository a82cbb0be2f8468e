/*
 * Immutable holder of a selected home tab, with the tab values and a serializable factory
 * interface for a tab's fragment; the single constructor stores the tab as first and sets second
 * to null.
 */
package com.talrerel.osmose.android.home;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public final class TabSelection implements Serializable {
  private final Tab first;
  private final Tab second;

  public TabSelection(Tab first) {
    this.first = first;
    second = null;
  }

  public final Tab getFirst() {
    return first;
  }

  public final Tab getSecond() {
    return second;
  }

  public enum Tab {
    BOOKMARKS,
    CATALOG,
    PROJECTS,
    SEARCH,
  }

  public interface FragmentProvider extends Serializable {
    Fragment createFragment();
  }
}
