/*
 * Turns a scene pick into POI actions. A LayeredNode hit directly wins; otherwise the POIs of the
 * composite that owns the closest model part are matched by layer and model. A match is selected
 * through poiManager or, in accessory-menu mode, opens the menu. Clicked POIs also become PoiItem
 * or PoiLabel entries in two queues for other code to read. poiManager and renderContext start
 * null and must be set before handle runs.
 */
package com.talrerel.osmose.visualization.gdxengine.context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.common.util.PendingQueue;
import com.talrerel.osmose.visualization.gdxengine.launcher.Launcher3D;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.objects.InfoPointNode;
import com.talrerel.osmose.visualization.gdxengine.objects.LayeredNode;
import com.talrerel.osmose.visualization.gdxengine.objects.ModelPart;
import com.talrerel.osmose.visualization.gdxengine.objects.PoiDefinition;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneNode;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneObject;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneObjectRegistry;
import com.talrerel.osmose.visualization.gdxengine.tools.AccessoryMenu;

import java.util.List;

public final class PoiInputProcessor extends InputHandlerGroup.InputHandler {
   /**
    * POIs built from the objects clicked in the scene.
    */
   public final PendingQueue<PoiItem> poiQueue =
      new PendingQueue<PoiItem>();

   /**
    * Labels built from the info points clicked in the scene.
    */
   public final PendingQueue<PoiLabel> labelQueue =
      new PendingQueue<PoiLabel>();

   /**
    * Its mode picks between full POI selection and the add-POI accessory menu, and it performs
    * selection and menu opening.
    */
   public PoiManager poiManager;

   /**
    * Its camera projects a POI's world position to the screen.
    */
   RenderContext2 renderContext;

   PoiInputProcessor() {}

   /** Queues a label or a POI built from the given node, placed at its projected screen position. */
   private void enqueuePoi(final LayeredNode poi) {
      // -1 stays when the node has no owner, no parent, or a root that is not a CompositeObject.
      long parentId = -1;
      long rootId = -1;

      if (poi.owner != null) {
         if (poi.owner.getParent() != null) {
            parentId = poi.owner.getParent().getId();
         }

         SceneNode root = SceneNode.getRoot(poi.owner);
         if (root instanceof CompositeObject) {
            rootId = ((CompositeObject) root).getId();
         }
      }

      final Vector3 targetPosition =
         this.renderContext.camera.project(poi.getTranslation());
      // camera.project gives y from the bottom edge; subtracting from the screen height counts
      // from the top, so a projected y of 200 on an 800 pixel screen gives 600.
      final Vector2 screenPosition = new Vector2(targetPosition.x, Gdx.graphics.getHeight() - targetPosition.y);

      // An info point is queued only as a label and never as a POI item, whatever the mode.
      final InfoPointNode label = poi.asInfoPoint();
      if (label != null) {
         this.labelQueue.add(new PoiLabel(
            label.label,
            rootId, screenPosition,
            label.position, label.rotation
         ));
         return;
      }

      final PoiDefinition definition = poi.getPoi();
      // Modes other than these two queue nothing, and a node without a POI definition queues
      // nothing either.
      switch (this.poiManager.mode) {
         case ADD_POI_AND_ACCESSORY_MENU:
            if (definition != null) {
               // In accessory-menu mode the POI's own node is also switched to ACTIVE.
               if (definition.hasNode()) {
                  definition.node.setState(SceneObject.State.ACTIVE);
               }
               this.poiQueue.add(new PoiItem(
                  definition.layers,
                  definition.groups,
                  definition.legend,
                  parentId,
                  rootId,
                  screenPosition,
                  definition.shade,
                  definition.position,
                  definition.rotation,
                  PoiStyle.ADD
               ));
            }
            break;

         case FULL_POI:
            if (definition != null) {
               this.poiQueue.add(new PoiItem(
                  definition.layers,
                  definition.groups,
                  definition.legend,
                  parentId,
                  rootId,
                  screenPosition,
                  definition.shade,
                  definition.position,
                  definition.rotation,
                  definition.shadeMode ? PoiStyle.SHADE : PoiStyle.POI_CLASSIC
               ));
            }
            break;
      }
   }

