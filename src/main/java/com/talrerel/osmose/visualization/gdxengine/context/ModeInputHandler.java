/*
 * Handles a pick by clicking the first ClickableNode found among the hit composite nodes.
 */
package com.talrerel.osmose.visualization.gdxengine.context;

import com.talrerel.osmose.visualization.gdxengine.scene.SceneNode;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneObjectRegistry;
import com.talrerel.osmose.visualization.gdxengine.widgets.ClickableNode;

public final class ModeInputHandler extends InputHandlerGroup.InputHandler {

   @Override
   public final boolean handle(final SceneObjectRegistry.PickResult clicked) {
      // Values are visited in the map's iteration order, and the first clickable node consumes the
      // hit and stops the search; with no clickable node the result is false.
      for (final SceneNode it : clicked.compositeHits.values()) {
         if (it instanceof ClickableNode) {
            ((ClickableNode) it).onClick();
            return true;
         }
      }

      return false;
   }

   @Override
   public final void dispose() {
   }
}
