/*
 * Constructs OnboardingPreferences from three inputs: an application Context, AppPreferences and
 * RemoteConfig. Their providers are kept in final fields. Every get call resolves all three and
 * passes them to newInstance, which calls the constructor.
 */
package com.pritano.preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingPreferences_Factory implements Factory<OnboardingPreferences> {
  private final Provider<Context> appContextProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public OnboardingPreferences_Factory(Provider<Context> appContextProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    this.appContextProvider = appContextProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public OnboardingPreferences get() {
    // Arguments are evaluated left to right: context, then app preferences, then remote config. If
    // any provider's get throws, no object is built.
    return newInstance(appContextProvider.get(), appPreferencesProvider.get(), remoteConfigProvider.get());
  }

  public static OnboardingPreferences_Factory create(Provider<Context> appContextProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    return new OnboardingPreferences_Factory(appContextProvider, appPreferencesProvider, remoteConfigProvider);
  }

  /**
   * The parameter order must match the OnboardingPreferences constructor, because get relies on
   * this method to forward its three values in exactly this order.
   */
  public static OnboardingPreferences newInstance(Context appContext,
      AppPreferences appPreferences, RemoteConfig remoteConfig) {
    return new OnboardingPreferences(appContext, appPreferences, remoteConfig);
  }
}
