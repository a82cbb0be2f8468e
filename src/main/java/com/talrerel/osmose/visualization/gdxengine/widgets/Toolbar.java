package com.talrerel.osmose.visualization.gdxengine.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * The transform tools over the 3D view (move, raise, rotate), one checked at a time, beside their
 * tab: checking the tab slides the toolbar in, unchecking it slides it out.
 */
public final class Toolbar extends Table {
  public final Animator animator = new Animator();
  private final ButtonGroup<Button> tools = new ButtonGroup<>();

  public Toolbar(final AssetManager assetManager, final Skin skin, final ToolbarTab tab) {
    super(skin);
    setBackground(skin.newDrawable("white", 0.5f, 0.5f, 0.5f, 0.8f));
    final Button move = new Button(skin, "buttonMoveSel");
    final Button up = new Button(skin, "buttonUpSel");
    final Button rotate = new Button(skin, "buttonRotateSel");
    tools.add(move, up, rotate);
    tools.setMinCheckCount(1);
    tools.setMaxCheckCount(1);
    add(move).size(ToolbarTab.SIZE);
    add(up).size(ToolbarTab.SIZE);
    add(rotate).size(ToolbarTab.SIZE);
    pack();
    setPosition(ToolbarTab.SIZE - getWidth(), 0f);
    setVisible(false);
    tab.addListener(new ChangeListener() {
      @Override
      public void changed(final ChangeEvent event, final Actor actor) {
        animator.show(tab.isChecked());
      }
    });
  }

  /** Slides the toolbar out of its tab (shown) or back behind it (hidden). */
  public final class Animator {
    /** Seconds a full slide takes. */
    public static final float DURATION = 0.25f;
    private boolean shown;
    /** 0 hidden behind the tab, 1 fully out. */
    private float progress;

    public void show(final boolean show) {
      shown = show;
      if (show) {
        setVisible(true);
      }
    }

    /** Moves the slide on by the frame's time. */
    public void update(final float delta) {
      final float step = delta / DURATION;
      progress = shown ? Math.min(1f, progress + step) : Math.max(0f, progress - step);
      setX(ToolbarTab.SIZE - getWidth() + progress * getWidth());
      if (!shown && progress == 0f) {
        setVisible(false);
      }
    }
  }
}
