/*
 * Fills the NavigationHelper field of a CarouselFragment. The constructor or create keeps a
 * provider, and each injectMembers call pulls one value from it and writes it through the static
 * setter, which also works on its own with a given value.
 */
package com.pritano.fragments.main;

import com.pritano.helpers.NavigationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CarouselFragment_MembersInjector
    implements MembersInjector<CarouselFragment> {
  private final Provider<NavigationHelper> navigationHelperProvider;

  public CarouselFragment_MembersInjector(
      Provider<NavigationHelper> navigationHelperProvider) {
    this.navigationHelperProvider = navigationHelperProvider;
  }

  public static MembersInjector<CarouselFragment> create(
      Provider<NavigationHelper> navigationHelperProvider) {
    return new CarouselFragment_MembersInjector(navigationHelperProvider);
  }

  @Override
  public void injectMembers(CarouselFragment instance) {
    // A single get per call, so injecting twice leaves the field holding the second result.
    injectNavigationHelper(instance, navigationHelperProvider.get());
  }

  public static void injectNavigationHelper(CarouselFragment instance,
      NavigationHelper navigationHelper) {
    // Direct write with no checks; the field must be visible in this package, and a null instance
    // throws NullPointerException.
    instance.navigationHelper = navigationHelper;
  }
}
