package com.talrerel.osmose.android.activities.visualization

import com.talrerel.osmose.android.activities.VisualizationActivity
import android.os.Looper
import android.widget.FrameLayout
import com.talrerel.osmose.android.medley.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The configurator screen opens its 3D view in its container: the fragment makes its GL view
 * there and, once that view is shown, takes the container's placeholder background away.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class Visualization3DFragmentTest {

    @Test
    fun opensTheGlViewInItsContainerAndClearsThePlaceholder() {
        val activity = Robolectric.buildActivity(VisualizationActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val main = activity.supportFragmentManager.fragments.first { it is VisualizationMainFragment }
        val fragment = main.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as Visualization3DFragment

        assertTrue(fragment.isResumed)
        val container = activity.findViewById<FrameLayout>(R.id.fragment_visualization_3d)
        assertNotNull(fragment.view)
        assertTrue(fragment.view!!.parent === container)
        assertNull(container.background)
    }
}
