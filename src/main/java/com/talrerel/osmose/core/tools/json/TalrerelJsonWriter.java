package com.talrerel.osmose.core.tools.json;

import com.talrerel.osmose.core.tools.interfaces.Action2;
import java.util.Collection;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one JSON object, key by key, in the order the keys are written. Nested objects are written
 * by an {@link Action2} that receives a writer for the nested object; collections become arrays.
 * {@link #put} and {@link #write} are the same operation.
 */
public final class TalrerelJsonWriter {
  private final JSONObject root;

  private TalrerelJsonWriter(JSONObject root) {
    this.root = root;
  }

  public static TalrerelJsonWriter create() {
    return new TalrerelJsonWriter(new JSONObject());
  }

  /** Writes a plain value: number, string, boolean, null, collection, array or map of those. */
  public TalrerelJsonWriter write(String key, Object value) {
    try {
      root.put(key, toJsonValue(value));
    } catch (JSONException e) {
      throw new IllegalArgumentException("Cannot write " + key + " : " + value, e);
    }
    return this;
  }

  /** Writes an object, filled by the given writer; a null object is written as null. */
  public <T> TalrerelJsonWriter write(String key, T value, Action2<TalrerelJsonWriter, T> writer) {
    if (value == null) {
      return write(key, (Object) null);
    }
    return write(key, (Object) objectOf(value, writer));
  }

  /** Writes an array of objects, each filled by the given writer, in iteration order. */
  public <T> TalrerelJsonWriter write(
      String key, Collection<? extends T> values, Action2<TalrerelJsonWriter, T> writer) {
    JSONArray array = new JSONArray();
    for (T value : values) {
      array.put(objectOf(value, writer));
    }
    return write(key, (Object) array);
  }

  public TalrerelJsonWriter put(String key, Object value) {
    return write(key, value);
  }

  public <T> TalrerelJsonWriter put(String key, T value, Action2<TalrerelJsonWriter, T> writer) {
    return write(key, value, writer);
  }

  public <T> TalrerelJsonWriter put(
      String key, Collection<? extends T> values, Action2<TalrerelJsonWriter, T> writer) {
    return write(key, values, writer);
  }

  /** @return the JSON text of everything written so far */
  public String toJson() {
    return root.toString();
  }

  /** Ends the writing and returns the JSON text. */
  public String end() {
    return toJson();
  }

  private static <T> JSONObject objectOf(T value, Action2<TalrerelJsonWriter, T> writer) {
    TalrerelJsonWriter child = new TalrerelJsonWriter(new JSONObject());
    writer.call(child, value);
    return child.root;
  }

  private static Object toJsonValue(Object value) throws JSONException {
    if (value == null) {
      return JSONObject.NULL;
    }
    if (value instanceof Float) {
      // Written through its decimal text, so 0.1f stays 0.1 rather than 0.10000000149011612.
      return Double.valueOf(value.toString());
    }
    if (value instanceof Collection) {
      JSONArray array = new JSONArray();
      for (Object item : (Collection<?>) value) {
        array.put(toJsonValue(item));
      }
      return array;
    }
    if (value instanceof Map) {
      JSONObject object = new JSONObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
      }
      return object;
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    return value;
  }
}
