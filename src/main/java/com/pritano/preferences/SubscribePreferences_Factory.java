/*
 * Supplies SubscribePreferences, the type that the fragment injectors and NavigationHelper_Factory
 * above receive through their providers. Each get resolves an AppPreferences and a RemoteConfig
 * and constructs a new object from them.
 */
package com.pritano.preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscribePreferences_Factory implements Factory<SubscribePreferences> {
  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public SubscribePreferences_Factory(Provider<AppPreferences> preferencesProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    this.preferencesProvider = preferencesProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public SubscribePreferences get() {
    // Makes two provider lookups per call, AppPreferences first. The factory keeps neither result.
    return newInstance(preferencesProvider.get(), remoteConfigProvider.get());
  }

  public static SubscribePreferences_Factory create(
      Provider<AppPreferences> preferencesProvider, Provider<RemoteConfig> remoteConfigProvider) {
    return new SubscribePreferences_Factory(preferencesProvider, remoteConfigProvider);
  }

  /**
   * The same constructor call that get uses, exposed statically for callers that already have both
   * values.
   */
  public static SubscribePreferences newInstance(AppPreferences preferences,
      RemoteConfig remoteConfig) {
    return new SubscribePreferences(preferences, remoteConfig);
  }
}
