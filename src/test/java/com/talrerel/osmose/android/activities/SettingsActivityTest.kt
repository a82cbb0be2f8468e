package com.talrerel.osmose.android.activities

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Settings: a switch, a spinner, a slider and a decimal (kept within its bounds) changed are kept
 * after a restart; store mode is turned on only with the password (a wrong one is refused), then
 * the settings stay hidden until it is given again.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = app
        })
        AppPreferences.initialize(app)
        // The seller's credentials, as the start-up stores them after the login.
        AppPreferences.setCredentials("seller", "s3cret")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The server's settings of the catalogue: the rendering filters and several products in 3D.
        Database.instance()!!.cacheDb().execSQL(
            "INSERT INTO version (version, display_advanced_settings, enable_multimeuble) VALUES (1, 1, 1)")
    }

    @After
    fun close() = Database.close()

    private fun rows(activity: SettingsActivity): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = activity.findViewById<RecyclerView>(R.id.fragment_settings_recycler)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 40000)
        return (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun row(rows: List<View>, label: String): View =
        rows.first { it.findViewById<TextView?>(R.id.item_settings_label)?.text?.toString() == label }

    private fun passwordDialog(activity: SettingsActivity): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        return fragment.dialog as AlertDialog
    }

    private fun type(dialog: AlertDialog, password: String) {
        dialog.findViewById<EditText>(R.id.fragment_password_dialog_input)!!.setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun valuesAreKeptAndStoreModeNeedsThePassword() {
        var activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val help = row(rows(activity), activity.getString(R.string.general_help)).findViewById<CompoundButton>(R.id.item_settings_switch)
        val helpBefore = help.isChecked
        help.performClick()
        row(rows(activity), activity.getString(R.string.rendering_quality)).findViewById<Spinner>(R.id.item_settings_spinner)
            .setSelection(0)
        row(rows(activity), activity.getString(R.string.luminosity_colon)).findViewById<SeekBar>(R.id.item_settings_slider)
            .progress = 37
        val furnitures = row(rows(activity), activity.getString(R.string.maximum_number_of_furnitures))
            .findViewById<EditText>(R.id.item_settings_input)
        furnitures.setText("250")
        furnitures.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Out of bounds: kept at the row's maximum.
        assertEquals("99", furnitures.text.toString())

        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(!helpBefore, row(rows(activity), activity.getString(R.string.general_help))
            .findViewById<CompoundButton>(R.id.item_settings_switch).isChecked)
        assertEquals(0, row(rows(activity), activity.getString(R.string.rendering_quality))
            .findViewById<Spinner>(R.id.item_settings_spinner).selectedItemPosition)
        val luminosity = row(rows(activity), activity.getString(R.string.luminosity_colon))
            .findViewById<SeekBar>(R.id.item_settings_slider)
        assertEquals(37, luminosity.progress)
        assertEquals("99", row(rows(activity), activity.getString(R.string.maximum_number_of_furnitures))
            .findViewById<EditText>(R.id.item_settings_input).text.toString())

        row(rows(activity), activity.getString(R.string.store_mode)).findViewById<CompoundButton>(R.id.item_settings_switch)
            .performClick()
        val storeDialog = passwordDialog(activity)
        type(storeDialog, "wrong")
        assertTrue(storeDialog.isShowing)
        assertFalse(AppPreferences.getBoolean(activity, "STORE_MODE"))
        type(storeDialog, "s3cret")
        assertTrue(AppPreferences.getBoolean(activity, "STORE_MODE"))

        // Locked: no rows until the password is given again.
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertTrue(rows(activity).isEmpty())
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().size)
        val unlock = passwordDialog(activity)
        type(unlock, "nope")
        assertTrue(rows(activity).isEmpty())
        type(unlock, "s3cret")
        assertNotNull(row(rows(activity), activity.getString(R.string.general_help)))
    }
}
