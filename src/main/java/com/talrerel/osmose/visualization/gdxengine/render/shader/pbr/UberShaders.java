/*
 * Assembles the GLSL source of one vertex and fragment shader pair as Java strings. Optional
 * material inputs are switched on or off by preprocessor names such as diffuseTextureFlag or
 * normalTextureFlag, none of which are defined inside these strings. The vertex source moves each
 * vertex into world and clip space and passes world position and normal to the fragment source
 * through varyings. Both strings declare those varyings with the same names and types, so an edit
 * to one declaration must be mirrored in the other. The fragment source splices two
 * caller-supplied GLSL pieces, unchanged, into fixed places around its lighting code. No state is
 * kept, and every call concatenates a new string.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.pbr;

import com.talrerel.osmose.visualization.gdxengine.render.shader.glsl.ShaderChunks;

/**
 * Only static methods are declared, so callers use the class name directly, and final stops
 * subclassing from altering either source layout.
 */
final public class UberShaders
{
    /**
     * Returns the vertex shader text. The eight ShaderChunks pieces are concatenated in order,
     * first to eighth, at the very top of main, before worldPos is computed. Nothing separates
     * them, so each piece's text runs directly into the next, and together they must form valid
     * GLSL statements at that spot.
     */
    static public String getVertexSource()
    {
        // a_position is lifted into world space with u_worldTrans and stored as v_position. The
        // fragment code subtracts v_position from the camera position, so both values must stay in
        // world coordinates. For example, a vertex at (1, 0, 0) under a world transform that only
        // translates by (0, 2, 0) yields v_position (1, 2, 0). Clip position is u_projViewTrans
        // times that world position. The normal is multiplied by u_normalMatrix without
        // normalizing, and so are the tangent and binormal when both of their flags are defined;
        // the fragment side normalizes them.
        return  "#ifdef GL_ES                                                                       \n" +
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
                "uniform vec3 u_cameraDirection;        \n" +
                "uniform vec3 u_cameraUp;                      \n" +
                "#ifdef diffuseTextureFlag                                                          \n" +
                "    uniform vec4 u_diffuseUVTransform;                                             \n" +
                "#endif                                                                             \n" +
                "#ifdef specularTextureFlag                                                         \n" +
                "    uniform vec4 u_specularUVTransform;                                            \n" +
                "#endif                                                                             \n" +
                "#ifdef shininessTextureFlag                                                        \n" +
                "    uniform vec4 u_shininessUVTransform;                                           \n" +
                "#endif                                                                             \n" +
                "#ifdef normalTextureFlag                                                           \n" +
                "    uniform vec4 u_normalUVTransform;                                              \n" +
                "#endif                                                                             \n" +
                "#ifdef emissiveTextureFlag                                                         \n" +
                "    uniform vec4 u_emissiveUVTransform;                                            \n" +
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
                "#ifdef shininessTextureFlag                                                        \n" +
                "    varying vec2 v_shininessUV;                                                    \n" +
                "#endif                                                                             \n" +
                "#ifdef normalTextureFlag                                                           \n" +
                "    varying vec2 v_normalUV;                                                       \n" +
                "#endif                                                                             \n" +
                "#ifdef ambientTextureFlag                                                          \n" +
                "    varying vec2 v_ambientUV;                                                      \n" +
                "#endif                                                                             \n" +
                "#ifdef emissiveTextureFlag                                                         \n" +
                "    varying vec2 v_emissiveUV;                                                     \n" +
                "#endif                                                                             \n" +
                "#ifdef alphaMaskFlag                                                               \n" +
                "    varying vec2 v_alphaMaskUV;                                                    \n" +
                "#endif                                                                             \n" +
                "void main() {                                                                  \n" +
                ShaderChunks.firstVertexChunk +
                ShaderChunks.secondVertexChunk +
                ShaderChunks.thirdVertexChunk +
                ShaderChunks.fourthVertexChunk +
                ShaderChunks.fifthVertexChunk +
                ShaderChunks.sixthVertexChunk +
                ShaderChunks.seventhVertexChunk +
                ShaderChunks.eighthVertexChunk +
                "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                      \n" +
                "    v_position = worldPos.xyz;                                                 \n" +
                "    vec4 viewPos = u_projViewTrans * worldPos;                                 \n" +
                "    v_normal = u_normalMatrix * a_normal;                                      \n" +
                "    #if defined(tangentFlag) && defined(binormalFlag)                          \n" +
                "        v_tangent = u_normalMatrix * a_tangent;                                \n" +
                "        v_binormal = u_normalMatrix * a_binormal;                              \n" +
                "    #endif                                                                     \n" +
                "    gl_Position = u_projViewTrans * worldPos;                                  \n" +
                "}";
    }

