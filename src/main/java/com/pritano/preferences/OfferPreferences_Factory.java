/*
 * Produces OfferPreferences instances whose only input is a RemoteConfig fetched from the stored
 * provider on each get.
 */
package com.pritano.preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfferPreferences_Factory implements Factory<OfferPreferences> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  public OfferPreferences_Factory(Provider<RemoteConfig> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public OfferPreferences get() {
    return newInstance(remoteConfigProvider.get());
  }

  public static OfferPreferences_Factory create(
      Provider<RemoteConfig> remoteConfigProvider) {
    return new OfferPreferences_Factory(remoteConfigProvider);
  }

  /**
   * Static entry point that bypasses providers. get goes through it too, so construction stays in
   * one place.
   */
  public static OfferPreferences newInstance(RemoteConfig remoteConfig) {
    return new OfferPreferences(remoteConfig);
  }
}
