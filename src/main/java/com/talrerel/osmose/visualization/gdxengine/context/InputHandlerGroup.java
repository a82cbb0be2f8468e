/*
 * Holds an ordered list of pick handlers, each taking a pick result and returning true when it
 * consumed the hit, with an enabled flag per handler.
 */
package com.talrerel.osmose.visualization.gdxengine.context;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneObjectRegistry;

public final class InputHandlerGroup implements Disposable {
   public final Array<InputHandler> processors = new Array<InputHandler>();

   public final void add(final InputHandler processor) {
      this.processors.add(processor);
   }

   @Override
   public final void dispose() {
      // Only empties the list; the handlers themselves are not disposed here.
      this.processors.clear();
   }

   public static abstract class InputHandler implements Disposable {
      public boolean enabled = true;

      public abstract boolean handle(SceneObjectRegistry.PickResult clicked);

      public void setEnabled(final boolean value) {
         this.enabled = value;
      }
   }
}
