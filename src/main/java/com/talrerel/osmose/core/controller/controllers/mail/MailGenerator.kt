/*
 * Builds the mail for a list of recaps as three independent parts: a subject, an HTML body and a
 * list of photo files. The caller's Configuration picks how the subject, the intro and the part
 * lines are written. The body writes the courtesy, the introduction and the sender's form, then
 * one paragraph per recap in list order with its furniture, part lines, quantity and price, and
 * then a total. Texts come from the model's Strings, and each text placed in the HTML goes through
 * escape first.
 */
package com.talrerel.osmose.core.controller.controllers.mail

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem.Usage
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import java.io.File
import java.math.BigDecimal

/**
 * Writes the mail that sends a cart (or a direct send): its subject, its HTML text (courtesy,
 * introduction, the sender's form, then one block per configuration with its parts, quantity and
 * price, then the total) and its attachments (the projects' photos found on disk).
 */
object MailGenerator {

    /** How the subject is made: the fixed text, or the product names. */
    enum class SubjectMode { CLASSIC, PRODUCT_NAMES }

    /** Where the sender's form goes: not at all, or after the introduction. */
    enum class IntroMode { CLASSIC, USER_INFO_AFTER_INTRO }

    /** What a part line shows: name, reference and details, or only the part's family (its title). */
    enum class PartMode { CLASSIC, PART_FAMILY }

    /**
     * The three modes are set at construction. The flags and the form are set afterwards and are
     * read only while the body is written.
     */
    class Configuration(val introMode: IntroMode, val partMode: PartMode, val subjectMode: SubjectMode) {
        var hasCourtesy = false
        var hasIntroduction = false
        var formResult: Optional<SenderFormResult> = Optional.absent()
    }

    class Result(val subject: String, val text: String, val attachments: List<File>)

    @JvmStatic
    fun generate(data: List<ProjectRecapView>, configuration: Configuration): Result =
        Result(subject(data, configuration.subjectMode), text(data, configuration), attachments(data))

    private fun subject(data: List<ProjectRecapView>, mode: SubjectMode): String = when (mode) {
        SubjectMode.CLASSIC -> text(Strings.CART_EMAIL_SUBJECT)
        /**
         * Furniture names are kept in the order first seen, with duplicates dropped: A, B, A gives
         * "A, B". With no furniture the fixed subject is used.
         */
        SubjectMode.PRODUCT_NAMES -> data.filter { it.configuration.hasFurniture() }
            .map { it.configuration.furniture().name() }.distinct().joinToString(", ")
            .ifEmpty { text(Strings.CART_EMAIL_SUBJECT) }
    }

