/*
 * Holds the scope, privacy and size settings of a reflection run, as public fields that the runner
 * and the reflection filters read directly. The constructor fills them from three sections of a
 * JSON object, "scope", "privacy_safeguards" and "size_safeguards". Each section is parsed in its
 * own try block, so a missing or malformed section leaves that section's defaults and does not
 * affect the other two.
 */
package com.raltatia.reflection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configurations for reflection engine
 */
public class ReflectionConfig {

  /* Scope safeguard fields */
  public boolean collectOnlyPublicMethodsAndFields = false;
  public boolean collectStaticMethodsAndFields = false;
  public boolean collectOnlyZeroArgumentMethods = true;
  public boolean runSensorScan = false;
  public boolean runNetworkCapabilities = true;
  /**
   * Names of system services to reflect, matched in the runner against a fixed set of Context
   * service names.
   */
  public JSONArray services = new JSONArray();
  /**
   * Fully qualified class names, each instantiated through its public no-argument constructor and
   * then reflected.
   */
  public JSONArray objects = new JSONArray();

  /* Privacy safeguard fields */
  public JSONArray methodPatternWhitelist = new JSONArray();
  public JSONArray methodPatternBlacklist = new JSONArray();
  public JSONArray fieldPatternBlacklist = new JSONArray();

  /* Size safeguard fields */
  public int maxRecursionLevel = 6;
  public int maxNumberOfElements = 10000;
  public int maxStringLength = 100000;

  public ReflectionConfig(JSONObject config) {

    try {
      // A missing key or wrong type throws on that key; fields assigned before it keep their
      // parsed values and later ones keep their defaults, e.g. if only "run_sensor_scan" is
      // missing, the first three flags are parsed while runSensorScan, runNetworkCapabilities,
      // services and objects stay false, true and empty.
      JSONObject scopeSf = config.getJSONObject("scope");
      collectOnlyPublicMethodsAndFields = scopeSf.getBoolean("collect_only_public_methods_and_fields");
      collectStaticMethodsAndFields = scopeSf.getBoolean("collect_static_methods_and_fields");
      collectOnlyZeroArgumentMethods = scopeSf.getBoolean("collect_only_zero_argument_methods");
      runSensorScan = scopeSf.getBoolean("run_sensor_scan");
      runNetworkCapabilities = scopeSf.getBoolean("run_network_capabilities");
      services = scopeSf.getJSONArray("services");
      objects = scopeSf.getJSONArray("objects");
    } catch (JSONException e) {
      e.toString();
    }

    try {
      JSONObject privacySf = config.getJSONObject("privacy_safeguards");
      methodPatternWhitelist = privacySf.getJSONArray("method_pattern_whitelist");
      methodPatternBlacklist = privacySf.getJSONArray("method_pattern_blacklist");
      fieldPatternBlacklist = privacySf.getJSONArray("field_pattern_blacklist");
    } catch (JSONException e) {
      e.toString();
    }

    try {
      JSONObject sizeSf = config.getJSONObject("size_safeguards");
      maxRecursionLevel = sizeSf.getInt("max_recursion_level");
      maxNumberOfElements = sizeSf.getInt("max_number_of_elements");
      maxStringLength = sizeSf.getInt("max_string_length");
    } catch (JSONException e) {
      e.toString();
    }
  }

}
