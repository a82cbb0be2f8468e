/*
 * Binds the rows of a cart list for a RecyclerView: configured products, projects, and separators
 * above and below project groups, each with its own layout and holder wiring. CartAdapterItem
 * wraps a CartItem and picks its layout and binding from the item's kind. CartViewHolder looks up
 * child views once per kind and turns taps and quantity edits into calls on every registered
 * CartListener. The accessory and shade detail rows inside a product come from one ViewPool shared
 * by all holders; onAttach must give that pool a context before any bind, and onDetach empties it.
 * Photos load through Glide with request options built once per PhotoStyle, and setItems carries
 * the selected, and so expanded, state of products over when the list is replaced.
 */
package com.talrerel.osmose.android.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.home.sender.cart.CartItem;
import com.talrerel.osmose.android.home.sender.cart.CartItem.CartItemKind;
import com.talrerel.osmose.android.home.sender.cart.CartItemConfig;
import com.talrerel.osmose.android.home.sender.cart.CartItemProject;
import com.talrerel.osmose.android.f.selection.CartListener;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.EditTextHelper;
import com.talrerel.osmose.android.util.GlideUtilsKt;
import com.talrerel.osmose.android.util.ResourceUtils;
import com.talrerel.osmose.android.util.VariantSpinner;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder;
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.android.util.views.StyledView;
import com.talrerel.osmose.core.datalayer.DataLayer;
import com.talrerel.osmose.core.datalayer.utils.DateFormats;
import com.talrerel.osmose.core.style.PhotoStyle;
import com.talrerel.osmose.core.utils.functions.Callback;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem.Usage;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Items and holders are inner classes, so they can reach the listeners, the view pool and the
 * request manager of this adapter instance.
 */
public final class CartItemsAdapter extends AbstractAdapter<CartItemsAdapter.CartAdapterItem> {

    /**
     * One pool per adapter, shared by every holder it binds, so a row freed by one product's bind
     * can be reused by the next product bound.
     */
    private final ViewPool viewPool = new ViewPool();

    /**
     * Every listener in the set is told about each variant change, quantity change, removal and
     * visualize tap. A HashSet holds each listener once and gives no call order.
     */
    public final Set<CartListener> listeners = new HashSet<>();

    /**
     * Wraps one CartItem. content() is cast to CartItem, CartItemConfig or CartItemProject
     * according to its kind, so the content's class must match its kind.
     */
    public final class CartAdapterItem extends BaseRecyclerItem {
        /**
         * Built on the first CONFIG bind of this item and kept afterwards, so the photo URL and
         * style are resolved once per item rather than on each bind. A null callback means the
         * placeholder is shown.
         */
        private PhotoLoader photoLoader;

        /**
         * Takes only the flags of the base item, unlike the other constructor, which is given a
         * CartItem.
         */
        public CartAdapterItem(boolean selectable, int type) {
            super(selectable, type);
        }

        public CartAdapterItem(CartItem item) {
            super(item);
        }

