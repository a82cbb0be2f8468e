package com.talrerel.osmose.android.activities

import android.content.Context
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** About: a licence opens in the file viewer, and the privacy switches change their preferences. */
@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        AppPreferences.initialize(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() = Database.close()

    private fun rows(recycler: RecyclerView): List<View> {
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 40000)
        return (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun row(rows: List<View>, label: String): View =
        rows.first { it.findViewById<TextView?>(R.id.item_list_label)?.text?.toString() == label }

    @Test
    fun licenceOpensAndPrivacySwitchesToggle() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.fragment_about_recycler)

        row(rows(recycler), "Glide").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_about_file_container).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.fragment_about_file_text).text.contains("BSD"))

        val crash = row(rows(recycler), activity.getString(R.string.enable_crash_reporting))
            .findViewById<CompoundButton>(R.id.item_list_switch)
        assertTrue(crash.isChecked)
        crash.performClick()
        assertFalse(AppPreferences.getBoolean(activity, "CRASH_REPORTING_STATE"))

        val analytics = row(rows(recycler), activity.getString(R.string.enable_analytics))
            .findViewById<CompoundButton>(R.id.item_list_switch)
        analytics.performClick()
        assertFalse(AppPreferences.getBoolean(activity, "ANALYTICS_STATE"))
    }
}
