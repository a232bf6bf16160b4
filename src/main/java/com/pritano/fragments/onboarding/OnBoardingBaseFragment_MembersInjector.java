/*
 * Supplies an onboarding fragment with its preferences, remote config and navigation helper
 * through Dagger's MembersInjector contract. The injector holds one Provider per dependency.
 * injectMembers pulls a value from each provider and passes it to a static setter that assigns the
 * fragment's field directly. It keeps no state besides the three final providers, so one injector
 * can serve many fragments.
 */
package com.pritano.fragments.onboarding;

import com.pritano.helpers.NavigationHelper;
import com.pritano.preferences.OnboardingPreferences;
import com.pritano.preferences.RemoteConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnBoardingBaseFragment_MembersInjector implements MembersInjector<OnBoardingBaseFragment> {
  private final Provider<OnboardingPreferences> preferencesProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<NavigationHelper> navigationHelperProvider;

  public OnBoardingBaseFragment_MembersInjector(Provider<OnboardingPreferences> preferencesProvider, Provider<RemoteConfig> remoteConfigProvider, Provider<NavigationHelper> navigationHelperProvider) {
    this.preferencesProvider = preferencesProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.navigationHelperProvider = navigationHelperProvider;
  }

  public static MembersInjector<OnBoardingBaseFragment> create(
      Provider<OnboardingPreferences> preferencesProvider,
      Provider<RemoteConfig> remoteConfigProvider, Provider<NavigationHelper> navigationHelperProvider) {
    return new OnBoardingBaseFragment_MembersInjector(preferencesProvider, remoteConfigProvider, navigationHelperProvider);
  }

  /**
   * Each call runs get() once on every provider, in the order shown. If a get() throws, fields
   * already assigned stay set and the rest keep their previous values.
   */
  @Override
  public void injectMembers(OnBoardingBaseFragment instance) {
    injectPreferences(instance, preferencesProvider.get());
    injectRemoteConfig(instance, remoteConfigProvider.get());
    injectNavigationHelper(instance, navigationHelperProvider.get());
  }

  /**
   * There is no null check, so a null argument is stored as is.
   */
  public static void injectPreferences(OnBoardingBaseFragment instance,
      OnboardingPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectRemoteConfig(OnBoardingBaseFragment instance,
      RemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }

  public static void injectNavigationHelper(OnBoardingBaseFragment instance,
      NavigationHelper navigationHelper) {
    instance.navigationHelper = navigationHelper;
  }
}
