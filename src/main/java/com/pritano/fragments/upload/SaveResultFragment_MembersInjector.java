/*
 * Completes a SaveResultFragment after it has been built by writing three collaborators into its
 * fields: user preferences, a navigation helper and a review manager. The constructor, or create,
 * captures the three providers once. injectMembers then pulls one value from each provider and
 * hands it to the matching static setter. Nothing is cached here, so whether repeated injections
 * share objects depends only on the providers.
 */
package com.pritano.fragments.upload;

import com.pritano.helpers.NavigationHelper;
import com.pritano.preferences.UserPreferences;
import com.pritano.review.ReviewManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SaveResultFragment_MembersInjector implements MembersInjector<SaveResultFragment> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NavigationHelper> navigationHelperProvider;

  private final Provider<ReviewManager> reviewManagerProvider;

  public SaveResultFragment_MembersInjector(Provider<UserPreferences> userPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider,
      Provider<ReviewManager> reviewManagerProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.navigationHelperProvider = navigationHelperProvider;
    this.reviewManagerProvider = reviewManagerProvider;
  }

  public static MembersInjector<SaveResultFragment> create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider,
      Provider<ReviewManager> reviewManagerProvider) {
    return new SaveResultFragment_MembersInjector(userPreferencesProvider, navigationHelperProvider, reviewManagerProvider);
  }

  @Override
  public void injectMembers(SaveResultFragment instance) {
    // Fields are set in declaration order with one provider call each. If a provider throws, the
    // fields after it stay unset while the earlier ones keep their new values.
    injectUserPreferences(instance, userPreferencesProvider.get());
    injectNavigationHelper(instance, navigationHelperProvider.get());
    injectReviewManager(instance, reviewManagerProvider.get());
  }

  /**
   * Each static setter only assigns the field and can be called on its own to supply a value
   * without any provider.
   */
  public static void injectUserPreferences(SaveResultFragment instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }

  public static void injectNavigationHelper(SaveResultFragment instance,
      NavigationHelper navigationHelper) {
    instance.navigationHelper = navigationHelper;
  }

  public static void injectReviewManager(SaveResultFragment instance,
      ReviewManager reviewManager) {
    instance.reviewManager = reviewManager;
  }
}