        /**
         * Fills the holder according to the item's kind. For a product it styles the card by its
         * place in a project, rebuilds the shade and accessory rows from pooled views, then sets
         * photo, name and variants from the furniture entry and expands or collapses by the
         * selected flag. For a project it sets name, date, total, product count and photo.
         */
        @Override
        public void bind(final eu.davidea.flexibleadapter.FlexibleAdapter adapter,
                         eu.davidea.viewholders.FlexibleViewHolder holder,
                         int position,
                         List payloads) {
            CartViewHolder cartViewHolder = (CartViewHolder) holder;
            final Context androidContext = cartViewHolder.rootView.getContext();

            switch (((CartItem) content()).kind) {
                case CONFIG:
                    final CartItemConfig config = (CartItemConfig) content();

                    // The kind check repeats the case already chosen, so in effect the loader is
                    // made on the first bind only.
                    if (photoLoader == null
                        && ((CartItem) content()).kind == CartItemKind.CONFIG) {
                        photoLoader = new PhotoLoader();
                        // Furniture and main photo are read once here. The style depends on the
                        // furniture catalog and on any entry the data layer holds for the
                        // furniture id; that entry is wrapped as absent when the lookup gives
                        // null.
                        final Furniture furniture = ((CartItemConfig) content()).config
                                                                                .getConfiguration()
                                                                                .furniture();
                        final Optional<String> url = ((CartItemConfig) content()).config
                                                                                 .mainPhoto();
                        if (url.isPresent()) {
                            final PhotoStyle photoStyle = GlideUtilsKt.resolvePhotoStyle(
                                    furniture.catalog(),
                                    Optional.fromNullable(DataLayer.getInstance()
                                                        .findByFurnitureId(furniture.id()))
                            );
                            // The callback keeps the URL and style, so a later bind only has to
                            // hand it the image view.
                            photoLoader.callback = imageView -> loadPhoto(url, photoStyle, imageView);
                        } else {
                            // No main photo: the FURNITURE case then falls back to the placeholder
                            // drawable.
                            photoLoader.callback = null;
                        }
                    }
                    PhotoLoader currentLoader = photoLoader;

                    // Whether the configuration allows its price to be shown. When false, the
                    // price view is removed from the layout with GONE.
                    final boolean priceVisible = config.config
                            .getConfiguration()
                            .displayPrice();
                    // Corner radius in whole pixels, read as a dimension offset and widened to
                    // float for setCornerRadii2.
                    final float rounding = androidContext.getResources()
                                                         .getDimensionPixelOffset(
                                                                 R.dimen.button_rounded_radius);
                    final boolean showBottomLine;
                    final boolean showBottomLineBig;
                    final boolean showConfigBackgroundLines;
                    // Default tint. Only BOTTOM and MIDDLE switch to the lighter project colour,
                    // so ALONE and any other position keep this one.
                    int backgroundColor = R.color.item_background;

                    // The product's place within its project group decides the card shape and the
                    // lines drawn. BOTTOM shows the big bottom line and the side lines, MIDDLE the
                    // thin bottom line and the side lines, ALONE none of them. The corner flags
                    // passed to setCornerRadii2 differ per case: ALONE sets all four and MIDDLE
                    // none.
                    switch (config.config.projectPosition()) {
                        case BOTTOM:
                            showBottomLine = false;
                            showBottomLineBig = true;
                            showConfigBackgroundLines = true;

                            backgroundColor = R.color.cart_project_item_light;
                            ViewUtils.setCornerRadii2(cartViewHolder.background, rounding,
                                                      false, false, true, true);
                            break;
                        case MIDDLE:
                            showBottomLine = true;
                            showBottomLineBig = false;
                            showConfigBackgroundLines = true;

                            backgroundColor = R.color.cart_project_item_light;
                            ViewUtils.setCornerRadii2(cartViewHolder.background, rounding,
                                                      false, false, false, false);
                            break;
                        case ALONE:
                            showBottomLine = false;
                            showBottomLineBig = false;
                            showConfigBackgroundLines = false;

                            ViewUtils.setCornerRadii2(cartViewHolder.background, rounding,
                                                      true, true, true, true);
                            break;
                        // Any other position draws no lines and does not call setCornerRadii2, so
                        // the corner radii stay as an earlier bind of the reused view left them.
                        default:
                            showBottomLine = false;
                            showBottomLineBig = false;
                            showConfigBackgroundLines = false;
                            break;
                    }

                    ((StyledView) cartViewHolder.background).setBackgroundTint(
                            ResourceUtils.getColorStateListCompat(
                                    androidContext,
                                    backgroundColor
                            )
                    );
                    // INVISIBLE keeps the thin line's space in the layout, while the big line and
                    // the side lines use GONE and give up their space when hidden.
                    cartViewHolder.bottomLine.setVisibility(showBottomLine ? View.VISIBLE
                                                                           : View.INVISIBLE);
                    cartViewHolder.bottomLineBig.setVisibility(showBottomLineBig ? View.VISIBLE
                                                                                 : View.GONE);
                    cartViewHolder.configLeftLine.setVisibility(showConfigBackgroundLines
                                                                ? View.VISIBLE
                                                                : View.GONE);
                    cartViewHolder.configRightLine.setVisibility(showConfigBackgroundLines
                                                                 ? View.VISIBLE
                                                                 : View.GONE);

                    // Every detail row now in the two layouts goes back to the shared pool before
                    // the rows are built again. Rows without a PooledView tag are simply dropped.
                    // The views must also be detached by removeAllViews, because Android refuses
                    // to add a view that still has a parent, and a pooled row may be re-added to
                    // the other layout or to another product's card.
                    for (int i = cartViewHolder.accessoryLayout.getChildCount() - 1; i >= 0; i--) {
                        viewPool.recycleView(cartViewHolder.accessoryLayout.getChildAt(i));
                    }
                    cartViewHolder.accessoryLayout.removeAllViews();

                    // Same for shade rows. Shade and accessory headers share the HEADER pool, so a
                    // header freed here may reappear in the accessory layout.
                    for (int i = cartViewHolder.shadeLayout.getChildCount() - 1; i >= 0; i--) {
                        viewPool.recycleView(cartViewHolder.shadeLayout.getChildAt(i));
                    }
                    cartViewHolder.shadeLayout.removeAllViews();


                    if (priceVisible) {
                        cartViewHolder.price.setVisibility(View.VISIBLE);
                        // Total of the configuration, taken as a ready string and not formatted
                        // here.
                        cartViewHolder.price.setText(
                                config.config.getConfiguration()
                                             .prices()
                                             .totalAsString()
                        );
                    } else {
                        cartViewHolder.price.setVisibility(View.GONE);
                    }

                    // The date text is the label from the added_colon string, one space, and the
                    // creation date formatted by DateFormats.
                    final StringBuilder dateBuilder = new StringBuilder(
                            androidContext.getString(R.string.added_colon))
                            .append(" ")
                            .append(DateFormats.formatDate(config.config
                                                          .getConfiguration()
                                                          .getCreationDate()));
                    cartViewHolder.date.setText(dateBuilder.toString());

                    // Written with the default locale, so the digits follow the device's locale
                    // settings.
                    cartViewHolder.quantityField.setText(
                            String.format(Locale.getDefault(), "%d", config.config.getQuantity())
                    );
                    // The focus callback only fires on focus changes, so the validator is set from
                    // the current focus here, in case the holder is being reused.
                    cartViewHolder.quantityValidator.setVisibility(
                            cartViewHolder.quantityField.hasFocus()
                            ? View.VISIBLE
                            : View.INVISIBLE
                    );

                    // Items are handled in list order, so rows appear in each layout in the order
                    // the configuration lists them. Each case takes a pooled row of the needed
                    // type when that list exists and is not empty, and otherwise inflates a new
                    // one; remove(0) takes the oldest pooled row. A type not named in the switch
                    // is skipped.
                    for (final _ConfigurationViewItem item : config.config.getItems()) {
                        final ConfigurationViewPart part;
                        final ViewPool.PooledView pooledView;

                        switch (item.getType()) {
                            case ACCESSORY_HEADER:
                                final ConfigurationViewAccessoryHeader header = (ConfigurationViewAccessoryHeader) item;
                                // A header row only carries a title. The pooled HEADER rows serve
                                // both accessory and shade headers.
                                if (!viewPool.viewsByType.containsKey(ViewPool.ViewType.HEADER)
                                    || viewPool.viewsByType.get(ViewPool.ViewType.HEADER).isEmpty()) {
                                    // The parent is passed only for layout parameters; the row is
                                    // attached by the addView below.
                                    pooledView = viewPool.createView(
                                            ViewPool.ViewType.HEADER,
                                            cartViewHolder.accessoryLayout
                                    );
                                } else {
                                    pooledView = viewPool.viewsByType.get(ViewPool.ViewType.HEADER)
                                                                     .remove(0);
                                }
                                pooledView.titleText.setText(header.title(Usage.CART));
                                cartViewHolder.accessoryLayout.addView(pooledView.itemView);
                                break;
                            case SHADE_HEADER:
                                final ConfigurationViewShadeHeader shadeHeader = (ConfigurationViewShadeHeader) item;
                                // Inflated against the shade layout, but drawn from the same
                                // HEADER pool as accessory headers.
                                if (!viewPool.viewsByType.containsKey(ViewPool.ViewType.HEADER)
                                    || viewPool.viewsByType.get(ViewPool.ViewType.HEADER).isEmpty()) {
                                    pooledView = viewPool.createView(
                                            ViewPool.ViewType.HEADER,
                                            cartViewHolder.shadeLayout
                                    );
                                } else {
                                    pooledView = viewPool.viewsByType.get(ViewPool.ViewType.HEADER)
                                                                     .remove(0);
                                }
                                pooledView.titleText.setText(shadeHeader.title(Usage.CART));
                                cartViewHolder.shadeLayout.addView(pooledView.itemView);
                                break;
                            case ACCESSORY:
                                part = (ConfigurationViewPart) item;

                                if (!viewPool.viewsByType.containsKey(ViewPool.ViewType.ACCESSORY)
                                    || viewPool.viewsByType.get(ViewPool.ViewType.ACCESSORY).isEmpty()) {
                                    pooledView = viewPool.createView(
                                            ViewPool.ViewType.ACCESSORY,
                                            cartViewHolder.accessoryLayout
                                    );
                                } else {
                                    pooledView = viewPool.viewsByType.get(ViewPool.ViewType.ACCESSORY)
                                                                     .remove(0);
                                }
                                // bindPart fills the title and details before the row is attached.
                                bindPart(androidContext, pooledView, part);
                                cartViewHolder.accessoryLayout.addView(pooledView.itemView);
                                break;
                            case SHADE:
                                part = (ConfigurationViewPart) item;

                                if (!viewPool.viewsByType.containsKey(ViewPool.ViewType.SHADE)
                                    || viewPool.viewsByType.get(ViewPool.ViewType.SHADE).isEmpty()) {
                                    pooledView = viewPool.createView(
                                            ViewPool.ViewType.SHADE,
                                            cartViewHolder.shadeLayout
                                    );
                                } else {
                                    pooledView = viewPool.viewsByType.get(ViewPool.ViewType.SHADE)
                                                                     .remove(0);
                                }
                                bindPart(androidContext, pooledView, part);
                                cartViewHolder.shadeLayout.addView(pooledView.itemView);
                                break;
                            // The furniture entry gives the name, reference, description and
                            // variants. The photo comes from the loader built on the first bind,
                            // not from this entry.
                            case FURNITURE:
                                final ConfigurationViewFurniture furniture = (ConfigurationViewFurniture) item;

                                // The callback is null when the configuration has no main photo.
                                if (currentLoader.callback != null) {
                                    currentLoader.callback.call(cartViewHolder.photo);
                                } else {
                                    cartViewHolder.photo.setImageResource(
                                            R.drawable.placeholder_no_photo);
                                }

                                cartViewHolder.name.setText(furniture.name());

                                // Visualize is offered only for furniture that can be displayed;
                                // GONE frees the button's space otherwise.
                                if (furniture.isDisplayable()) {
                                    cartViewHolder.visualizeButton.setVisibility(View.VISIBLE);
                                } else {
                                    cartViewHolder.visualizeButton.setVisibility(View.GONE);
                                }

                                // Reference and description each hide their view when absent, so
                                // missing text takes no room.
                                if (furniture.hasReference()) {
                                    cartViewHolder.mainReference.setText(
                                            furniture.reference(Usage.CART));
                                    cartViewHolder.mainReference.setVisibility(View.VISIBLE);
                                } else {
                                    cartViewHolder.mainReference.setVisibility(View.GONE);
                                }

                                if (furniture.hasDescription()) {
                                    cartViewHolder.description.setText(
                                            furniture.description(Usage.CART));
                                    cartViewHolder.description.setVisibility(View.VISIBLE);
                                } else {
                                    cartViewHolder.description.setVisibility(View.GONE);
                                }

                                // Fills the variant controls from the furniture. Choosing a
                                // variant informs the listeners with this item and the position
                                // given to this bind.
                                VariantSpinner.bindVariantSpinner(
                                        furniture,
                                        cartViewHolder.variantLayout,
                                        cartViewHolder.variantSpinner,
                                        () -> notifyVariantChanged(config, position)
                                );
                                break;
                        }
                    }

                    // The selected flag, flipped by toggleSelected and restored by setItems,
                    // decides whether the card is expanded. Both branches run, so a reused holder
                    // never keeps the previous item's state.
                    if (config.selected) {
                        cartViewHolder.expand(ViewUtils.AnimationMode.INSTANT);
                    } else {
                        cartViewHolder.collapse(ViewUtils.AnimationMode.INSTANT);
                    }
                    break;

                case PROJECT:
                    final CartItemProject project = (CartItemProject) content();

                    cartViewHolder.projectName.setText(project.project.name());

                    // Projects show their last update date alone, without the label used for
                    // products.
                    cartViewHolder.date.setText(DateFormats.formatDate(project.project.getLastUpdateDate()));

                    final String priceText = project.priceText;
                    // An empty price text hides the total and also drops the dash before the
                    // count.
                    final boolean priceConfigured = !priceText.isEmpty();

                    if (priceConfigured) {
                        cartViewHolder.price.setText(priceText);
                        cartViewHolder.price.setVisibility(View.VISIBLE);
                    } else {
                        cartViewHolder.price.setVisibility(View.GONE);
                    }

                    // Worked example: with a price text and 3 products, the text is " - 3 "
                    // followed by the products string. With no price text and 1 product, it is "1
                    // " followed by the product string. Counts of 0 and 1 both use the singular
                    // string, since only counts above 1 take the plural.
                    final int countValue = project.productCount;
                    final StringBuilder builder = new StringBuilder(10);
                    if (priceConfigured) {
                        builder.append(" - ");
                    }
                    builder.append(String.format(
                            Locale.getDefault(),
                            "%d %s",
                            countValue,
                            androidContext.getString(
                                    countValue > 1 ? R.string.products : R.string.product)
                    ));

                    // The count sits at the start when it follows a total, and is centred when it
                    // stands alone.
                    if (priceConfigured) {
                        cartViewHolder.productCount.setGravity(Gravity.START);
                    } else {
                        cartViewHolder.productCount.setGravity(Gravity.CENTER);
                    }
                    cartViewHolder.productCount.setText(builder);

                    // Project photos use the CENTER_CROP options directly, without the per-catalog
                    // style applied to product photos.
                    final Optional<String> url = project.project.mainPhoto();
                    if (url.isPresent()) {
                        cartViewHolder.photo.set(CartItemsAdapter.this.getRequestManager(androidContext)
                                                         .load(url.get())
                                                         .apply(optionsByScale.get(PhotoStyle.CENTER_CROP))
                        );
                    } else {
                        cartViewHolder.photo.setImageResource(R.drawable.placeholder_no_photo);
                    }
                    break;
                case PROJECT_BOTTOM_SEPARATOR:
                case PROJECT_TOP_SEPARATOR:
                    /* Nothing to do */
                    break;
                // Any other kind is rejected, matching getLayout and the typed holder constructor.
                default:
                    throw new IllegalArgumentException("Unsupported cart item type");
            }
        }

