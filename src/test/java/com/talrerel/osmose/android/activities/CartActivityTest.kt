package com.talrerel.osmose.android.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.common.base.Optional
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.DataManager
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.application.Model
import io.reactivex.functions.Action
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The cart (J11, J12): a product put in the cart, its quantity changed on the cart screen, the cart sent by e-mail. */
@RunWith(RobolectricTestRunner::class)
class CartActivityTest {

    @Before
    fun open() {
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(
            mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true, "currency" to "EUR")))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L)))
        SyncTables.store(db, Table.FURNITURES, listOf(
            mapOf("id" to 100L, "name" to "Oslo sofa", "reference" to "OSLO-3", "category_id" to 10L, "catalog_id" to 1L,
                "position" to 1L, "price" to "899.50", "is_displayable" to true)))
        DataLayer.instance().invalidate()
        Controller.cart().addItem(SubscriptionHelper(), 100L, Optional.absent(), Action { })
        settle()
    }

    @After
    fun close() = Database.close()

    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
    }

    /** The cart screen, with its rows laid out. */
    private fun cart(): Pair<CartActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        settle()
        val recycler = activity.findViewById<RecyclerView>(R.id.fragment_cart_recycler)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        return activity to recycler
    }

    private fun row(recycler: RecyclerView): View = (0 until recycler.adapter!!.itemCount)
        .map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
        .first { it.findViewById<View>(R.id.item_cart_quantity) != null }

    @Test
    fun quantityTypedInARowIsStoredAndCounted() {
        val (activity, recycler) = cart()
        assertEquals("Oslo sofa", row(recycler).findViewById<TextView>(R.id.item_cart_name).text.toString())

        val quantity = row(recycler).findViewById<EditText>(R.id.item_cart_quantity)
        quantity.requestFocus()
        quantity.setText("3")
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle()

        assertEquals(3, DataManager.cart().entries().single().quantity)
        val catalog = DataLayer.furnitures().loadFurniture(100L)!!.catalog()
        assertEquals(Model.instance().priceAsStringWithMoneySymbol(catalog, BigDecimal("2698.50")),
            activity.findViewById<TextView>(R.id.fragment_cart_total).text.toString())
    }

    @Test
    fun cartIsSentByMailOnlyToAValidAddress() {
        val (activity, _) = cart()
        activity.findViewById<View>(R.id.fragment_cart_button_send).performClick()
        settle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        val input = dialog.findViewById<EditText>(R.id.fragment_email_dialog_input)!!

        input.setText("someone@")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertNull(shadowOf(activity).nextStartedActivity)

        input.setText("someone@example.com")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val sent = shadowOf(activity).nextStartedActivity
        val mail = if (sent.action == Intent.ACTION_CHOOSER) sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else sent
        assertEquals("someone@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Oslo sofa"))
    }
}
