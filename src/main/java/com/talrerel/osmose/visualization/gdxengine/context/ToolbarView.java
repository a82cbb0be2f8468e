/*
 * Builds and draws a Scene2D toolbar stage over the 3D view, with a skin made from a tinted white
 * texture, a generated font and icon button styles. create loads icon textures into the shared
 * assetManager, builds the skin and stage, and puts the stage first in the input multiplexer so
 * toolbar clicks are handled before the scene. render and update draw and advance the stage each
 * frame. destroy unregisters and frees the stage and skin. Each lifecycle step except destroy does
 * nothing unless loaded is true, and create must run before render or update when it is.
 */
package com.talrerel.osmose.visualization.gdxengine.context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talrerel.osmose.visualization.gdxengine.tools.AccessoryMenu;
import com.talrerel.osmose.visualization.gdxengine.tools.ToolbarIcons;
import com.talrerel.osmose.visualization.gdxengine.widgets.Toolbar;
import com.talrerel.osmose.visualization.gdxengine.widgets.ToolbarTab;

/** Scene2D toolbar stage drawn over the 3D view. */
public final class ToolbarView extends Assets implements RenderListener {
   /**
    * Shared with the engine; the stage is added to it in create and removed in destroy.
    */
   private final InputMultiplexer inputMultiplexer;
   /** Resources for building the default toolbar style. */
   public Skin skin;
   /**
    * Null until create runs with loaded set, and again after destroy.
    */
   public Stage stage;
   /** When false, the toolbar is neither built, drawn nor updated. */
   public boolean loaded;

   /**
    * Its animator is advanced every update before the stage acts.
    */
   private Toolbar toolbar;

   public ToolbarView(final InputMultiplexer inputMultiplexer) {
      this.inputMultiplexer = inputMultiplexer;
   }

