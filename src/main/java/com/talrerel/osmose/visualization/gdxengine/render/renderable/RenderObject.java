/*
 * Base type for everything the shared SceneRenderer updates and draws. Each instance enrolls
 * itself in SceneRenderer's objects list from its constructor, before any subclass field is set.
 * It stays there until SceneRenderer.removeObject takes it out and disposes it. The renderer calls
 * update from updateObjects, drawModel in the model pass, and drawShape then drawSprite in the
 * overlay pass.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderable;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.core.gdx.assets.requests.AssetRequest;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolume;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolumes;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;

public abstract class RenderObject {
	protected CompositeObject owner;

	public void setOwner(final CompositeObject sceneObject) {
		owner = sceneObject;
	}

	/**
	 * When false, the renderer skips all three draw calls, though needsExtraPass is still
	 * consulted.
	 */
	public boolean visible = true;
	public boolean pickable = true;

	public RenderObject() {
		SceneRenderer.getInstance().objects.add(this);
	}

	public abstract float intersectDistance(Ray ray);

	public abstract float intersectDistance(Ray ray, Vector3 intersection);

	public abstract Vector3 getAnchor(final Model3D.Orientation anchor);

	/**
	 * A true result, while shaders are enabled, puts the object into the alpha-only second draw,
	 * which casts it to ModelRenderObject.
	 */
	public abstract boolean needsExtraPass();

	public abstract boolean isHovered();

	/**
	 * Does nothing by default; SceneRenderer.updateObjects calls it unless the 2D editor is open.
	 */
	public  void update() {
	}

	public abstract void refresh();

	public abstract RenderableModel getRenderData();

	public abstract BoundingVolume getBounds();

	public abstract BoundingVolume getCenter();

	public abstract BoundingVolumes getStyle();

	public abstract void drawSprite(final SpriteBatch spriteBatch);

	public abstract void drawModel(final ModelBatch modelBatch, final Environment environment);

	public abstract void drawShape(final ShapeRenderer shapeRenderer);

	public abstract boolean containsPoint(final Vector2 mousePosition);

	public abstract void dispose();

	public abstract boolean matchesFilter(final AssetRequest filter);
}
