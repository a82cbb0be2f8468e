/*
 * Draws a point-of-interest marker on the overlay as a pair of colored circles plus an icon
 * sprite, following the screen position and alpha of the LayeredNode that owns it. The constructor
 * picks the color pair from its variant and looks up its icon textures by path in Assets.textures.
 * update then follows the node, chooses the icon, sizes the circles from the icon width and
 * centers the icon on them. drawShape and drawSprite run in the renderer's overlay pass, and
 * containsPoint tests the enlarged hit circle for picking.
 */
package com.talrerel.osmose.visualization.gdxengine.render.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.context.PoiManager;
import com.talrerel.osmose.visualization.gdxengine.launcher.Launcher3D;
import com.talrerel.osmose.visualization.gdxengine.objects.LayeredNode;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.text.CaptureText;

public final class PoiObject extends EmptyRenderer {
	public static final String CONFIG_ICON_PATH = Launcher3D.assetsFolder + "poic_config.png";
	public static final String COLOR_ICON_PATH = Launcher3D.assetsFolder + "poic_color.png";
	public static final String INFO_ICON_PATH = Launcher3D.assetsFolder + "poi_info.png";
	public static final String SELECTED_ICON_PATH = Launcher3D.assetsFolder + "poi_selected.png";
	/**
	 * Read whenever the colors are assigned, both in the constructor and on every update, so
	 * replacing these recolors BLACK markers on their next update.
	 */
	public static Color darkColor = Color.BLACK;
	public static Color lightColor = Color.WHITE;
	private static final Color HALO_GREEN = new Color(0.156f, 0.403f, 0.188f, 1f);
	private final Texture regionTexture;
	private final Texture configTexture;
	private final Texture colorTexture;
	private final Texture selectedTexture;

	/**
	 * labelPosition, hitCircle and circle are not created in this class; they must be assigned
	 * before update runs.
	 */
	public Vector2 labelPosition;
	public TextureRegion region;
	private LayeredNode node;
	public Circle hitCircle;
	public Circle circle;

	private Color outerColor;
	private Color innerColor;

	public final Vector2 position;
	private float alpha;
	public float density;

	/**
	 * Must be ColorMap.BLACK or ColorMap.GREEN for the two colors to be set; any other value
	 * leaves both unassigned.
	 */
	private final int variant;

	public PoiObject(final Vector2 position, final String texturePath, final int variant) {
		this.variant = variant;
		switch (variant) {
		case CaptureText.ColorMap.BLACK:
			outerColor = darkColor;
			innerColor = lightColor;
			break;
		case CaptureText.ColorMap.GREEN:
			outerColor = HALO_GREEN;
			innerColor = Color.WHITE;
			break;
		}

		regionTexture = Assets.textures.get(texturePath);
		configTexture = Assets.textures.get(CONFIG_ICON_PATH);
		colorTexture = Assets.textures.get(COLOR_ICON_PATH);
		selectedTexture = Assets.textures.get(SELECTED_ICON_PATH);

		if (!Assets.headless) {
			region = new TextureRegion(regionTexture);
		} else {
			region = new TextureRegion();
		}
		this.position = position;
		// Screen density, used as the width of the colored ring and added to the circle radius.
		density = Gdx.graphics.getDensity();
	}

	@Override
	public void setOwner(final CompositeObject sceneObject) {
		super.setOwner(sceneObject);
		// The owner must be a LayeredNode or null. alpha is copied at once so that the first draw
		// already uses the node's fade.
		node = (LayeredNode) owner;
		if (node != null) {
			alpha = node.alpha;
		}
	}

	@Override
	public void update() {
		super.update();

		// Nothing moves or resizes until an owner node is set.
		if (node != null) {
			alpha = node.alpha;

			circle.setPosition(node.screenPosition.cpy().x, node.screenPosition.y);

			if (node.getRenderModel() != null) {
				// The focus icon takes precedence over the render model's icon variant. Headless
				// builds have no textures: their region stays empty.
				if (!Assets.headless && node.focusState == PoiManager.FocusState.POI_FOCUS) {
					region.setRegion(selectedTexture);
				} else if (!Assets.headless) {
					// An unlisted variant leaves the previously set texture in place.
					switch (node.getRenderModel().variant) {
					case PoiManager.ICON_VARIANT_DEFAULT:
						region.setRegion(regionTexture);
						break;
					case PoiManager.ICON_VARIANT_CONFIG:
						region.setRegion(configTexture);
						break;
					case PoiManager.ICON_VARIANT_COLOR:
						region.setRegion(colorTexture);
						break;
					}
				}

				// getRegionWidth is an int, so halving it truncates. A 33-pixel icon at density 2
				// gives a radius of 16 + 2 = 18, and the hit circle, copied and scaled by 1.5,
				// gets 27.
				circle.setRadius(region.getRegionWidth() / 2 + density);
				hitCircle.set(circle);
				hitCircle.setRadius(hitCircle.radius * 1.5f);
			}

			// Bottom-left corner for the icon, so that the icon is centered on the circle.
			labelPosition.set(circle.x - region.getRegionWidth() / 2,
					circle.y - region.getRegionHeight() / 2);

			// reset color
			switch (variant) {
			case CaptureText.ColorMap.BLACK:
				innerColor = lightColor;
				outerColor = darkColor;
				break;
			case CaptureText.ColorMap.GREEN:
				innerColor = Color.WHITE;
				outerColor = HALO_GREEN;
				break;
			}
		}
	}

	@Override
	public void drawSprite(final SpriteBatch spriteBatch) {
		// The icon is tinted with the inner color at the node's alpha. The batch color is reset to
		// white afterwards so that later sprites are not tinted.
		spriteBatch.setColor(innerColor.r, innerColor.g, innerColor.b, alpha);

		spriteBatch.draw(region, labelPosition.x, labelPosition.y, region.getRegionWidth(), region.getRegionHeight());

		// reset color
		spriteBatch.setColor(1f, 1f, 1f, 1f);
	}

	@Override
	public void drawShape(final ShapeRenderer shapeRenderer) {
		if (this.circle != null) {
			// The inner color fills the full radius, then the outer color covers all but a ring of
			// width density. At radius 18 and density 2, the inner color shows only between 16 and
			// 18.
			shapeRenderer.setColor(innerColor.r, innerColor.g, innerColor.b, alpha);
			shapeRenderer.circle(this.circle.x, this.circle.y, this.circle.radius);

			shapeRenderer.setColor(outerColor.r, outerColor.g, outerColor.b, alpha);
			shapeRenderer.circle(this.circle.x, this.circle.y, this.circle.radius - density);
		}
	}

	@Override
	public boolean containsPoint(final Vector2 mousePosition) {
		// Nearly transparent markers cannot be picked; otherwise the point is tested against the
		// 1.5x hit circle.
		return alpha > 0.001f && hitCircle.contains(mousePosition);
	}

	@Override
	public void dispose() {
	}
}
