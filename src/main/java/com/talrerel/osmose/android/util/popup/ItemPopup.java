/*
 * Manages a popup that shows an item's name, price, description, photo pager and action buttons
 * inside a container view, plus an ArrowNavigator for the photos. PopupState tracks whether the
 * detail layout is inflated (CREATED) and whether it is shown (DISPLAYED). show inflates on first
 * use, fills the views from an ItemDetails and fades the container in. hide fades it out and keeps
 * the layout, while saveState and onAttach carry the state across re-attachment under keys built
 * from the identifier. Button clicks are forwarded to a PopupListener, and FurnitureDetails and
 * PointOfInformationDetails adapt two model types to ItemDetails.
 */
package com.talrerel.osmose.android.util.popup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.adapters.PhotoPagerAdapter;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.views.TalrerelImageButton;
import com.talrerel.osmose.android.util.views.ViewController;
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager;
import com.talrerel.osmose.core.style.PhotoStyle;
import com.talrerel.osmose.core.model.objects.runtime.price.FurniturePrices;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.PointOfInformation;

import java.util.Collection;

public final class ItemPopup extends ViewController {

  /**
   * Prepended to every bundle key, including the arrows' identifier.
   */
  private final String keyPrefix;

  /**
   * The attached view; every popup fade targets it, and the detail layout is inflated into it.
   */
  private ViewGroup container;

  private TextView nameView;
  private TextView priceView;
  private TextView descriptionView;
  private View photosView;
  private View backgroundView;
  private PhotoPagerAdapter photoAdapter;
  private FixedViewPager photosPager;
  private TalrerelImageButton infosButton;
  private TalrerelImageButton visualizeButton;
  private TalrerelImageButton closeButton;
  private ArrowNavigator arrows;

  /**
   * Read only in bindDetailViews, so a change applies from the next inflation on.
   */
  private boolean roundCorners;

  public ItemPopup(final Object identifier) {
    this.keyPrefix = identifier.toString();
  }

  private String keyFor(final String string) {
    return keyPrefix + string;
  }

  @Override
  public void onAttach(final View view, final Bundle bundle) {
    container = (ViewGroup) view;
    // Transparent after each attach until show or refresh fades it in.
    container.setAlpha(0);

    photoAdapter = new PhotoPagerAdapter();
    photoAdapter.setPhotoStyle(PhotoStyle.FIT_CENTER);
    photoAdapter.setBitmapConfig(Bitmap.Config.ARGB_8888);
    photoAdapter.initialize();

    // Recreated with each view. Its arrow state comes back from the bundle when bindDetailViews attaches
    // it.
    arrows = new ArrowNavigator(keyFor("PopupArrows"), R.id.item_popup_next, R.id.item_popup_previous);

    // The restored state decides whether the detail layout is rebuilt now; the bundle is passed on
    // so the arrow state comes back as well.
    if (bundle != null) {
      state = (PopupState) bundle.getSerializable(keyFor("ITEM_POPUP_DETAILS_STATE_KEY"));
    } else {
      state = PopupState.NONE;
    }
    if (state != PopupState.NONE) {
      inflateDetails(bundle);
    }
  }

  @Override
  public void onDetach() {
    // Release references.
    container = null;
    photoAdapter = null;
    nameView = null;
    priceView = null;
    descriptionView = null;
    photosView = null;
    backgroundView = null;
    // The pager may be absent from the layout; its reference to the arrows is cleared before the
    // arrows are detached.
    if (photosPager != null) {
      photosPager.setAlbumArrows(null);
      photosPager = null;
    }
    arrows.detach();
    infosButton = null;
    visualizeButton = null;
    closeButton = null;
  }

  /**
   * Both keys share the prefix, e.g. identifier "P" gives "PITEM_POPUP_DETAILS_STATE_KEY" and
   * "HOME_FRAGMENT_ICONS_STATE_TAGPPopupArrows".
   */
  public void saveState(final Bundle bundle) {
    if (isAttached()) {
      bundle.putSerializable(keyFor("ITEM_POPUP_DETAILS_STATE_KEY"), state);
      arrows.saveState(bundle);
    }
  }

  public void setRoundCorners(final boolean roundCorners) {
    this.roundCorners = roundCorners;
  }

