/*
 * Shows, hides and swaps two navigation arrow icons, remembering which of them should be visible
 * in an ArrowState that survives re-attachment through a Bundle. The view ids are fixed at
 * construction, and onAttach looks the ImageViews up again each time a view is attached.
 * moveToPrevious, moveToNext, showAllIcons and hideIcons compare the current state with the target
 * and fade only the arrows that differ. setListener wires the clicks and snaps the icons to the
 * stored state without animation.
 */
package com.talrerel.osmose.android.util.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.views.ViewController;

public final class ArrowNavigator extends ViewController {

  /**
   * View ids resolved inside the view passed to onAttach; both must name ImageViews or the casts
   * there throw.
   */
  private final int nextId;
  private final int previousId;
  /**
   * Bundle key for the arrow state, e.g. identifier "X" gives "HOME_FRAGMENT_ICONS_STATE_TAGX", so
   * navigators with different identifiers can share one bundle; a null identifier throws on
   * toString.
   */
  private final String stateKey;

  ImageView nextArrow;
  ImageView previousArrow;

  /**
   * Which arrows should be visible. The transition methods update it even when the fade helpers
   * skip their animation because nothing is attached, and setListener later reapplies it to the
   * views.
   */
  private ArrowState state = ArrowState.NO_ICONS;

  public ArrowNavigator(final Object identifier, final int nextId, final int previousId) {
    this.stateKey = "HOME_FRAGMENT_ICONS_STATE_TAG" + identifier.toString();
    this.nextId = nextId;
    this.previousId = previousId;
  }

  @Override
  public void onAttach(final View view, final Bundle bundle) {
    // A bundle without this key keeps the state held before; only a missing bundle resets to
    // NO_ICONS.
    if (bundle != null) {
      final ArrowState restored = (ArrowState) bundle.getSerializable(stateKey);
      if (restored != null) {
        state = restored;
      }
    } else {
      state = ArrowState.NO_ICONS;
    }
    nextArrow = (ImageView) view.findViewById(nextId);
    previousArrow = (ImageView) view.findViewById(previousId);
  }

  @Override
  public void onDetach() {
    // Release references.
    nextArrow = null;
    previousArrow = null;
  }

  /**
   * Writes nothing unless attached.
   */
  public void saveState(final Bundle bundle) {
    if (isAttached()) {
      bundle.putSerializable(stateKey, state);
    }
  }

  /**
   * Click listeners go onto the views found in the last onAttach, so this has to be called after
   * each attach; before that it returns without restoring the icons either. The INSTANT switch
   * then forces both arrows to match state, since newly found views need not match it.
   */
  public void setListener(final ArrowListener arrowListener) {
    if (!isAttached()) {
      // Nothing to do here.
      return;
    }
    nextArrow.setOnClickListener(v -> arrowListener.onNextClicked());
    previousArrow.setOnClickListener(v -> arrowListener.onPreviousClicked());
    // Restore the icons of the current state without animation.
    switch (state) {
      case NO_ICONS: {
        hidePreviousIcon(ViewUtils.AnimationMode.INSTANT);
        hideNextIcon(ViewUtils.AnimationMode.INSTANT);
        return;
      }
      case PREVIOUS_ICON: {
        showPreviousIcon(ViewUtils.AnimationMode.INSTANT);
        hideNextIcon(ViewUtils.AnimationMode.INSTANT);
        return;
      }
      case NEXT_ICON: {
        hidePreviousIcon(ViewUtils.AnimationMode.INSTANT);
        showNextIcon(ViewUtils.AnimationMode.INSTANT);
        return;
      }
      case ALL_ICONS: {
        showPreviousIcon(ViewUtils.AnimationMode.INSTANT);
        showNextIcon(ViewUtils.AnimationMode.INSTANT);
        return;
      }
      default:
        return;
    }
  }

  /**
   * Hide the icons displayed.
   *
   * @param animationMode Whether to hide the icons instantly or with an animation.
   */
  public void hideIcons(final ViewUtils.AnimationMode animationMode) {
    // Fades out only the arrows the state says are shown, e.g. PREVIOUS_ICON fades just the
    // previous arrow; state becomes NO_ICONS in every case.
    switch (state) {
      case NO_ICONS:
        break;
      case PREVIOUS_ICON: {
        hidePreviousIcon(animationMode);
        break;
      }
      case NEXT_ICON: {
        hideNextIcon(animationMode);
        break;
      }
      case ALL_ICONS: {
        hidePreviousIcon(animationMode);
        hideNextIcon(animationMode);
        break;
      }
      default:
        break;
    }
    state = ArrowState.NO_ICONS;
  }

