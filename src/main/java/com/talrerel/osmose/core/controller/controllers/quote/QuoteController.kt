/*
 * Declares quote operations over project recaps: a theme check, quote data built from account
 * credentials and an optional external token, and web form parameters.
 */
package com.talrerel.osmose.core.controller.controllers.quote

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import java.io.Serializable

interface QuoteController {

    enum class QuoteStyle {
        CONFIGURATION_REFERENCE
    }

    fun generateQuoteData(
        data: List<ProjectRecapView>,
        externalToken: Optional<String>,
        login: String,
        password: String,
        storeCode: String
    ): Map<String, Any>

    fun isEcolixQuoteAvailable(data: List<ProjectRecapView>): Boolean

    fun generateWebFormParameters(data: List<ProjectRecapView>): WebFormParameters

    /**
     * Holds the encoded query string plus the plain product and joined color names.
     */
    class WebFormParameters(
        val urlParameters: String,
        val productName: String,
        val colorName: String
    ) : Serializable

}
