/*
 * Checks that every recap has a theme, builds quote data in the globally configured quote style,
 * and turns one configuration into URL-encoded product and color query parameters for a web form.
 * No state is kept; the global controller supplies the style and receives encoding errors.
 */
package com.talrerel.osmose.core.controller.controllers.quote

import com.google.common.base.Joiner
import com.google.common.base.Optional
import com.google.common.collect.Sets
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.upload.Quote
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class QuoteControllerImpl : BaseControllerImpl(), QuoteController {

    /**
     * Returns false at the first recap whose theme instance has no theme; an empty list yields
     * true.
     */
    override fun isEcolixQuoteAvailable(data: List<ProjectRecapView>): Boolean {
        data.forEach { if (!it.configuration.themeInstance().theme().isPresent) return false }
        return true
    }

    override fun generateQuoteData(
        data: List<ProjectRecapView>,
        externalToken: Optional<String>,
        login: String,
        password: String,
        storeCode: String
    ): Map<String, Any> {
        // The reference style builds the quote from the recaps and the token or null, attaches the
        // account credentials, then flattens it to a map.
        return when (Controller.get().quoteStyle()) {
            QuoteController.QuoteStyle.CONFIGURATION_REFERENCE -> {
                val quote = Quote.quoteByReferences(data, externalToken.orNull())
                quote.setEcolixAccountInfo(login, password, storeCode)
                quote.toSimpleMap()
            }
            else -> throw IllegalArgumentException("Unsuported quote style : " + Controller.get().quoteStyle())
        }
    }

    override fun generateWebFormParameters(data: List<ProjectRecapView>): QuoteController.WebFormParameters {
        // Exactly one recap is required, so both empty and multi-item lists throw.
        if (data.size != 1)
            throw IllegalArgumentException("Cannot generate web form parameters for ${data.size} items")

        val configuration = data[0].configuration
        val furniture = if (configuration.hasFurniture()) configuration.furniture().name() else ""
        val colors = Sets.newHashSet<String>()
        val colorsLongNames = Sets.newHashSet<String>()

        // Hash sets drop duplicate names and give no fixed join order. A shade Oak with reference
        // R12 gives Oak - R12; an empty name gives just R12.
        configuration.shades().values.forEach { shade ->
            colors.add(shade.name())
            val longName = StringBuilder(shade.name())
            if(shade.reference().isNotEmpty()) {
                if(longName.isNotEmpty()) longName.append(" - ")
                longName.append(shade.reference())
            }
            colorsLongNames.add(longName.toString())
        }

        // Joins short description, configuration reference and furniture name with " - ", skipping
        // empty parts: Desk, C1, Table gives Desk - C1 - Table.
        val productRefBuilder = StringBuilder(50)
        if (configuration.hasFurniture()) {
            if (configuration.furniture().shortDescription().isPresent) {
                productRefBuilder.append(configuration.furniture().shortDescription().get())
            }
        }
        if(configuration.reference().isNotEmpty()) {
            if(productRefBuilder.isNotEmpty()) productRefBuilder.append(" - ")
            productRefBuilder.append(configuration.reference())
        }
        if(furniture.isNotEmpty()) {
            if(productRefBuilder.isNotEmpty()) productRefBuilder.append(" - ")
            productRefBuilder.append(furniture)
        }

        var productRef = productRefBuilder.toString()
        var colorRef = Joiner.on(", ").join(colorsLongNames)

        // Form encoding turns spaces into plus signs; if encoding throws, the error is reported
        // and the unencoded text is used.
        try {
            productRef = URLEncoder.encode(productRef, URL_ENCODING)
            colorRef = URLEncoder.encode(colorRef, URL_ENCODING)
        } catch (e: UnsupportedEncodingException) {
            Controller.get().reportError(ErrorConverter.convert(e).error)
        }

        val encodedParameters = "?product_ref=$productRef&color_ref=$colorRef"
        return QuoteController.WebFormParameters(encodedParameters, furniture, Joiner.on(", ").join(colors))
    }

    companion object {
        private const val URL_ENCODING = "UTF-8"
    }
}