   /**
    * Returns true when the hit was consumed. When nothing matches it returns false, unless the
    * pick hit nothing at all; only then does it clear the selection, which short-circuiting keeps
    * from running otherwise, and it returns what select returns.
    */
   @Override
   public final boolean handle(final SceneObjectRegistry.PickResult hits) {
      boolean discardHit;

      // a POI node hit directly takes precedence
      for (final SceneNode hitNode : hits.compositeHits.values()) {
         if (hitNode instanceof LayeredNode) {
            final LayeredNode targetPoi = (LayeredNode) hitNode;

            // only the first POI node found is handled
            if (targetPoi.focusState != PoiManager.FocusState.POI_FOCUS) {
               this.enqueuePoi(targetPoi);
            }
            // An already focused POI is selected again but not queued a second time.
            return poiManager.select(targetPoi, true);
         }
      }

      final SceneNode closestSceneObject = hits.getClosest();

      // launcher flag 0x40 turns off picking POIs through the model parts they cover
      discardHit = (Launcher3D.flags & 0x40) != 64;

      // True when the launcher flag bit is clear, which is the case that searches the composite's
      // POIs.
      if (discardHit) {
         ModelPart modelPart = null;
         CompositeObject composite = null;

         // is there something we can attach a POI to ?
         if (closestSceneObject != null && closestSceneObject.isModelPart()) {
            modelPart = (ModelPart) closestSceneObject;
            // The root of a model part is assumed to be a CompositeObject; the cast fails
            // otherwise.
            composite = (CompositeObject) SceneNode.getRoot(modelPart);
         }

         if (composite != null && composite.hasPois()) {
            for (final LayeredNode foreignPoi : composite.getPois()) {
               List<String> poiLayers;

               poiLayers = foreignPoi.getPoi().layers;

               // A POI matches when its layers include the part's layer and it belongs to the same
               // model; the first match in getPois order decides.
               if (poiLayers.contains(modelPart.layer)
               && foreignPoi.model == modelPart.model) {
                  // a disabled POI consumes the hit
                  if (foreignPoi.getPoi().mode == PoiDefinition.Mode.DISABLED) {
                     return true;
                  }

                  // For any other mode the switch falls through and the loop goes on to the next
                  // POI.
                  switch (this.poiManager.mode) {
                     case FULL_POI:
                        if (foreignPoi.focusState != PoiManager.FocusState.POI_FOCUS) {
                           this.enqueuePoi(foreignPoi);
                        }
                        return poiManager.select(foreignPoi, true);

                     case ADD_POI_AND_ACCESSORY_MENU:
                        // The whole composite goes INACTIVE before the menu opens on the matched
                        // POI and part.
                        SceneNode.getRoot(modelPart).applyState(SceneObject.State.INACTIVE);
                        return poiManager.openMenu(
                           foreignPoi.getPoi(),
                           modelPart,
                           AccessoryMenu.Placement.FREE,
                           false
                        );
                  }
               }
            }
         }
      }

      // nothing matched: close the accessory menu
      if (this.poiManager.mode == PoiManager.Mode.ADD_POI_AND_ACCESSORY_MENU) {
         // The last argument is true here and false when a match opens the menu.
         poiManager.openMenu(null, null, AccessoryMenu.Placement.FREE, true);
      }

      // an empty pick clears the selection
      return (hits.getClosest() == null && poiManager.select(null, false));
   }

   @Override
   public final void dispose() {
      // Drops any entries not yet read by the queue consumers.
      this.poiQueue.clear();
      this.labelQueue.clear();
   }

   /**
    * Only ADD, SHADE and POI_CLASSIC are assigned in this class.
    */
   public enum PoiStyle {
      SHADE,
      REPLACE,
      ADD,
      DELETE,
      POI_CLASSIC
   }

   /**
    * A POI taken from a clicked node, with its screen position.
    */
   public static final class PoiItem {
      /**
       * Pixel position with y counted from the top of the screen.
       */
      public Vector2 screenPosition;

      public List<String> layers;
      public List<String> groups;
      public String legend;

      /**
       * Both ids are -1 when the clicked node has no such parent or root.
       */
      public long parentId;
      public long rootId;

      public boolean shade;

      public Vector3 position;
      public Quaternion rotation;
      public PoiStyle style;

      public PoiItem(
         final List<String> layers, final List<String> groups,
         final String legend,
         final long parentId, final long rootId,
         final Vector2 screenPosition,
         final boolean shade,
         final Vector3 position, final Quaternion rotation,
         final PoiStyle style
      ) {
         this.layers = layers;
         this.groups = groups;
         this.legend = legend;
         this.parentId = parentId;
         this.rootId = rootId;
         this.screenPosition = screenPosition;
         this.shade = shade;
         this.position = position;
         this.rotation = rotation;
         this.style = style;
      }
   }

   /**
    * Text of a clicked info point with its root id, screen position and pose.
    */
   public static final class PoiLabel {
      public Quaternion rotation;

      public String text;
      public long rootId;

      public Vector2 screenPosition;

      public Vector3 position;

      PoiLabel(final String text, final long rootId, final Vector2 screenPosition, final Vector3 position, final Quaternion rotation) {
         this.text = text;
         this.rootId = rootId;
         this.screenPosition = screenPosition;
         this.position = position;
         this.rotation = rotation;
      }
   }
}