    private fun text(data: List<ProjectRecapView>, configuration: Configuration): String {
        val html = StringBuilder()
        if (configuration.hasCourtesy) paragraph(html, text(Strings.CART_EMAIL_COURTESY))
        if (configuration.hasIntroduction) paragraph(html, text(Strings.CART_EMAIL_INTRODUCTION))
        // The form is written only in this mode and only when a result is present. Otherwise the
        // second introduction is skipped too.
        if (configuration.introMode == IntroMode.USER_INFO_AFTER_INTRO && configuration.formResult.isPresent) {
            val form = configuration.formResult.get()
            paragraph(html, text(Strings.CART_EMAIL_CONTACT))
            // Fields are taken in enum order, and those without a value are skipped. The label is
            // the enum name in lower case with its first letter raised, so FIRST_NAME becomes
            // "First_name". Only the value is escaped.
            val lines = SenderFormField.values().mapNotNull { field ->
                form.valueOf(field).orNull()?.let { "${field.name.lowercase().replaceFirstChar { c -> c.uppercase() }}: ${escape(it.toString())}" }
            }
            // If no field has a value, no form paragraph is written.
            if (lines.isNotEmpty()) html.append("<p>").append(lines.joinToString("<br/>")).append("</p>")
            if (configuration.hasIntroduction) paragraph(html, text(Strings.CART_EMAIL_INTRODUCTION_BIS))
        }
        var total = BigDecimal.ZERO
        var anyPrice = false
        // totalText is rewritten after each priced recap that has furniture. It ends as the full
        // total formatted with the last such catalog, and it stays empty when no priced recap has
        // furniture, though the total line is still written.
        var totalText = ""
        for (recap in data) {
            html.append("<p><b>").append(escape(text(Strings.CART_EMAIL_CONFIG_HEADER))).append("</b><br/>")
            for (item in recap.items) {
                // Item types not listed below add nothing to the mail.
                when (item.type) {
                    _ConfigurationViewType.FURNITURE -> {
                        val furniture = item as ConfigurationViewFurniture
                        html.append("<b>").append(escape(furniture.name())).append("</b>")
                        if (furniture.hasReference()) html.append(" - ").append(escape(furniture.reference(Usage.CART)))
                        html.append("<br/>")
                    }
                    _ConfigurationViewType.ACCESSORY_HEADER ->
                        html.append("<i>").append(escape((item as ConfigurationViewAccessoryHeader).title(Usage.CART))).append("</i><br/>")
                    _ConfigurationViewType.SHADE_HEADER ->
                        html.append("<i>").append(escape((item as ConfigurationViewShadeHeader).title(Usage.CART))).append("</i><br/>")
                    _ConfigurationViewType.ACCESSORY, _ConfigurationViewType.SHADE -> {
                        val part = item as ConfigurationViewPart
                        html.append(escape(text(Strings.BULLET_SYMBOL))).append(" ")
                        // In PART_FAMILY mode an empty title falls back to the full line: name,
                        // quantity and reference.
                        if (configuration.partMode == PartMode.PART_FAMILY && part.title().isNotEmpty()) {
                            html.append(escape(part.title()))
                        } else {
                            html.append(escape(part.name(Usage.CART)))
                            // The quantity text is appended right after the name; no separator is
                            // added here.
                            if (part.hasQuantity()) html.append(escape(part.quantity(Usage.CART)))
                            if (part.hasReference()) html.append(" - ").append(escape(part.reference(Usage.CART)))
                        }
                        html.append("<br/>")
                    }
                    else -> {}
                }
            }
            html.append(escape(text(Strings.CART_EMAIL_QUANTITY))).append(" ").append(recap.quantity).append("<br/>")
            if (recap.configuration.displayPrice()) {
                anyPrice = true
                val prices = recap.configuration.prices()
                // The line shows the configuration's own formatted total, while the sum below uses
                // the coefficient-adjusted price times the quantity.
                html.append(escape(text(Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES))).append(" ")
                    .append(escape(prices.totalAsString())).append("<br/>")
                val catalog = if (recap.configuration.hasFurniture()) recap.configuration.furniture().catalog() else null
                // A configuration with no furniture passes a null catalog to priceWithCoefficient.
                total = total.add(Model.instance().priceWithCoefficient(catalog, prices.total()).multiply(BigDecimal.valueOf(recap.quantity.toLong())))
                if (catalog != null) {
                    totalText = Model.instance().totalAsStringWithMoneySymbol(catalog, total)
                }
            }
            html.append("</p>")
        }
        // The total paragraph and its indicative note appear only when at least one recap showed a
        // price.
        if (anyPrice) {
            html.append("<p><b>").append(escape(text(Strings.CART_EMAIL_PRICE_TOTAL))).append(" ").append(escape(totalText))
                .append("</b><br/>").append(escape(text(Strings.CART_EMAIL_PRICE_INDICATIVE))).append("</p>")
        }
        return html.toString()
    }

    /**
     * Photo paths are deduplicated before becoming files. Paths that are not regular files on disk
     * are left out, and recaps with no project or photo add nothing.
     */
    private fun attachments(data: List<ProjectRecapView>): List<File> =
        data.mapNotNull { it.project?.photo()?.orNull() }.distinct().map { File(it) }.filter { it.isFile }

    private fun paragraph(html: StringBuilder, text: String) {
        // Empty texts, such as a missing string, add no empty paragraph.
        if (text.isNotEmpty()) html.append("<p>").append(escape(text)).append("</p>")
    }

    private fun text(key: Strings): String = Model.instance().text(key)

    /**
     * The ampersand is replaced first; otherwise the ampersands of the new entities would be
     * escaped again, and "<" would end as "&amp;lt;".
     */
    private fun escape(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
