/*
 * Builds and hands out, for each rendering Quality level, a vertex and fragment ShaderPair whose
 * fragment stage computes a microfacet specular term D * G * F / (4 * NdL * NdV) plus a capped
 * environment reflection. The constructor fills an EnumMap with three entries. Each entry pairs
 * the vertex and fragment sources of a different factory: PbrShaderSources for LOW, UberShaders
 * for MEDIUM and HighSourceFactory for HIGH. Every fragment factory receives the same two GLSL
 * strings: one holding only helper functions, the other only statements that write specularTerm
 * and alpha. forQuality then only reads the table, so a level without an entry fails when it is
 * looked up, not when the object is built.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.resolution;

import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.HighSourceFactory;
import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.PbrShaderSources;
import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.UberShaders;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer.Quality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.program.ShaderPair;
import java.util.EnumMap;
import java.util.Map;

/**
 * The class is final, and all three entries are built eagerly when an instance is created. Every
 * factory call therefore happens once per instance rather than once per lookup.
 */
public final class GgxSpecularShaders implements ShaderProvider {
  /**
   * Maps each Quality to its sources and is keyed in enum order by EnumMap. It is written only in
   * the constructor and read only by forQuality. EnumMap answers false to containsKey(null), and
   * that is what sends a null quality to the exception in forQuality.
   */
  private Map<Quality, ShaderPair> shaders = new EnumMap<>(Quality.class);

