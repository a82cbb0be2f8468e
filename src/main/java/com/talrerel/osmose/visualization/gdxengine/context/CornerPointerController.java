/*
 * Keeps a corner pointer draw tool in the scene for as long as the engine stays in the corner
 * pointer render mode. The tool is installed when the controller is built with active set, or when
 * the mode switches to corner pointer. It is taken down again when the mode leaves corner pointer.
 * Installing first removes every selected anchor from the point selector, then adds the tool as a
 * renderable and adds its input processor to the engine multiplexer.
 */
package com.talrerel.osmose.visualization.gdxengine.context;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.callbacks.Action;
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager.EngineMode;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.objects.DrawTool;

/** Installs a corner pointer tool while the engine is in the corner pointer render mode. */
public final class CornerPointerController implements EngineListener {
   /**
    * Set only between activate and leaving the corner pointer mode; the mode-change handler
    * dereferences it, so it must not be null when the old mode is corner pointer.
    */
   private DrawTool cornerPointer;
   private SceneEngine engine;

   private RenderContext2 renderContext;

   /**
    * @param engine a SceneEngine
    * @param renderContext a RenderContext2
    * @param active whether to install the corner pointer right away
    */
   public CornerPointerController(final SceneEngine engine, final RenderContext2 renderContext, final boolean active) {
      this.engine = engine;

      this.renderContext = renderContext;

      if (active) {
         this.activate();
      }
   }

   @Override
   public final void onRenderModeChanging(final EngineMode oldValue, final EngineMode newValue) {}

   @Override
   public final void onRenderModeChanged(final EngineMode oldValue, final EngineMode newValue, final Action transitionAnimateOut) {
      // Entering the mode builds a new tool on each call, replacing any earlier reference without
      // removing it.
      if (newValue == EngineMode.RENDER_MODE_CORNER_POINTER) {
         this.activate();
      }

      // Teardown runs after activation, so a change from corner pointer to corner pointer installs
      // a tool and then removes it.
      if (oldValue == EngineMode.RENDER_MODE_CORNER_POINTER) {
         this.engine.inputMultiplexer.removeProcessor(this.cornerPointer.tool);
         this.engine.notifyAnchorRemoved(this.cornerPointer);
         this.cornerPointer = null;
      }
   }

   @Override
   public final void onEngineReady() {}

   /**
    * Removes the selected objects, then adds the corner pointer and registers its input processor.
    */
   private void activate() {
      Array<CompositeObject> preLoaded;
      Vector3 initialPosition;

      preLoaded = this.engine.pointSelector.selection;
      if (preLoaded.size > 0) {
         initialPosition = preLoaded.get(0).getTranslation();
      } else {
         initialPosition = new Vector3();
      }

      // The loop ends only if notifyAnchorRemoved takes the first object out of the selection.
      while (this.engine.pointSelector.selection.size > 0) {
         this.engine.notifyAnchorRemoved(this.engine.pointSelector.selection.first());
      }

      this.cornerPointer = new DrawTool(this.renderContext.camera);

      this.engine.addRenderable(this.cornerPointer);

      // The identity check keeps the processor from being registered twice in the multiplexer.
      if (!this.engine.inputMultiplexer.getProcessors().contains(this.cornerPointer.tool, true)) {
         this.engine.inputMultiplexer.addProcessor(this.cornerPointer.tool);
      }
   }
}
