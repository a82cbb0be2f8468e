package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal

class SetCatalogPrice(val catalog: Catalog) : (Context, Double) -> Unit {
    override fun invoke(context: Context, newValue: Double) {
        // BigDecimal(Double) keeps the exact binary value: 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625.
        ResourceUtils.setPriceCoefficient(context, catalog, BigDecimal(newValue))
    }

}
