/*
 * Describes one navigation drawer entry (type, sort position, icon and title resources, enabled
 * flag) and builds the set of entries for an activity. build decides which entries to show from
 * resource flags, app configuration and controller state. It numbers them in a fixed order and
 * stores them in a static map keyed by type, which findByType later reads. Items sort by position
 * through compareTo, and equality and hashing cover all five stored fields.
 */
package com.talrerel.osmose.android.drawer.model;

import android.content.res.Resources;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.BookmarksHelper;
import com.talrerel.osmose.core.app.wiring.Controller;
import com.talrerel.osmose.core.controller.projects.ProjectImportController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NavigationItem implements Serializable, Comparable
{
    /**
     * Shared by all callers and rebuilt on every build call. Until the first build, or for a type
     * the last build left out, findByType returns null.
     */
    private static final Map<NavigationItem.Type, NavigationItem> ITEMS = new HashMap<>();
    private final boolean enabled;
    private final Type type;
    /**
     * 1-based rank assigned by build; compareTo orders items by it.
     */
    private final int position;
    public final int iconRes;
    public final int titleRes;

    @Override
    public final int compareTo(Object o)
    {
        // Anything other than a NavigationItem fails here with ClassCastException.
        NavigationItem other = (NavigationItem) o;
        return Integer.compare(this.position, other.position);
    }

    public static List<NavigationItem> build(BaseActivity baseActivity)
    {
        // Clearing first drops entries from an earlier build whose conditions no longer hold.
        ITEMS.clear();
        Resources res = baseActivity.getResources();
        // When no_app_navigation is true, Home is omitted. Search, Catalog and Bookmarks are
        // suppressed too, because each of their flags requires hasAppNavigation, and the
        // interactive menu flag is false.
        boolean hasAppNavigation = !res.getBoolean(R.bool.no_app_navigation);
        boolean bottomConfigurator;
        // The bottom configurator choice is computed once from the is_landscape resource and
        // cached on the activity. Later builds reuse the cached value even if that resource would
        // now differ.
        if (baseActivity.useConfiguratorBottomUI == null) {
            baseActivity.useConfiguratorBottomUI =  baseActivity.getResources().getBoolean(R.bool.is_landscape);
        }
        Boolean getResult = baseActivity.useConfiguratorBottomUI;
        bottomConfigurator = getResult;
        // Becomes the enabled value only for Projects, Search, Catalog, Bookmarks and Project
        // import; create forces false for every other type.
        boolean isInteractiveMenuEnabled = bottomConfigurator
                && hasAppNavigation
                && Controller.get().config().enableInteractiveMenu;
        boolean enableProjectUI = Controller.get().isProjectsEnabled() || Controller.get().config().enableUserCaptures;
        boolean enableBookmarksUI = BookmarksHelper.isBookmarksEnabled(baseActivity) && hasAppNavigation;
        boolean enableCatalogUI = res.getBoolean(R.bool.enable_catalog_in_drawer) && hasAppNavigation;
        boolean enableSearchUI = res.getBoolean(R.bool.enable_search_in_drawer)
                && Controller.dataLayer().hasSearchableContent(Optional.absent()) && hasAppNavigation;

        NavigationItem.Type currentType;
        // Each included entry increments counter before use, so positions run consecutively from 1
        // with no gaps for skipped entries. Example: with app navigation, search enabled and
        // everything else off, Home gets 1, Search 2 and Settings 3.
        int counter = 0;
        if (hasAppNavigation)
        {
            counter++;
            currentType = NavigationItem.Type.HOME;
            ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));
        }

        if (enableSearchUI)
        {
            counter++;
            currentType = NavigationItem.Type.SEARCH;
            ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));
        }

        if (enableCatalogUI)
        {
            counter++;
            currentType = NavigationItem.Type.CATALOG;
            ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));
        }

        if (enableBookmarksUI)
        {
            counter++;
            currentType = NavigationItem.Type.BOOKMARKS;
            ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));
        }

        if (Controller.get().isCartEnabled())
        {
            counter++;
            currentType = NavigationItem.Type.CART;
            ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));
        }

        if (enableProjectUI)
        {
            counter++;
            currentType = NavigationItem.Type.PROJECTS;
            ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));

        }

        if (ProjectImportController.getInstance().isImportAvailable())
        {
            counter++;
            currentType = NavigationItem.Type.PROJECT_IMPORT;
            ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));
        }

        if (res.getBoolean(R.bool.drawer_store_share_menu))
        {
            counter++;
            currentType = NavigationItem.Type.STORE_SHARE;
            ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));
        }

        String drawerMenuWebLink = baseActivity.getString(R.string.drawer_website_menu_link);
        if (drawerMenuWebLink != null && !drawerMenuWebLink.isEmpty())
        {
            counter++;
            currentType = NavigationItem.Type.WEB_LINK;
            ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));
        }

        if (res.getBoolean(R.bool.video_link_in_drawer))
        {
            counter++;
            currentType = NavigationItem.Type.VIDEO;
            ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));
        }

        // Settings is added unconditionally and always takes the last position.
        counter++;
        currentType = NavigationItem.Type.SETTINGS;
        ITEMS.put(currentType, NavigationItem.create(currentType, counter, isInteractiveMenuEnabled));

        // The list order follows HashMap iteration, not position, so callers that need drawer
        // order sort it with compareTo.
        return Lists.newArrayList(ITEMS.values());
    }

    public static NavigationItem findByType(Type type)
    {
        return ITEMS.get(type);
    }

    /**
     * Maps each type to its icon and title resources; Projects and Project import share one icon.
     * The default branch is reached only for a Type constant not listed here.
     */
    private static NavigationItem create(Type type, int position, boolean enabled)
    {
        switch (type)
        {
            case PROJECTS:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_projects, R.string.title_activity_project, enabled);
            case SEARCH:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_search, R.string.title_activity_search, enabled);
            case CART:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_cart, R.string.title_activity_cart, false);
            case HOME:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_home, R.string.title_activity_home, false);
            case SETTINGS:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_settings, R.string.title_activity_settings, false);
            case WEB_LINK:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_website, R.string.website_in_drawer, false);
            case VIDEO:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_video, R.string.video_presentation, false);
            case CATALOG:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_catalog, R.string.title_activity_catalog, enabled);
            case BOOKMARKS:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_bookmarks, R.string.title_activity_bookmarks, enabled);
            case STORE_SHARE:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_store_share, R.string.title_activity_store_share, false);
            case PROJECT_IMPORT:
                return new NavigationItem(type, position,
                        R.drawable.ic_action_projects, R.string.title_activity_project_import, enabled);
            default:
                throw new IllegalArgumentException("Unknown navigation item type !");
        }
    }

    private NavigationItem(Type type, int position, int iconRes, int titleRes, boolean enabled)
    {
        this.type = type;
        this.position = position;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.enabled = enabled;
    }

    public final NavigationItem.Type getType()
    {
        return this.type;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean result;
        // Fields are compared in the order type, icon, title, enabled, position, and the first
        // mismatch makes the result false.
        if (obj != null && obj instanceof NavigationItem)
        {
            NavigationItem other = (NavigationItem) obj;
            if (!this.type.equals(other.type))
            {
                result = false;
            }
            else if (this.iconRes != other.iconRes)
            {
                result = false;
            }
            else if (this.titleRes != other.titleRes)
            {
                result = false;
            }
            else if (this.enabled != other.enabled)
            {
                result = false;
            }
            else
            {
                result = this.position == other.position;
            }
        }
        else
        {
            result = false;
        }

        return result;
    }

    @Override
    public final int hashCode()
    {
        // Combines the same five fields that equals compares, so equal items always share a hash
        // code.
        int result = this.position;
        result = 31 * result + this.type.hashCode();
        result = 31 * result + this.iconRes;
        result = 31 * result + this.titleRes;
        result = 31 * result + (this.enabled ? 1 : 0);
        return result;
    }

    /**
     * Constants are declared alphabetically; the drawer order comes from build, not from the
     * ordinal.
     */
    public enum Type
    {
        BOOKMARKS,
        CART,
        CATALOG,
        HOME,
        PROJECTS,
        PROJECT_IMPORT,
        SEARCH,
        SETTINGS,
        STORE_SHARE,
        VIDEO,
        WEB_LINK
    }
}