  /**
   * The map starts empty and each Quality constant is put once, so the table ends with exactly
   * three entries. The helper and body strings are repeated verbatim in all three calls, so any
   * change to the lighting math must be made in each of them to keep the levels alike.
   */
  public GgxSpecularShaders() {
    // LOW entry. Fresnel_Schlick returns f0 + (f90 - f0)(1 - u)^5; with f0 0.04, f90 1.0 and u 0.5
    // that is 0.04 + 0.96 * 0.03125 = 0.07, and u 1 gives f0 back. In PartialGeometryTerm_GGX both
    // operands are clamped to at least 0.005, so the ratio is positive and chi is 1.0. tan2 is (1
    // - VdH^2)/(VdH^2 + 0.005), so VdH 1 gives tan2 0 and a result of 1. VdH 0 with alpha 0.5
    // gives tan2 200, sqrt(51) ≈ 7.14, and a result of about 0.246.
    shaders.put(
        Quality.LOW,
        new ShaderPair(
            PbrShaderSources.vertexShader(),
            PbrShaderSources.fragmentShader(
                "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                        \n"
                    + "    return f0 + ( f90 - f0 ) * pow(1. - u , 5.);                           \n"
                    + "}                                                                          \n"
                    + "float chi_GGX(float v) {                                                   \n"
                    + "    return v > 0.0 ? 1.0 : 0.0;                                            \n"
                    + "}                                                                          \n"
                    + "float PartialGeometryTerm_GGX(float VdH, float VdN, float alpha) {         \n"
                    + "    float chi = chi_GGX(max(VdH, 0.005) / max(VdN, 0.005));                \n"
                    + "    VdH = VdH * VdH;                                                       \n"
                    + "    float tan2 = (1. - VdH)/(VdH + 0.005);                                 \n"
                    + "    return (chi * 2.) / (1. + sqrt(1. + alpha * alpha * tan2));            \n"
                    + "}                                                                          \n"
                    + "float DistributionTerm_GGX( float NdotH , float m ) {                      \n"
                    + "    float m2 = m * m ;                                                     \n"
                    + "    float NdotH2 = NdotH * NdotH;                                          \n"
                    + "    float f = NdotH2 * m2 + (1. - NdotH2);                                 \n"
                    + "    return m2 / (f * f * 3.14 + 0.005);                                    \n"
                    + "}                                                                          \n",
                "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        float D         = DistributionTerm_GGX(NdH, roughness);            \n"
                    + "        float G         = PartialGeometryTerm_GGX(VdH, NdV, roughness) *   \n"
                    + "                          PartialGeometryTerm_GGX(LdH, NdL, roughness);    \n"
                    + "        vec3 F          = Fresnel_Schlick(specular.rgb, 1.0, LdH);         \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm.rgb =                                             \n"
                    + "               u_specularCoeff * D * G * F / (4. * NdL * NdV + 0.05);      \n"
                    + "        #else                                                              \n"
                    + "            specularTerm.rgb = D * G * F / (4. * NdL * NdV + 0.05);        \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = max(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    //Maybe we can use the 0.5 as a parameters one day                     \n"
                    + "    vec4 reflection = 0.5 *        clamp(           getReflection(V, N) * (1.0 - (linRou * linRou)),           vec4(0.),           specular       );                                                                  \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));

    // MEDIUM entry: the same strings as LOW over the UberShaders sources. DistributionTerm_GGX
    // peaks where NdotH is 1. With m 0.5, m2 is 0.25 and f is 0.25, so the result is 0.25 /
    // (0.0625 * 3.14 + 0.005) ≈ 1.24. The added 0.005 keeps that denominator non-zero. Likewise,
    // the 0.05 added to 4 * NdL * NdV means a grazing light or view (either dot product 0) divides
    // D * G * F by 0.05 rather than by zero. Roughness is passed straight in as both m and alpha,
    // without squaring.
    shaders.put(
        Quality.MEDIUM,
        new ShaderPair(
            UberShaders.getVertexSource(),
            UberShaders.getFragmentSource(
                "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                        \n"
                    + "    return f0 + ( f90 - f0 ) * pow(1. - u , 5.);                           \n"
                    + "}                                                                          \n"
                    + "float chi_GGX(float v) {                                                   \n"
                    + "    return v > 0.0 ? 1.0 : 0.0;                                            \n"
                    + "}                                                                          \n"
                    + "float PartialGeometryTerm_GGX(float VdH, float VdN, float alpha) {         \n"
                    + "    float chi = chi_GGX(max(VdH, 0.005) / max(VdN, 0.005));                \n"
                    + "    VdH = VdH * VdH;                                                       \n"
                    + "    float tan2 = (1. - VdH)/(VdH + 0.005);                                 \n"
                    + "    return (chi * 2.) / (1. + sqrt(1. + alpha * alpha * tan2));            \n"
                    + "}                                                                          \n"
                    + "float DistributionTerm_GGX( float NdotH , float m ) {                      \n"
                    + "    float m2 = m * m ;                                                     \n"
                    + "    float NdotH2 = NdotH * NdotH;                                          \n"
                    + "    float f = NdotH2 * m2 + (1. - NdotH2);                                 \n"
                    + "    return m2 / (f * f * 3.14 + 0.005);                                    \n"
                    + "}                                                                          \n",
                "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        float D         = DistributionTerm_GGX(NdH, roughness);            \n"
                    + "        float G         = PartialGeometryTerm_GGX(VdH, NdV, roughness) *   \n"
                    + "                          PartialGeometryTerm_GGX(LdH, NdL, roughness);    \n"
                    + "        vec3 F          = Fresnel_Schlick(specular.rgb, 1.0, LdH);         \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm.rgb =                                             \n"
                    + "               u_specularCoeff * D * G * F / (4. * NdL * NdV + 0.05);      \n"
                    + "        #else                                                              \n"
                    + "            specularTerm.rgb = D * G * F / (4. * NdL * NdV + 0.05);        \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = max(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    //Maybe we can use the 0.5 as a parameters one day                     \n"
                    + "    vec4 reflection = 0.5 *        clamp(           getReflection(V, N) * (1.0 - (linRou * linRou)),           vec4(0.),           specular       );                                                                  \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));

    // HIGH entry: the same strings again over the HighSourceFactory sources. The specular block
    // runs only when specularTextureFlag or specularColorFlag is defined, and u_specularCoeff
    // scales it only under specularCoeffFlag. Unless alphaMaskFlag is set, alpha is raised to at
    // least 0.33 times the summed specular RGB, so a bright highlight makes the fragment more
    // opaque. The reflection lines sit outside that #if and always run. getReflection(V, N) is
    // weakened by 1 - linRou^2 (0.75 at linRou 0.5), clamped per channel between 0 and specular,
    // halved, and added to specularTerm.rgb.
    shaders.put(
        Quality.HIGH,
        new ShaderPair(
            HighSourceFactory.getVertexSource(),
            HighSourceFactory.getFragmentSource(
                "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                        \n"
                    + "    return f0 + ( f90 - f0 ) * pow(1. - u , 5.);                           \n"
                    + "}                                                                          \n"
                    + "float chi_GGX(float v) {                                                   \n"
                    + "    return v > 0.0 ? 1.0 : 0.0;                                            \n"
                    + "}                                                                          \n"
                    + "float PartialGeometryTerm_GGX(float VdH, float VdN, float alpha) {         \n"
                    + "    float chi = chi_GGX(max(VdH, 0.005) / max(VdN, 0.005));                \n"
                    + "    VdH = VdH * VdH;                                                       \n"
                    + "    float tan2 = (1. - VdH)/(VdH + 0.005);                                 \n"
                    + "    return (chi * 2.) / (1. + sqrt(1. + alpha * alpha * tan2));            \n"
                    + "}                                                                          \n"
                    + "float DistributionTerm_GGX( float NdotH , float m ) {                      \n"
                    + "    float m2 = m * m ;                                                     \n"
                    + "    float NdotH2 = NdotH * NdotH;                                          \n"
                    + "    float f = NdotH2 * m2 + (1. - NdotH2);                                 \n"
                    + "    return m2 / (f * f * 3.14 + 0.005);                                    \n"
                    + "}                                                                          \n",
                "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        float D         = DistributionTerm_GGX(NdH, roughness);            \n"
                    + "        float G         = PartialGeometryTerm_GGX(VdH, NdV, roughness) *   \n"
                    + "                          PartialGeometryTerm_GGX(LdH, NdL, roughness);    \n"
                    + "        vec3 F          = Fresnel_Schlick(specular.rgb, 1.0, LdH);         \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm.rgb =                                             \n"
                    + "               u_specularCoeff * D * G * F / (4. * NdL * NdV + 0.05);      \n"
                    + "        #else                                                              \n"
                    + "            specularTerm.rgb = D * G * F / (4. * NdL * NdV + 0.05);        \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = max(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    //Maybe we can use the 0.5 as a parameters one day                     \n"
                    + "    vec4 reflection = 0.5 *        clamp(           getReflection(V, N) * (1.0 - (linRou * linRou)),           vec4(0.),           specular       );                                                                  \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));
  }

  /**
   * Returns the stored pair for the requested level. The same ShaderPair instance comes back on
   * every call for a given level, so callers share it rather than receiving a fresh one.
   */
  @Override
  public final ShaderPair forQuality(Quality quality) {
    // This guard turns an absent level, including null, into an IllegalArgumentException that
    // names the value, instead of letting the lookup return null.
    if (!shaders.containsKey(quality)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + quality);
    }
    // The value here is never null, since each stored value is a ShaderPair built in the
    // constructor.
    return shaders.get(quality);
  }
}
