/*
 * Sets the navigationHelper field of an OnBoardingQuickTestFragment that already exists.
 * injectMembers takes one NavigationHelper from the stored provider and passes it to the static
 * injectNavigationHelper, which assigns the field directly.
 */
package com.pritano.fragments.onboarding;

import com.pritano.helpers.NavigationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OnBoardingQuickTestFragment_MembersInjector implements MembersInjector<OnBoardingQuickTestFragment> {
  private final Provider<NavigationHelper> navigationHelperProvider;

  public OnBoardingQuickTestFragment_MembersInjector(
      Provider<NavigationHelper> navigationHelperProvider) {
    this.navigationHelperProvider = navigationHelperProvider;
  }

  public static MembersInjector<OnBoardingQuickTestFragment> create(
      Provider<NavigationHelper> navigationHelperProvider) {
    return new OnBoardingQuickTestFragment_MembersInjector(navigationHelperProvider);
  }

  @Override
  public void injectMembers(OnBoardingQuickTestFragment instance) {
    // The provider is asked on every call, so injecting the same fragment again may replace its
    // helper with a different instance.
    injectNavigationHelper(instance, navigationHelperProvider.get());
  }

  public static void injectNavigationHelper(OnBoardingQuickTestFragment instance,
      NavigationHelper navigationHelper) {
    instance.navigationHelper = navigationHelper;
  }
}
