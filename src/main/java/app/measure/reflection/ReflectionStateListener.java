/*
 * Callbacks for the start and end of a reflection run.
 */
package app.measure.reflection;

public interface ReflectionStateListener {

  void onStart();

  void onStop();
}
