package com.raltatia.reflection;

/**
 * On success the runner calls onResultAvailable and then onStop. When a size limit is reached it
 * calls only onError.
 */
public interface ReflectorListener {

  /**
   * The REACHED_LIMIT statuses mean the collected result was discarded rather than truncated.
   */
  enum ReflectionStatus {
    SUCCESS,
    REACHED_LIMIT_STRING_LENGTH,
    REACHED_LIMIT_ELEMENT_SIZE,
    CONFIGURATION_NOT_PROVIDED
  }

  /**
   * This interface method is triggered when the reflector starts.
   */
  void onStart();

  /**
   * This interface method is triggered when the reflector encounters
   * an error
   * @param status needs to be an instance of {@link ReflectionStatus}
   */
  void onError(ReflectionStatus status);

  /**
   * This interface method is triggered after the reflector finishes all the reflection
   * operations and builds the JSONObject test result successfully.
   * @param reflectionResult an instance of {@link ReflectionResult}
   */
  void onResultAvailable(ReflectionResult reflectionResult);

  /**
   * This interface method is triggered when the reflector finishes an entire test.
   */
  void onStop();
}