        /**
         * Only reached through a callback that is set when the URL is present, so get() does not
         * fail here. Glide loads with the shared options for the style, applyStyle adjusts the
         * request to the view and style, and the view's background is then cleared while its
         * padding is kept.
         */
        private void loadPhoto(final Optional<String> photoUrlOptional,
                               final PhotoStyle photoStyle,
                               final TalrerelImageView imageView) {
            imageView.set(GlideUtilsKt.applyStyle(
                    CartItemsAdapter.this.getRequestManager(imageView.getContext())
                                         .load(photoUrlOptional.get())
                                         .apply(optionsByScale.get(photoStyle)),
                    imageView,
                    photoStyle
            ));

            ViewUtils.setBackgroundKeepPadding(imageView, null);
        }

        /**
         * Maps each kind to its layout: products, projects and the two separator kinds (which
         * share one layout). A kind not in the switch falls out of it and is rejected.
         */
        @Override
        public int getLayout() {
            switch (((CartItem) content()).kind) {
                case CONFIG:
                    return R.layout.item_cart;
                case PROJECT:
                    return R.layout.item_cart_project;
                case PROJECT_BOTTOM_SEPARATOR:
                case PROJECT_TOP_SEPARATOR:
                    return R.layout.item_cart_separator;
            }
            throw new IllegalArgumentException("Unsupported cart item type");
        }

