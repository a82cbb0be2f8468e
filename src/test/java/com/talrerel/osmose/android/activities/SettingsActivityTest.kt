/*
 * Drives the whole app under Robolectric through AppDriver, against a CatalogServer started from
 * its stub files before each test and stopped after it, and judges the settings screen by what it
 * stores and by what the catalogue and cart show afterwards. Rows are found by their label text
 * once the settings recycler is laid out, and a catalogue's price rows by their offset below its
 * name row. The password dialog is taken as the last DialogFragment shown, and a typed password is
 * confirmed with its positive button. The default time zone, which the store-mode test moves so
 * the device clock reads noon, is put back after each test.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * From the program's start: the settings opened from the drawer, a switch, a spinner, a slider
 * and a decimal (kept within its bounds) changed and found kept when the settings are opened
 * again; store mode turned on only with the login's password (a wrong one refused), the app
 * then reopened in store mode (screen kept on, restarted after its minutes) and the settings
 * locked until the password is given again; About opens its licences and its privacy switches
 * change their preferences. The price settings change the catalogue's prices.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * Fresh for each test, since JUnit builds a new instance per test method; started in start and
     * stopped in stop.
     */
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver
    /**
     * Read when the instance is built, before any test changes the default zone, so stop can put
     * it back.
     */
    private val zone = java.util.TimeZone.getDefault()

    @Before
    fun start() {
        // A new server per test, so requests and data from one test do not reach the next; the
        // driver is pointed at its base URL.
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
    }

    @After
    fun stop() {
        // The screens go first, then the database and the server they were driven against; the
        // zone is reset last because only the store-mode test changes it.
        driver.destroyAll()
        Database.close()
        server.stop()
        java.util.TimeZone.setDefault(zone)
    }

    /**
     * Lays out the whole recycler so every adapter position gets a view holder: the 40000-pixel
     * height holds all rows here, and mapNotNull drops any position that still has none, so a row
     * past that height would be missing from the list. Idling first lets pending adapter updates
     * land before the count is read.
     */
    private fun rows(activity: Activity, recyclerId: Int): List<View> {
        driver.idle()
        val recycler = activity.findViewById<RecyclerView>(recyclerId)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 40000)
        return (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun settings(activity: Activity) = rows(activity, R.id.fragment_settings_recycler)

    /**
     * Takes the first row whose view of id labelId shows exactly label; rows without that view are
     * skipped, and no match throws NoSuchElementException, which fails the test.
     */
    private fun row(rows: List<View>, labelId: Int, label: String): View =
        rows.first { it.findViewById<TextView?>(labelId)?.text?.toString() == label }

    /**
     * label is a string resource, turned into the activity's text before matching.
     */
    private fun setting(activity: Activity, label: Int): View =
        row(settings(activity), R.id.item_settings_label, activity.getString(label))

    // A catalog's price rows follow its name: display prices, the coefficient, then "Always display prices in €".
    private fun priceRow(activity: Activity, label: String, offset: Int, labelId: Int = R.id.item_settings_label): View =
        settings(activity).let { rows -> rows[rows.indexOf(row(rows, labelId, label)) + offset] }

    /**
     * Offset 2 below the catalogue's name is its coefficient input; IME_ACTION_DONE plays the
     * keyboard's Done, which is when the row takes the typed value, as the clamping to 99 in the
     * first test shows.
     */
    private fun setCoefficient(activity: Activity, catalog: String, value: String) {
        val coefficient = priceRow(activity, catalog, 2).findViewById<EditText>(R.id.item_settings_input)
        coefficient.setText(value)
        coefficient.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /**
     * Idles first so the dialog fragment's pending commit has run; the last DialogFragment is the
     * one added most recently, and its dialog must be an AlertDialog or the cast throws.
     */
    private fun passwordDialog(activity: AppCompatActivity): AlertDialog {
        driver.idle()
        return (activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog)
    }

    /**
     * Idling after the click lets the password check run before the caller asserts on the dialog
     * or the preferences.
     */
    private fun type(dialog: AlertDialog, password: String) {
        dialog.findViewById<EditText>(R.id.fragment_password_dialog_input)!!.setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle()
    }

    @Test
    fun valuesAreKeptStoreModeLocksWithThePasswordAndAboutShowsLicences() {
        val home = driver.startToHome()
        var settings = driver.openDrawerItem(home, NavigationItem.Type.SETTINGS) as SettingsActivity

        // helpBefore keeps the start value, whichever it is, so the check after reopening only
        // needs it flipped.
        val help = setting(settings, R.string.general_help).findViewById<CompoundButton>(R.id.item_settings_switch)
        val helpBefore = help.isChecked
        help.performClick()
        setting(settings, R.string.rendering_quality).findViewById<Spinner>(R.id.item_settings_spinner).setSelection(0)
        setting(settings, R.string.luminosity_colon).findViewById<SeekBar>(R.id.item_settings_slider).progress = 37
        val furnitures = setting(settings, R.string.maximum_number_of_furnitures).findViewById<EditText>(R.id.item_settings_input)
        furnitures.setText("250")
        furnitures.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Out of bounds: kept at the row's maximum.
        assertEquals("99", furnitures.text.toString())
        // Finishing ends this screen, so the values read below come from what was stored, not from
        // views still alive.
        settings.finish()

        // Opened again: each value is the one left.
        settings = driver.openDrawerItem(home, NavigationItem.Type.SETTINGS) as SettingsActivity
        assertEquals(!helpBefore, setting(settings, R.string.general_help).findViewById<CompoundButton>(R.id.item_settings_switch).isChecked)
        assertEquals(0, setting(settings, R.string.rendering_quality).findViewById<Spinner>(R.id.item_settings_spinner).selectedItemPosition)
        assertEquals(37, setting(settings, R.string.luminosity_colon).findViewById<SeekBar>(R.id.item_settings_slider).progress)
        assertEquals("99", setting(settings, R.string.maximum_number_of_furnitures).findViewById<EditText>(R.id.item_settings_input).text.toString())

        // About: a licence opens in the file viewer; the privacy switches change their preferences.
        settings(settings).map { it.findViewById<TextView>(R.id.item_settings_button1) }
            .first { it.visibility == View.VISIBLE && it.text == settings.getString(R.string.about) }.performClick()
        // The About entry is a button row (button1), found by its visible text rather than by a
        // label.
        val about = driver.followNextStarted(settings) as AboutActivity
        row(rows(about, R.id.fragment_about_recycler), R.id.item_list_label, "Glide").performClick()
        driver.idle()
        assertEquals(View.VISIBLE, about.findViewById<View>(R.id.fragment_about_file_container).visibility)
        assertTrue(about.findViewById<TextView>(R.id.fragment_about_file_text).text.contains("BSD"))
        for (label in listOf(R.string.enable_crash_reporting, R.string.enable_analytics)) {
            val privacy = row(rows(about, R.id.fragment_about_recycler), R.id.item_list_label, about.getString(label))
                .findViewById<CompoundButton>(R.id.item_list_switch)
            // Both privacy switches start on; one click each turns them off, which the two
            // preference reads below check.
            assertTrue(privacy.isChecked)
            privacy.performClick()
        }
        assertFalse(AppPreferences.getBoolean(about, "CRASH_REPORTING_STATE"))
        assertFalse(AppPreferences.getBoolean(about, "ANALYTICS_STATE"))
        about.finish()

        // Store mode: its password cancelled, the switch shows off again.
        setting(settings, R.string.store_mode).findViewById<CompoundButton>(R.id.item_settings_switch).performClick()
        passwordDialog(settings).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(setting(settings, R.string.store_mode).findViewById<CompoundButton>(R.id.item_settings_switch).isChecked)
        // Only the login's password turns it on; the storage permission is allowed.
        setting(settings, R.string.store_mode).findViewById<CompoundButton>(R.id.item_settings_switch).performClick()
        val storeDialog = passwordDialog(settings)
        type(storeDialog, "wrong")
        // A wrong password leaves the dialog open with bad_password as the input's error, and
        // STORE_MODE stays false.
        assertTrue(storeDialog.isShowing)
        assertEquals(settings.getString(R.string.bad_password),
            storeDialog.findViewById<EditText>(R.id.fragment_password_dialog_input)!!.error.toString())
        assertFalse(AppPreferences.getBoolean(settings, "STORE_MODE"))
        type(storeDialog, "Oslo-2026-sample")
        // After the right password the screen asks for a permission; Robolectric does not answer
        // that request, so the test grants what was asked in the shadow application and passes the
        // granted result back by hand, and only then is STORE_MODE stored.
        val request = shadowOf(settings).lastRequestedPermission
        shadowOf(driver.application).grantPermissions(*request.requestedPermissions)
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(AppPreferences.getBoolean(settings, "STORE_MODE"))
        // The app opens again in store mode: at noon (the device's zone), within its hours, the
        // screen is kept on and the app restarts after store_mode_minutes_before_restart.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).hour)))
        // nextStartedActivity removes the intent it returns from the shadow's queue, so the
        // permission screen's intent is dropped before the reopened screen is taken.
        shadowOf(settings).nextStartedActivity // the system's permission screen
        val reopened = driver.opened(settings)
        // In Kotlin the infix and binds tighter than !=, so this reads (flags and
        // FLAG_KEEP_SCREEN_ON) != 0.
        assertTrue(reopened.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // Moves the paused main looper's clock forward by the configured minutes so the restart
        // timer fires without real waiting; the restart shows as HomeActivity being the next
        // started screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(
            settings.resources.getInteger(R.integer.store_mode_minutes_before_restart).toLong()))
        assertEquals(HomeActivity::class.java.name, shadowOf(reopened).nextStartedActivity?.component?.className)

        // Locked: no rows until the password is given again; a wrong one keeps them hidden.
        settings = driver.openDrawerItem(home, NavigationItem.Type.SETTINGS) as SettingsActivity
        // While locked the recycler has no rows at all.
        assertTrue(settings(settings).isEmpty())
        val unlock = passwordDialog(settings)
        type(unlock, "nope")
        assertTrue(settings(settings).isEmpty())
        // The same password that turned store mode on; the rows come back with store mode still
        // on.
        type(unlock, "Oslo-2026-sample")
        assertTrue(setting(settings, R.string.store_mode).findViewById<CompoundButton>(R.id.item_settings_switch).isChecked)
    }

    @Test
    fun priceSettingsChangeTheCataloguesPricesAndDefaultValuesRedrawTheirRows() {
        val home = driver.startToHome()
        val settings = driver.openDrawerItem(home, NavigationItem.Type.SETTINGS) as SettingsActivity
        // Binds the helper to this settings screen to shorten the calls below.
        fun priceRow(label: String, offset: Int, labelId: Int = R.id.item_settings_label) = priceRow(settings, label, offset, labelId)
        setCoefficient(settings, "Living room", "1.25")
        // Offset 1 is Dining room's display-prices switch; one click turns its prices off.
        priceRow("Dining room", 1).findViewById<CompoundButton>(R.id.item_settings_switch).performClick()

        // The sofa's 849.00 € times 1.25; the table of Dining room without its price.
        val steps = ShopSteps(driver)
        val sofas = steps.openCategory(settings, "Living room", "Sofas")
        // 849.00 × 1.25 = 1,061.25, shown with a thousands comma and the € sign; waitUntil polls
        // for up to 10 s and the screen's text is the failure message.
        assertTrue(AppDriver.screen(sofas), driver.waitUntil(10_000) { AppDriver.screen(sofas).contains("1,061.25 €") })
        val tables = steps.openCategory(settings, "Dining room", "Tables")
        assertTrue(driver.waitUntil(10_000) { AppDriver.screen(tables).contains("Nara table") })
        // The table is listed but no row text holds its price.
        assertFalse(AppDriver.screen(tables), AppDriver.screen(tables).contains("1,290.00"))

        // Default values: the rows show the coefficient 1 and the prices on again.
        priceRow(settings.getString(R.string.price_management), 1, R.id.item_settings_header)
            .findViewById<View>(R.id.item_settings_button1).performClick()
        // The coefficient is shown with two decimals, so the default 1 reads 1.00.
        assertEquals("1.00", priceRow("Living room", 2).findViewById<EditText>(R.id.item_settings_input).text.toString())
        assertTrue(priceRow("Dining room", 1).findViewById<CompoundButton>(R.id.item_settings_switch).isChecked)
    }

    @Test
    fun cartTotalCountsEachLineWithItsCataloguesCoefficient() {
        val home = driver.startToHome()
        val settings = driver.openDrawerItem(home, NavigationItem.Type.SETTINGS) as SettingsActivity
        setCoefficient(settings, "Living room", "1.25")
        setCoefficient(settings, "Dining room", "0.5")
        // Offset 3 is Dining room's always-€ switch; the last test shows this catalogue otherwise
        // prices in CHF, so the click puts both cart lines in €.
        priceRow(settings, "Dining room", 3).findViewById<CompoundButton>(R.id.item_settings_switch).performClick()
        val steps = ShopSteps(driver)
        steps.tapOnProduct(steps.openCategory(settings, "Living room", "Armchairs"), "Oslo armchair", R.id.item_category_child_cart)
        steps.tapOnProduct(steps.openCategory(settings, "Dining room", "Tables"), "Nara table", R.id.item_category_child_cart)

        // The armchair's 449.00 € times 1.25 and the table's 1,290.00 times 0.5.
        val cart = driver.openDrawerItem(settings, NavigationItem.Type.CART)!!
        // 449.00 × 1.25 = 561.25 and 1,290.00 × 0.5 = 645.00, so the total is 561.25 + 645.00 =
        // 1,206.25 €.
        assertTrue(AppDriver.screen(cart), driver.waitUntil(10_000) {
            cart.findViewById<TextView>(R.id.fragment_cart_total).text.toString() == "1,206.25 €" })
    }

    @Test
    fun aCataloguesPricesAreInItsCurrencyUnlessItsFlagAsksForTheAppsOne() {
        val home = driver.startToHome()
        val steps = ShopSteps(driver)
        val tables = steps.openCategory(home, "Dining room", "Tables")
        // Without its flag, Dining room's prices carry CHF.
        assertTrue(AppDriver.screen(tables), driver.waitUntil(10_000) { AppDriver.screen(tables).contains("1,290.00 CHF") })

        val settings = driver.openDrawerItem(home, NavigationItem.Type.SETTINGS) as SettingsActivity
        val always = priceRow(settings, "Dining room", 3)
        // The label is the string followed by the app's currency sign.
        assertEquals(settings.getString(R.string.always_display_prices_in) + " €", always.findViewById<TextView>(R.id.item_settings_label).text.toString())
        always.findViewById<CompoundButton>(R.id.item_settings_switch).performClick()
        val again = steps.openCategory(settings, "Dining room", "Tables")
        // After one click the same amount shows in €: 1,290.00 CHF becomes 1,290.00 € with no
        // conversion.
        assertTrue(AppDriver.screen(again), driver.waitUntil(10_000) { AppDriver.screen(again).contains("1,290.00 €") })
    }
}
