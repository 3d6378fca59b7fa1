package com.raltatia.reflection;

import android.content.Context;

/**
 * Context provider of the system services for the reflection passes
 */
public class SystemServiceProvider {

  /**
   * Context to be used for the runtime discovery of the classes
   */
  public Context context;

  /**
   * Every system service reflected by the runner is fetched from this context.
   */
  public SystemServiceProvider(Context context) {
    this.context = context;
  }
}
