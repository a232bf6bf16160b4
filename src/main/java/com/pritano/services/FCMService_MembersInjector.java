/*
 * Fills the userPreferences, dataRepository and notificationHelper fields of an FCMService that is
 * passed in already constructed. injectMembers reads each provider once and passes each value to a
 * static setter for that field. Callers can also use the setters alone to set a single field. The
 * fields are assigned directly, so they must stay visible to this package.
 */
package com.pritano.services;

import com.pritano.helpers.NotificationHelper;
import com.pritano.preferences.UserPreferences;
import com.pritano.repositories.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FCMService_MembersInjector implements MembersInjector<FCMService> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  public FCMService_MembersInjector(Provider<UserPreferences> userPreferencesProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  public static MembersInjector<FCMService> create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    return new FCMService_MembersInjector(userPreferencesProvider, dataRepositoryProvider, notificationHelperProvider);
  }

  @Override
  public void injectMembers(FCMService instance) {
    // The setters run in a fixed order: preferences, then repository, then helper. If a provider
    // throws, the fields after it are left unset.
    injectUserPreferences(instance, userPreferencesProvider.get());
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
  }

  public static void injectUserPreferences(FCMService instance,
      UserPreferences userPreferences) {
    // A null instance throws NullPointerException here, while a null value is stored as given.
    instance.userPreferences = userPreferences;
  }

  public static void injectDataRepository(FCMService instance, DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  public static void injectNotificationHelper(FCMService instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }
}
