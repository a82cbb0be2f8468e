package com.talrerel.osmose.visualization.gdxengine.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** The tab at the edge of the 3D view that opens and closes the toolbar (checked while open). */
public final class ToolbarTab extends Button {
  public static final float SIZE = 48f;

  public ToolbarTab(final AssetManager assetManager, final Skin skin) {
    super(skin, "toolbar");
    setSize(SIZE, SIZE);
    setPosition(0f, 0f);
  }
}
