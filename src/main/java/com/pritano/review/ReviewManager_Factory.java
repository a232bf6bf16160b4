/*
 * Builds ReviewManager objects for Dagger. get pulls a Context, UserPreferences and Analytics from
 * the three providers and hands them to newInstance, which calls the constructor in that argument
 * order. create and the constructor only store the providers, so no dependency is looked up until
 * get runs.
 */
package com.pritano.review;

import android.content.Context;

import com.pritano.preferences.UserPreferences;
import com.pritano.utils.Analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReviewManager_Factory implements Factory<ReviewManager> {
  private final Provider<Context> appContextProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<Analytics> analyticsProvider;

  public ReviewManager_Factory(
      Provider<Context> appContextProvider, Provider<UserPreferences> userPreferencesProvider,
      Provider<Analytics> analyticsProvider) {
    this.appContextProvider = appContextProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public ReviewManager get() {
    // Each call asks all three providers again, in constructor-argument order, and returns a new
    // ReviewManager.
    return newInstance(appContextProvider.get(), userPreferencesProvider.get(), analyticsProvider.get());
  }

  public static ReviewManager_Factory create(
      Provider<Context> appContextProvider, Provider<UserPreferences> userPreferencesProvider,
      Provider<Analytics> analyticsProvider) {
    return new ReviewManager_Factory(appContextProvider, userPreferencesProvider, analyticsProvider);
  }

  public static ReviewManager newInstance(Context appContext, UserPreferences userPreferences,
      Analytics analytics) {
    return new ReviewManager(appContext, userPreferences, analytics);
  }
}
