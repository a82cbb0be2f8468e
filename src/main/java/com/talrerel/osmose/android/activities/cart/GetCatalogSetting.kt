/*
 * Reads a boolean preference whose key comes from AppPreferences.getCatalogPriceDisplay for this
 * catalog. Each catalog therefore keeps its own stored setting.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.model.objects.server.Catalog

class GetCatalogSetting(val catalog: Catalog) : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return AppPreferences.getBoolean(
                context, AppPreferences.getCatalogPriceDisplay(catalog)
        )
    }

}
