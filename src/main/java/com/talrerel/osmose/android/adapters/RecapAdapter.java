/*
 * Shows a cart recap list in which each CartRow becomes an item. The item's layout and view holder
 * depend on the row type and, for cart items, on the configuration view type: furniture, shade,
 * accessory, or one of the two headers. At construction the adapter resolves three photo styles
 * from the furniture's catalog, and a static map built once per class holds Glide request options
 * for every PhotoStyle. Binding fills only the views the holder found for its type, loads photos
 * through the adapter's request manager with the style's options, and forwards variant changes and
 * datasheet clicks to the DatasheetOpener.
 */
package com.talrerel.osmose.android.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.f.selection.DatasheetOpener;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.home.CartRow;
import com.talrerel.osmose.android.util.GlideUtilsKt;
import com.talrerel.osmose.android.util.ResourceUtils;
import com.talrerel.osmose.android.util.VariantSpinner;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem;
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.core.style.PhotoStyle;
import com.talrerel.osmose.core.files.DirectoryFiles;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import java.util.List;
import java.util.Map;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public final class RecapAdapter extends AbstractAdapter<RecapAdapter.RecapAdapterItem> {

  /**
   * Receives variant changes from the furniture spinner and datasheet requests from the icon, for
   * every item of this adapter.
   */
  private final DatasheetOpener datasheetOpener;
  /**
   * Furniture photos use a style resolved from the catalog and the category. Accessory and shade
   * photos use the catalog's own styles. All three are read once, here in the constructor.
   */
  private final PhotoStyle furnitureStyle;
  private final PhotoStyle accessoriesStyle;
  private final PhotoStyle shadesStyle;

  public RecapAdapter(
      final Fragment fragment,
      final DatasheetOpener datasheetOpener,
      final Furniture furniture,
      final Category category) {
    super(fragment);
    this.datasheetOpener = datasheetOpener;
    // Guava's Optional.of throws NullPointerException on null, so the category must not be null.
    furnitureStyle = GlideUtilsKt.resolvePhotoStyle(furniture.catalog(), Optional.of(category));
    accessoriesStyle = furniture.catalog().accessoriesPhotoStyle();
    shadesStyle = furniture.catalog().shadesPhotoStyle();
  }

  /**
   * Not static, unlike the comment factory, because RecapAdapterItem is an inner class tied to
   * this adapter instance.
   */
  public final RecapAdapterItem createItem(final CartRow content) {
    return new RecapAdapterItem(content);
  }

  /**
   * Shared by all adapter instances. Because the static block fills it for every PhotoStyle value,
   * a lookup with any style finds options.
   */
  private static final Map<PhotoStyle, RequestOptions> optionsByStyle = Maps.newHashMap();

  static {
    for (final PhotoStyle style : PhotoStyle.values()) {
      // Each option set starts from the style's orientation lock. It then decodes as RGB_565,
      // which uses 2 bytes per pixel instead of 4, scales by ResourceUtils.scaleFactor, and uses
      // shared placeholder and error drawables.
      final RequestOptions options =
          GlideUtilsKt.lockOrientationForDevice(style)
              .format(DecodeFormat.PREFER_RGB_565)
              .sizeMultiplier(ResourceUtils.scaleFactor)
              .placeholder(R.drawable.placeholder_no_photo)
              .error(R.drawable.placeholder_photo_error);
      optionsByStyle.put(style, options);
    }
  }

  /**
   * A view field that is not looked up for the holder's type stays null, so binding must touch
   * only the views found for that type.
   */
  public static final class RecapViewHolder extends AbstractViewHolder {

    private TextView titleView;
    private TextView descriptionView;
    private TextView detailsView;
    private TextView quantityView;
    private TextView priceView;
    private View iconView;
    private View variantLayout;
    private Spinner variantSpinner;
    private TalrerelImageView photoView;

    /**
     * Finds no views. It is used directly by createViewHolder and as the first step of both typed
     * constructors.
     */
    public RecapViewHolder(final View view, final FlexibleAdapter recyclerContext) {
      super(view, recyclerContext);
    }

    public RecapViewHolder(
        final View v, final _ConfigurationViewType type, final FlexibleAdapter recyclerContext) {
      this(v, recyclerContext);
      // For example, a SHADE holder gets title, price, details, description, photo and quantity
      // but no variant spinner or icon. A header holder gets only title and price.
      switch (type) {
        case FURNITURE:
          titleView = v.findViewById(R.id.item_recap_title);
          detailsView = (TextView) v.findViewById(R.id.item_recap_details);
          descriptionView = v.findViewById(R.id.item_recap_description);
          priceView = (TextView) v.findViewById(R.id.item_recap_price);
          photoView = v.findViewById(R.id.item_recap_photo);
          variantLayout = v.findViewById(R.id.item_recap_furniture_variant_layout);
          variantSpinner = v.findViewById(R.id.item_recap_furniture_variant_spinner);
          iconView = v.findViewById(R.id.item_recap_icon);
          break;

        case SHADE:
        case ACCESSORY:
          titleView = v.findViewById(R.id.item_recap_title);
          priceView = (TextView) v.findViewById(R.id.item_recap_price);
          detailsView = (TextView) v.findViewById(R.id.item_recap_details);
          descriptionView = v.findViewById(R.id.item_recap_description);
          photoView = v.findViewById(R.id.item_recap_photo);
          quantityView = (TextView) v.findViewById(R.id.item_recap_quantity);
          break;

        case SHADE_HEADER:
        case ACCESSORY_HEADER:
          titleView = v.findViewById(R.id.item_recap_title);
          priceView = (TextView) v.findViewById(R.id.item_recap_price);
          break;
      }
    }

    public RecapViewHolder(
        final View view, final CartRow.RowType type, final FlexibleAdapter recyclerContext) {
      this(view, recyclerContext);
      // Accepts only EMPTY and finds no views for it. Any other RowType throws, since CART_ITEM
      // rows go to the view-type constructor instead.
      switch (type) {
        case EMPTY:
          break;
        default:
          throw new IllegalStateException("RecapAdapter : unknow item type.");
      }
    }
  }

  /**
   * Inner class, so binding can reach the adapter's styles, opener and request manager.
   */
  public final class RecapAdapterItem extends BaseRecyclerItem {

    private RecapAdapterItem(final CartRow content) {
      super(content);
    }

    @Override
    public final void bindViewHolder(
        final FlexibleAdapter recyclerContext,
        final FlexibleViewHolder holder,
        final int index,
        final List payloads) {
      final RecapViewHolder viewHolder = (RecapViewHolder) holder;
      // Rows other than CART_ITEM, such as EMPTY, bind nothing.
      if (((CartRow) content()).type == CartRow.RowType.CART_ITEM) {
        // titleView is found for every cart-item view type, so it can supply the context here.
        final Context context = viewHolder.titleView.getContext();
        final _ConfigurationViewItem item = ((CartRow) content()).item;
        switch (item.getType()) {
          case FURNITURE:
            final ConfigurationViewFurniture viewFurn = (ConfigurationViewFurniture) item;
            final String price = viewFurn.price();
            viewHolder.titleView.setText(viewFurn.name());
            // Each optional view gets both its text and its visibility set on every bind, because
            // holders are recycled and would otherwise keep a previous row's state.
            if (viewFurn.hasReference()) {
              viewHolder.detailsView.setVisibility(View.VISIBLE);
              viewHolder.detailsView.setText(viewFurn.reference(_ConfigurationViewItem.Usage.RECAP));
            } else {
              viewHolder.detailsView.setVisibility(View.GONE);
            }
            if (viewFurn.hasDescription()) {
              viewHolder.descriptionView.setVisibility(View.VISIBLE);
              viewHolder.descriptionView.setText(
                  viewFurn.description(_ConfigurationViewItem.Usage.RECAP));
            } else {
              viewHolder.descriptionView.setVisibility(View.GONE);
            }

            // An empty price string hides the view, and the text is cleared as well.
            if (price.isEmpty()) {
              viewHolder.priceView.setText(null);
              viewHolder.priceView.setVisibility(View.GONE);
            } else {
              viewHolder.priceView.setVisibility(View.VISIBLE);
              viewHolder.priceView.setText(price);
            }

            if (viewFurn.hasPhoto()) {
              // Furniture photos are loaded from photo().get() as given, while part photos below
              // go through DirectoryFiles.
              final RequestBuilder<Drawable> builder =
                  RecapAdapter.this.getRequestManager(viewHolder.photoView.getContext())
                      .load(viewFurn.photo().get())
                      .apply(optionsByStyle.get(furnitureStyle));
              viewHolder.photoView.set(
                  GlideUtilsKt.applyStyle(builder, viewHolder.photoView, furnitureStyle));
            } else {
              // When there is no photo, the placeholder is set directly without a Glide request.
              viewHolder.photoView.setImageResource(R.drawable.placeholder_no_photo);
            }
            // The spinner binding routes variant changes to datasheetOpener.onVariantChanged.
            VariantSpinner.bindVariantSpinner(
                viewFurn,
                viewHolder.variantLayout,
                viewHolder.variantSpinner,
                datasheetOpener::onVariantChanged);
            if (viewFurn.hasDatasheet()) {
              // The listener is set on every bind so it captures the current row's furniture, not
              // a recycled row's.
              viewHolder.iconView.setOnClickListener(v -> onDatasheetClicked(viewFurn, v));
              viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
              viewHolder.iconView.setVisibility(View.GONE);
            }
            break;

          case SHADE:
          case ACCESSORY:
            final ConfigurationViewPart viewPart = (ConfigurationViewPart) item;
            viewHolder.titleView.setText(viewPart.name(_ConfigurationViewItem.Usage.RECAP));
            // Reference and unit details are joined with a line break only when both are present.
            // For example, "R1" and "2 m" become "R1\n2 m". The capacity of 50 is only a starting
            // size.
            final StringBuilder details = new StringBuilder(50);
            if (viewPart.hasReference()) {
              details.append(viewPart.reference(_ConfigurationViewItem.Usage.RECAP));
            }
            if (viewPart.hasUnitDetails()) {
              if (details.length() > 0) {
                details.append('\n');
              }
              details.append(viewPart.unitDetails(_ConfigurationViewItem.Usage.RECAP));
            }
            viewHolder.detailsView.setText(details.toString());
            if (details.length() > 0) {
              viewHolder.detailsView.setVisibility(View.VISIBLE);
            } else {
              viewHolder.detailsView.setVisibility(View.GONE);
            }
            // Quantity is set unconditionally, because every part row shows it.
            viewHolder.quantityView.setText(viewPart.quantity(_ConfigurationViewItem.Usage.RECAP));
            if (viewPart.hasDescription()) {
              viewHolder.descriptionView.setText(
                  viewPart.description(_ConfigurationViewItem.Usage.RECAP));
              viewHolder.descriptionView.setVisibility(View.VISIBLE);
            } else {
              viewHolder.descriptionView.setVisibility(View.GONE);
              viewHolder.descriptionView.setText(null);
            }
            // Whether the part price shows is decided by displayPartPrice(), not by whether the
            // price string is empty.
            if (viewPart.displayPartPrice()) {
              viewHolder.priceView.setVisibility(View.VISIBLE);
              viewHolder.priceView.setText(viewPart.price(_ConfigurationViewItem.Usage.RECAP));
            } else {
              viewHolder.priceView.setText(null);
              viewHolder.priceView.setVisibility(View.GONE);
            }
            if (viewPart.hasPhoto()) {
              // The style follows the part's own type: accessories use accessoriesStyle and shades
              // use shadesStyle. Any other type throws.
              final PhotoStyle style;
              switch (viewPart.getType()) {
                case ACCESSORY:
                case ACCESSORY_HEADER:
                  style = accessoriesStyle;
                  break;

                case SHADE:
                case SHADE_HEADER:
                  style = shadesStyle;
                  break;

                default:
                  throw new IllegalArgumentException(
                      "Could not retrieve photo style for : " + viewPart.getType());
              }
              // Part photos are loaded as a local file that DirectoryFiles resolves from the
              // photo's document.
              final RequestBuilder<Drawable> builder =
                  RecapAdapter.this.getRequestManager(context)
                      .load(DirectoryFiles.fileFor(viewPart.photo().get().asDocument()))
                      .apply(optionsByStyle.get(style));
              viewHolder.photoView.set(GlideUtilsKt.applyStyle(builder, viewHolder.photoView, style));
            } else {
              viewHolder.photoView.setImageResource(R.drawable.placeholder_no_photo);
            }
            break;

          // Header holders have only title and price views, so only those are bound.
          case ACCESSORY_HEADER:
            final ConfigurationViewAccessoryHeader viewAccHeader =
                (ConfigurationViewAccessoryHeader) item;
            viewHolder.titleView.setText(viewAccHeader.title(_ConfigurationViewItem.Usage.RECAP));
            // The accessory total takes no usage argument, while the shade header total below
            // takes Usage.RECAP. In both cases an empty string hides the price.
            final String accessoriesPrice = viewAccHeader.totalPrice();
            if (accessoriesPrice.isEmpty()) {
              viewHolder.priceView.setText(null);
              viewHolder.priceView.setVisibility(View.GONE);
            } else {
              viewHolder.priceView.setVisibility(View.VISIBLE);
              viewHolder.priceView.setText(accessoriesPrice);
            }
            break;

          case SHADE_HEADER:
            final ConfigurationViewShadeHeader viewShadeHeader = (ConfigurationViewShadeHeader) item;
            viewHolder.titleView.setText(viewShadeHeader.title(_ConfigurationViewItem.Usage.RECAP));
            final String shadesPrice =
                viewShadeHeader.totalPrice(_ConfigurationViewItem.Usage.RECAP);
            if (shadesPrice.isEmpty()) {
              viewHolder.priceView.setText(null);
              viewHolder.priceView.setVisibility(View.GONE);
            } else {
              viewHolder.priceView.setVisibility(View.VISIBLE);
              viewHolder.priceView.setText(shadesPrice);
            }
            break;
        }
      }
    }

    /**
     * The clicked view is not used. The datasheet opens from the furniture's
     * configurationForDatasheet().
     */
    private void onDatasheetClicked(final ConfigurationViewFurniture furniture, final View v) {
      datasheetOpener.openDatasheet(furniture.configurationForDatasheet());
    }

    @Override
    public final int getLayoutId() {
      // Uses the same two-level choice as createTypedViewHolder. For example, CART_ITEM with SHADE
      // gives item_recap_part, the same layout as ACCESSORY. Unknown types throw
      // IllegalArgumentException.
      switch (((CartRow) content()).type) {
        case EMPTY:
          return R.layout.item_recap_empty;
        case CART_ITEM:
          switch (((CartRow) content()).item.getType()) {
            case FURNITURE:
              return R.layout.item_recap_furniture;
            case SHADE:
            case ACCESSORY:
              return R.layout.item_recap_part;
            case SHADE_HEADER:
            case ACCESSORY_HEADER:
              return R.layout.item_recap_header;
            default:
              throw new IllegalArgumentException(
                  "Unsupported recap adapter item : " + ((CartRow) content()).item.getType());
          }
        default:
          throw new IllegalArgumentException(
              "Unsupported recap adapter item : " + ((CartRow) content()).type);
      }
    }

    @Override
    public final FlexibleViewHolder createViewHolder(final FlexibleAdapter recyclerContext, final View view) {
      // The holder built here finds no views.
      return new RecapViewHolder(view, recyclerContext);
    }

    @Override
    public final FlexibleViewHolder createTypedViewHolder(final FlexibleAdapter recyclerContext, final View view) {
      // CART_ITEM rows get the view-type constructor. All other rows go to the RowType
      // constructor, which accepts only EMPTY.
      if (((CartRow) content()).type == CartRow.RowType.CART_ITEM) {
        return new RecapViewHolder(view, ((CartRow) content()).item.getType(), recyclerContext);
      } else {
        return new RecapViewHolder(view, ((CartRow) content()).type, recyclerContext);
      }
    }
  }
}