   /** Builds the toolbar skin: the font, flat color buttons and icon buttons. */
   public static Skin createSkin() {
      // Reads icon textures with assetManager.get, so every icon named below must already be
      // loaded, or the call fails.
      final Skin skin = new Skin();

      // Generate a 1x1 white texture and store it in the skin named "white".
      final Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
      pixmap.setColor(Color.WHITE);
      pixmap.fill();
      // Each flat button style tints this single white pixel with newDrawable, so no other
      // solid-color textures are needed.
      skin.add("white", new Texture(pixmap));
      // The Texture has already copied the pixels, so the Pixmap can be freed at once.
      pixmap.dispose();

      // Generated with default FreeType parameters, so the font size is the library default.
      final FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Montserrat-Regular.ttf"));
      skin.add(
         "default",
         new Label.LabelStyle(
            generator.generateFont(new FreeTypeFontGenerator.FreeTypeFontParameter()),
            Color.WHITE
         )
      );
      // The generated BitmapFont stays valid after its generator is disposed.
      generator.dispose();

      // Configure a ButtonStyle and add it to the skin:

      final Button.ButtonStyle toolbar =
         new Button.ButtonStyle();

      // Pressing shows a fully transparent background, while the idle state is grey at 0.8 alpha.
      toolbar.down = skin.newDrawable("white", com.badlogic.gdx.graphics.Color.CLEAR);
      toolbar.over = skin.newDrawable("white", new Color(0.8f, 0.8f, 0.8f, 0.2f));
      toolbar.up = skin.newDrawable("white", new Color(0.5f, 0.5f, 0.5f, 0.8f));

      skin.add("toolbar", toolbar);

      final Button.ButtonStyle textButtonStyle =
         new Button.ButtonStyle();

      // The checked drawable lets this style show a toggled state, unlike the plain toolbar style.
      textButtonStyle.up = skin.newDrawable("white", new Color(0.9f, 0.9f, 0.9f, 0.4f));
      textButtonStyle.down =
         skin.newDrawable("white", new Color(0.521f, 0.521f, 0.498f, 1.0f));
      textButtonStyle.checked = skin.newDrawable("white", new Color(0.705f, 0.721f, 0.733f, 0.8f));
      textButtonStyle.over = skin.newDrawable("white", new Color(0.8f, 0.8f, 0.8f, 0.2f));
      skin.add("toolbarbutton", textButtonStyle);

      final Button.ButtonStyle buttonMoveSel =
         new Button.ButtonStyle();

      // Each icon style shows the selected texture both while pressed and while checked.
      buttonMoveSel.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(ToolbarIcons.MOVE))));
      buttonMoveSel.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(ToolbarIcons.MOVE_SELECTED))));
      buttonMoveSel.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(ToolbarIcons.MOVE_SELECTED))));

      skin.add("buttonMoveSel", buttonMoveSel);

      final Button.ButtonStyle buttonUpSel =
         new Button.ButtonStyle();

      buttonUpSel.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(ToolbarIcons.UP))));
      buttonUpSel.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(ToolbarIcons.UP_SELECTED))));
      buttonUpSel.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(ToolbarIcons.UP_SELECTED))));

      skin.add("buttonUpSel", buttonUpSel);

      final Button.ButtonStyle buttonRotateSel =
         new Button.ButtonStyle();

      buttonRotateSel.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(ToolbarIcons.ROTATE))));
      buttonRotateSel.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(ToolbarIcons.ROTATE_SELECTED))));
      buttonRotateSel.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(ToolbarIcons.ROTATE_SELECTED))));

      skin.add("buttonRotateSel", buttonRotateSel);

      final Button.ButtonStyle buttonReplaceSel =
         new Button.ButtonStyle();

      buttonReplaceSel.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.REPLACE))));
      buttonReplaceSel.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.REPLACE_SELECTED))));
      buttonReplaceSel.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.REPLACE_SELECTED))));

      skin.add("buttonReplaceSel", buttonReplaceSel);

      final Button.ButtonStyle buttonDeleteSel =
         new Button.ButtonStyle();

      buttonDeleteSel.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.DELETE))));
      buttonDeleteSel.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.DELETE_SELECTED))));
      buttonDeleteSel.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.DELETE_SELECTED))));

      skin.add("buttonDeleteSel", buttonDeleteSel);

      final Button.ButtonStyle buttonColorSel =
         new Button.ButtonStyle();

      buttonColorSel.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.COLOR))));
      buttonColorSel.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.COLOR_SELECTED))));
      buttonColorSel.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.COLOR_SELECTED))));

      skin.add("buttonColorSel", buttonColorSel);

      final Button.ButtonStyle buttonRotateAccSel =
         new Button.ButtonStyle();

      buttonRotateAccSel.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.ROTATE))));
      buttonRotateAccSel.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.ROTATE_SELECTED))));
      buttonRotateAccSel.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion((Texture) assetManager.get(AccessoryMenu.ROTATE_SELECTED))));

      skin.add("buttonRotateAccSel", buttonRotateAccSel);

      return skin;
   }

   @Override
   public final void create() {
      // With loaded false nothing is loaded or built, and stage and toolbar stay null.
      if (this.loaded) {
         assetManager.load("3d/icons/eclatement.png", Texture.class);
         assetManager.load("3d/icons/resetcamera.png", Texture.class);
         assetManager.load("3d/icons/move.png", Texture.class);
         assetManager.load("3d/icons/resize.png", Texture.class);
         assetManager.load("3d/icons/rotate.png", Texture.class);
         assetManager.load("3d/icons/test.png", Texture.class);
         assetManager.load("3d/icons/add.png", Texture.class);
         assetManager.load("3d/icons/undo.png", Texture.class);
         assetManager.load("3d/icons/redo.png", Texture.class);
         assetManager.load("3d/icons/menu.png", Texture.class);

         // Blocks until all queued assets are loaded, so createSkin and the widgets can call get
         // right away.
         assetManager.finishLoading();

         this.skin = createSkin();

         this.stage = new Stage();
         // Index 0 gives the stage first chance at every input event ahead of the engine's other
         // processors.
         this.inputMultiplexer.addProcessor(0, this.stage);

         final ToolbarTab tab =
            new ToolbarTab(assetManager, this.skin);
         this.toolbar = new Toolbar(assetManager, this.skin, tab);

         this.stage.addActor(tab);
         this.stage.addActor(this.toolbar);

         // The tab applies its own scale and rotation to its children; the toolbar draws them
         // without one.
         tab.setTransform(true);
         this.toolbar.setTransform(false);
      }
   }

   @Override
   public final void render() {
      if (this.loaded) {
         // Drawn after whatever the engine renders first in the frame, so the toolbar sits on top.
         this.stage.draw();
      }
   }

   @Override
   public final void update() {
      if (this.loaded) {
         this.toolbar.animator.update(Gdx.graphics.getDeltaTime());
         // The step is capped at 1/30 s, so a 0.2 s frame hitch advances stage actions by only
         // about 0.033 s; the toolbar animator gets the uncapped delta.
         this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
      }
   }

   @Override
   public final void pause() {}

   @Override
   public final void destroy() {
      if (this.stage != null) {
         // Removed before disposal so the multiplexer never passes events to a disposed stage.
         this.inputMultiplexer.removeProcessor(this.stage);
         this.stage.dispose();
         this.stage = null;
      }
      if (this.skin != null) {
         // Skin.dispose frees only resources that are Disposable; the font sits inside a
         // LabelStyle, so it is freed explicitly first.
         this.skin.get("default", Label.LabelStyle.class).font.dispose();
         this.skin.dispose();
         this.skin = null;
      }
   }

   @Override
   public final void resume() {}

   @Override
   public final void resize(final int width, final int height) {}
}
