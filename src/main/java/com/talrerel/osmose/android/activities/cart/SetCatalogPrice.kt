/*
 * Stores this catalog's price coefficient. BigDecimal.valueOf goes through the Double's shortest
 * string form, so 1.1 is stored as 1.1 and not as its long binary expansion.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal

class SetCatalogPrice(val catalog: Catalog) : (Context, Double) -> Unit {
    override fun invoke(context: Context, newValue: Double) {
        ResourceUtils.setPriceCoefficient(context, catalog, BigDecimal.valueOf(newValue))
    }

}
