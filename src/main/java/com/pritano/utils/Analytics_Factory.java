/*
 * Builds Analytics, which has no dependencies. create shares one factory, but every get returns a
 * new Analytics.
 */
package com.pritano.utils;

import dagger.internal.Factory;

public final class Analytics_Factory implements Factory<Analytics> {
  @Override
  public Analytics get() {
    return newInstance();
  }

  public static Analytics_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Analytics newInstance() {
    return new Analytics();
  }

  /**
   * Lazy holder: the JVM creates INSTANCE once, on the first create call.
   */
  private static final class InstanceHolder {
    private static final Analytics_Factory INSTANCE = new Analytics_Factory();
  }
}
