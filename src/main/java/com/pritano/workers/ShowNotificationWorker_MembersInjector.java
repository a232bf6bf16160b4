/*
 * Sets the dataRepository and notificationHelper fields on a ShowNotificationWorker that has
 * already been constructed. injectMembers queries each provider once per call, repository first,
 * and routes each value through a static setter for that field. Callers may also use those setters
 * alone. The fields are written directly, so they must be reachable from this package.
 */
package com.pritano.workers;

import com.pritano.helpers.NotificationHelper;
import com.pritano.repositories.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShowNotificationWorker_MembersInjector implements MembersInjector<ShowNotificationWorker> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  public ShowNotificationWorker_MembersInjector(Provider<DataRepository> dataRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  public static MembersInjector<ShowNotificationWorker> create(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    return new ShowNotificationWorker_MembersInjector(dataRepositoryProvider, notificationHelperProvider);
  }

  @Override
  public void injectMembers(ShowNotificationWorker instance) {
    // If the repository provider throws, notificationHelper stays unset. A null instance throws
    // NullPointerException.
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
  }

  public static void injectDataRepository(ShowNotificationWorker instance,
      DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  public static void injectNotificationHelper(ShowNotificationWorker instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }
}
