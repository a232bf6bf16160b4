/*
 * Injects MainActivity's fields. A component builds this injector with create, passing the
 * providers in the constructor's order, and calls injectMembers on each activity. Each value is
 * then set through its static inject method, which a caller can also use alone with a value it
 * already holds.
 */
package com.pritano.activities;

import androidx.lifecycle.ViewModelProvider;

import com.pritano.ad.Advertisement;
import com.pritano.preferences.SubscribePreferences;
import com.pritano.preferences.UserPreferences;
import com.pritano.utils.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills five MainActivity fields, each from its own provider. Every write is direct, so each field
 * must remain non-private and reachable from this package.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each provider is held and asked again on every injectMembers call, not once at construction.
   */
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<SubscribePreferences> subscribePreferencesProvider;

  private final Provider<Advertisement> advertisementProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<ViewModelProvider.Factory> modelFactoryProvider;

  public MainActivity_MembersInjector(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<Advertisement> advertisementProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ViewModelProvider.Factory> modelFactoryProvider) {
    // Stored without null checks; a null provider fails only on the first injectMembers.
    this.userPreferencesProvider = userPreferencesProvider;
    this.subscribePreferencesProvider = subscribePreferencesProvider;
    this.advertisementProvider = advertisementProvider;
    this.analyticsProvider = analyticsProvider;
    this.modelFactoryProvider = modelFactoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<Advertisement> advertisementProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ViewModelProvider.Factory> modelFactoryProvider) {
    return new MainActivity_MembersInjector(userPreferencesProvider, subscribePreferencesProvider, advertisementProvider, analyticsProvider, modelFactoryProvider);
  }

  /**
   * Every provider is asked just before its own field is set, so one provider's failure leaves the
   * fields after it unset.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectUserPreferences(instance, userPreferencesProvider.get());
    injectSubscribePreferences(instance, subscribePreferencesProvider.get());
    injectAdvertisement(instance, advertisementProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectModelFactory(instance, modelFactoryProvider.get());
  }

  /**
   * Static and taking a ready value, so one field can be set without any provider.
   */
  public static void injectUserPreferences(MainActivity instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }

  public static void injectSubscribePreferences(MainActivity instance,
      SubscribePreferences subscribePreferences) {
    instance.subscribePreferences = subscribePreferences;
  }

  public static void injectAdvertisement(MainActivity instance, Advertisement advertisement) {
    instance.advertisement = advertisement;
  }

  public static void injectAnalytics(MainActivity instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectModelFactory(MainActivity instance,
      ViewModelProvider.Factory modelFactory) {
    instance.modelFactory = modelFactory;
  }
}
