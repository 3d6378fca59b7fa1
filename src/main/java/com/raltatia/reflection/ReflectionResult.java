package com.raltatia.reflection;

import org.json.JSONObject;

/**
 * Wraps the final result JSON. The runner creates one only when the result is within the size
 * limits.
 */
public class ReflectionResult {

  public JSONObject jsonObject;

  /**
   * Constructor for the reflection result object, with a given JSON object.
   *
   * @param jsonObject JSON object containing the full reflection result.
   */
  public ReflectionResult(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
  }

  /** Returns the Json object containing the results of the reflection. */
  public JSONObject getJsonObject() {
    return jsonObject;
  }
}
