package com.talrerel.osmose.android.activities.visualization

import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.talrerel.osmose.android.activities.BaseActivity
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
 * The 3D view of the configurator screen opens in its container: the fragment makes its GL view
 * there and, once that view is shown, takes the container's placeholder background away.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class Visualization3DFragmentTest {

    class Screen3D : BaseActivity(), AndroidFragmentApplication.Callbacks {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val container = FrameLayout(this)
            container.id = R.id.fragment_visualization_3d
            container.setBackgroundColor(Color.GRAY)
            addContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    @Test
    fun opensTheGlViewInItsContainerAndClearsThePlaceholder() {
        val activity = Robolectric.buildActivity(Screen3D::class.java).setup().get()
        val fragment = Visualization3DFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.fragment_visualization_3d, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(fragment.isResumed)
        val container = activity.findViewById<FrameLayout>(R.id.fragment_visualization_3d)
        assertNotNull(fragment.view)
        assertTrue(fragment.view!!.parent === container)
        assertNull(container.background)
    }
}
