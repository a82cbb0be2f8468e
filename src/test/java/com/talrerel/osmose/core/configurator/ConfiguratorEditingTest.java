/*
 * Checks that engine events about the displayed furniture reach the configurator. A move event
 * updates the configuration's position and rotation, and a selection change updates the drawing
 * editor's selection and the toolbox mode. Setup builds a configurator whose project state holds
 * one empty configuration. Teardown resets the RxJava scheduler hooks that the move test replaces.
 */
package com.talrerel.osmose.core.configurator;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService;
import com.talrerel.osmose.visualization.gdxengine.manager.SceneContent;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What the user does to the displayed furniture in the 3D view reaches the configurator. */
public class ConfiguratorEditingTest {
  /**
   * Both are rebuilt before each test, so one test's selection or move does not carry into the
   * next.
   */
  private ConfiguratorControllerImpl configurator;
  private Configuration configuration;

  @Before
  public void displayOneFurniture() {
    configurator = new ConfiguratorControllerImpl();
    configuration = new Configuration();
    final ProjectState state = new ProjectState();
    state.getProject().addConfiguration(configuration);
    configurator.state().setProjectState(state);
  }

  @After
  public void resetSchedulers() {
    RxJavaPlugins.reset();
  }

  @Test
  public void furnitureMovedInTheSceneMovesInTheProject() {
    // The engine's events reach the configurator on the computation scheduler: here, at once.
    RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
    // The subscriber is created after the handler is set, so any computation-scheduler work it
    // sets up runs at once on the test thread.
    final Disposable subscription = new TransformationStatusSubscriber(configurator).invoke();
    // Translation (120, 0, -40), a 90 degree turn about Y and a scale of 1 on each axis.
    final Matrix4 moved = new Matrix4(new Vector3(120f, 0f, -40f), new Quaternion(Vector3.Y, 90f), new Vector3(1f, 1f, 1f));

    // The event maps the configuration's instance id to its new matrix.
    CommandService.Events.moved(new SceneContent.FurnitureTransform(-1L,
        Collections.singletonMap(configuration.instanceId(), moved)));
    // The subscription can be disposed before the checks because the trampoline has already
    // delivered the event.
    subscription.dispose();

    assertEquals(120f, configuration.transformations().position().x, 1e-4f);
    assertEquals(-40f, configuration.transformations().position().z, 1e-4f);
    // Only w is compared: for 90 degrees about Y it is cos 45 degrees, about 0.7071.
    assertEquals(new Quaternion(Vector3.Y, 90f).w, configuration.transformations().rotation().w, 1e-4f);
  }

  @Test
  public void replaceToolboxFollowsTheSelectedFurnitureAndClosesWithNoSelection() {
    final SelectionHandler selection = new SelectionHandler(new SelectionSubscriber(configurator));
    // The replace toolbox is opened before anything is selected.
    configurator.getUi().setToolboxMode(ConfiguratorUI.ToolboxMode.CATALOG_REPLACE);

    // Selecting the one displayed instance keeps the replace toolbox open and puts that
    // configuration in the editor's selection.
    selection.accept(LongArray.with(configuration.instanceId()));
    assertEquals(Collections.singletonList(configuration),
        configurator.getDrawingEditorPresenter().getDisplayed().selection());
    assertEquals(ConfiguratorUI.ToolboxMode.CATALOG_REPLACE, configurator.getUi().toolboxState());

    // An empty array means nothing is selected, which closes the toolbox.
    selection.accept(new LongArray());
    assertEquals(ConfiguratorUI.ToolboxMode.NO_TOOLBOX, configurator.getUi().toolboxState());
  }
}
