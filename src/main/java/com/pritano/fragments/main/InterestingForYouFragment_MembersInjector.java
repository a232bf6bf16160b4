/*
 * Fills the NavigationHelper field of an InterestingForYouFragment. A provider is kept from
 * construction, and each injectMembers call takes one value from it and hands it to the static
 * setter, which callers may also use directly to set a known value without the provider.
 */
package com.pritano.fragments.main;

import com.pritano.helpers.NavigationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InterestingForYouFragment_MembersInjector
    implements MembersInjector<InterestingForYouFragment> {
  private final Provider<NavigationHelper> navigationHelperProvider;

  public InterestingForYouFragment_MembersInjector(
      Provider<NavigationHelper> navigationHelperProvider) {
    this.navigationHelperProvider = navigationHelperProvider;
  }

  public static MembersInjector<InterestingForYouFragment> create(
      Provider<NavigationHelper> navigationHelperProvider) {
    return new InterestingForYouFragment_MembersInjector(navigationHelperProvider);
  }

  @Override
  public void injectMembers(InterestingForYouFragment instance) {
    // Calls get exactly once, so each injection overwrites the field with the provider's current
    // result.
    injectNavigationHelper(instance, navigationHelperProvider.get());
  }

  public static void injectNavigationHelper(InterestingForYouFragment instance,
      NavigationHelper navigationHelper) {
    // Plain field write with no null check on the value; the field cannot be private, and a null
    // instance throws NullPointerException.
    instance.navigationHelper = navigationHelper;
  }
}
