package com.talrerel.osmose.visualization.gdxengine.render.shader.source;

/**
 * Statements spliced into the main function of the vertex sources of this package, ahead of the
 * world position: each writes one texture coordinate varying, under the flag of its map, from the
 * first UV set through the map's UV transform (offset xy, scale zw). The ambient (occlusion) map
 * has no UV transform uniform in these sources and takes the UV set as it is.
 */
final class VertexShaderChunks {
  static final String diffuseUV =
      "#ifdef diffuseTextureFlag\n"
      + "    v_diffuseUV = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;\n"
      + "#endif\n";
  static final String specularUV =
      "#ifdef specularTextureFlag\n"
      + "    v_specularUV = u_specularUVTransform.xy + a_texCoord0 * u_specularUVTransform.zw;\n"
      + "#endif\n";
  static final String ambientUV =
      "#ifdef ambientTextureFlag\n"
      + "    v_ambientUV = a_texCoord0;\n"
      + "#endif\n";
  static final String normalUV =
      "#ifdef normalTextureFlag\n"
      + "    v_normalUV = u_normalUVTransform.xy + a_texCoord0 * u_normalUVTransform.zw;\n"
      + "#endif\n";
  static final String alphaMaskUV =
      "#ifdef alphaMaskFlag\n"
      + "    v_alphaMaskUV = u_alphaMaskUVTransform.xy + a_texCoord0 * u_alphaMaskUVTransform.zw;\n"
      + "#endif\n";
  /** Nothing is shared ahead of the world position yet: lighting follows it in each source. */
  static final String commonSetup = "";

  private VertexShaderChunks() {
  }
}
