/*
 * Returns this catalog's price coefficient from ResourceUtils as a Double. SetCatalogPrice writes
 * the same value back as a BigDecimal.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.core.model.objects.server.Catalog

class GetCatalogPriceValue(val catalog: Catalog) : (Context) -> Double {
    override fun invoke(context: Context): Double {
        return ResourceUtils.getPriceCoefficient(context, catalog).toDouble()
    }

}
