package com.talrerel.osmose.visualization.gdxengine.render.shader.glsl;

/**
 * GLSL pieces of the PBR vertex sources, spliced into main ahead of the world position. The
 * numbered chunks write the texture coordinate varyings of the uber shader one map at a time, in
 * the order of its declarations (diffuse, specular, shininess, normal, ambient, emissive, alpha
 * mask); textureVaryings writes those of the plain PBR source (which has no normal map). Each
 * varying is written under its map's flag from the first UV set through the map's UV transform
 * (offset xy, scale zw); the ambient map has no transform uniform and takes the UV set as it is.
 * Reflections are not drawn by these sources (their getReflection answers vec4(0.0)), so the
 * cube-map and texture-read pieces hold no statement.
 */
public final class ShaderChunks {
  public static final String firstVertexChunk =
      "#ifdef diffuseTextureFlag\n"
      + "    v_diffuseUV = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;\n"
      + "#endif\n";
  public static final String secondVertexChunk =
      "#ifdef specularTextureFlag\n"
      + "    v_specularUV = u_specularUVTransform.xy + a_texCoord0 * u_specularUVTransform.zw;\n"
      + "#endif\n";
  public static final String thirdVertexChunk =
      "#ifdef shininessTextureFlag\n"
      + "    v_shininessUV = u_shininessUVTransform.xy + a_texCoord0 * u_shininessUVTransform.zw;\n"
      + "#endif\n";
  public static final String fourthVertexChunk =
      "#ifdef normalTextureFlag\n"
      + "    v_normalUV = u_normalUVTransform.xy + a_texCoord0 * u_normalUVTransform.zw;\n"
      + "#endif\n";
  public static final String fifthVertexChunk =
      "#ifdef ambientTextureFlag\n"
      + "    v_ambientUV = a_texCoord0;\n"
      + "#endif\n";
  public static final String sixthVertexChunk =
      "#ifdef emissiveTextureFlag\n"
      + "    v_emissiveUV = u_emissiveUVTransform.xy + a_texCoord0 * u_emissiveUVTransform.zw;\n"
      + "#endif\n";
  public static final String seventhVertexChunk =
      "#ifdef alphaMaskFlag\n"
      + "    v_alphaMaskUV = u_alphaMaskUVTransform.xy + a_texCoord0 * u_alphaMaskUVTransform.zw;\n"
      + "#endif\n";
  /** Closes the coordinate pieces: no further varying to write. */
  public static final String eighthVertexChunk = "";

  /** Local variables shared by the pieces below: none. */
  public static final String generalVariables = "";
  public static final String textureVaryings =
      firstVertexChunk + secondVertexChunk + thirdVertexChunk + fifthVertexChunk + sixthVertexChunk
          + seventhVertexChunk;
  public static final String cubeMapVaryings = "";
  public static final String rgbTextureRead = "";
  public static final String rgbaTextureRead = "";
  public static final String cubeMapRead = "";
  public static final String cubeMapProjection = "";

  private ShaderChunks() {
  }
}
