package com.talrerel.osmose.android.activities.visualization

import android.app.Activity
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.talrerel.osmose.android.util.DirectSenderSettings
import java.io.File

/**
 * From the home, the sofa opened in 3D is added to the cart by the 3D screen's cart button: the
 * recap finalizes the project shown in 3D, puts its furniture in the cart and opens the cart
 * screen, which lists it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class RecapAddToCartTest {
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
    }

    @After
    fun stop() {
        readDirectSendAnew()
        io.reactivex.plugins.RxJavaPlugins.reset()
        driver.destroyAll()
        Database.close()
        server.stop()
    }

    /** DirectSenderSettings keeps the first build's style for the process: each build's is read anew. */
    private fun readDirectSendAnew() {
        for (name in listOf("cachedStyle", "mailSenderCache", "senderCache")) {
            DirectSenderSettings::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun recapAddsTheConfiguredFurnitureToTheCart() {
        val errors = java.util.Collections.synchronizedList(ArrayList<Throwable>())
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { errors.add(it) }
        val home = driver.startToHome()
        // The armchair put in the cart from the catalogue first: the cart reads its line first.
        val steps = com.talrerel.osmose.android.activities.ShopSteps(driver)
        steps.tapOnProduct(steps.openCategory(home, "Living room", "Armchairs"), "Oslo armchair", R.id.item_category_child_cart)
        // The home page's FURNITURE shortcut opens the sofa in 3D.
        driver.tapHomeShortcut(home, 1, R.string.home_shortcut_furniture)
        driver.idle()
        // The configurator opens its screen from the application.
        var opened: android.content.Intent? = null
        assertTrue(driver.waitUntil { opened = shadowOf(driver.application).nextStartedActivity; opened != null })
        val visualization: Activity? = driver.start(opened!!)
        assertTrue(visualization is VisualizationActivity)
        val configurator = Controller.configurator()
        assertTrue(driver.waitUntil { configurator.state().configurations.all().isNotEmpty() })

        // The 3D screen's cart button.
        val cartLabel = visualization!!.getString(R.string.help_3d_validate_project_title)
        var cart: android.view.View? = null
        assertTrue(driver.waitUntil { cart = AppDriver.find(visualization!!.window.decorView) { it.contentDescription == cartLabel }; cart != null })
        // The engine the 3D view's GL thread would run takes the project's photo.
        val engine = driver.startEngine()
        cart!!.performClick()
        engine.render()
        var next: Activity? = null
        assertTrue(driver.waitUntil { next = driver.followNextStarted(visualization!!); next != null })
        assertTrue(next is CartActivity)
        val recycler = next!!.findViewById<RecyclerView>(R.id.fragment_cart_recycler)
        var names: List<String> = emptyList()
        assertTrue(driver.waitUntil {
            recycler.measure(0, 0)
            recycler.layout(0, 0, 1000, 4000)
            names = (0 until (recycler.adapter?.itemCount ?: 0)).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
                .mapNotNull { it.findViewById<TextView>(R.id.item_cart_name)?.text?.toString() }
            names.isNotEmpty()
        })
        assertEquals(listOf("Oslo armchair", "Oslo sofa"), names)
        // The cart keeps the project the sofa came from: its row comes before the sofa.
        val projects = (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
            .mapNotNull { it.findViewById<TextView>(R.id.item_cart_project_name)?.text?.toString() }
        assertEquals(listOf(next!!.getString(R.string.project_default_name)), projects)
        // The cart sent by e-mail attaches the project's photo, taken of the 3D view when it was finalized.
        next!!.findViewById<android.view.View>(R.id.fragment_cart_button_send).performClick()
        driver.idle()
        val dialog = (next as CartActivity).supportFragmentManager.fragments.filterIsInstance<android.support.v4.app.DialogFragment>().last().dialog as android.support.v7.app.AlertDialog
        dialog.findViewById<android.widget.EditText>(R.id.fragment_email_dialog_input)!!.setText("someone@example.com")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle()
        val sent = shadowOf(next).nextStartedActivity
        val mail = if (sent.action == android.content.Intent.ACTION_CHOOSER) sent.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!! else sent
        assertEquals(1, mail.getParcelableArrayListExtra<android.net.Uri>(android.content.Intent.EXTRA_STREAM)?.size)
        // The project row's open button shows the project in 3D; back in the cart, which reloads, the row
        // keeps the sofa's quantity in its price, and its remove button, tapped at once, takes its products out.
        val rows = { recycler.measure(0, 0); recycler.layout(0, 0, 1000, 4000)
            (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView } }
        val project = { rows().first { it.findViewById<TextView>(R.id.item_cart_project_name) != null } }
        val quantity = rows().first { it.findViewById<TextView>(R.id.item_cart_name)?.text == "Oslo sofa" }.findViewById<android.widget.EditText>(R.id.item_cart_quantity)
        quantity.requestFocus()
        quantity.setText("2")
        quantity.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertTrue(driver.waitUntil(5_000) { next!!.findViewById<TextView>(R.id.fragment_cart_total).text.toString() == "2,147.00 €" })
        // The project's row counts the new quantity at once, without a reload.
        assertTrue(driver.waitUntil(5_000) { project().findViewById<TextView>(R.id.item_cart_project_total).text.toString() == "1,698.00 €" })
        assertEquals(" - 2 " + next!!.getString(R.string.products), project().findViewById<TextView>(R.id.item_cart_product_count).text.toString())
        val backFrom3d = {
            project().findViewById<android.view.View>(R.id.item_cart_button_visualize).performClick()
            assertTrue(driver.waitUntil(10_000) { shadowOf(driver.application).nextStartedActivity?.component?.className == VisualizationActivity::class.java.name })
            val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
            listOf(instrumentation::callActivityOnPause, instrumentation::callActivityOnStop, instrumentation::callActivityOnRestart,
                instrumentation::callActivityOnStart, instrumentation::callActivityOnResume).forEach { it(next) }
            driver.idle()
        }
        backFrom3d()
        assertTrue(AppDriver.screen(next!!), driver.waitUntil(10_000) { project().findViewById<TextView>(R.id.item_cart_project_total).text.toString() == "1,698.00 €" })
        // The catalogue's database busy (a slow phone): the reload waits on the armchair while the removal goes through.
        val catalogue = Database.instance()!!.cacheDb()
        catalogue.beginTransaction()
        backFrom3d()
        project().findViewById<android.view.View>(R.id.item_cart_button_remove).performClick()
        driver.waitUntil(1_000) { false }
        catalogue.endTransaction()
        assertTrue(driver.waitUntil(10_000) { rows().mapNotNull { it.findViewById<TextView>(R.id.item_cart_name)?.text?.toString() } == listOf("Oslo armchair") })
        driver.waitUntil(1_000) { false }
        assertEquals(emptyList<Throwable>(), errors)
    }

    /**
     * In the build with direct send (mcc925): the 3D screen's send button opens the recap of the
     * direct send, whose send button starts it (the mail asks first for the customer's address).
     */
    @Test
    @Config(qualifiers = "mcc925")
    fun sendButtonOpensTheDirectSendOfTheRecap() {
        readDirectSendAnew()
        val home = driver.startToHome()
        val screen = driver.openSofaIn3d(home)
        val label = screen.getString(R.string.help_3d_validate_send_title)
        var send: android.view.View? = null
        assertTrue(driver.waitUntil { send = AppDriver.find(screen.window.decorView) { it.contentDescription == label }; send != null })
        send!!.performClick()
        var recapSend: android.view.View? = null
        assertTrue(driver.waitUntil(10_000) {
            recapSend = AppDriver.find(screen.findViewById(R.id.visualization_toolbox_left_container)) { it is android.widget.Button && it.text.toString() == screen.getString(R.string.send) }
            recapSend != null
        })
        recapSend!!.performClick()
        assertTrue(driver.waitUntil(10_000) {
            ShadowDialog.getLatestDialog()?.let { it.isShowing && AppDriver.find(it.window!!.decorView) { v -> v is TextView && v.text.toString() == screen.getString(R.string.send_selection) } != null } == true
        })
    }

    /**
     * With variants (mcc925): the sofa has two; the 3D top bar says its price depends on them,
     * the one chosen in the recap (of the send) goes to the cart with the sofa, one chosen in the cart is kept.
     */
    @Test
    @Config(qualifiers = "mcc925")
    fun variantChosenInTheRecapThenTheCartIsKept() {
        readDirectSendAnew()
        val screen = driver.openSofaIn3d(driver.startToHome())
        val legend = screen.findViewById<TextView>(R.id.fragment_visualization_top_price_legend)
        assertTrue(driver.waitUntil(10_000) { legend.text.toString() == screen.getString(R.string.indicative_price_variants) })
        tap(screen, R.string.help_3d_validate_send_title)
        choose(screen, "Sand wool")
        // The recap is told of the choice (its prices shown anew); no datasheet opens over it.
        assertTrue(Controller.configurator().ui().toolboxState() != com.talrerel.osmose.core.configurator.ConfiguratorUI.ToolboxMode.DATASHEET)
        screen.onBackPressed()
        val engine = driver.startEngine()
        tap(screen, R.string.help_3d_validate_project_title)
        engine.render()
        var cart: Activity? = null
        assertTrue(driver.waitUntil { cart = driver.followNextStarted(screen); cart != null })
        assertEquals("Sand wool", choose(cart!!, "Grey wool"))
        driver.destroyAll()
        val again = driver.start(android.content.Intent(cart, CartActivity::class.java))
        assertEquals("Grey wool", choose(again, null))
    }

    /** In the build with direct send (mcc925): the recap the send button opens over the 3D view closes by its "Back to 3D", then by Back. */
    @Test
    @Config(qualifiers = "mcc925")
    fun recapOverThe3dViewClosesByBackTo3dAndByBack() {
        readDirectSendAnew()
        val screen = driver.openSofaIn3d(driver.startToHome())
        val left = screen.findViewById<android.view.View>(R.id.visualization_toolbox_left_container)
        val backTo3d = { left.findViewById<android.view.View?>(R.id.fragment_visualization_toolbox_back_to_3d) }
        tap(screen, R.string.help_3d_validate_send_title)
        assertTrue(driver.waitUntil(10_000) { backTo3d()?.isShown == true })
        backTo3d()!!.performClick()
        assertTrue(driver.waitUntil(5_000) { backTo3d() == null })
        tap(screen, R.string.help_3d_validate_send_title)
        assertTrue(driver.waitUntil(10_000) { backTo3d()?.isShown == true })
        screen.onBackPressed()
        assertTrue(driver.waitUntil(5_000) { backTo3d() == null })
        assertTrue(!screen.isFinishing)
    }

    private fun tap(screen: Activity, label: Int) {
        var button: android.view.View? = null
        assertTrue(driver.waitUntil(10_000) { button = AppDriver.find(screen.window.decorView) { it.contentDescription == screen.getString(label) }; button != null })
        button!!.performClick()
    }

    /** The variant the screen's (one) variant spinner shows, before [variant] is chosen in it, if any. */
    private fun choose(screen: Activity, variant: String?): String {
        var spinner: android.widget.Spinner? = null
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) {
            // In the cart, a tap on the sofa's row shows its details, the variant among them.
            screen.findViewById<RecyclerView?>(R.id.fragment_cart_recycler)?.apply { measure(0, 0); layout(0, 0, 1000, 4000) }?.let { list ->
                (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<android.view.View>(R.id.item_cart_expand_layout)?.visibility == android.view.View.GONE }?.performClick()
            }
            spinner = AppDriver.find(screen.window.decorView) { it is android.widget.Spinner } as android.widget.Spinner?
            spinner != null
        })
        val shown = spinner!!.selectedItem.toString()
        if (variant != null) {
            driver.idle()
            spinner!!.setSelection((0 until spinner!!.count).first { spinner!!.getItemAtPosition(it).toString() == variant })
            driver.waitUntil(2_000) { false }
        }
        return shown
    }
}
