package com.talrerel.osmose.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.badlogic.gdx.graphics.Color;
import com.google.common.base.Charsets;
import com.talrerel.osmose.android.ResourceIds;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility functions relative to views.
 */
public final class ResourceUtils {

    /** The options of the catalogue's photos: the no-photo placeholder when a photo can't be read. */
    public static final com.bumptech.glide.request.RequestOptions DEFAULT_IMAGE_OPTION =
            new com.bumptech.glide.request.RequestOptions().error(com.talrerel.osmose.android.medley.R.drawable.placeholder_no_photo);

    /** Cache to match font names to Typeface instances. */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    /** Scale factor depending on the maximum heap memory available. */
    public static float scaleFactor;

    /** Define scaleFactor. */
    static {
        // maxMemory in MiB, floored. For example, 24.9 MiB gives 24 and so 0.8; 16 gives 0.6; 64
        // gives 1.0.
        final int heap = (int) (Runtime.getRuntime().maxMemory() / 1024L / 1024L);
        if (heap <= 16) {
            scaleFactor = 0.6F;
        } else if (heap <= 24) {
            scaleFactor = 0.8F;
        } else {
            scaleFactor = 1.0F;
        }
    }

    /**
     * Set the body of a {@link TextView} using a raw file content and without blocking the calling thread.
     *
     * @param view {@link TextView} to print the raw text.
     * @param rawId id of the raw resource to read
     * @throws IOException if the raw resource cannot be read.
     */
    public static void setTextFromRawResource(final TextView view, final int rawId) throws IOException {
        // Cleared first so old content never stays on screen, even when rawId is 0 or reading
        // fails.
        view.setText("");
        // 0 is never a valid Android resource id, so it means no content.
        if (rawId == 0) {
            return;
        }
        final InputStream source = view.getResources().openRawResource(rawId);
        try {
            final String body = IOUtils.toString(source, Charsets.UTF_8);
            // Posted so the text is applied on the view's UI thread.
            view.post(
                    () -> setTextOnView(view, body)
            );
        } finally {
            // Closed on both success and failure. The posted text no longer needs the stream.
            IOUtils.closeQuietly(source);
        }
    }

    /**
     * Set the text value of a view.
     *
     * @param view view to set the text.
     * @param text text to show in the view.
     */
    private static void setTextOnView(final TextView view, final String text) {
        view.setText(text);
    }

    /**
     * Convert a density-independent value into pixels.
     *
     * @param context related context.
     * @param px dimension in dp to convert.
     * @return the matching number of pixels.
     */
    public static int dpToPx(final Context context, final int px) {
        // The float result is truncated. For example, 10 dp at density 1.5 gives 15 px, while 1 dp
        // at 0.75 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics());
    }

