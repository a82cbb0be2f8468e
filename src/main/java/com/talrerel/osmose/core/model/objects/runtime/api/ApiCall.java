package com.talrerel.osmose.core.model.objects.runtime.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the catalogue server: its url, how it is made (GET, POST with a json body and
 * headers, or FAKE: not sent at all) and, for POST, the body and the headers to resolve.
 */
public final class ApiCall {
  /** How a call is made. */
  public enum Mode {
    GET,
    POST,
    FAKE
  }

  public final String url;
  public final Mode mode;
  public final String postParameters;
  public final Map<String, com.talrerel.osmose.core.model.enums.api.APIHeader> headers;

  public ApiCall(
      String url,
      Mode mode,
      String postParameters,
      Map<String, com.talrerel.osmose.core.model.enums.api.APIHeader> headers) {
    this.url = url;
    this.mode = mode;
    this.postParameters = postParameters;
    this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
  }

  public static ApiCall get(String url) {
    return new ApiCall(url, Mode.GET, "", Collections.emptyMap());
  }

  public static ApiCall fake(String url) {
    return new ApiCall(url, Mode.FAKE, "", Collections.emptyMap());
  }

  public static ApiCall post(
      String url,
      String postParameters,
      Map<String, com.talrerel.osmose.core.model.enums.api.APIHeader> headers) {
    return new ApiCall(url, Mode.POST, postParameters, headers);
  }

  @Override
  public String toString() {
    return mode + " " + url;
  }
}
