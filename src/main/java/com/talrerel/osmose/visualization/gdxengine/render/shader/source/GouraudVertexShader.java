/*
 * Holds, as a string constant, a GLSL vertex shader that does per-vertex lighting: it computes one
 * light value per vertex and hands it to the fragment stage through v_lightColor. A fixed overhead
 * direction, not a light uniform, sets the brightness. An emissive colour can be added to it. When
 * reflectionTextureFlag is defined, a view-angle factor is packed into the alpha channel. World
 * position, normal and, when both tangentFlag and binormalFlag are defined, tangent and binormal
 * are also passed on. As in the other shaders here, the shared VertexShaderChunks strings are
 * spliced into main before the lighting code, and every optional uniform or varying depends on a
 * flag #defined ahead of the text.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.source;

/**
 * A final class with only the static source field, so the shader text is fixed and shared; callers
 * read GouraudVertexShader.source.
 */
public final class GouraudVertexShader {
    /**
     * Light is (dot(v_normal, up) + 2.5) * 0.25 with up = (0,1,0). For a unit normal this gives
     * 0.875 facing up, 0.625 facing sideways and 0.375 facing down. The range holds only when
     * v_normal has unit length, because it is not normalized here. max(lightColor, 0.0) clamps
     * only from below, so emissive can push a channel past 1: facing up with emissive 0.5 gives
     * 1.375. Alpha stays 0 unless reflectionTextureFlag is set. In that case alpha becomes max(0,
     * dot(camDir, v_normal)), which is 1 head-on and 0 at or beyond a grazing angle. With
     * HBMModelFlag and shininessFlag, alpha is scaled by (1 - u_shininess), so shininess 0.25
     * turns 0.8 into 0.6.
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

                    "#ifdef emissiveColorFlag                                                           \n" +
                    "    uniform vec4 u_emissiveColor;                                                  \n" +
                    "#endif                                                                             \n" +

                    "#ifdef specularColorFlag                                                           \n" +
                    "    uniform vec4 u_specularColor;                                                  \n" +
                    "#endif                                                                             \n" +

                    "#ifdef shininessFlag                                                               \n" +
                    "    uniform float u_shininess;                                                     \n" +
                    "#endif                                                                             \n" +

                    "uniform vec4 u_cameraPosition;          \n" +
                    "uniform vec3 u_cameraDirection;        \n" +
                    "uniform vec3 u_cameraUp;                      \n" +
                    "uniform vec3 u_cameraRight;                \n" +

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

                    "varying vec4 v_lightColor;                                                 \n" +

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


                    "void main(){                                                               \n" +

                    VertexShaderChunks.diffuseUV +
                    VertexShaderChunks.specularUV +
                    VertexShaderChunks.ambientUV +
                    VertexShaderChunks.normalUV +
                    VertexShaderChunks.alphaMaskUV +
                    VertexShaderChunks.commonSetup +

                    "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                  \n" +
                    "    v_position = worldPos.xyz;                                             \n" +
                    "    v_normal = u_normalMatrix * a_normal;                                  \n" +

                    "    #if defined(tangentFlag) && defined(binormalFlag)                      \n" +
                    "        v_tangent = u_normalMatrix * a_tangent;                            \n" +
                    "        v_binormal = u_normalMatrix * a_binormal;                          \n" +
                    "    #endif                                                                 \n" +

                    "    float light = (dot(v_normal, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;       \n" +
                    "    vec3 lightColor = vec3(light, light, light);                           \n" +

                    "    #ifdef emissiveColorFlag                                               \n" +
                    "        lightColor += u_emissiveColor.xyz;                                 \n" +
                    "    #endif                                                                 \n" +

                    "    v_lightColor.rgb = max(lightColor, 0.0);                               \n" +
                    "    v_lightColor.a = 0.0;                                                  \n" +

                    "    #ifdef reflectionTextureFlag                                           \n" +
                    "        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);      \n" +
                    "        float fresnel = max(0.0, dot(camDir, v_normal));                   \n" +

                    "        #if defined(HBMModelFlag) && defined(shininessFlag)                \n" +
                    "            fresnel *= (1.0 - u_shininess);                                \n" +
                    "        #endif                                                             \n" +

                    "        v_lightColor.a = fresnel;                                          \n" +
                    "    #endif                                                                 \n" +

                    "    gl_Position = u_projViewTrans * worldPos;                              \n" +
                    "}                                                                          \n";
}
