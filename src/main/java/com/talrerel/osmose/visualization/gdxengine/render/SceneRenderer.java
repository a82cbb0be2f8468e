/*
 * Keeps one shared renderer that holds every registered render object and draws them in two
 * passes: a model pass through a ModelBatch, and an overlay pass of filled shapes followed by
 * sprites. Render objects add themselves to the objects list when they are constructed. Callers
 * drive drawing through renderPass with each pass number from RenderPass.getPasses, after setting
 * the cameras and the static projectionMatrix. Listener callbacks set the 2D-editor flag, which
 * suppresses both updates and drawing, and the render mode, which feeds scale and offset into
 * every registered shader. destroy frees the batches and drops the instance, so the next
 * getInstance builds a fresh one.
 */
package com.talrerel.osmose.visualization.gdxengine.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.callbacks.Action;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.context.EngineListener;
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager;
import com.talrerel.osmose.visualization.gdxengine.context.SceneEngine;
import com.talrerel.osmose.visualization.gdxengine.render.renderable.RenderObject;
import com.talrerel.osmose.visualization.gdxengine.render.renderable.model.ModelRenderObject;
import com.talrerel.osmose.visualization.gdxengine.render.shader.SceneShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.SceneShaderProvider;

public final class SceneRenderer implements EngineListener {
	private static SceneRenderer instance;
	/**
	 * Shared by both overlay draw calls; it must be set before an overlay pass, since drawPass
	 * hands it straight to the shape renderer and the sprite batch.
	 */
	public static Matrix4 projectionMatrix;

	public enum Quality {
		LOW, MEDIUM, HIGH;

		/**
		 * Cycles LOW to MEDIUM to HIGH and back to LOW. The trailing null is reached only if no
		 * case matches, because a null argument throws at the switch.
		 */
		public static Quality switchMode(final Quality mode) {
			switch (mode) {
			case LOW:
				return MEDIUM;
			case MEDIUM:
				return HIGH;
			case HIGH:
				return LOW;
			}
			return null;
		}
	}

	public enum ShaderType {
		SHADER_SCENE, SHADER_GRADIENT
	}

	/**
	 * Scratch list that is refilled on every model pass with the objects that get the second,
	 * alpha-only draw; it is cleared at the start of each drawPass.
	 */
	private final Array<RenderObject> deferredObjects = new Array<>();

	public float scale;

	public float offset;
	/**
	 * Only in AR mode is offset forwarded to the shaders; in any other mode they receive 0.
	 */
	private boolean arMode;

	public final Vector3 scaleVector = new Vector3();

	public float scaleY = 1;

	public float scaleX = 1;

	/**
	 * Every RenderObject adds itself here from its constructor, so drawing and updating follow
	 * insertion order.
	 */
	public final Array<RenderObject> objects = new Array<>();

	public final Array<SceneShader> shaders = new Array<>();
	private final SpriteBatch spriteBatch;
	private final ShapeRenderer shapeRenderer;

	private final ModelBatch modelBatch;

	private RenderContext renderContext;
	public Camera camera3D;
	public Camera camera2D;
	public boolean in2DEditor;
	public Quality quality;

	/**
	 * In headless mode no RenderContext is built, quality stays null and the ModelBatch uses its
	 * default shader provider. Otherwise the batch gets its shaders through a SceneShaderProvider
	 * that is handed the shared shaders list.
	 */
	private SceneRenderer() {
		if (!Assets.headless) {
			renderContext = new RenderContext(new SceneTextureBinder());
			quality = Quality.HIGH;

			modelBatch = new ModelBatch(renderContext, new SceneShaderProvider(shaders));
		} else {
			modelBatch = new ModelBatch();
		}

		spriteBatch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
	}

	/**
	 * Disposes the batches and clears the lists without disposing the objects themselves, then
	 * drops the instance so that getInstance builds a new one.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.disposeResources();
			instance = null;
		}
	}

	public static SceneRenderer getInstance() {
		if (instance == null)
			instance = new SceneRenderer();
		return instance;
	}

	public static final class RenderPass {
		public final static int MODEL_PASS = 1;
		public final static int OVERLAY_PASS = 2;
		private static final int PASSES[] = {
				MODEL_PASS,
				OVERLAY_PASS
		};

		public static int[] getPasses() {
			// Returns a copy so callers cannot change the pass sequence, which is the model pass
			// first and the overlay pass second.
			return PASSES.clone();
		}

		protected RenderPass() {
		}
	}

	@Override
	public void onFrame() {
	}

	/**
	 * Goes through getInstance, so the first call creates the renderer.
	 */
	public static void renderPass(final int pass, final boolean use3d) {
		final SceneRenderer r = getInstance();
		r.drawPass(use3d, pass);
	}