  public void show(
      final PopupListener listener,
      final ItemDetails details,
      final ViewUtils.AnimationMode animationMode
  ) {
    if (!isAttached()) {
      // Make sure the views are instantiated.
      return;
    }
    // First call after a fresh attach inflates the layout, moving NONE to CREATED.
    if (state == PopupState.NONE) {
      inflateDetails(null);
    }
    // Replacing a shown item with animation fades out over 100 ms and fills the new details only
    // in the end action, so content changes while invisible; every other case fills at once and
    // fades in with the caller's mode.
    if (state == PopupState.DISPLAYED && animationMode == ViewUtils.AnimationMode.ANIMATE) {
      final ViewUtils.AnimationBuilder animationBuilder =
          ViewUtils.AnimationBuilder.of(container, ViewUtils.AnimationType.FADE_OUT);
      animationBuilder.duration = 100L;
      animationBuilder.endAction = () -> fillAndFadeIn(listener, details);
      animationBuilder.start();
    } else {
      fillDetails(listener, details);
      if (isAttached()) {
        final ViewUtils.AnimationBuilder animationBuilder =
            ViewUtils.AnimationBuilder.of(container, ViewUtils.AnimationType.FADE_IN);
        animationBuilder.mode = animationMode;
        animationBuilder.start();
      }
    }
    // Set immediately, before a deferred fill has run.
    state = PopupState.DISPLAYED;
  }

  private void fillAndFadeIn(final PopupListener listener, final ItemDetails details) {
    // The end action runs after the fade-out; the popup may have been detached meanwhile, leaving
    // the views nulled by onDetach.
    if (!isAttached()) {
      return;
    }
    fillDetails(listener, details);

    final ViewUtils.AnimationBuilder animationBuilder =
        ViewUtils.AnimationBuilder.of(container, ViewUtils.AnimationType.FADE_IN);
    animationBuilder.duration = 100L;
    animationBuilder.start();
  }

  /**
   * Fades the popup to its state again: in when it is displayed, out otherwise (its container is
   * transparent after each attach, until shown).
   */
  public void refresh(final ViewUtils.AnimationMode animationMode) {
    if (!isAttached()) {
      return;
    }
    final ViewUtils.AnimationBuilder animationBuilder = ViewUtils.AnimationBuilder.of(container,
        state == PopupState.DISPLAYED ? ViewUtils.AnimationType.FADE_IN : ViewUtils.AnimationType.FADE_OUT);
    animationBuilder.mode = animationMode;
    animationBuilder.start();
  }

  public boolean hide(final ViewUtils.AnimationMode animationMode) {
    if (!isAttached()) {
      // Make sure the views have been instantiated.
      return false;
    }
    // Returns true only when a displayed popup starts hiding. The detail views stay inflated as
    // CREATED, so the next show refills them without inflating again.
    switch (state) {
      case NONE:
      case CREATED:
        // Is already hidden, or is not displayed at all.
        return false;
      case DISPLAYED:
        if (isAttached()) {
          final ViewUtils.AnimationBuilder animationBuilder =
              ViewUtils.AnimationBuilder.of(container, ViewUtils.AnimationType.FADE_OUT);
          animationBuilder.mode = animationMode;
          animationBuilder.start();
        }
        state = PopupState.CREATED;
        return true;
      default:
        return false;
    }
  }

  private void inflateDetails(final Bundle bundle) {
    // Clears any earlier layout so repeated inflation never stacks copies.
    container.removeAllViews();

    // Not attached on inflation; it is added only after its views are bound.
    final View view = LayoutInflater.from(container.getContext())
        .inflate(R.layout.item_popup_details, container, false);
    bindDetailViews(view, bundle);

    container.addView(view);
    // Restoring a displayed popup keeps DISPLAYED; otherwise the layout counts as created but
    // hidden.
    if (state != PopupState.DISPLAYED) {
      state = PopupState.CREATED;
    }
  }

  private void bindDetailViews(final View view, final Bundle bundle) {
    nameView = (TextView) view.findViewById(R.id.item_popup_name);
    priceView = (TextView) view.findViewById(R.id.item_popup_price);
    descriptionView = (TextView) view.findViewById(R.id.item_popup_description);
    photosView = view.findViewById(R.id.item_popup_details_photos);
    backgroundView = view.findViewById(R.id.item_popup_background);
    // The first two corner flags are always true and the last two follow roundCorners.
    ViewUtils.setCornerRadii(
        backgroundView,
        backgroundView.getResources().getDimensionPixelSize(R.dimen.button_rounded_radius),
        true,
        true,
        roundCorners,
        roundCorners
    );
    photosPager = (FixedViewPager) view.findViewById(R.id.item_popup_photos);
    // The arrows are attached and linked to the pager only when the layout has one.
    if (photosPager != null) {
      arrows.attach(view, bundle);
      photosPager.setAlbumArrows(arrows);
    }
    infosButton = (TalrerelImageButton) view.findViewById(R.id.item_popup_infos);
    visualizeButton = (TalrerelImageButton) view.findViewById(R.id.item_popup_visualize);
    closeButton = (TalrerelImageButton) view.findViewById(R.id.item_popup_close);
  }

