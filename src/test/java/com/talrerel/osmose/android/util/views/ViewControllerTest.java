/*
 * Attaches a minimal ViewController subclass to a bare View and checks its attachment state, its
 * orientation reading and its cleanup on detach. The second test runs under the land resource
 * qualifier, so isLandscape follows the configuration Robolectric builds for that qualifier.
 */
package com.talrerel.osmose.android.util.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewControllerTest {

    static class Probe extends ViewController {
        boolean attachedDuringAttach;
        /**
         * Records isAttached() from inside onAttach, to show whether the controller counts as
         * attached while its hook runs.
         */
        @Override public void onAttach(View view, Bundle savedState) { attachedDuringAttach = isAttached(); }
        @Override public void onDetach() { }
    }

    @Test
    public void readsOrientationFromBuiltResourcesAndClearsOnDetach() {
        Probe probe = new Probe();
        probe.attach(new View(RuntimeEnvironment.getApplication()), null);
        assertFalse(probe.attachedDuringAttach);
        assertFalse(probe.isLandscape());
        probe.detach();
        // detach drops the view, so getView returns null afterwards.
        assertNull(probe.getView());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeQualifierSelectsLandscapeResource() {
        Probe probe = new Probe();
        probe.attach(new View(RuntimeEnvironment.getApplication()), null);
        assertTrue(probe.isLandscape());
    }
}
