/*
 * Builds NavigationHelper objects from a SubscribePreferences provider, implementing Dagger's
 * Factory so that the object graph can request them through get.
 */
package com.pritano.helpers;

import com.pritano.preferences.SubscribePreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NavigationHelper_Factory implements Factory<NavigationHelper> {
  private final Provider<SubscribePreferences> preferencesProvider;

  public NavigationHelper_Factory(Provider<SubscribePreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public NavigationHelper get() {
    // Each call asks the provider again and constructs a new NavigationHelper. Sharing one
    // instance has to come from whatever wraps or caches this factory.
    return newInstance(preferencesProvider.get());
  }

  public static NavigationHelper_Factory create(
      Provider<SubscribePreferences> preferencesProvider) {
    return new NavigationHelper_Factory(preferencesProvider);
  }

  public static NavigationHelper newInstance(SubscribePreferences preferences) {
    return new NavigationHelper(preferences);
  }
}
