/*
 * Builds SandboxPreferences objects from an AppPreferences provider and a RemoteConfig provider.
 * Both are captured at construction and read on every get.
 */
package com.pritano.preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SandboxPreferences_Factory implements Factory<SandboxPreferences> {
  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public SandboxPreferences_Factory(Provider<AppPreferences> preferencesProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    this.preferencesProvider = preferencesProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public SandboxPreferences get() {
    // AppPreferences is requested before RemoteConfig. Each call yields a new SandboxPreferences,
    // so keeping one shared instance is up to the caller.
    return newInstance(preferencesProvider.get(), remoteConfigProvider.get());
  }

  public static SandboxPreferences_Factory create(Provider<AppPreferences> preferencesProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    return new SandboxPreferences_Factory(preferencesProvider, remoteConfigProvider);
  }

  /**
   * Direct construction path for callers that already hold both inputs; get uses it as well.
   */
  public static SandboxPreferences newInstance(AppPreferences preferences,
      RemoteConfig remoteConfig) {
    return new SandboxPreferences(preferences, remoteConfig);
  }
}
