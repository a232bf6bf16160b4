/*
 * Wires SkinTypeFragment's user preferences and navigation helper through Dagger's
 * MembersInjector, with the same two dependencies as FillSkinTypeFragment's injector. create
 * builds the injector from two providers. injectMembers reads each provider once per call and
 * assigns the result via a static setter.
 */
package com.pritano.fragments.profile;

import com.pritano.helpers.NavigationHelper;
import com.pritano.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SkinTypeFragment_MembersInjector implements MembersInjector<SkinTypeFragment> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NavigationHelper> navigationHelperProvider;

  public SkinTypeFragment_MembersInjector(Provider<UserPreferences> userPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.navigationHelperProvider = navigationHelperProvider;
  }

  public static MembersInjector<SkinTypeFragment> create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider) {
    return new SkinTypeFragment_MembersInjector(userPreferencesProvider, navigationHelperProvider);
  }

  /**
   * Both get() calls happen on every injection, and the returned values are stored without a null
   * check.
   */
  @Override
  public void injectMembers(SkinTypeFragment instance) {
    injectUserPreferences(instance, userPreferencesProvider.get());
    injectNavigationHelper(instance, navigationHelperProvider.get());
  }

  public static void injectUserPreferences(SkinTypeFragment instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }

  /**
   * Because it assigns the field directly, navigationHelper cannot be private in SkinTypeFragment.
   */
  public static void injectNavigationHelper(SkinTypeFragment instance,
      NavigationHelper navigationHelper) {
    instance.navigationHelper = navigationHelper;
  }
}
