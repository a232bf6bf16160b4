/*
 * Fills a result preview fragment's navigation helper, subscription preferences and review manager
 * via Dagger's MembersInjector. create just forwards to the constructor. injectMembers reads one
 * value from every provider and routes it through a static setter. The static setters also work on
 * their own, taking an already built value instead of a provider.
 */
package com.pritano.fragments.preview;

import com.pritano.helpers.NavigationHelper;
import com.pritano.preferences.SubscribePreferences;
import com.pritano.review.ReviewManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResultPreviewFragment_MembersInjector implements MembersInjector<ResultPreviewFragment> {
  private final Provider<NavigationHelper> navigationHelperProvider;

  private final Provider<SubscribePreferences> subscribePreferencesProvider;

  private final Provider<ReviewManager> reviewManagerProvider;

  public ResultPreviewFragment_MembersInjector(
      Provider<NavigationHelper> navigationHelperProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<ReviewManager> reviewManagerProvider) {
    this.navigationHelperProvider = navigationHelperProvider;
    this.subscribePreferencesProvider = subscribePreferencesProvider;
    this.reviewManagerProvider = reviewManagerProvider;
  }

  public static MembersInjector<ResultPreviewFragment> create(
      Provider<NavigationHelper> navigationHelperProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<ReviewManager> reviewManagerProvider) {
    return new ResultPreviewFragment_MembersInjector(navigationHelperProvider, subscribePreferencesProvider, reviewManagerProvider);
  }

  /**
   * get() is called anew for each injection, so whether repeated calls hand out the same objects
   * depends on each provider. A null provider passed at construction surfaces here as a
   * NullPointerException.
   */
  @Override
  public void injectMembers(ResultPreviewFragment instance) {
    injectNavigationHelper(instance, navigationHelperProvider.get());
    injectSubscribePreferences(instance, subscribePreferencesProvider.get());
    injectReviewManager(instance, reviewManagerProvider.get());
  }

  public static void injectNavigationHelper(ResultPreviewFragment instance,
      NavigationHelper navigationHelper) {
    instance.navigationHelper = navigationHelper;
  }

  public static void injectSubscribePreferences(ResultPreviewFragment instance,
      SubscribePreferences subscribePreferences) {
    instance.subscribePreferences = subscribePreferences;
  }

  /**
   * Because it assigns the field directly, reviewManager cannot be private in
   * ResultPreviewFragment.
   */
  public static void injectReviewManager(ResultPreviewFragment instance,
      ReviewManager reviewManager) {
    instance.reviewManager = reviewManager;
  }
}
