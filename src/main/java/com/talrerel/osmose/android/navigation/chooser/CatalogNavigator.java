package com.talrerel.osmose.android.navigation.chooser;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.talrerel.osmose.android.framework.controllers.ContentSupplier;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.util.ViewUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stack of screens shown one at a time in a fragment container: each {@link NavigationItem}
 * pushed gets its fragment (built by {@link #createFragment}, tagged by {@link #createTag}), going
 * back pops to the previous one. The stack is saved in the state bundle it is built with, so a
 * recreated screen comes back to where it was.
 */
public abstract class CatalogNavigator {
  /** One screen of the navigation. Items are kept in saved states. */
  public interface NavigationItem extends Serializable {
    /** True when the screen's content can be filtered by a search. */
    boolean isFilterable();
  }

  /** Gives the fragment manager holding the container, which may change with the host. */
  public interface FragmentManagerProvider {
    @Nullable
    FragmentManager fragmentManager();
  }

  private static final String HIERARCHY_KEY = "CatalogNavigator_HIERARCHY_KEY";

  protected final ArrayList<NavigationItem> hierarchy = new ArrayList<>();
  protected final int fragmentContainerId;
  protected final ContentSupplier contentSupplier;
  protected final FragmentManagerProvider fragmentManagerProvider;
  protected final BaseController.ControllerInstanceKey controllerKey;
  /** True when the stack came from a saved state and its screens must be shown again. */
  private boolean restored;

  @SuppressWarnings("unchecked")
  protected CatalogNavigator(@Nullable final Bundle savedInstanceState, final int fragmentContainerId,
      final ContentSupplier contentSupplier, final FragmentManagerProvider fragmentManagerProvider,
      final BaseController.ControllerInstanceKey controllerKey) {
    this.fragmentContainerId = fragmentContainerId;
    this.contentSupplier = contentSupplier;
    this.fragmentManagerProvider = fragmentManagerProvider;
    this.controllerKey = controllerKey;
    if (savedInstanceState != null) {
      final Serializable saved = savedInstanceState.getSerializable(stateKey());
      if (saved instanceof ArrayList) {
        hierarchy.addAll((ArrayList<NavigationItem>) saved);
        restored = !hierarchy.isEmpty();
      }
    }
  }

  /** The tag of the fragment showing {@code navigationItem}. */
  public abstract String createTag(NavigationItem navigationItem);

  /** A new fragment showing {@code navigationItem}. */
  public abstract Fragment createFragment(NavigationItem navigationItem);

  private String stateKey() {
    return HIERARCHY_KEY + "_" + controllerKey.name();
  }

  /** Saves the stack into {@code outState}. */
  public void saveState(final Bundle outState) {
    outState.putSerializable(stateKey(), new ArrayList<>(hierarchy));
  }

  /**
   * True when the screens must be pushed again: the host has a saved state and this navigator
   * was not restored from one (its stack is empty).
   */
  public boolean shouldRestore(final boolean hostHasState) {
    return hostHasState && !restored;
  }

  /** Shows {@code item} over the current screen. */
  public void navigate(final NavigationItem item) {
    push(item, true, true, ViewUtils.AnimationMode.ANIMATE);
  }

  /**
   * Shows {@code item}: when it is already in the stack, the screens above it are dropped,
   * otherwise it is pushed.
   */
  public void navigateTo(final NavigationItem item) {
    final int index = hierarchy.indexOf(item);
    if (index >= 0) {
      while (hierarchy.size() > index + 1) {
        hierarchy.remove(hierarchy.size() - 1);
      }
      display(ViewUtils.Direction.REVERSE, ViewUtils.AnimationMode.ANIMATE);
    } else {
      navigate(item);
    }
  }

  /**
   * Pushes {@code item} and shows it; {@code animateLeave} and {@code animateDisplay} tell
   * whether the leaving and the new screen are animated (with {@code mode}) or changed at once.
   */
  public void push(final NavigationItem item, final boolean animateLeave, final boolean animateDisplay,
      final ViewUtils.AnimationMode mode) {
    hierarchy.add(item);
    display(ViewUtils.Direction.FORWARD,
        animateLeave || animateDisplay ? mode : ViewUtils.AnimationMode.INSTANT);
  }

  /** Replaces the whole stack by {@code item}. */
  public void jumpTo(final NavigationItem item, final ViewUtils.AnimationMode mode) {
    hierarchy.clear();
    hierarchy.add(item);
    display(ViewUtils.Direction.FORWARD, mode);
  }

  /** Replaces the current screen by {@code item}. */
  public void replaceCurrent(final NavigationItem item) {
    if (!hierarchy.isEmpty()) {
      hierarchy.remove(hierarchy.size() - 1);
    }
    hierarchy.add(item);
    display(ViewUtils.Direction.FORWARD, ViewUtils.AnimationMode.INSTANT);
  }

  public boolean canGoBack() {
    return hierarchy.size() > 1;
  }

  /** Goes back to the previous screen; false when at the root (nothing done). */
  public boolean goBack() {
    if (!canGoBack()) {
      return false;
    }
    hierarchy.remove(hierarchy.size() - 1);
    display(ViewUtils.Direction.REVERSE, ViewUtils.AnimationMode.ANIMATE);
    return true;
  }

  public boolean isAtRoot() {
    return hierarchy.size() <= 1;
  }

  /** The screen shown, or null before any. */
  @Nullable
  public NavigationItem current() {
    return hierarchy.isEmpty() ? null : hierarchy.get(hierarchy.size() - 1);
  }

  @Nullable
  public NavigationItem last() {
    return current();
  }

  /** The screen below the current one, or null at the root. */
  @Nullable
  public NavigationItem previous() {
    return hierarchy.size() < 2 ? null : hierarchy.get(hierarchy.size() - 2);
  }

  /** The stack, root first. */
  public List<NavigationItem> getItems() {
    return hierarchy;
  }

  /** Shows the current item's fragment in the container, then tells the content supplier. */
  protected void display(final ViewUtils.Direction direction, final ViewUtils.AnimationMode mode) {
    final NavigationItem item = current();
    if (item == null) {
      return;
    }
    final FragmentManager manager = fragmentManagerProvider.fragmentManager();
    if (manager != null && !manager.isStateSaved()) {
      final String tag = createTag(item);
      final FragmentTransaction transaction = manager.beginTransaction();
      if (mode == ViewUtils.AnimationMode.ANIMATE) {
        transaction.setCustomAnimations(
            direction == ViewUtils.Direction.FORWARD ? android.R.anim.slide_in_left : android.R.anim.fade_in,
            android.R.anim.fade_out);
      }
      transaction.replace(fragmentContainerId, createFragment(item), tag);
      transaction.commitNow();
    }
    if (contentSupplier != null) {
      contentSupplier.onItemDisplayed(item, direction);
      contentSupplier.refreshButtons(item);
      contentSupplier.updateTitle();
    }
  }
}