  private void fillDetails(
      final PopupListener listener,
      final ItemDetails details
  ) {
    // Relies on bindDetailViews having run. An absent price hides the price view and sets its text
    // to null.
    nameView.setText(details.getName());
    final Optional<String> price = details.getPrice();
    if (price.isPresent()) {
      priceView.setVisibility(View.VISIBLE);
    } else {
      priceView.setVisibility(View.GONE);
    }
    priceView.setText(price.orNull());
    descriptionView.setText(details.getDescription().orNull());

    // Replaces all photos; the photo section is GONE when the list is empty, and the pager goes
    // back to its first item.
    photoAdapter.clear();
    photoAdapter.addAll(details.getPhotos());
    photosView.setVisibility(details.getPhotos().isEmpty() ? View.GONE : View.VISIBLE);
    photosPager.setCurrentItem(0);
    photosPager.setLoopEnabled(true);
    photosPager.setAnimationDuration(400);
    photosPager.setAdapter(photoAdapter);

    infosButton.setVisibility(details.hasDatasheet() ? View.VISIBLE : View.GONE);
    // The lambdas capture this call's listener and details, so each show rebinds them.
    infosButton.setOnClickListener(v -> onInfosClicked(listener, details, v));

    visualizeButton.setVisibility(details.isDisplayable() ? View.VISIBLE : View.GONE);
    visualizeButton.setOnClickListener(v -> onVisualizeClicked(listener, details, v));

    closeButton.setOnClickListener(v -> onCloseClicked(listener, v));
  }

  private static void onInfosClicked(
      final PopupListener listener,
      final ItemDetails details,
      final View v
  ) {
    listener.onInfosRequested(details);
  }

  private static void onVisualizeClicked(
      final PopupListener listener,
      final ItemDetails details,
      final View v
  ) {
    listener.onVisualizeRequested(details);
  }

  private static void onCloseClicked(
      final PopupListener listener,
      final View v
  ) {
    listener.onCloseRequested();
  }

  /**
   * Source of everything fillDetails shows; getPhotos is read twice per fill.
   */
  public interface ItemDetails {

    Optional<String> getPrice();

    String getName();

    Optional<String> getDescription();

    Collection<Photo> getPhotos();

    boolean hasDatasheet();

    boolean isDisplayable();
  }

  public interface PopupListener {

    void onInfosRequested(ItemDetails details);

    void onVisualizeRequested(ItemDetails details);

    void onCloseRequested();
  }

  public static final class FurnitureDetails implements ItemDetails {

    public final Furniture furniture;

    public FurnitureDetails(final Furniture furniture) {
      this.furniture = furniture;
    }

    @Override
    public Optional<String> getPrice() {
      // The price appears only when the furniture allows it, formatted by FurniturePrices.
      if (furniture.displayPrice()) {
        return Optional.of(FurniturePrices.priceAsString(furniture));
      } else {
        return Optional.absent();
      }
    }

    @Override
    public String getName() {
      return furniture.name();
    }

    @Override
    public Optional<String> getDescription() {
      return furniture.shortDescription();
    }

    @Override
    public Collection<Photo> getPhotos() {
      return furniture.photos();
    }

    @Override
    public boolean hasDatasheet() {
      return furniture.hasDatasheet();
    }

    @Override
    public boolean isDisplayable() {
      return furniture.isDisplayable();
    }
  }

  /**
   * Never has a price, datasheet or visualize action, so those views are hidden for it.
   */
  public static final class PointOfInformationDetails implements ItemDetails {

    private final PointOfInformation pointOfInformation;

    public PointOfInformationDetails(final PointOfInformation pointOfInformation) {
      this.pointOfInformation = pointOfInformation;
    }

    @Override
    public Optional<String> getPrice() {
      return Optional.absent();
    }

    @Override
    public String getName() {
      return pointOfInformation.getName();
    }

    @Override
    public Optional<String> getDescription() {
      // A null description becomes absent, which fillDetails turns back into null text.
      return Optional.fromNullable(pointOfInformation.getDescription());
    }

    @Override
    public Collection<Photo> getPhotos() {
      return pointOfInformation.photos();
    }

    @Override
    public boolean hasDatasheet() {
      return false;
    }

    @Override
    public boolean isDisplayable() {
      return false;
    }
  }

  /**
   * NONE: no detail layout; CREATED: inflated but hidden; DISPLAYED: filled and shown.
   */
  enum PopupState {
    NONE,
    CREATED,
    DISPLAYED
  }

  private PopupState state;
}