	@Override
	public void onEditorChanged(final EngineModeManager.EngineMode oldMode, final EngineModeManager.EngineMode newMode, final Action onComplete) {
		in2DEditor = newMode.is2DEditor();
	}

	@Override
	public void onRenderModeChanged(final EngineModeManager.EngineMode oldMode, final EngineModeManager.EngineMode newMode) {
		setRenderMode(newMode);
	}

	public void setRenderMode(final EngineModeManager.EngineMode mode) {
		// Resetting offset here means the shaders receive offset 0 until offset is changed and
		// updateScale runs again.
		arMode = mode.equals(EngineModeManager.EngineMode.RENDER_MODE_AR);
		offset = 0;
		updateScale();
	}

	/**
	 * Pushes the current scale into scaleVector and into every shader. For example, with scale 2,
	 * AR mode and offset 5, each shader gets scale 2 and offset 5; outside AR mode each gets
	 * offset 0.
	 */
	public void updateScale() {
		final float s = scale;
		scaleVector.set(s, s, s);
		if (shaders != null && shaders.size > 0) {
			for (final SceneShader shader : shaders) {
				shader.setScale(s);
				shader.setOffset(arMode ? offset : 0);
			}
		}
	}

	public void removeObject(final RenderObject obj) {
		// Removes by identity rather than equals, and disposes the object even when it was not in
		// the list.
		objects.removeValue(obj, true);
		obj.dispose();
	}

	private void disposeResources() {
		if (modelBatch != null)
			modelBatch.dispose();
		if (spriteBatch != null)
			spriteBatch.dispose();
		if (shapeRenderer != null)
			shapeRenderer.dispose();

		objects.clear();
		shaders.clear();

		camera3D = null;
		camera2D = null;
	}

	/**
	 * Skipped entirely while the 2D editor is open, so objects keep their last state.
	 */
	public void updateObjects() {
		if (in2DEditor)
			return;
		for (final RenderObject obj : objects) {
			obj.update();
		}
	}

	private void drawPass(final boolean use3d, final int pass) {
		if (in2DEditor)
			return;
		deferredObjects.clear();
		switch (pass) {
		case RenderPass.MODEL_PASS: {
			if (use3d) {
				Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
				Gdx.gl.glEnable(GL20.GL_CULL_FACE);

				modelBatch.begin(camera3D);
				renderContext.begin();

				for (final RenderObject obj : objects) {
					if (obj.visible)
						obj.drawModel(modelBatch, null);

					// Collected whether or not the object is visible, and only while shaders are
					// enabled. The later cast requires each collected object to be a
					// ModelRenderObject.
					if (obj.needsExtraPass() && SceneEngine.isShaderEnabled()) {
						deferredObjects.add(obj);
					}
				}
				// Depth test and culling are turned off before the open batch switches to camera2D
				// for the rest of the batch.
				Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
				Gdx.gl.glDisable(GL20.GL_CULL_FACE);
				modelBatch.setCamera(camera2D);
			} else {
				modelBatch.begin(camera2D);
				renderContext.begin();
			}

			for (final RenderObject obj : objects) {
			}

			modelBatch.end();
			renderContext.end();

			// Draws the collected objects a second time with RGB writes masked off, so only the
			// framebuffer's alpha channel changes. Each object is prepared before this draw, and
			// the full color mask is restored before finishDeferred runs.
			if (deferredObjects.size != 0) {
				Gdx.gl20.glColorMask(false, false, false, true);
				modelBatch.begin(camera3D);
				renderContext.begin();
				for (final RenderObject obj : deferredObjects) {
					((ModelRenderObject) obj).prepareDeferred();
					obj.drawModel(modelBatch, null);
				}

				modelBatch.end();
				renderContext.end();
				Gdx.gl20.glColorMask(true, true, true, true);
				for (final RenderObject obj : deferredObjects) {
					((ModelRenderObject) obj).finishDeferred();
				}
			}

		}
			break;

		case RenderPass.OVERLAY_PASS: {
			// Standard alpha blending for shapes and sprites; shapes are drawn first, so sprites
			// land on top of them.
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			shapeRenderer.setProjectionMatrix(projectionMatrix);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			for (final RenderObject obj : objects) {
				if (obj.visible)
					obj.drawShape(shapeRenderer);
			}
			shapeRenderer.end();

			spriteBatch.setProjectionMatrix(projectionMatrix);
			spriteBatch.begin();
			for (final RenderObject obj : objects) {
				if (obj.visible)
					obj.drawSprite(spriteBatch);
			}
			spriteBatch.end();

			Gdx.gl.glDisable(GL20.GL_BLEND);
		}
			break;

		}
	}
}
