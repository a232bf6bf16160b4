/*
 * Fills the UserPreferences field of a BodyMapFragment. The provider stored at construction is
 * asked once on each injectMembers call, and the result goes through the static setter, which can
 * also be called directly with a value already in hand.
 */
package com.pritano.fragments.main;

import com.pritano.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BodyMapFragment_MembersInjector
    implements MembersInjector<BodyMapFragment> {
  private final Provider<UserPreferences> userPreferencesProvider;

  public BodyMapFragment_MembersInjector(
      Provider<UserPreferences> userPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
  }

  public static MembersInjector<BodyMapFragment> create(
      Provider<UserPreferences> userPreferencesProvider) {
    return new BodyMapFragment_MembersInjector(userPreferencesProvider);
  }

  @Override
  public void injectMembers(BodyMapFragment instance) {
    // Calling this again overwrites the field with whatever the provider returns on that call.
    injectUserPreferences(instance, userPreferencesProvider.get());
  }

  public static void injectUserPreferences(BodyMapFragment instance,
      UserPreferences userPreferences) {
    // Plain field assignment, so the field cannot be private, and a null instance throws
    // NullPointerException.
    instance.userPreferences = userPreferences;
  }
}