        /**
         * position is the adapter position given to bind when the variant spinner was bound.
         */
        private void notifyVariantChanged(final CartItemConfig item,
                                          final int position) {
            for (final CartListener listener : listeners) {
                listener.onVariantChanged(item, position);
            }
        }

        /**
         * Fills a pooled shade or accessory row. The title is the bullet symbol, a space and the
         * part name, followed by the quantity text when present, appended with no separator. The
         * details join reference, unit details and description with a line break only between the
         * parts that are present: reference and description alone give the reference, a line break
         * and the description. With
         * none of the three, the details view is hidden.
         */
        private void bindPart(final Context context,
                              final ViewPool.PooledView pooledView,
                              final ConfigurationViewPart part) {
            /* Title */
            final StringBuilder titleBuilder = new StringBuilder(
                    part.name(Usage.CART));
            if (part.hasQuantity()) {
                titleBuilder.append(part.quantity(Usage.CART));
            }
            pooledView.titleText.setText(
                    new StringBuilder().append(context.getString(R.string.bullet_symbol))
                                       .append(" ")
                                       .append(titleBuilder.toString())
            );

            final StringBuilder detailsBuilder = new StringBuilder(200);
            if (part.hasReference()) {
                detailsBuilder.append(part.reference(Usage.CART));
            }

            if (part.hasUnitDetails()) {
                if (detailsBuilder.length() > 0) {
                    detailsBuilder.append("\n");
                }
                detailsBuilder.append(part.unitDetails(Usage.CART));
            }

            if (part.hasDescription()) {
                if (detailsBuilder.length() > 0) {
                    detailsBuilder.append("\n");
                }
                detailsBuilder.append(part.description(Usage.CART));
            }

            if (detailsBuilder.length() > 0) {
                pooledView.detailsText.setVisibility(View.VISIBLE);
                pooledView.detailsText.setText(detailsBuilder.toString());
            } else {
                pooledView.detailsText.setVisibility(View.GONE);
            }
        }

