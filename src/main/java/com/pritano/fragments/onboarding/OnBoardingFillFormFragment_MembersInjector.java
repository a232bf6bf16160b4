/*
 * Sets the two dependency fields of an OnBoardingFillFormFragment that already exists.
 * injectMembers asks each stored provider for one value and hands it to a static setter, user
 * preferences first and the navigation helper second. Each setter only assigns its field, so
 * either one can also be called alone with an object you already have.
 */
package com.pritano.fragments.onboarding;

import com.pritano.helpers.NavigationHelper;
import com.pritano.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OnBoardingFillFormFragment_MembersInjector implements MembersInjector<OnBoardingFillFormFragment> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NavigationHelper> navigationHelperProvider;

  public OnBoardingFillFormFragment_MembersInjector(Provider<UserPreferences> userPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.navigationHelperProvider = navigationHelperProvider;
  }

  public static MembersInjector<OnBoardingFillFormFragment> create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider) {
    return new OnBoardingFillFormFragment_MembersInjector(userPreferencesProvider, navigationHelperProvider);
  }

  @Override
  public void injectMembers(OnBoardingFillFormFragment instance) {
    // The two fields do not depend on each other, so swapping these lines changes only which
    // provider is asked first.
    injectUserPreferences(instance, userPreferencesProvider.get());
    injectNavigationHelper(instance, navigationHelperProvider.get());
  }

  public static void injectUserPreferences(OnBoardingFillFormFragment instance,
      UserPreferences userPreferences) {
    // The fragment is assigned directly from another class, so userPreferences must not be private
    // in the fragment.
    instance.userPreferences = userPreferences;
  }

  public static void injectNavigationHelper(OnBoardingFillFormFragment instance,
      NavigationHelper navigationHelper) {
    instance.navigationHelper = navigationHelper;
  }
}
