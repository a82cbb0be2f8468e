package com.talrerel.osmose.visualization.gdxengine.render.shader.pbr;

/**
 * Sources of the HIGH quality tier: the {@link UberShaders} material shader, with the reflection
 * term read from the environment cube map (libGDX's environmentCubemapFlag and
 * u_environmentCubemap) where the lower tiers return no reflection. Static only; each call builds
 * a new string.
 */
public final class HighSourceFactory {
  private static final String NO_REFLECTION =
      "vec4 getReflection(vec3 V, vec3 N) {                                           \n"
          + "    return vec4(0.0);                                                          \n"
          + "}                                                                              \n";

  private static final String CUBEMAP_REFLECTION =
      "#ifdef environmentCubemapFlag                                                  \n"
          + "    uniform samplerCube u_environmentCubemap;                                  \n"
          + "#endif                                                                         \n"
          + "vec4 getReflection(vec3 V, vec3 N) {                                           \n"
          + "    #ifdef environmentCubemapFlag                                              \n"
          + "        return textureCube(u_environmentCubemap, reflect(-V, N));              \n"
          + "    #else                                                                      \n"
          + "        return vec4(0.0);                                                      \n"
          + "    #endif                                                                     \n"
          + "}                                                                              \n";

  private HighSourceFactory() {
  }

  /** The vertex source, the same as the MEDIUM tier's (the varyings must match). */
  public static String getVertexSource() {
    return UberShaders.getVertexSource();
  }

  /**
   * The fragment source around the caller's two GLSL strings (functions, then statements in
   * main), as {@link UberShaders#getFragmentSource(String, String)} builds it, with the cube map
   * reflection.
   */
  public static String getFragmentSource(String domainFunctionCall, String domainFunctionBody) {
    final String source = UberShaders.getFragmentSource(domainFunctionCall, domainFunctionBody);
    if (!source.contains(NO_REFLECTION)) {
      throw new IllegalStateException("UberShaders fragment source has no reflection function to replace");
    }
    return source.replace(NO_REFLECTION, CUBEMAP_REFLECTION);
  }
}
