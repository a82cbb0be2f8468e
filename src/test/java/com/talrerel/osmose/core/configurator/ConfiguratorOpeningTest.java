package com.talrerel.osmose.core.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener;
import com.talrerel.osmose.core.controller.states.ConfiguratorState.ConfiguratorStateKey;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The configurator screen starting with the opening state its launcher put in the intent: the
 * 3D mode is applied (listeners told) and the state to load becomes the displayed one.
 */
public class ConfiguratorOpeningTest {
  @Test
  public void openingStateIsAppliedOnceTheScreenStarts() throws Exception {
    final ConfiguratorControllerImpl configurator = new ConfiguratorControllerImpl();
    final CountDownLatch modeChanged = new CountDownLatch(1);
    configurator.addListener(new ConfiguratorGlobalListener() {
      @Override
      public void on3DmodeChanged() {
        modeChanged.countDown();
      }

      @Override
      public void on3DmodeDisplayed() {
      }
    });
    final ProjectState state = new ProjectState();
    state.setLoadType(ProjectState.ConfigurationLoadType.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS);
    final Map<Enum<?>, Serializable> opening = new HashMap<>();
    opening.put(ConfiguratorStateKey.STATE_TO_LOAD, state);
    opening.put(ConfiguratorStateKey.OPENING_MODE, Mode3d.AR);
    opening.put(ConfiguratorStateKey.HAS_OPENING_ACTION, false);

    configurator.getArStateController().initOpeningState(opening);
    configurator.getArStateController().start();

    assertTrue(configurator.isActive());
    assertTrue(modeChanged.await(5, TimeUnit.SECONDS));
    final long deadline = System.currentTimeMillis() + 5000;
    while (configurator.getStateHolder().getDisplayed() == null && System.currentTimeMillis() < deadline) {
      Thread.sleep(20);
    }
    assertEquals(Mode3d.AR, configurator.state().getMode3d());
    assertSame(state, configurator.getStateHolder().getDisplayed());
    assertSame(state, configurator.state().getProjectState());
  }
}
