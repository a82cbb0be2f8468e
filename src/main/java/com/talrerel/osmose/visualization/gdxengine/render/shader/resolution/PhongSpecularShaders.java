/*
 * Builds, for each rendering Quality level, a ShaderPair whose fragment stage uses a
 * Blinn-Phong-style power of NdH for the highlight, plus a shininess-weighted environment
 * reflection. LOW uses PbrShaderSources, MEDIUM uses UberShaders and HIGH uses HighSourceFactory.
 * Each gets the same pair of GLSL strings: an empty helper string, since this body calls no extra
 * functions, and a body that writes specularTerm and alpha. The constructor fills an EnumMap once,
 * and forQuality only reads it.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.resolution;

import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.HighSourceFactory;
import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.PbrShaderSources;
import com.talrerel.osmose.visualization.gdxengine.render.shader.pbr.UberShaders;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer.Quality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.program.ShaderPair;
import java.util.EnumMap;
import java.util.Map;

public final class PhongSpecularShaders implements ShaderProvider {
  /**
   * Filled only by the constructor, with one entry per level, and read only by forQuality.
   */
  private Map<Quality, ShaderPair> shaders = new EnumMap<>(Quality.class);

  public PhongSpecularShaders() {
    // LOW entry. Shininess is roughness itself when HBMModelFlag is defined and 1 - roughness
    // otherwise, so that flag flips how the roughness input is read. The highlight exponent is (1
    // - shininess) * 255. Shininess 0.8 gives 51, and NdH 0.99 then yields 0.99^51 ≈ 0.60;
    // shininess 0.5 gives an exponent of 127.5. The whole vec4 specularTerm is assigned here,
    // alpha channel included, whereas the GGX body writes only rgb.
    shaders.put(
        Quality.LOW,
        new ShaderPair(
            PbrShaderSources.vertexShader(),
            PbrShaderSources.fragmentShader(
                "",
                "    #ifdef HBMModelFlag                                                    \n"
                    + "        float shininess = roughness;                                       \n"
                    + "    #else                                                                  \n"
                    + "        float shininess = 1.0 - roughness;                                 \n"
                    + "    #endif                                                                 \n"
                    + "    float linShin = shininess * shininess;                                 \n"
                    + "    vec4 reflection = 0.5 * clamp(       getReflection(V, N) * (linShin * linShin),       vec4(0.),       specular);                                                          \n"
                    + "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n"
                    + "        #else                                                              \n"
                    + "            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));

    // MEDIUM entry: the same body over the UberShaders sources. The reflection factor is
    // linShin^2, that is shininess^4: shininess 0.8 gives 0.4096, and 0.5 gives 0.0625. The
    // weighted reflection is clamped per channel to between 0 and specular, halved, and added
    // after the #if block, so it applies even when neither specular flag is defined. Unless
    // alphaMaskFlag is set, alpha is lowered to at most 0.33 times the summed specular RGB.
    shaders.put(
        Quality.MEDIUM,
        new ShaderPair(
            UberShaders.getVertexSource(),
            UberShaders.getFragmentSource(
                "",
                "    #ifdef HBMModelFlag                                                    \n"
                    + "        float shininess = roughness;                                       \n"
                    + "    #else                                                                  \n"
                    + "        float shininess = 1.0 - roughness;                                 \n"
                    + "    #endif                                                                 \n"
                    + "    float linShin = shininess * shininess;                                 \n"
                    + "    vec4 reflection = 0.5 * clamp(       getReflection(V, N) * (linShin * linShin),       vec4(0.),       specular);                                                          \n"
                    + "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n"
                    + "        #else                                                              \n"
                    + "            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));

    // HIGH entry: the same body over the HighSourceFactory sources, so any change to the Phong
    // math has to be repeated in all three entries. u_specularCoeff scales the highlight only when
    // specularCoeffFlag is defined.
    shaders.put(
        Quality.HIGH,
        new ShaderPair(
            HighSourceFactory.getVertexSource(),
            HighSourceFactory.getFragmentSource(
                "",
                "    #ifdef HBMModelFlag                                                    \n"
                    + "        float shininess = roughness;                                       \n"
                    + "    #else                                                                  \n"
                    + "        float shininess = 1.0 - roughness;                                 \n"
                    + "    #endif                                                                 \n"
                    + "    float linShin = shininess * shininess;                                 \n"
                    + "    vec4 reflection = 0.5 * clamp(       getReflection(V, N) * (linShin * linShin),       vec4(0.),       specular);                                                          \n"
                    + "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n"
                    + "        #else                                                              \n"
                    + "            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));
  }

  @Override
  public final ShaderPair forQuality(Quality quality) {
    // EnumMap.containsKey returns false for null as well as for a level never put, so both cases
    // end here as an IllegalArgumentException carrying the value. Repeated requests for a stored
    // level return the same ShaderPair instance.
    if (!shaders.containsKey(quality)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + quality);
    }
    return shaders.get(quality);
  }
}
