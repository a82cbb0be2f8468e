/*
 * Tests the cart end to end on a stub catalog server started per test, with ShopSteps sharing the
 * driver. cartWithSofaAndArmchair puts two products in from the catalogue and opens the drawer's
 * cart, and both tests start from there. The first test checks the total as quantities change,
 * checks that quantities survive destroying the activities, and empties the cart from the toolbar
 * menu. The second test checks that the e-mail dialog refuses a bad address and that a good one
 * builds a send intent. Teardown destroys the activities before closing the Database and stopping
 * the server.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The cart from the program's start: products put in from the catalogue, a quantity changed, the cart emptied from its toolbar, the cart sent by e-mail. */
@RunWith(RobolectricTestRunner::class)
class CartActivityTest {
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver
    private lateinit var steps: ShopSteps

    @Before
    fun start() {
        // Port 0 is given, and the driver takes its address from baseUrl().
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
        steps = ShopSteps(driver)
    }

    @After
    fun stop() {
        driver.destroyAll()
        Database.close()
        server.stop()
    }

    /** The sofa and the armchair put in the cart from the catalogue, then the drawer's cart. */
    private fun cartWithSofaAndArmchair(): CartActivity {
        val home = driver.startToHome()
        val catalog = steps.openCategory(home, "Living room", "Sofas")
        steps.tapOnProduct(catalog, "Oslo sofa", R.id.item_category_child_cart)
        steps.back(catalog)
        steps.tapText(catalog, "Armchairs")
        steps.tapOnProduct(catalog, "Oslo armchair", R.id.item_category_child_cart)
        val cart = driver.openDrawerItem(catalog, NavigationItem.Type.CART) as CartActivity
        // Waits until both rows are bound before a test reads them.
        assertTrue(driver.waitUntil(10_000) { names(cart).size == 2 })
        return cart
    }

    /**
     * Names in the list's child order.
     */
    private fun names(cart: Activity) = steps.texts(cart, R.id.fragment_cart_recycler, R.id.item_cart_name)

    /**
     * Searches only the attached children. first() throws if no row shows that name.
     */
    private fun row(cart: Activity, name: String): View {
        val list = cart.findViewById<RecyclerView>(R.id.fragment_cart_recycler)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_cart_name)?.text == name }
    }

    @Test
    fun productsPutInTheCartAndAQuantityChangedAreCounted() {
        val cart = cartWithSofaAndArmchair()
        assertEquals(listOf("Oslo sofa", "Oslo armchair"), names(cart))
        // 1,298.00 € is the sofa at 849.00 plus the armchair at 449.00, one each.
        assertEquals("1,298.00 €", cart.findViewById<TextView>(R.id.fragment_cart_total).text.toString())
        assertEquals("Ref. OSL-3S", row(cart, "Oslo sofa").findViewById<TextView>(R.id.item_cart_details_main_reference).text.toString())

        val quantity = row(cart, "Oslo armchair").findViewById<EditText>(R.id.item_cart_quantity)
        quantity.requestFocus()
        quantity.setText("2")
        // The keyboard's done commits the edit, and idle runs the update it triggers.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE)
        driver.idle()

        // Two armchairs: 849 + 2 × 449 = 1,747.00 €.
        assertTrue(driver.waitUntil(5_000) { cart.findViewById<TextView>(R.id.fragment_cart_total).text.toString() == "1,747.00 €" })
        // A cleared quantity is taken as one.
        val sofa = row(cart, "Oslo sofa").findViewById<EditText>(R.id.item_cart_quantity)
        sofa.requestFocus()
        // An empty quantity is reset to 1, so the total keeps the sofa at 849 and stays at
        // 1,747.00 €.
        sofa.setText("")
        sofa.onEditorAction(EditorInfo.IME_ACTION_DONE)
        driver.idle()
        assertEquals("1", sofa.text.toString())
        assertEquals("1,747.00 €", cart.findViewById<TextView>(R.id.fragment_cart_total).text.toString())
        // The quantity is kept: the cart opened again shows it.
        driver.destroyAll()
        // The destroyed cart still serves as the intent's Context. The quantity comes back from
        // the Database, which stays open until @After.
        val again = driver.start(Intent(cart, CartActivity::class.java))
        assertTrue(driver.waitUntil(10_000) { names(again).size == 2 })
        assertEquals("2", row(again, "Oslo armchair").findViewById<EditText>(R.id.item_cart_quantity).text.toString())

        // The toolbar's "Empty the cart" (its menu, once the screen shows) empties it.
        val menu = again.findViewById<android.support.v7.widget.Toolbar>(R.id.activity_base_toolbar).menu
        assertTrue(menu.findItem(R.id.menu_empty_cart)!!.isVisible)
        // Runs the item's action as a tap would.
        menu.performIdentifierAction(R.id.menu_empty_cart, 0)
        assertTrue(driver.waitUntil(5_000) { names(again).isEmpty() })
    }

    @Test
    fun cartIsSentByMailOnlyToAValidAddress() {
        val cart = cartWithSofaAndArmchair()
        cart.findViewById<View>(R.id.fragment_cart_button_send).performClick()
        driver.idle()
        // The last DialogFragment is the one the send button just added.
        val dialog = cart.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        val input = dialog.findViewById<EditText>(R.id.fragment_email_dialog_input)!!

        // An address with nothing after "@" leaves the dialog open with the bad_email error, and
        // nothing is started.
        input.setText("someone@")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle()
        assertTrue(dialog.isShowing)
        assertEquals(cart.getString(R.string.bad_email), input.error?.toString())
        assertNull(shadowOf(cart).nextStartedActivity)

        input.setText("someone@example.com")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle()
        val sent = shadowOf(cart).nextStartedActivity
        // The mail intent may come wrapped in a chooser, where it sits in EXTRA_INTENT. Either
        // way, the mail intent is checked.
        val mail = if (sent.action == Intent.ACTION_CHOOSER) sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else sent
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        // single() requires exactly one recipient.
        assertEquals("someone@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        val text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        // The mail's text is also the failure message.
        assertTrue(text, text.contains("Oslo sofa - Ref. OSL-3S") && text.contains("Oslo armchair") && text.contains("1,298.00 €"))
    }
}
