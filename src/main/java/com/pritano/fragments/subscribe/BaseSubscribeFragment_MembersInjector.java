/*
 * Fills the subscribePreferences field of a BaseSubscribeFragment that already exists, using a
 * value taken from a Provider as the Dagger MembersInjector contract expects. The provider is
 * stored at construction and is read only when injectMembers runs, so each injection asks it for a
 * value at that moment.
 */
package com.pritano.fragments.subscribe;

import com.pritano.preferences.SubscribePreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseSubscribeFragment_MembersInjector implements MembersInjector<BaseSubscribeFragment> {
  private final Provider<SubscribePreferences> subscribePreferencesProvider;

  public BaseSubscribeFragment_MembersInjector(
      Provider<SubscribePreferences> subscribePreferencesProvider) {
    this.subscribePreferencesProvider = subscribePreferencesProvider;
  }

  public static MembersInjector<BaseSubscribeFragment> create(
      Provider<SubscribePreferences> subscribePreferencesProvider) {
    return new BaseSubscribeFragment_MembersInjector(subscribePreferencesProvider);
  }

  @Override
  public void injectMembers(BaseSubscribeFragment instance) {
    injectSubscribePreferences(instance, subscribePreferencesProvider.get());
  }

  /**
   * Static, so a caller that already holds a SubscribePreferences can set the field without a
   * provider; it assigns the field directly, which is why that field must be visible within this
   * package.
   */
  public static void injectSubscribePreferences(BaseSubscribeFragment instance,
      SubscribePreferences subscribePreferences) {
    instance.subscribePreferences = subscribePreferences;
  }
}
