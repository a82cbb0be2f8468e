package com.talrerel.osmose.android.activities

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.cart.SetEcolixPassword
import com.talrerel.osmose.android.activities.cart.SetEcolixStoreCode
import com.talrerel.osmose.android.activities.cart.SetPartnerLogin
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ShadowSenderHelper
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Quotes (J13, J14) from the program's start, in the builds that send the cart to the quote connector or the web form. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSenderHelper::class], instrumentedPackages = ["com.talrerel.osmose.android.util.SenderHelper"])
class CartQuoteTest {
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
    }

    @After
    fun stop() {
        driver.destroyAll()
        Database.close()
        server.stop()
        ShadowSenderHelper.version = SenderVersion.MAIL
    }

    /** The sofa put in the cart from the catalogue, then the cart's send button tapped. */
    private fun sendTheSofa(version: SenderVersion, sofa: String = "Oslo sofa"): CartActivity {
        ShadowSenderHelper.version = version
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
    fun webFormOpensOnTheProductOfTheCart() {
        val cart = sendTheSofa(SenderVersion.WEBVIEW_FORM)
        assertEquals(cart.getString(R.string.webview_form_title), cart.findViewById<TextView>(R.id.fragment_cart_button_send).text.toString())

        val form = driver.followNextStarted(cart) as WebViewFormActivity
        assertEquals("Oslo sofa - ", form.findViewById<TextView>(R.id.webviewform_title).text.toString())
        val web = form.findViewById<android.webkit.WebView>(R.id.webview)
        assertEquals(form.getString(R.string.sender_webview_main_url) + "?product_ref=OSL-3S+-+Oslo+sofa&color_ref=",
            shadowOf(web).lastLoadedUrl)
    }

    private fun dialog(cart: CartActivity) =
        cart.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog

    @Test
    fun connectorNeedsTheAccountThenReturnsTheQuote() {
        val cart = sendTheSofa(SenderVersion.CONNECTOR, "Oslo corner sofa")
        // No account yet: the dialog leads to the settings' account section.
        val account = dialog(cart)
        assertEquals(cart.getString(R.string.quote_account_please_fill), account.findViewById<TextView>(android.R.id.message)!!.text.toString())
        account.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle()
        assertEquals(SettingsActivity::class.java.name, shadowOf(cart).nextStartedActivity.component!!.className)
        assertTrue(server.requests().none { it.contains("quote_connector") })

        // What the settings' account rows store.
        SetPartnerLogin(cart, "oslo.store")
        SetEcolixPassword(cart, "Quote-2026")
        SetEcolixStoreCode(cart, "S-042")
        cart.findViewById<View>(R.id.fragment_cart_button_send).performClick()
        driver.idle()
        val processing = dialog(cart)
        processing.findViewById<View>(R.id.dialog_processing_confirm_positive)!!.performClick()
        val message = processing.findViewById<TextView>(R.id.dialog_processing_result_message)!!
        assertTrue(driver.waitUntil(10_000) { message.text.toString() == cart.getString(R.string.quote_connector_generated) })
        assertEquals(1, server.requests().count { it.contains("quote_connector") })
        // The quote made, the cart is emptied; the result opens the connector's page.
        assertTrue(driver.waitUntil(5_000) { ShopSteps(driver).texts(cart, R.id.fragment_cart_recycler, R.id.item_cart_name).isEmpty() })
        processing.findViewById<View>(R.id.dialog_processing_result_button_confirm)!!.performClick()
        driver.idle()
        val opened = shadowOf(cart).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(cart.getString(R.string.sender_connector_result_default_url), opened.dataString)
    }
    @Test
    fun connectorMakesNoQuoteForAProductWithoutTheme() {
        val cart = sendTheSofa(SenderVersion.CONNECTOR)
        val dialog = cart.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(cart.getString(R.string.quote_not_supported), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(server.requests().none { it.contains("quote_connector") })
    }
}
