package com.talrerel.osmose.visualization.gdxengine.render.shader.resolution;

import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer.Quality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.program.ShaderPair;

/** Hands out the shader sources of one lighting model for each render quality. */
public interface ShaderProvider {
  ShaderPair forQuality(Quality quality);
}
