package com.talrerel.osmose.core.tools.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read access to a parsed JSON value: an object read key by key, or an array read through
 * {@link #elements()}. A missing key, or a JSON null, reads as null (or an empty child).
 */
public final class JsonResult {
  private final Object value;

  JsonResult(Object value) {
    this.value = value;
  }

  private JSONObject object() {
    return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
  }

  private Object raw(String key) {
    Object raw = object().opt(key);
    return raw == JSONObject.NULL ? null : raw;
  }

  public boolean has(String key) {
    return raw(key) != null;
  }

  public Integer getInteger(String key) {
    Object raw = raw(key);
    if (raw instanceof Number) return ((Number) raw).intValue();
    if (raw instanceof String) return Integer.valueOf((String) raw);
    return null;
  }

  public Long getLong(String key) {
    Object raw = raw(key);
    if (raw instanceof Number) return ((Number) raw).longValue();
    if (raw instanceof String) return Long.valueOf((String) raw);
    return null;
  }

  public Float getFloat(String key) {
    Object raw = raw(key);
    if (raw instanceof Number) return ((Number) raw).floatValue();
    if (raw instanceof String) return Float.valueOf((String) raw);
    return null;
  }

  public Double getDouble(String key) {
    Object raw = raw(key);
    if (raw instanceof Number) return ((Number) raw).doubleValue();
    if (raw instanceof String) return Double.valueOf((String) raw);
    return null;
  }

  public Boolean getBoolean(String key) {
    Object raw = raw(key);
    if (raw instanceof Boolean) return (Boolean) raw;
    if (raw instanceof String) return Boolean.valueOf((String) raw);
    return null;
  }

  public String getString(String key) {
    Object raw = raw(key);
    return raw == null ? null : raw.toString();
  }

  /** @return the value under key (an empty object when missing) */
  public JsonResult child(String key) {
    Object raw = raw(key);
    return new JsonResult(raw == null ? new JSONObject() : raw);
  }

  /**
   * @return the values under key: the elements of an array, the single value otherwise, nothing
   *     when missing
   */
  public List<JsonResult> children(String key) {
    Object raw = raw(key);
    if (raw == null) return Collections.emptyList();
    if (raw instanceof JSONArray) return new JsonResult(raw).elements();
    return Collections.singletonList(new JsonResult(raw));
  }

  /** @return the elements of this array (nothing when this is not an array) */
  public List<JsonResult> elements() {
    List<JsonResult> result = new ArrayList<>();
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      for (int i = 0; i < array.length(); i++) {
        result.add(new JsonResult(array.opt(i)));
      }
    }
    return result;
  }

  /** @return the numbers of this array as floats */
  public List<Float> floats() {
    List<Float> result = new ArrayList<>();
    for (JsonResult element : elements()) {
      result.add(element.value instanceof Number ? ((Number) element.value).floatValue() : 0f);
    }
    return result;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
