/*
 * Builds display text from names and titles. Labels prefer a non-empty short name and otherwise
 * cut the full name at its first word or at a length limit read from resources. Titles over a
 * limit keep their end behind an ellipsis symbol. fromHtml parses HTML on any API level, and
 * ColoredClickableSpan is the base for clickable spans drawn in one color.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.FCollection;

/**
 * Common logic for shortened names, ellipsized titles and colored clickable spans.
 */
public final class DisplayNames {
  public static String categoryLabel(final Context context, final Category category) {
    return shortenName(context, category.getName(), category.getShortName());
  }

  public static String catalogLabel(final Context context, final Catalog catalog) {
    return shortenName(context, catalog.getName(), catalog.getShortName());
  }

  public static String collectionLabel(final Context context, final FCollection fCollection) {
    return shortenName(context, fCollection.name(), null);
  }

  public static String shortenName(
      final Context context,
      final String name,
      final String shortName
  ) {
    // A non-empty short name is returned unchanged even when it is longer than the limit; after
    // that, a null or empty name yields an empty string.
    if (shortName != null && !shortName.isEmpty()) {
      return shortName;
    }
    if (name == null || name.isEmpty()) {
      return "";
    }

    final Resources res = context.getResources();
    final int shortNameMaxLength = res.getInteger(
        R.integer.short_name_max_length
    );
    // With a limit of 10: "Living room set" has its first space at 6 and gives "Living", while
    // "Bookshelves-unit" has no space and gives "Bookshelve".
    if (name.length() > shortNameMaxLength) {
      final int spaceAt = name.indexOf(" ");
      final int endIndex;
      // A leading space at index 0 is not used as a cut point, since it would leave an empty
      // label.
      if (spaceAt > 0 && spaceAt <= shortNameMaxLength) {
        // Display at maximum one word (ignore the rest).
        // This can trim under the maximum allowed length.
        endIndex = spaceAt;
      } else {
        endIndex = Math.min(shortNameMaxLength, name.length());
      }
      return name.substring(0, endIndex);
    }
    return name;
  }

  /**
   * @see #ellipsize
   */
  public static CharSequence ellipsizeToolbarTitle(
      final Context context, final CharSequence fullTitle
  ) {
    final int toolbarTitleMaxLength = context.getResources().getInteger(R.integer.toolbar_title_max_length);
    return ellipsize(context, fullTitle, toolbarTitleMaxLength);
  }

  /**
   * @see #ellipsize
   */
  public static CharSequence ellipsizeTitle(
      final Context context, final CharSequence fullTitle
  ) {
    return ellipsize(context, fullTitle, 40);
  }

  /**
   * @param fullTitle The title to be truncate in order to fit {@param maxLength}.
   * @param maxLength The number of characters kept.
   * @return Titles shortened to the specified number of characters.
   */
  private static CharSequence ellipsize(final Context context, final CharSequence fullTitle, final int maxLength) {
    // Longer titles keep their last maxLength characters, so a 50-char title with limit 40 loses
    // its first 10 and gains the ellipsis symbol in front. The SpannableStringBuilder keeps the
    // spans on the remaining text.
    if (fullTitle.length() <= maxLength) {
      return fullTitle;
    }
    final SpannableStringBuilder shortenTitle = new SpannableStringBuilder(fullTitle);
    shortenTitle.delete(0, shortenTitle.length() - maxLength);
    shortenTitle.insert(0, context.getResources().getString(R.string.ellipsize_symbol));
    return shortenTitle;
  }

  public static Spanned fromHtml(String htmlString) {
    Spanned htmlSpan;
    // From API 24 the two-argument form is used with the legacy mode flag; older releases only
    // offer the one-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      htmlSpan = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
    } else {
      htmlSpan = Html.fromHtml(htmlString);
    }
    return htmlSpan;
  }

  abstract static class ColoredClickableSpan extends ClickableSpan {
    private final int color;

    ColoredClickableSpan(final int color) {
      this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      // ClickableSpan's default sets the link color and underline, so the color is set after it to
      // replace the link color.
      super.updateDrawState(ds);
      ds.setColor(color);
    }
  }

  private DisplayNames() {
  }
}