    /**
     * Get the 'add' drawable.
     *
     * @param context context related to the concerned views.
     *
     * @return the drawable.
     */
    @SuppressLint("NewApi")
    public static Drawable getAddIcon(final Context context) {
        final Drawable drawable;
        // Context.getDrawable exists from API 21. Older devices use the Resources variant.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(R.drawable.ic_action_add);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.ic_action_add);
        }
        return drawable;
    }

    /**
     * Load a value-related resource id.
     *
     * @param context context to use to load a resource.
     * @param valueId id refering to a value.
     * @return resource id.
     */
    public static int getResourceIdFromValue(final Context context, final int valueId) {
        final TypedValue value = new TypedValue();
        // resolveRefs follows reference chains, so resourceId is the final target, not the
        // intermediate value.
        context.getResources().getValue(valueId, value, true);
        return value.resourceId;
    }

    /**
     * Get a {@link ColorStateList} holding the primary text color of the context theme.
     *
     * @param context used to resolve the theme attribute and the color.
     * @return a ColorStateList object containing the primary text color.
     */
    public static ColorStateList getPrimaryTextColors(final Context context) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.textColorPrimary
        });
        // The attribute must be a color resource reference. A literal color gives id 0 here.
        final int colorId = a.getResourceId(0, 0);
        a.recycle();
        return new ColorStateList(
                new int[][]{
                        new int[0]
                },
                new int[]{
                        getColorCompat(context, colorId),
                }
        );
    }

    /**
     * API Independant color getter.
     * @param context use to get colors.
     * @param colorResId id of the color to fetch.
     * @return the matching color (ARGB).
     */
    @SuppressLint("NewApi")
    public static int getColorCompat(final Context context, final int colorResId) {
        final int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getColor(colorResId);
        } else {
            color = getColorLegacy(context, colorResId);
        }
        return color;
    }

    public static Color getLibgdxColor(final Context context, final int colorResId) {
        final int androidColor = getColorCompat(context, colorResId);
        // Android packs ARGB into an int, while libGDX takes RGBA floats in 0..1. The & 0xFF masks
        // sign extension from >>. For example, 0x80FF0000 gives r = 1, g = 0, b = 0, a ≈ 0.502.
        return new Color(
                (androidColor >> 16 & 0xFF) / 255f,
                (androidColor >> 8 & 0xFF) / 255f,
                (androidColor & 0xFF) / 255f,
                (androidColor >> 24 & 0xFF) / 255f
        );
    }

    @SuppressWarnings("deprecation")
    private static int getColorLegacy(final Context context, final int colorResId) {
        return context.getResources().getColor(colorResId);
    }

    /**
     * API Independant color state list getter.
     * @param context use to get the color.
     * @param colorResId id of the color state list to fetch.
     * @return the matching color state list.
     */
    @SuppressLint("NewApi")
    public static ColorStateList getColorStateListCompat(final Context context, final int colorResId) {
        final ColorStateList list;
        // Context.getColorStateList exists from API 23. Older devices use the Resources variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            list = context.getColorStateList(colorResId);
        } else {
            list = context.getResources().getColorStateList(colorResId);
        }
        return list;
    }

    public static float getFloatResource(final Context context, final int floatId) {
       final TypedValue value = new TypedValue();
        context.getResources().getValue(floatId, value, true);
        // The resource must be a float type for getFloat to read it.
        return value.getFloat();
    }

    /**
     * Pick a {@link Typeface} object for a {@link TextView}.
     *
     * @param context context related to the concerned views.
     * @param attributeSet view attributes where to find the font.
     * @param fontId default font id, overridden by the font found in the attributes.
     *
     * @return a correct {@link Typeface} related to the references attribute set.
     */
    public static Typeface getTypeface(
            final Context context,
            final AttributeSet attributeSet,
            final String fontId
    ) {
        final String finalFontId;
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, ResourceIds.Styleable.View);
            // Index 2 of the View styleable overrides the fontId argument when it is set.
            String fontIdFromAttrs = a.getString(2);
            finalFontId = fontIdFromAttrs != null ? fontIdFromAttrs : fontId;
            // Recycled only after the string has been read.
            a.recycle();
        } else {
            finalFontId = fontId;
        }
        return loadTypeface(context, finalFontId);
    }


    /**
     * Load a typeface from an asset or memory cache.
     * @param context use to load the typeface.
     * @param fontId typeface asset file name.
     * @return the related typeface or null if no font id is given.
     */
    public static Typeface loadTypeface(
            final Context context,
            final String fontId
    ) {
        Typeface typeface;
        // A null or empty id returns null without touching the cache.
        if (fontId != null && !fontId.isEmpty()) {
            typeface = TYPEFACES.get(fontId);
            if (typeface == null) {
                // Assets are looked up under "fonts/". For example, "x.ttf" resolves to
                // "fonts/x.ttf".
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontId);
                TYPEFACES.put(fontId, typeface);
            }
        } else {
            typeface = null;
        }
        return typeface;
    }

    public static Typeface loadTypeface(final File font) {
        Typeface typeface;
        if (font != null && font.exists()) {
            // Shares the cache with asset fonts. Absolute paths start with a separator, so they do
            // not collide with bare asset names.
            typeface = TYPEFACES.get(font.getAbsolutePath());
            if (typeface == null) {
                typeface = Typeface.createFromFile(font);
                TYPEFACES.put(font.getAbsolutePath(), typeface);
            }
        } else {
            typeface = null;
        }
        return typeface;
    }

    /**
     * Load a catalog price coefficient from the app preferences.
     * @param context use to load preferences.
     * @param basePriceCoefficient catalog to load the coefficient for.
     * @return the stored price coefficient, else the catalog's own one, else 1.
     */
    public static BigDecimal getPriceCoefficient(final Context context, final Catalog basePriceCoefficient) {
        final String key = AppPreferences.getCatalogPriceCoefficient(basePriceCoefficient);
        Float coefficient = AppPreferences.getOptionalFloat(context, key);
        // Fallback order: the stored value, then the catalog's coefficient, then 1.
        if (coefficient == null) {
            if (basePriceCoefficient != null) {
                return basePriceCoefficient.priceCoefficient();
            }
            coefficient = 1f;
        }
        // The float is read through its decimal text, so a stored 1.1 stays 1.1 (not
        // 1.10000002384185791015625).
        return new BigDecimal(coefficient.toString());
    }

    public static void setPriceCoefficient(
            final Context context, final Catalog basePriceCoefficient, final BigDecimal priceCoefficient
    ) {
        final String key = AppPreferences.getCatalogPriceCoefficient(basePriceCoefficient);
        // Null stores no coefficient. Otherwise the value is narrowed to float and may lose
        // precision.
        AppPreferences.setOptionalFloat(
                context, key, priceCoefficient != null ? Float.valueOf(priceCoefficient.floatValue()) : null
        );
    }

    public static String formatPrice(final Catalog basePriceCoefficient, final BigDecimal newPrice) {
        // Rounds half-up to 2 places, then drops trailing zeros. For example, 12.345 gives
        // "12.35", 12.50 gives "12.5", and 100 gives "100", with no exponent form.
        final StringBuilder price = new StringBuilder(newPrice.setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros()
                .toPlainString());
        // The currency follows after a space, as in "12.5 EUR".
        price.append(" ")
                .append(basePriceCoefficient.currency());
        return price.toString();
    }

    public static String formatPriceWithEcotax(
            final Context context, final Catalog basePriceCoefficient, final BigDecimal newPrice
    ) {
        final StringBuilder price = new StringBuilder(50);
        price.append(context.getString(R.string.including))
                .append(" ")
                .append(formatPrice(basePriceCoefficient, newPrice))
                .append(" ").append(context.getString(R.string.of_ecotax));
        return price.toString();
    }

    /**
     * Copy a File from the assets folder to the file system.
     *
     * @param context use to access to the assets.
     * @param assetFile asset to copy.
     * @return the copied File or null if the copy failed.
     */
    public static File copyAssetFile(final Context context, final File assetFile) {
        final File outFile;
        // Copies go under "assets" in the app's external files directory, keeping the asset's
        // relative path.
        final File assetsDir = new File(context.getExternalFilesDir(null), "assets");
        boolean dirOk = assetsDir.exists() || assetsDir.mkdirs();
        if (dirOk) {
            final File fontFile = new File(assetsDir, assetFile.getPath());
            try {
                // Any IOException while opening or copying returns null.
                FileUtils.copyInputStreamToFile(context.getAssets().open(assetFile.getPath()), fontFile);
            } catch (IOException e) {
                return null;
            }
            // A copy that leaves no file on disk also returns null.
            outFile = fontFile.exists() ? fontFile : null;
        } else {
            outFile = null;
        }
        return outFile;
    }
}
