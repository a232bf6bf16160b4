package com.pritano.ad;

import com.pritano.preferences.OfferPreferences;
import com.pritano.preferences.SubscribePreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds an Advertisement from the subscription and offer preferences. get asks both providers for
 * a value and hands them to newInstance, which calls the constructor; newInstance alone serves a
 * caller that already holds both values.
 */
public final class Advertisement_Factory implements Factory<Advertisement> {
  private final Provider<SubscribePreferences> subscribePreferencesProvider;

  private final Provider<OfferPreferences> offerPreferencesProvider;

  public Advertisement_Factory(Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<OfferPreferences> offerPreferencesProvider) {
    this.subscribePreferencesProvider = subscribePreferencesProvider;
    this.offerPreferencesProvider = offerPreferencesProvider;
  }

  @Override
  public Advertisement get() {
    // Both providers are asked on every get and a new Advertisement is built each time; sharing
    // one needs a caching provider around this factory.
    return newInstance(subscribePreferencesProvider.get(), offerPreferencesProvider.get());
  }

  public static Advertisement_Factory create(
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<OfferPreferences> offerPreferencesProvider) {
    return new Advertisement_Factory(subscribePreferencesProvider, offerPreferencesProvider);
  }

  public static Advertisement newInstance(SubscribePreferences subscribePreferences,
      OfferPreferences offerPreferences) {
    return new Advertisement(subscribePreferences, offerPreferences);
  }
}
