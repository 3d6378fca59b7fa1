/*
 * Contract for monitors that run between a start call and a matching stop call.
 */
package app.measure.phone;

public interface ContinuousMonitor {

  void start();

  void stop();
}