        /**
         * Builds the holder with the base constructor only, so none of its view fields are looked
         * up. bind needs the holder made by createTypedViewHolder.
         */
        @Override
        public eu.davidea.viewholders.FlexibleViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, View v) {
            return new CartViewHolder(v, adapter);
        }

        /**
         * Passes this item's kind, so the holder looks up the views of the matching layout and
         * wires their listeners.
         */
        @Override
        public eu.davidea.viewholders.FlexibleViewHolder createTypedViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, View v) {
            return new CartViewHolder(v, ((CartItem) content()).kind, adapter);
        }
    }

    /**
     * Holds the child views of one row. Which fields are set depends on the kind given to the
     * constructor; the rest stay null for that kind. photo and date use the same ids in the
     * product and project layouts, while price points to a different id in each.
     */
    public final class CartViewHolder extends AbstractViewHolder {
        /**
         * Card background. It must be a StyledView, since bind casts it to set the tint.
         */
        private View background;
        private View bottomLine;
        private View bottomLineBig;
        private View configLeftLine;
        private View configRightLine;

        private TalrerelImageView photo;
        private TextView name;
        private TextView price;
        private EditText quantityField;
        /**
         * Confirm icon next to the quantity, shown only while the quantity field has focus.
         * Tapping it requests focus for the field's parent.
         */
        private TalrerelImageView quantityValidator;
        private TextView date;

        private TextView description;
        private ImageView removeButton;

        private ImageView visualizeButton;

        private TextView mainReference;

        private View variantLayout;
        private Spinner variantSpinner;

        private ViewGroup shadeLayout;
        private ViewGroup accessoryLayout;

        /* Project */
        private TextView projectName;
        /**
         * Project layout only: the count of products, possibly shown after the total.
         */
        private TextView productCount;

        public CartViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(v, adapter);
        }

        /**
         * Looks up views by the ids of the layout that getLayout gives the same kind, and wires
         * the click handlers. Separators get nothing, and any other kind is rejected.
         */
        public CartViewHolder(View v, CartItemKind kind, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            this(v, adapter);
            switch (kind) {
                case CONFIG:
                    this.background = v.findViewById(R.id.item_cart_background);
                    this.bottomLine = v.findViewById(R.id.item_cart_bottom_line);
                    this.bottomLineBig = v.findViewById(R.id.item_cart_bottom_line_big);
                    this.configLeftLine = v.findViewById(R.id.item_cart_config_left_line);
                    this.configRightLine = v.findViewById(R.id.item_cart_config_right_line);

                    this.photo = (TalrerelImageView) v.findViewById(R.id.item_cart_photo);
                    this.name = (TextView) v.findViewById(R.id.item_cart_name);
                    this.price = (TextView) v.findViewById(R.id.item_cart_price);
                    this.quantityField = (EditText) v.findViewById(R.id.item_cart_quantity);
                    this.quantityValidator = (TalrerelImageView) v.findViewById(
                            R.id.item_cart_quantity_validator);
                    this.date = (TextView) v.findViewById(R.id.item_cart_date);
                    this.description = (TextView) v.findViewById(R.id.item_cart_description);
                    this.removeButton = (ImageView) v.findViewById(R.id.item_cart_button_remove);
                    // The remove button gets a spoken label from resources, read by accessibility
                    // services.
                    this.removeButton.setContentDescription(
                            v.getContext().getString(R.string.cart_remove));
                    this.visualizeButton = (ImageView) v.findViewById(
                            R.id.item_cart_button_visualize);

                    this.mainReference = (TextView) v.findViewById(
                            R.id.item_cart_details_main_reference);

                    this.variantLayout = v.findViewById(R.id.item_cart_variant_layout);
                    this.variantSpinner = (Spinner) v.findViewById(
                            R.id.item_cart_furniture_variant_spinner);

                    this.shadeLayout = (ViewGroup) v.findViewById(
                            R.id.item_cart_details_shade_layout);
                    this.accessoryLayout = (ViewGroup) v.findViewById(
                            R.id.item_cart_details_accessory_layout);

                    // expandLayout is a field of the base holder. It is set only for products, the
                    // only kind that bind expands or collapses.
                    this.expandLayout = v.findViewById(R.id.item_cart_expand_layout);

                    // Quantity edits go through EditTextHelper. The callbacks look up the item by
                    // the holder's current position rather than keeping the item from bind,
                    // because the holder is reused for other items.
                    EditTextHelper.setUp(this.quantityField, new EditTextHelper.TextInputListener() {
                        @Override
                        public void onTextConfirmed(final CharSequence charSequence) {
                            int position = getItemPosition();
                            CartAdapterItem cartItem = CartItemsAdapter.this.getItem(position);
                            // With no item at that position, nothing is updated or reported.
                            if (cartItem != null) {
                                CartItemConfig item = (CartItemConfig) cartItem.content();
                                // The text comes clamped to 1..99 by EditTextHelper. The model is
                                // updated before the listeners run, so they see the new quantity.
                                item.config.setQuantity(
                                        Math.max(1, Integer.parseInt(charSequence.toString()))
                                );

                                for (final CartListener listener : listeners) {
                                    listener.onQuantityChanged(item, position);
                                }
                            }
                        }

                        @Override
                        public void onFocusChanged(final boolean hasFocus) {
                            quantityValidator.setVisibility(
                                    hasFocus ? View.VISIBLE : View.INVISIBLE);
                        }
                    });

                    // Each button handler reads the item at the holder's current position when
                    // tapped, not at bind time.
                    this.quantityValidator.setOnClickListener(this::focusQuantity);
                    this.removeButton.setOnClickListener(this::onRemoveClicked);
                    this.visualizeButton.setOnClickListener(this::onConfigVisualizeClicked);
                    break;

                // Project rows wire their own remove and visualize handlers, which report a
                // CartItemProject instead of a CartItemConfig.
                case PROJECT:
                    this.projectName = (TextView) v.findViewById(R.id.item_cart_project_name);

                    this.photo = (TalrerelImageView) v.findViewById(R.id.item_cart_photo);
                    this.date = (TextView) v.findViewById(R.id.item_cart_date);
                    this.price = (TextView) v.findViewById(R.id.item_cart_project_total);
                    this.productCount = (TextView) v.findViewById(R.id.item_cart_product_count);
                    this.removeButton = (ImageView) v.findViewById(R.id.item_cart_button_remove);
                    this.removeButton.setContentDescription(
                            v.getContext().getString(R.string.cart_remove));
                    this.visualizeButton = (ImageView) v.findViewById(
                            R.id.item_cart_button_visualize);

                    this.removeButton.setOnClickListener(this::onProjectRemoveClicked);
                    this.visualizeButton.setOnClickListener(this::onProjectVisualizeClicked);
                    break;
                case PROJECT_TOP_SEPARATOR:
                case PROJECT_BOTTOM_SEPARATOR:
                    /* Nothing to do */
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported cart item type");
            }
        }

        private void focusQuantity(final View v) {
            ((View) quantityField.getParent()).requestFocus();
        }

        /**
         * Reports the product at the current position to every listener; with no item there,
         * nothing is reported. The cast relies on this handler being wired only on product rows.
         */
        private void onRemoveClicked(final View v) {
            final int position = getItemPosition();
            final CartAdapterItem cartItem = CartItemsAdapter.this.getItem(position);
            if (cartItem != null) {
                CartItemConfig item = (CartItemConfig) cartItem.content();
                for (final CartListener listener : listeners) {
                    listener.onConfigRemoved(item, position);
                }
            }
        }

        /**
         * Same lookup as removal, reporting a visualize request for the product.
         */
        private void onConfigVisualizeClicked(final View v) {
            final int position = getItemPosition();
            final CartAdapterItem cartItem = CartItemsAdapter.this.getItem(position);
            if (cartItem != null) {
                CartItemConfig item = (CartItemConfig) cartItem.content();
                for (final CartListener listener : listeners) {
                    listener.onConfigVisualized(item, position);
                }
            }
        }

        /**
         * Project counterpart of the removal handler, wired only on project rows.
         */
        private void onProjectRemoveClicked(final View v) {
            final int position = getItemPosition();
            final CartAdapterItem cartItem = CartItemsAdapter.this.getItem(position);
            if (cartItem != null) {
                final CartItemProject item = (CartItemProject) cartItem.content();
                for (final CartListener listener : listeners) {
                    listener.onProjectRemoved(item, position);
                }
            }
        }

        /**
         * Project counterpart of the visualize handler, reporting the project at the current
         * position.
         */
        private void onProjectVisualizeClicked(final View v) {
            final int position = getItemPosition();
            final CartAdapterItem cartItem = CartItemsAdapter.this.getItem(position);
            if (cartItem != null) {
                final CartItemProject item = (CartItemProject) cartItem.content();
                for (final CartListener listener : listeners) {
                    listener.onProjectVisualized(item, position);
                }
            }
        }

        /**
         * Flips the selected flag of the item at the given position and returns the new value.
         * bind reads this flag to expand or collapse the row.
         */
        @Override
        public boolean toggleSelected(final int position) {
            CartAdapterItem cartItem = CartItemsAdapter.this.getItem(position);
            CartItem item = (CartItem) cartItem.content();
            item.selected = !item.selected;

            return item.selected;
        }
    }

    /**
     * Holds the photo callback of one product item. The private constructor leaves creation to the
     * enclosing adapter code.
     */
    static final class PhotoLoader {
        private Callback<TalrerelImageView> callback;

        private PhotoLoader() {
        }
    }

    /* Keeps inflated header, shade and accessory rows for reuse between binds. */
    static final class ViewPool {
        enum ViewType {
            HEADER,
            SHADE,
            ACCESSORY
        }

        /**
         * Free rows per type. onAttach puts an empty list for each type, addToPool creates a list
         * when one is missing, and bind takes rows from the front with remove(0).
         */
        private final Map<ViewType, List<PooledView>> viewsByType = new HashMap<>();

        /**
         * Set by onAttach and cleared by onDetach. createView inflates with it, so rows must be
         * created between those two calls.
         */
        private Context context;

        /**
         * Couples an inflated row with its type and text views. The row's tag points back to this
         * object, which is how recycleView finds it.
         */
        static final class PooledView {
            private final ViewType type;

            public final View itemView;
            private final TextView titleText;
            private final TextView detailsText;

            private PooledView(final ViewType type, final View itemView) {
                this.type = type;

                this.itemView = itemView;
                // The tag lets recycleView recover this object, and so its type, from the bare
                // view.
                this.itemView.setTag(this);

                this.titleText = (TextView) itemView.findViewById(
                        R.id.item_cart_details_title);
                this.detailsText = (TextView) itemView.findViewById(
                        R.id.item_cart_details_details);
            }
        }

        /**
         * Inflates a new row for the type without attaching it. Headers and shades are inflated
         * against the given parent for their layout parameters; the accessory row, the default
         * case, is inflated with no parent.
         */
        private PooledView createView(final ViewType type,
                                      final ViewGroup parent) {
            switch (type) {
                case HEADER:
                    return new PooledView(
                            type,
                            LayoutInflater.from(context).inflate(
                                    R.layout.item_cart_details_header, parent, false)
                    );
                case SHADE:
                    return new PooledView(
                            type,
                            LayoutInflater.from(context).inflate(
                                    R.layout.item_cart_details_shade, parent, false)
                    );
                default:
                    //noinspection ConstantConditions
                    return new PooledView(
                            type,
                            LayoutInflater.from(context)
                                          .inflate(R.layout.item_cart_details_accessory,
                                                   null)
                    );
            }
        }

        /**
         * Creates the type's list on first use, as after onDetach has cleared the map, then
         * appends the row at the end while bind reuses rows from the front.
         */
        private void addToPool(final ViewType type,
                               final PooledView view) {
            if (!viewsByType.containsKey(type)) {
                viewsByType.put(type, new ArrayList<>(3));
            }
            viewsByType.get(type).add(view);
        }

        /**
         * Puts a row back into the pool by its tag. Views with no tag, or whose tag is not a
         * PooledView, are ignored, so only rows made by createView are reused.
         */
        final void recycleView(final View view) {
            if (view.getTag() == null) {
                return;
            }

            try {
                final PooledView pooledView = (PooledView) view.getTag();
                final ViewType type = pooledView.type;

                addToPool(type, pooledView);
            } catch (final ClassCastException e) {
                // The tag does not belong to a pooled view; nothing to recycle.
            }
        }
    }

    /**
     * One set of Glide request options per PhotoStyle, built once when the class loads and shared
     * by every adapter instance. bind and loadPhoto look options up by style.
     */
    private static final Map<PhotoStyle, com.bumptech.glide.request.RequestOptions> optionsByScale = Maps.newHashMap();

    static {
        // Each style's options start from lockOrientationForDevice and are scaled by
        // ResourceUtils.scaleFactor as read at class load. They show the no-photo drawable while
        // loading and a separate drawable on error.
        for (final PhotoStyle style : PhotoStyle.values()) {
            optionsByScale.put(
                    style,
                    GlideUtilsKt.lockOrientationForDevice(style).sizeMultiplier(ResourceUtils.scaleFactor)
                                                   .placeholder(R.drawable.placeholder_no_photo)
                                                   .error(R.drawable.placeholder_photo_error)
            );
        }
    }

    public CartItemsAdapter(final Fragment fragment) {
        super(fragment);
    }

    /**
     * Gives the pool its context and fresh empty lists for the three row types before the base
     * attach runs, so any bind that follows finds the pool ready. Rows pooled earlier are dropped
     * along with the replaced lists.
     */
    @Override
    public final void onAttach(final RecyclerView rv) {
        this.viewPool.context = rv.getContext();
        this.viewPool.viewsByType.put(ViewPool.ViewType.HEADER, new ArrayList<>());
        this.viewPool.viewsByType.put(ViewPool.ViewType.SHADE, new ArrayList<>());
        this.viewPool.viewsByType.put(ViewPool.ViewType.ACCESSORY, new ArrayList<>());
        super.onAttach(rv);
    }

    /**
     * Base detach runs first. The pool then drops its context and every pooled row, leaving an
     * empty map that addToPool or a later onAttach rebuilds.
     */
    @Override
    public final void onDetach(final RecyclerView rv) {
        super.onDetach(rv);
        this.viewPool.context = null;
        for (final List<ViewPool.PooledView> cachedViews : this.viewPool.viewsByType.values()) {
            cachedViews.clear();
        }

        this.viewPool.viewsByType.clear();
    }

    /**
     * Keeps product cards expanded when the list is replaced. Of the items from getItems(true),
     * those whose content is selected are kept. Each product in the new list whose configuration
     * equals that of a kept product is then marked selected before the base adapter takes the
     * list. Example: if product A is expanded and the list is rebuilt with a new item for the same
     * configuration, that item binds expanded. Flags are only set here, never cleared.
     */
    @Override
    public final void setItems(final List<CartItemsAdapter.CartAdapterItem> items) {
        // Copied, so entries can be removed below without touching the adapter's own list.
        final List<CartItemsAdapter.CartAdapterItem> selectedDusts = Lists.newArrayList(getItems(true));

        for (final Iterator<CartItemsAdapter.CartAdapterItem> it = selectedDusts.iterator();
             it.hasNext(); ) {
            final CartItemsAdapter.CartAdapterItem item = it.next();

            final CartItem content = (CartItem) item.content();
            // Items with no content or not selected are dropped, so the casts of
            // selected.content() below always see a non-null CartItem.
            if (content != null && content.selected) {
                continue;
            } else {
                it.remove();
            }
        }

        // Only products are matched, and by equals on their configurations rather than on the cart
        // items, so a different item object for the same configuration still matches. Project
        // selection is not carried over.
        for (final CartItemsAdapter.CartAdapterItem dust : items) {
            if (dust.content() != null) {
                for (final CartItemsAdapter.CartAdapterItem selected : selectedDusts) {
                    if (((CartItem) dust.content()).kind.equals(CartItemKind.CONFIG)
                        && ((CartItem) selected.content()).kind.equals(CartItemKind.CONFIG)
                        && ((CartItemConfig) dust.content()).config
                            .getConfiguration()
                            .equals(((CartItemConfig) selected.content()).config.getConfiguration()
                            )) {
                        ((CartItem) dust.content()).selected = true;
                    }
                }
            }
        }

        // The base adapter receives the list after the flags are set, so any bind it triggers sees
        // them.
        super.setItems(items);
    }
}
