/*
 * Fills the UserPreferences field of a HistoryFragment. The provider is stored at construction,
 * and each injectMembers call takes one value from it and hands it to the static setter, which can
 * also be used directly with an existing value.
 */
package com.pritano.fragments.history;

import com.pritano.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryFragment_MembersInjector
    implements MembersInjector<HistoryFragment> {
  private final Provider<UserPreferences> userPreferencesProvider;

  public HistoryFragment_MembersInjector(
      Provider<UserPreferences> userPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
  }

  public static MembersInjector<HistoryFragment> create(
      Provider<UserPreferences> userPreferencesProvider) {
    return new HistoryFragment_MembersInjector(userPreferencesProvider);
  }

  @Override
  public void injectMembers(HistoryFragment instance) {
    // Calls get once per call, so injecting again overwrites the field with the provider's latest
    // result.
    injectUserPreferences(instance, userPreferencesProvider.get());
  }

  public static void injectUserPreferences(HistoryFragment instance,
      UserPreferences userPreferences) {
    // Direct field write: the field must be visible in this package, and a null instance throws
    // NullPointerException.
    instance.userPreferences = userPreferences;
  }
}
