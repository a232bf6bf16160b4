/*
 * Populates eight dependency fields of the profile fragment through Dagger's MembersInjector:
 * user, subscription, onboarding, offer and sandbox preferences, plus the navigation,
 * advertisement and account sign-in helpers. Construction captures one Provider per dependency.
 * injectMembers then calls get() on each in declaration order and assigns the results through
 * static per-field setters. The injector's providers are final and it holds nothing else, so it
 * can inject any number of ProfileFragment instances, each receiving whatever its providers return
 * at that moment.
 */
package com.pritano.fragments.profile;

import com.pritano.ad.Advertisement;
import com.pritano.helpers.NavigationHelper;
import com.pritano.preferences.OfferPreferences;
import com.pritano.preferences.OnboardingPreferences;
import com.pritano.preferences.SandboxPreferences;
import com.pritano.preferences.SubscribePreferences;
import com.pritano.preferences.UserPreferences;
import com.pritano.signin.UserAccountSignIn;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<SubscribePreferences> subscribePreferencesProvider;

  private final Provider<OnboardingPreferences> onboardingPreferencesProvider;

  private final Provider<OfferPreferences> offerPreferencesProvider;

  private final Provider<SandboxPreferences> sandboxPreferencesProvider;

  private final Provider<NavigationHelper> navigationHelperProvider;

  private final Provider<Advertisement> advertisementProvider;

  private final Provider<UserAccountSignIn> userAccountSignInProvider;

  /**
   * Each argument has a distinct Provider type, so a misordered call fails to compile rather than
   * wiring the wrong dependency. No argument is checked for null.
   */
  public ProfileFragment_MembersInjector(Provider<UserPreferences> userPreferencesProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<OnboardingPreferences> onboardingPreferencesProvider,
      Provider<OfferPreferences> offerPreferencesProvider,
      Provider<SandboxPreferences> sandboxPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider,
      Provider<Advertisement> advertisementProvider,
      Provider<UserAccountSignIn> userAccountSignInProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.subscribePreferencesProvider = subscribePreferencesProvider;
    this.onboardingPreferencesProvider = onboardingPreferencesProvider;
    this.offerPreferencesProvider = offerPreferencesProvider;
    this.sandboxPreferencesProvider = sandboxPreferencesProvider;
    this.navigationHelperProvider = navigationHelperProvider;
    this.advertisementProvider = advertisementProvider;
    this.userAccountSignInProvider = userAccountSignInProvider;
  }

  /**
   * Takes the same eight providers in the same order as the constructor and returns the injector
   * typed as the MembersInjector interface.
   */
  public static MembersInjector<ProfileFragment> create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<OnboardingPreferences> onboardingPreferencesProvider,
      Provider<OfferPreferences> offerPreferencesProvider,
      Provider<SandboxPreferences> sandboxPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider,
      Provider<Advertisement> advertisementProvider,
      Provider<UserAccountSignIn> userAccountSignInProvider) {
    return new ProfileFragment_MembersInjector(userPreferencesProvider, subscribePreferencesProvider, onboardingPreferencesProvider, offerPreferencesProvider, sandboxPreferencesProvider, navigationHelperProvider, advertisementProvider, userAccountSignInProvider);
  }

  /**
   * Each injection makes eight get() calls, one per provider. An exception partway through leaves
   * the earlier fields assigned. For example, if the offer provider throws, the user, subscription
   * and onboarding preferences are set, while the offer field and the four after it are untouched.
   */
  @Override
  public void injectMembers(ProfileFragment instance) {
    injectUserPreferences(instance, userPreferencesProvider.get());
    injectSubscribePreferences(instance, subscribePreferencesProvider.get());
    injectOnboardingPreferences(instance, onboardingPreferencesProvider.get());
    injectOfferPreferences(instance, offerPreferencesProvider.get());
    injectSandboxPreferences(instance, sandboxPreferencesProvider.get());
    injectNavigationHelper(instance, navigationHelperProvider.get());
    injectAdvertisement(instance, advertisementProvider.get());
    injectUserAccountSignIn(instance, userAccountSignInProvider.get());
  }

  /**
   * Each static setter assigns one field directly, so the target field cannot be private in
   * ProfileFragment, and null values are stored unchecked.
   */
  public static void injectUserPreferences(ProfileFragment instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }

  public static void injectSubscribePreferences(ProfileFragment instance,
      SubscribePreferences subscribePreferences) {
    instance.subscribePreferences = subscribePreferences;
  }

  public static void injectOnboardingPreferences(ProfileFragment instance,
      OnboardingPreferences onboardingPreferences) {
    instance.onboardingPreferences = onboardingPreferences;
  }

  public static void injectOfferPreferences(ProfileFragment instance,
      OfferPreferences offerPreferences) {
    instance.offerPreferences = offerPreferences;
  }

  public static void injectSandboxPreferences(ProfileFragment instance,
      SandboxPreferences sandboxPreferences) {
    instance.sandboxPreferences = sandboxPreferences;
  }

  public static void injectNavigationHelper(ProfileFragment instance,
      NavigationHelper navigationHelper) {
    instance.navigationHelper = navigationHelper;
  }

  /**
   * Like the other setters, this can be called on its own to replace just the advertisement field
   * of an existing fragment.
   */
  public static void injectAdvertisement(ProfileFragment instance, Advertisement advertisement) {
    instance.advertisement = advertisement;
  }

  /**
   * This is last in the injection order, so when called from injectMembers it runs only after the
   * other seven assignments have succeeded.
   */
  public static void injectUserAccountSignIn(ProfileFragment instance,
      UserAccountSignIn userAccountSignIn) {
    instance.userAccountSignIn = userAccountSignIn;
  }
}
