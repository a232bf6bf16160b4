/*
 * Sets the user preferences and navigation helper fields of FillSkinTypeFragment through Dagger's
 * MembersInjector. The two final providers are stored at construction. Every injectMembers call
 * fetches one value from each provider and assigns it through the matching static setter.
 */
package com.pritano.fragments.profile;

import com.pritano.helpers.NavigationHelper;
import com.pritano.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FillSkinTypeFragment_MembersInjector implements MembersInjector<FillSkinTypeFragment> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NavigationHelper> navigationHelperProvider;

  public FillSkinTypeFragment_MembersInjector(Provider<UserPreferences> userPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.navigationHelperProvider = navigationHelperProvider;
  }

  public static MembersInjector<FillSkinTypeFragment> create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider) {
    return new FillSkinTypeFragment_MembersInjector(userPreferencesProvider, navigationHelperProvider);
  }

  /**
   * User preferences are assigned before the navigation helper, so an exception from the second
   * get() leaves the first field already set.
   */
  @Override
  public void injectMembers(FillSkinTypeFragment instance) {
    injectUserPreferences(instance, userPreferencesProvider.get());
    injectNavigationHelper(instance, navigationHelperProvider.get());
  }

  /**
   * A null instance throws NullPointerException on the assignment, while a null value is stored
   * without complaint.
   */
  public static void injectUserPreferences(FillSkinTypeFragment instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }

  public static void injectNavigationHelper(FillSkinTypeFragment instance,
      NavigationHelper navigationHelper) {
    instance.navigationHelper = navigationHelper;
  }
}
