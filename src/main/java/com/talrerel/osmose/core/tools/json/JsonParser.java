/*
 * Reads one JSON value from text and wraps it for typed reads. Parse errors surface as
 * IllegalArgumentException.
 */
package com.talrerel.osmose.core.tools.json;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Parses JSON text into a {@link JsonResult}.
 */
public final class JsonParser {
  private JsonParser() {}

  public static JsonResult parse(String json) {
    try {
      // Only the first value in the text is read, and any text after it is ignored.
      return new JsonResult(new JSONTokener(json).nextValue());
    } catch (JSONException e) {
      throw new IllegalArgumentException("Invalid json : " + e.getMessage(), e);
    }
  }
}
