/*
 * Fills seven fields of a DashboardFragment: the subscribe, sandbox, offer and user preferences,
 * the navigation and notification helpers, and the advertisement. The constructor or create stores
 * one provider per field. injectMembers then asks each provider in turn and passes the result to
 * that field's static setter. Each setter does a single direct field write and can be called alone
 * when only one field needs setting.
 */
package com.pritano.fragments;

import com.pritano.ad.Advertisement;
import com.pritano.helpers.NavigationHelper;
import com.pritano.helpers.NotificationHelper;
import com.pritano.preferences.OfferPreferences;
import com.pritano.preferences.SandboxPreferences;
import com.pritano.preferences.SubscribePreferences;
import com.pritano.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DashboardFragment_MembersInjector
    implements MembersInjector<DashboardFragment> {
  /**
   * Each provider is held for the life of this injector, and get is called on it once per
   * injectMembers call.
   */
  private final Provider<SubscribePreferences> subscribePreferencesProvider;

  private final Provider<SandboxPreferences> sandboxPreferencesProvider;

  private final Provider<OfferPreferences> offerPreferencesProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NavigationHelper> navigationHelperProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<Advertisement> advertisementProvider;

  /**
   * Arguments are positional and five of them share a pattern, so swapping two providers of
   * different types fails to compile, but the order must still match the fields.
   */
  public DashboardFragment_MembersInjector(
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<SandboxPreferences> sandboxPreferencesProvider,
      Provider<OfferPreferences> offerPreferencesProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<Advertisement> advertisementProvider) {
    this.subscribePreferencesProvider = subscribePreferencesProvider;
    this.sandboxPreferencesProvider = sandboxPreferencesProvider;
    this.offerPreferencesProvider = offerPreferencesProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.navigationHelperProvider = navigationHelperProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.advertisementProvider = advertisementProvider;
  }

  /**
   * Forwards the seven providers unchanged and in the same order to the constructor.
   */
  public static MembersInjector<DashboardFragment> create(
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<SandboxPreferences> sandboxPreferencesProvider,
      Provider<OfferPreferences> offerPreferencesProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<Advertisement> advertisementProvider) {
    return new DashboardFragment_MembersInjector(subscribePreferencesProvider, sandboxPreferencesProvider, offerPreferencesProvider, userPreferencesProvider, navigationHelperProvider, notificationHelperProvider, advertisementProvider);
  }

  @Override
  public void injectMembers(DashboardFragment instance) {
    // Each line calls get once, so repeated injection overwrites all seven fields with fresh
    // provider results.
    injectSubscribePreferences(instance, subscribePreferencesProvider.get());
    injectSandboxPreferences(instance, sandboxPreferencesProvider.get());
    injectOfferPreferences(instance, offerPreferencesProvider.get());
    injectUserPreferences(instance, userPreferencesProvider.get());
    injectNavigationHelper(instance, navigationHelperProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
    injectAdvertisement(instance, advertisementProvider.get());
  }

  public static void injectSubscribePreferences(DashboardFragment instance,
      SubscribePreferences subscribePreferences) {
    // Each setter below is a direct write with no null check on the value, so a null value is
    // stored as is and a null instance throws NullPointerException.
    instance.subscribePreferences = subscribePreferences;
  }

  public static void injectSandboxPreferences(DashboardFragment instance,
      SandboxPreferences sandboxPreferences) {
    instance.sandboxPreferences = sandboxPreferences;
  }

  public static void injectOfferPreferences(DashboardFragment instance,
      OfferPreferences offerPreferences) {
    instance.offerPreferences = offerPreferences;
  }

  public static void injectUserPreferences(DashboardFragment instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }

  public static void injectNavigationHelper(DashboardFragment instance,
      NavigationHelper navigationHelper) {
    instance.navigationHelper = navigationHelper;
  }

  public static void injectNotificationHelper(DashboardFragment instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }

  public static void injectAdvertisement(DashboardFragment instance,
      Advertisement advertisement) {
    // Like the other six, this field must not be private, since it is written from this package.
    instance.advertisement = advertisement;
  }
}
