/*
 * Supplies ShaderPairs whose fragment stage gets no specular code: each fragment factory receives
 * two empty strings, so nothing is added as helper functions or as the specular body. Lookups fail
 * with IllegalArgumentException for an absent or null level.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.resolution;

import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.HighSourceFactory;
import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.PbrShaderSources;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer.Quality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.program.ShaderPair;
import java.util.EnumMap;
import java.util.Map;

public final class NoSpecularShaders implements ShaderProvider {
  private Map<Quality, ShaderPair> shaders = new EnumMap<>(Quality.class);

  public NoSpecularShaders() {
    // Medium and high quality share the same high-quality sources.
    final ShaderPair highPair =
        new ShaderPair(
            HighSourceFactory.getVertexSource(),
            HighSourceFactory.getFragmentSource("", ""));

    // Only LOW uses the PbrShaderSources pair, which is built separately from the shared pair.
    shaders.put(
        Quality.LOW,
        new ShaderPair(
            PbrShaderSources.vertexShader(), PbrShaderSources.fragmentShader("", "")));
    shaders.put(Quality.MEDIUM, highPair);
    shaders.put(Quality.HIGH, highPair);
  }

  @Override
  public final ShaderPair forQuality(Quality quality) {
    if (!shaders.containsKey(quality)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + quality);
    }
    return shaders.get(quality);
  }
}
