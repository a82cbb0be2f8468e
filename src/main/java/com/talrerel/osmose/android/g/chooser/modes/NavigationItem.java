/*
 * Describes one chooser screen as a ContentType plus an optional section and category, and
 * compares items by value over all three fields. The public constructors either set a bare type
 * with nothing else or derive the type from the given category. The private constructor stores its
 * fields as given.
 */
package com.talrerel.osmose.android.g.chooser.modes;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator;
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserCategoryData;
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserSectionData;
import com.talrerel.osmose.core.utils.BaseUtils;

public class NavigationItem implements CatalogNavigator.NavigationItem {
    final ContentType type;
    final Optional<ChooserSectionData> section;
    final Optional<ChooserCategoryData> category;

    public NavigationItem(ContentType type) {
        this(type, Optional.<ChooserSectionData>absent(), Optional.<ChooserCategoryData>absent());
    }

    /**
     * The type follows the category: one with sub-categories opens as CATEGORIES_OF_SECTION, and
     * any other opens as ITEMS_OF_CATEGORY. Both arguments must be non-null, because
     * hasSubCategories() is called on category and Guava's Optional.of rejects null.
     */
    public NavigationItem(final ChooserSectionData section, final ChooserCategoryData category) {
        this(
                category.hasSubCategories() ? ContentType.CATEGORIES_OF_SECTION : ContentType.ITEMS_OF_CATEGORY,
                Optional.of(section),
                Optional.of(category)
        );
    }

    private NavigationItem(
            ContentType type,
            Optional<ChooserSectionData> section,
            Optional<ChooserCategoryData> category) {
        this.type = type;
        this.section = section;
        this.category = category;
    }

    public final ContentType getType() {
        return type;
    }

    public final Optional<ChooserSectionData> getSection() {
        return section;
    }

    public final Optional<ChooserCategoryData> getCategory() {
        return category;
    }

    /**
     * Always returns a present Optional that holds -1 when no category is set, so isPresent()
     * cannot tell a caller that the category is missing.
     */
    public final Optional<Long> getCategoryId() {
        return Optional.of(category.isPresent() ? category.get().getId() : Long.valueOf(-1L));
    }

    @Override public boolean equals(final Object another) {
        // Because of the exact-class check, a subclass instance never equals a NavigationItem,
        // even when all three fields match.
        if (another == null || another.getClass() != NavigationItem.class) {
            return false;
        }
        NavigationItem other = (NavigationItem) another;
        if (!BaseUtils.equal(this.type, other.type)) {
            return false;
        } else if (!BaseUtils.equal(this.section, other.section)) {
            return false;
        } else if (!BaseUtils.equal(this.category, other.category)) {
            return false;
        } else
            return true;
    }

    @Override public int hashCode() {
        // Folds type, section and category in the same order that equals compares them, so equal
        // items get the same hash.
        return BaseUtils.hash(BaseUtils.hash(BaseUtils.hash(0, type), section), category);
    }

    @Override
    public final boolean isFilterable() {
        return false;
    }

    public enum ContentType {
        ALL_ITEMS_WITH_SECTIONS(true),
        SPRINGBOARD_ITEMS(true),

        CATEGORIES_OF_SECTION(false),
        ITEMS_OF_CATEGORY(true);

        private final boolean displaysSearchResults;

        ContentType(boolean displaysSearchResults) {
            this.displaysSearchResults = displaysSearchResults;
        }

        public final boolean displaysSearchResults() {
            return displaysSearchResults;
        }
    }
}
