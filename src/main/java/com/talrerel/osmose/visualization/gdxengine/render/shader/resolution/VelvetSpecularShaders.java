/*
 * Builds, for each rendering Quality level, a ShaderPair whose fragment stage shades a sheen-style
 * specular from three helpers: DistributionTerm_Charlie, GeometryTerm_Ashikhmin and a fifth-power
 * Fresnel_Schlick. All three are driven by a darkened copy of the specular colour. LOW uses
 * PbrShaderSources, MEDIUM uses UberShaders and HIGH uses HighSourceFactory, and each receives the
 * same helper string and body string. The constructor fills an EnumMap once, and forQuality only
 * reads it, throwing IllegalArgumentException for an absent or null level. This body never writes
 * alpha, unlike the GGX and Phong bodies.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.resolution;

import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.HighSourceFactory;
import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.PbrShaderSources;
import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.UberShaders;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer.Quality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.program.ShaderPair;
import java.util.EnumMap;
import java.util.Map;

public final class VelvetSpecularShaders implements ShaderProvider {
  /**
   * The Quality to ShaderPair table, written only in the constructor and read only by forQuality.
   */
  private Map<Quality, ShaderPair> shaders = new EnumMap<>(Quality.class);

  /**
   * The three puts differ only in which factory supplies the vertex and fragment sources. Any edit
   * to the GLSL strings must therefore be copied to every entry to keep the levels alike.
   */
  public VelvetSpecularShaders() {
    // LOW entry. Fresnel_Schlick builds (1 - u)^5 without pow: p starts as (1 - u)^2, and p *= p *
    // (1 - u) multiplies it by (1 - u)^3. With u 0.5, p is 0.25 and then 0.25 * 0.125 = 0.03125.
    // DistributionTerm_Charlie divides by roughness, so roughness must be non-zero. With roughness
    // 0.5 (invR 2) and ndoth 0.6, sin2h is 1.09 - 0.36 = 0.73, raised to the power 1, and the
    // result is 4 * 0.73 / 3.14 ≈ 0.93. At ndoth 1, sin2h stays at 0.09 rather than 0.
    shaders.put(
        Quality.LOW,
        new ShaderPair(
            PbrShaderSources.vertexShader(),
            PbrShaderSources.fragmentShader(
                "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n"
                    + "    float p = (1. - u) * (1. - u);                                                 \n"
                    + "    p *= p * (1. - u);                                                             \n"
                    + "    return f0 + ( f90 - f0 ) * p;                                                  \n"
                    + "}                                                                                  \n"
                    + "float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n"
                    + "    float invR = 1. / roughness;                                                   \n"
                    + "    float cos2h = ndoth * ndoth;                                                   \n"
                    + "    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n"
                    + "    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n"
                    + "}                                                                                  \n"
                    + "float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n"
                    + "    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n"
                    + "}                                                                                  \n",
                "  //Maybe we can use the 0.5 as a parameters one day                               \n"
                    + "    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n"
                    + "    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n"
                    + "    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n"
                    + "        float D         = DistributionTerm_Charlie(roughness, NdH);                \n"
                    + "        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n"
                    + "        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n"
                    + "        #ifdef specularCoeffFlag                                                   \n"
                    + "            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n"
                    + "        #else                                                                      \n"
                    + "            specularTerm.rgb   = F * D * G * 3.14;                                 \n"
                    + "        #endif                                                                     \n"
                    + "    #endif                                                                         \n"
                    + "    specularTerm.rgb += reflection.rgb;                                            \n")));

    // MEDIUM entry: the same strings over the UberShaders sources. GeometryTerm_Ashikhmin is 1 /
    // (4(l + v - l*v) + 0.05). Both dot products at 1 give 1 / 4.05 ≈ 0.247, and both at 0 give 1
    // / 0.05 = 20, so the 0.05 bounds the term instead of letting it divide by zero. velvSpecular
    // is sqrt(0.25 * specular^2.2), which equals 0.5 * specular^1.1 per channel. Specular 1.0
    // gives 0.5 and 0.5 gives about 0.233, and the alpha channel is transformed too.
    shaders.put(
        Quality.MEDIUM,
        new ShaderPair(
            UberShaders.getVertexSource(),
            UberShaders.getFragmentSource(
                "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n"
                    + "    float p = (1. - u) * (1. - u);                                                 \n"
                    + "    p *= p * (1. - u);                                                             \n"
                    + "    return f0 + ( f90 - f0 ) * p;                                                  \n"
                    + "}                                                                                  \n"
                    + "float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n"
                    + "    float invR = 1. / roughness;                                                   \n"
                    + "    float cos2h = ndoth * ndoth;                                                   \n"
                    + "    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n"
                    + "    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n"
                    + "}                                                                                  \n"
                    + "float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n"
                    + "    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n"
                    + "}                                                                                  \n",
                "  //Maybe we can use the 0.5 as a parameters one day                               \n"
                    + "    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n"
                    + "    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n"
                    + "    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n"
                    + "        float D         = DistributionTerm_Charlie(roughness, NdH);                \n"
                    + "        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n"
                    + "        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n"
                    + "        #ifdef specularCoeffFlag                                                   \n"
                    + "            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n"
                    + "        #else                                                                      \n"
                    + "            specularTerm.rgb   = F * D * G * 3.14;                                 \n"
                    + "        #endif                                                                     \n"
                    + "    #endif                                                                         \n"
                    + "    specularTerm.rgb += reflection.rgb;                                            \n")));

    // HIGH entry: the same strings over the HighSourceFactory sources. The reflection is weighted
    // by 1 - linRou^2, clamped per channel to between 0 and velvSpecular rather than specular,
    // halved, and added after the #if, so it applies even without a specular flag. Inside the
    // block, Fresnel is evaluated at VdH, not LdH. specularTerm.rgb becomes F * D * G * 3.14,
    // scaled by u_specularCoeff only under specularCoeffFlag.
    shaders.put(
        Quality.HIGH,
        new ShaderPair(
            HighSourceFactory.getVertexSource(),
            HighSourceFactory.getFragmentSource(
                "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n"
                    + "    float p = (1. - u) * (1. - u);                                                 \n"
                    + "    p *= p * (1. - u);                                                             \n"
                    + "    return f0 + ( f90 - f0 ) * p;                                                  \n"
                    + "}                                                                                  \n"
                    + "float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n"
                    + "    float invR = 1. / roughness;                                                   \n"
                    + "    float cos2h = ndoth * ndoth;                                                   \n"
                    + "    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n"
                    + "    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n"
                    + "}                                                                                  \n"
                    + "float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n"
                    + "    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n"
                    + "}                                                                                  \n",
                "  //Maybe we can use the 0.5 as a parameters one day                               \n"
                    + "    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n"
                    + "    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n"
                    + "    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n"
                    + "        float D         = DistributionTerm_Charlie(roughness, NdH);                \n"
                    + "        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n"
                    + "        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n"
                    + "        #ifdef specularCoeffFlag                                                   \n"
                    + "            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n"
                    + "        #else                                                                      \n"
                    + "            specularTerm.rgb   = F * D * G * 3.14;                                 \n"
                    + "        #endif                                                                     \n"
                    + "    #endif                                                                         \n"
                    + "    specularTerm.rgb += reflection.rgb;                                            \n")));
  }

  /**
   * Returns the one prebuilt pair for the level, so repeated calls for the same level share a
   * single instance.
   */
  @Override
  public final ShaderPair forQuality(Quality quality) {
    // EnumMap.containsKey answers false for null as well as for a level never put, and both cases
    // become an IllegalArgumentException with the value in its message.
    if (!shaders.containsKey(quality)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + quality);
    }
    return shaders.get(quality);
  }
}