    /**
     * Returns the fragment shader text with two insertion points. domainFunctionCall is placed at
     * file scope after getReflection and immediately before main, so it can declare functions or
     * globals that call any getter above it. domainFunctionBody is placed inside main after
     * diffuseTerm, alpha and a zeroed specularTerm exist, and before the alpha test. It can read
     * or reassign those locals, and its changes reach both the discard check and the final color.
     * Both pieces are inserted verbatim. An empty string inserts nothing and leaves specularTerm
     * at zero, while null becomes the text null through Java string concatenation.
     */
    static public String getFragmentSource(String domainFunctionCall, String domainFunctionBody)
    {
        // With L equal to V, the light sits at the camera, so H equals V and NdL is the clamped
        // cosine between normal and view. lightCoef adds the emissive color to (NdL + 2.5) * 0.25,
        // which ranges from 0.625 at a grazing view to 0.875 facing the camera. Saturation mixes
        // the lit color toward its luminance, and contrast mixes toward mid gray 0.5. Then
        // u_luminosity is added and the result is clamped to 0..1. Example: (0.8, 0.2, 0.2) with
        // saturation 0 gives luminance 0.3275, and contrast 0.5 with luminosity 0 then gives
        // 0.41375 per channel.
        return  "#ifdef GL_ES                                                                       \n" +
                "    precision highp float;                                                         \n" +
                "#endif                                                                             \n" +
                "#ifdef diffuseTextureFlag                                                          \n" +
                "    uniform sampler2D u_diffuseTexture;                                            \n" +
                "#endif                                                                             \n" +
                "#ifdef specularTextureFlag                                                         \n" +
                "    uniform sampler2D u_specularTexture;                                           \n" +
                "#endif                                                                             \n" +
                "#ifdef shininessTextureFlag                                                        \n" +
                "    uniform sampler2D u_shininessTexture;                                          \n" +
                "#endif                                                                             \n" +
                "#ifdef ambientTextureFlag                                                          \n" +
                "    uniform sampler2D u_ambientTexture;                                            \n" +
                "#endif                                                                             \n" +
                "#ifdef normalTextureFlag                                                           \n" +
                "    uniform sampler2D u_normalTexture;                                             \n" +
                "#endif                                                                             \n" +
                "#ifdef alphaMaskFlag                                                               \n" +
                "    uniform sampler2D u_alphaMask;                                                 \n" +
                "#endif                                                                             \n" +
                "#ifdef emissiveTextureFlag                                                         \n" +
                "    uniform sampler2D u_emissiveTexture;                                           \n" +
                "#endif                                                                             \n" +
                "#ifdef diffuseColorFlag                                                            \n" +
                "    uniform vec4 u_diffuseColor;                                                   \n" +
                "#endif                                                                             \n" +
                "#ifdef diffuseCoeffFlag                                                            \n" +
                "    uniform float u_diffuseCoeff;                                                  \n" +
                "#endif                                                                             \n" +
                "#ifdef specularColorFlag                                                           \n" +
                "    uniform vec4 u_specularColor;                                                  \n" +
                "#endif                                                                             \n" +
                "#ifdef specularCoeffFlag                                                           \n" +
                "    uniform float u_specularCoeff;                                                 \n" +
                "#endif                                                                             \n" +
                "#ifdef shininessFlag                                                               \n" +
                "    uniform float u_shininess;                                                     \n" +
                "#endif                                                                             \n" +
                "#ifdef emissiveColorFlag                                                           \n" +
                "    uniform vec4 u_emissiveColor;                                                  \n" +
                "#endif                                                                             \n" +
                "#ifdef alphaTestFlag                                                               \n" +
                "    uniform float u_alphaTest;                                                     \n" +
                "#endif                                                                             \n" +
                "uniform float u_opacity;                       \n" +
                "uniform vec4 u_cameraPosition;          \n" +
                "uniform vec3 u_cameraDirection;        \n" +
                "uniform vec3 u_cameraUp;                      \n" +
                "uniform vec3 u_luminosity;                  \n" +
                "uniform float u_contrast;                     \n" +
                "uniform float u_saturation;                 \n" +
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
                "#ifdef shininessTextureFlag                                                        \n" +
                "    varying vec2 v_shininessUV;                                                    \n" +
                "#endif                                                                             \n" +
                "#ifdef normalTextureFlag                                                           \n" +
                "    varying vec2 v_normalUV;                                                       \n" +
                "#endif                                                                             \n" +
                "#ifdef ambientTextureFlag                                                          \n" +
                "    varying vec2 v_ambientUV;                                                      \n" +
                "#endif                                                                             \n" +
                "#ifdef emissiveTextureFlag                                                         \n" +
                "    varying vec2 v_emissiveUV;                                                     \n" +
                "#endif                                                                             \n" +
                "#ifdef alphaMaskFlag                                                               \n" +
                "    varying vec2 v_alphaMaskUV;                                                    \n" +
                "#endif                                                                             \n" +
                "vec3 getNormal() {                                                                                             \n" +
                "    vec3 normal;                                                                                               \n" +
                "    #if defined(tangentFlag) && defined(binormalFlag) && defined(normalTextureFlag) // use normalmap           \n" +
                "        mat3 tsb = mat3(normalize(v_tangent), -normalize(v_binormal), normalize(v_normal));                    \n" +
                "        vec3 texN = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0);                         \n" +
                "        normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                     \n" +
                "    #elif defined(normalTextureFlag)                                                                           \n" +
                "        normal = normalize(texture2D(u_normalTexture,v_normalUV).xyz * 2.0 - 1.0).xyz;                         \n" +
                "    #else                                                                                                      \n" +
                "        normal = normalize(v_normal); //interpolated, so normalized is preferable                              \n" +
                "    #endif                                                                                                     \n" +
                "    return normal;                                                                                             \n" +
                "}                                                                                                              \n" +
                "vec4 getDiffuse() {                                                                                            \n" +
                "    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)                                               \n" +
                "        vec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV) * u_diffuseColor;                              \n" +
                "    #elif defined(diffuseTextureFlag)                                                                          \n" +
                "        vec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV);                                               \n" +
                "    #elif defined(diffuseColorFlag)                                                                            \n" +
                "        vec4 diffuse = u_diffuseColor;                                                                         \n" +
                "    #else                                                                                                      \n" +
                "        vec4 diffuse = vec4(vec3(0.), 1.);                                                                     \n" +
                "    #endif                                                                                                     \n" +
                "    return diffuse;                                                                                            \n" +
                "}                                                                                                              \n" +
                "vec4 getSpecular() {                                                                                           \n" +
                "    #if defined(specularTextureFlag) && defined(specularColorFlag)                                             \n" +
                "        vec4 specular = texture2D(u_specularTexture, v_specularUV) * u_specularColor;                          \n" +
                "    #elif defined(specularTextureFlag)                                                                         \n" +
                "        vec4 specular = texture2D(u_specularTexture, v_specularUV);                                            \n" +
                "    #elif defined(specularColorFlag)                                                                           \n" +
                "        vec4 specular = u_specularColor;                                                                       \n" +
                "    #else                                                                                                      \n" +
                "        vec4 specular = vec4(vec3(0.), 1.);                                                                    \n" +
                "    #endif                                                                                                     \n" +
                "    return specular;                                                                                           \n" +
                "}                                                                                                              \n" +
                "float getShininess() {                                                                                         \n" +
                "    #if defined(shininessTextureFlag)                                                                          \n" +
                "        #if defined(HBMModelFlag)                                                                              \n" +
                "            float shininess = texture2D(u_shininessTexture, v_shininessUV).a;                                  \n" +
                "        #else                                                                                                  \n" +
                "            float shininess = dot(texture2D(u_shininessTexture, v_shininessUV).rgb, vec3(0.33));               \n" +
                "        #endif                                                                                                 \n" +
                "    #elif defined(shininessFlag)                                                                               \n" +
                "        float shininess = u_shininess;                                                                         \n" +
                "    #else                                                                                                      \n" +
                "        float shininess = 0.2;                                                                                 \n" +
                "    #endif                                                                                                     \n" +
                "                                                                                                               \n" +
                "    return shininess;                                                                                          \n" +
                "}                                                                                                              \n" +
                "vec3 getEmissive() {                                                                                           \n" +
                "    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)                                             \n" +
                "        vec3 emissive = texture2D(u_emissiveTexture, v_emissiveUV).rgb * u_emissiveColor.rgb;                  \n" +
                "    #elif defined(emissiveTextureFlag)                                                                         \n" +
                "        vec3 emissive = texture2D(u_emissiveTexture, v_emissiveUV).rgb;                                        \n" +
                "     #elif defined(emissiveColorFlag)                                                                          \n" +
                "        vec3 emissive = u_emissiveColor.rgb;                                                                   \n" +
                "     #else                                                                                                     \n" +
                "        vec3 emissive = vec3(0.);                                                                              \n" +
                "     #endif                                                                                                    \n" +
                "     return emissive;                                                                                          \n" +
                "}                                                                                                              \n" +
                "#ifdef ambientTextureFlag                                                                                      \n" +
                "vec3 getAmbient() {                                                                                            \n" +
                "    return texture2D(u_ambientTexture, v_ambientUV).rgb;                                                       \n" +
                "}                                                                                                              \n" +
                "#endif                                                                                                         \n" +
                "#ifdef alphaMaskFlag                                                                                           \n" +
                "float getAlphaMask() {                                                                                         \n" +
                "    return texture2D(u_alphaMask, v_alphaMaskUV).w;                                                            \n" +
                "}                                                                                                              \n" +
                "#endif                                                                                                         \n" +
                "vec4 getReflection(vec3 V, vec3 N) {                                           \n" +
                "    return vec4(0.0);                                                          \n" +
                "}                                                                              \n" +
                domainFunctionCall +
                "void main() {                                                                  \n" +
                "    vec3 V          = normalize(u_cameraPosition.xyz - v_position);            \n" +
                "    vec3 L          = V; //For the moment the light follow the camera.         \n" +
                "    vec3 H          = normalize(V + L);                                        \n" +
                "    vec3 N          = getNormal();                                             \n" +
                "    float LdH       = 1.0;/*abs(dot(L, H));*/                                  \n" +
                "    float VdH       = max(dot(V, H), 0.);                                      \n" +
                "    float NdH       = abs(dot(N, H));                                          \n" +
                "    float NdV       = max(dot(N, V), 0.);                                      \n" +
                "    float NdL       = max(dot(N, L), 0.);                                      \n" +
                "    vec4 diffuse    = getDiffuse();                                            \n" +
                "    vec4 specular   = getSpecular();                                           \n" +
                "    float roughness = getShininess();                                          \n" +
                "    float linRou    = roughness * roughness;                                   \n" +
                "    #ifdef diffuseCoeffFlag                                                    \n" +
                "        vec4 diffuseTerm = u_diffuseCoeff * diffuse;                           \n" +
                "    #else                                                                      \n" +
                "        vec4 diffuseTerm = diffuse;                                            \n" +
                "    #endif                                                                     \n" +
                "    #if defined(HBMModelFlag)                                                  \n" +
                "        diffuseTerm = (diffuseTerm + specular) * 0.5;                          \n" +
                "    #endif                                                                     \n" +
                "    #if defined(alphaMaskFlag)                                                 \n" +
                "        float alpha = getAlphaMask();                                          \n" +
                "    #elif (defined(diffuseTextureFlag) || defined(diffuseColorFlag)) && defined(opacityFlag)\n" +
                "        float alpha = diffuseTerm.w * u_opacity;                               \n" +
                "    #else                                                                      \n" +
                "        float alpha = 0.;                                                      \n" +
                "    #endif                                                                     \n" +
                "    vec4 specularTerm = vec4(0.0);                                             \n" +
                domainFunctionBody +
                "    #ifdef alphaTestFlag                                                       \n" +
                "        if (alpha <= u_alphaTest)                                              \n" +
                "            discard;                                                           \n" +
                "    #endif                                                                     \n" +
                "    vec3 lightCoef = getEmissive() + vec3(1.) * (NdL + 2.5)*0.25;              \n" +
                "     #ifdef ambientTextureFlag                                                 \n" +
                "        vec3 finalColor = getAmbient() * (diffuseTerm.rgb + clamp(specularTerm.rgb, 0., 1.)) * lightCoef;\n" +
                "     #else                                                                     \n" +
                "        vec3 finalColor = (diffuseTerm.rgb + clamp(specularTerm.rgb, 0., 1.)) * lightCoef;\n" +
                "     #endif                                                                    \n" +
                "    const vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                        \n" +
                "    const vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                 \n" +
                "    vec3 intensity = vec3(dot(finalColor, LumCoeff));                          \n" +
                "    vec3 satColor = mix(intensity, finalColor, u_saturation);                  \n" +
                "    finalColor = mix(AvgLumin, satColor, u_contrast) + u_luminosity;           \n" +
                "    gl_FragColor = clamp(vec4(finalColor, alpha), 0., 1.);                     \n" +
                "}";
    }
}
