/*
 * Shared render defaults exposed as interface constants: a high level from SceneRenderer's Quality
 * enum and a medium level from the separate RenderQuality enum.
 */
package com.talrerel.osmose.android.util;

import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.rendering.quality.RenderQuality;

public interface RenderDefaults {
    public static final SceneRenderer.Quality HIGH_RENDER_QUALITY = SceneRenderer.Quality.HIGH;
    public static final RenderQuality MEDIUM_RENDER_QUALITY = RenderQuality.MEDIUM;
}