  /**
   * Shows only the previous icon.
   */
  public void moveToPrevious(final ViewUtils.AnimationMode animationMode) {
    // Animates only the difference to PREVIOUS_ICON: from ALL_ICONS just the next arrow fades out,
    // from NO_ICONS just the previous one fades in, and from PREVIOUS_ICON nothing happens.
    switch (state) {
      case NEXT_ICON: {
        showPreviousIcon(animationMode);
        hideNextIcon(animationMode);
        state = ArrowState.PREVIOUS_ICON;
        return;
      }
      case PREVIOUS_ICON:
        return;
      case NO_ICONS: {
        showPreviousIcon(animationMode);
        break;
      }
      case ALL_ICONS: {
        hideNextIcon(animationMode);
        break;
      }
      default:
        break;
    }
    state = ArrowState.PREVIOUS_ICON;
  }

  /**
   * Shows only the next icon.
   */
  public void moveToNext(final ViewUtils.AnimationMode animationMode) {
    // Mirror of moveToPrevious: from ALL_ICONS only the previous arrow fades out, from NO_ICONS
    // only the next one fades in.
    switch (state) {
      case PREVIOUS_ICON: {
        hidePreviousIcon(animationMode);
        showNextIcon(animationMode);
        break;
      }
      case NEXT_ICON:
        return;
      case NO_ICONS: {
        showNextIcon(animationMode);
        break;
      }
      case ALL_ICONS: {
        hidePreviousIcon(animationMode);
        break;
      }
      default:
        break;
    }
    state = ArrowState.NEXT_ICON;
  }

  public void showAllIcons(final ViewUtils.AnimationMode animationMode) {
    // Fades in only arrows not yet shown; starting from ALL_ICONS nothing is animated.
    switch (state) {
      case NO_ICONS: {
        showPreviousIcon(animationMode);
        showNextIcon(animationMode);
        break;
      }
      case PREVIOUS_ICON: {
        showNextIcon(animationMode);
        break;
      }
      case NEXT_ICON: {
        showPreviousIcon(animationMode);
      }
      default:
        break;
    }
    state = ArrowState.ALL_ICONS;
  }

  private void showNextIcon(final ViewUtils.AnimationMode animationMode) {
    // Each of the four fade helpers returns early while detached, so a transition made then
    // changes only state.
    if (!isAttached()) {
      // Make sure the views have been instantiated.
      return;
    }
    final ViewUtils.AnimationBuilder animationBuilder =
        ViewUtils.AnimationBuilder.of(nextArrow, ViewUtils.AnimationType.FADE_IN);
    // The mode chosen here decides between an animated and an instant fade; setListener passes
    // INSTANT.
    animationBuilder.mode = animationMode;
    animationBuilder.start();
  }

  private void hideNextIcon(final ViewUtils.AnimationMode animationMode) {
    if (!isAttached()) {
      // Make sure the views have been instantiated.
      return;
    }
    final ViewUtils.AnimationBuilder animationBuilder =
        ViewUtils.AnimationBuilder.of(nextArrow, ViewUtils.AnimationType.FADE_OUT);
    animationBuilder.mode = animationMode;
    animationBuilder.start();
  }

  private void showPreviousIcon(final ViewUtils.AnimationMode animationMode) {
    if (!isAttached()) {
      // Make sure the views have been instantiated.
      return;
    }
    final ViewUtils.AnimationBuilder animationBuilder =
        ViewUtils.AnimationBuilder.of(previousArrow, ViewUtils.AnimationType.FADE_IN);
    animationBuilder.mode = animationMode;
    animationBuilder.start();
  }

  private void hidePreviousIcon(final ViewUtils.AnimationMode animationMode) {
    if (!isAttached()) {
      // Make sure the views have been instantiated.
      return;
    }
    final ViewUtils.AnimationBuilder animationBuilder =
        ViewUtils.AnimationBuilder.of(previousArrow, ViewUtils.AnimationType.FADE_OUT);
    animationBuilder.mode = animationMode;
    animationBuilder.start();
  }

  /**
   * Receives the arrow clicks bound in setListener.
   */
  public interface ArrowListener {
    void onNextClicked();

    void onPreviousClicked();
  }

  /**
   * Saved with Java serialization, which stores enum constants by name, so renaming a constant
   * stops bundles saved before the rename from restoring.
   */
  enum ArrowState {
    NO_ICONS,
    PREVIOUS_ICON,
    NEXT_ICON,
    ALL_ICONS
  }
}
