/*
 * Builds RemoteConfig with no dependencies; the factory holds no state, so create hands out one
 * shared instance.
 */
package com.pritano.preferences;

import dagger.internal.Factory;

public final class RemoteConfig_Factory implements Factory<RemoteConfig> {
  @Override
  public RemoteConfig get() {
    return newInstance();
  }

  public static RemoteConfig_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RemoteConfig newInstance() {
    return new RemoteConfig();
  }

  private static final class InstanceHolder {
    /**
     * Created when InstanceHolder is first loaded, which the class loader does once and without
     * explicit locks.
     */
    private static final RemoteConfig_Factory INSTANCE = new RemoteConfig_Factory();
  }
}
