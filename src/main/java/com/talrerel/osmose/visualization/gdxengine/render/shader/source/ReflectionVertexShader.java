/*
 * Holds, as a string constant, a GLSL vertex shader that combines the same overhead per-vertex
 * lighting as the Gouraud shader with sphere-map reflection coordinates and a view-angle factor.
 * Unlike the others, it passes no position, normal, tangent or binormal varyings. It sends only
 * the light colour in v_lightColor and, when reflectionTextureFlag is defined, v_sphereMap and
 * v_fresnel. The normal is normalized before use, so the lighting and reflection values stay in
 * their stated ranges whatever scale u_normalMatrix carries. The shared VertexShaderChunks strings
 * are spliced into main ahead of this code, and optional declarations depend on flags #defined
 * before the text is compiled.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.source;

/**
 * A final class holding only the static source field, so it has no state to set up; callers read
 * ReflectionVertexShader.source.
 */
public final class ReflectionVertexShader {
    /**
     * With the normal normalized, light = (dot(normal, up) + 2.5) * 0.25 lies between 0.375 and
     * 0.875 before emissive is added. max clamps only negatives. cameraRight is rebuilt as
     * normalize(cross(u_cameraUp, u_cameraDirection)), so up and direction must not be parallel,
     * or the cross product is zero and normalize has no defined result. v_sphereMap takes the
     * normal's components along camera right and up, halved, into [-0.5, 0.5]: a normal equal to
     * u_cameraUp gives (0, 0.5). v_fresnel is max(0, dot(camDir, normal)), 1 head-on. It is scaled
     * by (1 - u_shininess) when shininessFlag and HBMModelFlag are both defined.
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

                    "#ifdef alphaMaskFlag                                                               \n" +
                    "    uniform vec4 u_alphaMaskUVTransform;                                           \n" +
                    "#endif                                                                             \n" +

                    "varying vec3 v_lightColor;                                                         \n" +

                    "#ifdef reflectionTextureFlag                                               \n" +
                    "    varying vec2 v_sphereMap;                                              \n" +
                    "    varying float v_fresnel;                                               \n" +
                    "#endif                                                                     \n" +

                    "#ifdef diffuseTextureFlag                                                          \n" +
                    "    varying vec2 v_diffuseUV;                                                      \n" +
                    "#endif                                                                             \n" +

                    "#ifdef specularTextureFlag                                                         \n" +
                    "    varying vec2 v_specularUV;                                                     \n" +
                    "#endif                                                                             \n" +

                    "#ifdef ambientTextureFlag                                                          \n" +
                    "    varying vec2 v_ambientUV;                                                      \n" +
                    "#endif                                                                             \n" +

                    "#ifdef alphaMaskFlag                                                               \n" +
                    "    varying vec2 v_alphaMaskUV;                                                    \n" +
                    "#endif                                                                             \n" +

                    "void main(){                                                               \n" +

                    // no normal texture in this shader, so its chunk is left out
                    VertexShaderChunks.diffuseUV +
                    VertexShaderChunks.specularUV +
                    VertexShaderChunks.ambientUV +
                    VertexShaderChunks.alphaMaskUV +
                    VertexShaderChunks.commonSetup +

                    "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                  \n" +

                    "    vec3 normal = normalize(u_normalMatrix * a_normal);                    \n" +

                    "    float light = (dot(normal, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;         \n" +
                    "    vec3 lightColor = vec3(light, light, light);                           \n" +

                    "    #ifdef emissiveColorFlag                                               \n" +
                    "        lightColor += u_emissiveColor.xyz;                                 \n" +
                    "    #endif                                                                 \n" +

                    "    v_lightColor = max(lightColor, 0.0);                                   \n" +

                    "    #ifdef reflectionTextureFlag                                           \n" +
                    "        vec3 cameraRight = normalize(cross(u_cameraUp.xyz, u_cameraDirection.xyz));\n" +
                    "        v_sphereMap = vec2(dot(cameraRight, normal), dot(u_cameraUp, normal)) * 0.5;\n" +

                    "        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);      \n" +
                    "        float fresnel = max(0.0, dot(camDir, normal));                     \n" +

                    "        #if defined(shininessFlag) && defined(HBMModelFlag)                \n" +
                    "            fresnel *= (1.0 - u_shininess);                                \n" +
                    "        #endif                                                             \n" +
                    "        v_fresnel = fresnel;                                               \n" +
                    "    #endif                                                                 \n" +

                    "    gl_Position = u_projViewTrans * worldPos;                              \n" +
                    "}                                                                          \n";

}
