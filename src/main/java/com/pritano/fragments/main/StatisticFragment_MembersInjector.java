/*
 * Fills the NavigationHelper field of a StatisticFragment. The provider is stored when the
 * injector is built, and each injectMembers call asks it once and passes the result to the static
 * setter, which can also be called directly with an existing helper.
 */
package com.pritano.fragments.main;

import com.pritano.helpers.NavigationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatisticFragment_MembersInjector
    implements MembersInjector<StatisticFragment> {
  private final Provider<NavigationHelper> navigationHelperProvider;

  public StatisticFragment_MembersInjector(
      Provider<NavigationHelper> navigationHelperProvider) {
    this.navigationHelperProvider = navigationHelperProvider;
  }

  public static MembersInjector<StatisticFragment> create(
      Provider<NavigationHelper> navigationHelperProvider) {
    return new StatisticFragment_MembersInjector(navigationHelperProvider);
  }

  @Override
  public void injectMembers(StatisticFragment instance) {
    // Repeated calls replace the field with whatever the provider returns on each call.
    injectNavigationHelper(instance, navigationHelperProvider.get());
  }

  public static void injectNavigationHelper(StatisticFragment instance,
      NavigationHelper navigationHelper) {
    // Direct field assignment: the field must be visible in this package, and a null instance
    // throws NullPointerException.
    instance.navigationHelper = navigationHelper;
  }
}
