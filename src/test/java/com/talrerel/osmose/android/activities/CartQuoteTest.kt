/*
 * Tests the cart's send under resource qualifiers. mcc997 selects the web form and mcc998 the
 * quote connector. sendTheSofa puts one product in the cart and taps send, and each test follows
 * what that opens. The connector tests also check, through server.requests(), when a request
 * containing "quote_connector" reaches the stub server: none before the account is filled, exactly
 * one after, and none for the product the connector refuses.
 */
package com.talrerel.osmose.android.activities

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Quotes from the program's start, in the builds that send the cart to the quote
 * connector (test resources under mcc998) or the web form (mcc997).
 */
@RunWith(RobolectricTestRunner::class)
class CartQuoteTest {
    @get:Rule val app = AppDriver.Session()
    private val server get() = app.server
    private val driver get() = app.driver

    /** The sofa put in the cart from the catalogue, then the cart's send button tapped. */
    private fun sendTheSofa(sofa: String = "Oslo sofa"): CartActivity {
        val steps = ShopSteps(driver)
        val catalog = steps.openCategory(driver.startToHome(), "Living room", "Sofas")
        steps.tapOnProduct(catalog, sofa, R.id.item_category_child_cart)
        val cart = driver.openDrawerItem(catalog, NavigationItem.Type.CART) as CartActivity
        assertTrue(driver.waitUntil(10_000) { steps.texts(cart, R.id.fragment_cart_recycler, R.id.item_cart_name) == listOf(sofa) })
        cart.findViewById<View>(R.id.fragment_cart_button_send).performClick()
        driver.idle()
        return cart
    }

    @Test
    @Config(qualifiers = "mcc997")
    fun webFormOpensOnTheProductOfTheCart() {
        val cart = sendTheSofa()
        // Under mcc997, the send button is labelled with the web form's title.
        assertEquals(cart.getString(R.string.webview_form_title), cart.findViewById<TextView>(R.id.fragment_cart_button_send).text.toString())

        val form = driver.followNextStarted(cart) as WebViewFormActivity
        assertEquals("Oslo sofa - ", form.findViewById<TextView>(R.id.webviewform_title).text.toString())
        val web = form.findViewById<android.webkit.WebView>(R.id.webview)
        // product_ref "OSL-3S - Oslo sofa" is form-encoded, spaces becoming "+", into
        // OSL-3S+-+Oslo+sofa. color_ref is empty.
        assertEquals(form.getString(R.string.sender_webview_main_url) + "?product_ref=OSL-3S+-+Oslo+sofa&color_ref=",
            shadowOf(web).lastLoadedUrl)
    }

    /** Types [value] in the settings' row labelled [label], then the keyboard's done. */
    private fun type(settings: SettingsActivity, label: Int, value: String) {
        val list = settings.findViewById<android.support.v7.widget.RecyclerView>(R.id.fragment_settings_recycler)
        // An exact 1000 by 40000 layout gives the list room to bind every settings row, so the
        // labelled row is among its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 40000)
        // Finds the row by its label's text, then takes that row's input.
        val input = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_settings_label)?.text == settings.getString(label) }
            .findViewById<android.widget.EditText>(R.id.item_settings_input)
        input.setText(value)
        // The keyboard's done commits the value, as a user would.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
    }

    /**
     * The last DialogFragment is the dialog shown most recently.
     */
    private fun dialog(cart: CartActivity) =
        cart.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog

    @Test
    @Config(qualifiers = "mcc998")
    fun connectorNeedsTheAccountThenReturnsTheQuote() {
        val cart = sendTheSofa("Oslo corner sofa")
        // No account yet: the dialog leads to the settings' account section.
        val account = dialog(cart)
        assertEquals(cart.getString(R.string.quote_account_please_fill), account.findViewById<TextView>(android.R.id.message)!!.text.toString())
        account.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle()
        val settings = driver.followNextStarted(cart) as SettingsActivity
        // The account dialog alone sends nothing to the connector.
        assertTrue(server.requests().none { it.contains("quote_connector") })

        // The account typed in the settings' account rows, then back to the cart.
        type(settings, R.string.exolix_login, "oslo.store")
        type(settings, R.string.ecolix_password, "Quote-2026")
        type(settings, R.string.ecolix_store_code, "S-042")
        // Finishing the settings and idling returns to the cart, where send is tapped again.
        settings.finish()
        driver.idle()
        cart.findViewById<View>(R.id.fragment_cart_button_send).performClick()
        driver.idle()
        val processing = dialog(cart)
        // Confirming in the processing dialog starts the quote. Its result message is then polled.
        processing.findViewById<View>(R.id.dialog_processing_confirm_positive)!!.performClick()
        val message = processing.findViewById<TextView>(R.id.dialog_processing_result_message)!!
        // Expects the generated message followed by a space and the quote number Q1001.
        assertTrue(driver.waitUntil(10_000) { message.text.toString() == cart.getString(R.string.quote_connector_generated) + " Q1001" })
        // Exactly one request reached the connector.
        assertEquals(1, server.requests().count { it.contains("quote_connector") })
        // The quote made, the cart is emptied; the result opens the connector's page.
        assertTrue(driver.waitUntil(5_000) { ShopSteps(driver).texts(cart, R.id.fragment_cart_recycler, R.id.item_cart_name).isEmpty() })
        processing.findViewById<View>(R.id.dialog_processing_result_button_confirm)!!.performClick()
        driver.idle()
        val opened = shadowOf(cart).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // With no other address, the result opens the default connector page.
        assertEquals(cart.getString(R.string.sender_connector_result_default_url), opened.dataString)
    }
    @Test
    @Config(qualifiers = "mcc998")
    fun connectorMakesNoQuoteForAProductWithoutTheme() {
        val cart = sendTheSofa()
        // The same lookup as dialog(): the one just shown.
        val dialog = cart.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(cart.getString(R.string.quote_not_supported), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The refusal happens before any request reaches the server.
        assertTrue(server.requests().none { it.contains("quote_connector") })
    }
}
