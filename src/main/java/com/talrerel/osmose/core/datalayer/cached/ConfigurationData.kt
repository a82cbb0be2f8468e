package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.database.Database

/** The settings the server gives the app's screens, read from the cache. */
class ConfigurationData {

    /** Which buttons the home screen shows. */
    class HomeConfiguration(@JvmField val displayPrimaryButton: Boolean, @JvmField val displaySecondaryButton: Boolean)

    /** The home's buttons (both shown unless the server's version hides one). */
    fun homeConfiguration(): HomeConfiguration {
        val db = Database.instance()?.cacheDb() ?: return HomeConfiguration(true, true)
        return db.rawQuery("SELECT home_primary_button, home_secondary_button FROM version LIMIT 1", null).use {
            if (!it.moveToFirst()) HomeConfiguration(true, true)
            else HomeConfiguration(it.isNull(0) || it.getInt(0) != 0, it.isNull(1) || it.getInt(1) != 0)
        }
    }

    /** True when some categories are flagged as main categories (listed on their own screen). */
    fun hasMainCategories(): Boolean {
        val db = Database.instance()?.cacheDb() ?: return false
        return db.rawQuery("SELECT EXISTS (SELECT 1 FROM categories WHERE main_category = 1)", null)
            .use { it.moveToFirst() && it.getInt(0) != 0 }
    }
}
