/*
 * Holds, as one Java string constant, a GLSL vertex shader that moves each vertex into world
 * space, passes its world position and transformed normal on to the fragment stage, and projects
 * it to clip space. The header declares the attributes, uniforms and varyings. Optional ones sit
 * in #ifdef blocks keyed to feature flags such as diffuseTextureFlag or tangentFlag, and these
 * must be #defined ahead of this text for those blocks to compile in. The main body is built by
 * splicing the shared VertexShaderChunks strings, in a fixed order, between literal GLSL lines.
 * Any uniform or varying those chunks refer to must therefore be declared in this header.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.source;

/**
 * A final class whose only member is the static source string, so it carries no per-instance state
 * and callers read DefaultVertexShader.source directly.
 */
public final class DefaultVertexShader {
    /**
     * Every GLSL line ends in a newline, because preprocessor directives such as #ifdef and #endif
     * must stand on lines of their own; dropping one newline would merge a directive into the next
     * statement. GL_ES is defined only by GLSL ES compilers, so the precision line is left out of
     * desktop builds. a_position gets w = 1.0 so the translation in u_worldTrans applies:
     * a_position (1,0,0) with a world translation of (0,2,0) gives v_position (1,2,0). The normal
     * goes through the 3x3 u_normalMatrix, which carries no translation. gl_Position reuses the
     * same worldPos, so the clip position and v_position stay consistent.
     */
    public static final String source =
            "#ifdef GL_ES                                                                       \n" +
                    "    precision highp float;                                                         \n" +
                    "#endif                                                                             \n" +

                    "attribute vec3 a_position;                                                         \n" +
                    "attribute vec3 a_normal;                                                           \n" +
                    "#if defined(tangentFlag) && defined(binormalFlag)                                  \n" +
                    "    attribute vec3 a_tangent;                                                      \n" +
                    "    attribute vec3 a_binormal;                                                     \n" +
                    "#endif                                                                             \n" +

                    "attribute vec2 a_texCoord0;                                                        \n" +
                    "attribute vec2 a_texCoord1;                                                        \n" +
                    "attribute vec2 a_texCoord2;                                                        \n" +
                    "attribute vec2 a_texCoord3;                                                        \n" +
                    "attribute vec2 a_texCoord4;                                                        \n" +
                    "attribute vec2 a_texCoord5;                                                        \n" +
                    "attribute vec2 a_texCoord6;                                                        \n" +
                    "attribute vec2 a_texCoord7;                                                        \n" +
                    "attribute vec2 a_texCoord8;                                                        \n" +
                    "attribute vec2 a_texCoord9;                                                        \n" +

                    "uniform mat4 u_worldTrans;                                                         \n" +
                    "uniform mat4 u_projViewTrans;                                                      \n" +
                    "uniform mat4 u_viewTrans;                                                          \n" +
                    "uniform mat4 u_viewWorldTrans;                                                     \n" +

                    "uniform mat3 u_normalMatrix;                                                       \n" +

                    "#ifdef diffuseTextureFlag                                                          \n" +
                    "    uniform vec4 u_diffuseUVTransform;                                             \n" +
                    "#endif                                                                             \n" +

                    "#ifdef specularTextureFlag                                                         \n" +
                    "    uniform vec4 u_specularUVTransform;                                            \n" +
                    "#endif                                                                             \n" +

                    "#ifdef normalTextureFlag                                                           \n" +
                    "    uniform vec4 u_normalUVTransform;                                              \n" +
                    "#endif                                                                             \n" +

                    "#ifdef alphaMaskFlag                                                               \n" +
                    "    uniform vec4 u_alphaMaskUVTransform;                                           \n" +
                    "#endif                                                                             \n" +

                    "varying vec3 v_position;                      \n" +
                    "varying vec3 v_normal;                          \n" +

                    "#ifdef tangentFlag                                                                 \n" +
                    "    varying vec3 v_tangent;                                                        \n" +
                    "#endif                                                                             \n" +

                    "#ifdef binormalFlag                                                                \n" +
                    "    varying vec3 v_binormal;                                                       \n" +
                    "#endif                                                                             \n" +

                    "#ifdef diffuseTextureFlag                                                          \n" +
                    "    varying vec2 v_diffuseUV;                                                      \n" +
                    "#endif                                                                             \n" +

                    "#ifdef specularTextureFlag                                                         \n" +
                    "    varying vec2 v_specularUV;                                                     \n" +
                    "#endif                                                                             \n" +

                    "#ifdef normalTextureFlag                                                           \n" +
                    "    varying vec2 v_normalUV;                                                       \n" +
                    "#endif                                                                             \n" +

                    "#ifdef ambientTextureFlag                                                          \n" +
                    "    varying vec2 v_ambientUV;                                                      \n" +
                    "#endif                                                                             \n" +

                    "#ifdef alphaMaskFlag                                                               \n" +
                    "    varying vec2 v_alphaMaskUV;                                                    \n" +
                    "#endif                                                                             \n" +

                    "void main() {                                                          \n" +

                    VertexShaderChunks.diffuseUV +
                    VertexShaderChunks.specularUV +
                    VertexShaderChunks.ambientUV +
                    VertexShaderChunks.normalUV +
                    VertexShaderChunks.alphaMaskUV +
                    VertexShaderChunks.commonSetup +

                    "                                                                       \n" +
                    "    // world space position                                            \n" +
                    "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);              \n" +
                    "    v_position = worldPos.xyz;                                         \n" +
                    "                                                                       \n" +
                    "    // world space normals                                             \n" +
                    "    v_normal = u_normalMatrix * a_normal;                              \n" +

                    "    #if defined(tangentFlag) && defined(binormalFlag)                  \n" +
                    "        v_tangent = u_normalMatrix * a_tangent;                        \n" +
                    "        v_binormal = u_normalMatrix * a_binormal;                      \n" +
                    "    #endif                                                             \n" +

                    "                                                                       \n" +
                    "    // finish                                                          \n" +
                    "    gl_Position = u_projViewTrans * worldPos;                          \n" +
                    "    }";
}
