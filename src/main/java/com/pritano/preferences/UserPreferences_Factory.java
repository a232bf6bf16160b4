/*
 * Makes UserPreferences instances, each wrapping the AppPreferences obtained from the single
 * stored provider.
 */
package com.pritano.preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserPreferences_Factory implements Factory<UserPreferences> {
  private final Provider<AppPreferences> preferencesProvider;

  public UserPreferences_Factory(Provider<AppPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public UserPreferences get() {
    // The provider is asked again on every call, and its result goes straight into a new
    // UserPreferences.
    return newInstance(preferencesProvider.get());
  }

  public static UserPreferences_Factory create(
      Provider<AppPreferences> preferencesProvider) {
    return new UserPreferences_Factory(preferencesProvider);
  }

  public static UserPreferences newInstance(AppPreferences preferences) {
    return new UserPreferences(preferences);
  }
}
