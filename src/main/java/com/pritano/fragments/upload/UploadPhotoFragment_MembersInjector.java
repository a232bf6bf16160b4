/*
 * Injects four dependencies into an existing UploadPhotoFragment: a scan-photo repository,
 * subscribe preferences, a navigation helper and a Facebook events logger. The constructor, which
 * create wraps, sets a provider for each into a final field. On injectMembers every provider is
 * queried once and its result is passed to the static setter for that field. The fragment
 * therefore holds all four only after that call returns.
 */
package com.pritano.fragments.upload;

import com.pritano.helpers.NavigationHelper;
import com.pritano.preferences.SubscribePreferences;
import com.pritano.repositories.ScanPhotoRepository;
import com.pritano.utils.FacebookEventsLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadPhotoFragment_MembersInjector implements MembersInjector<UploadPhotoFragment> {
  private final Provider<ScanPhotoRepository> scanPhotoRepositoryProvider;

  private final Provider<SubscribePreferences> subscribePreferencesProvider;

  private final Provider<NavigationHelper> navigationHelperProvider;

  private final Provider<FacebookEventsLogger> fbEventsLoggerProvider;

  /**
   * The providers are only stored here and no value is requested from them. Building the injector
   * therefore triggers no creation of the provided objects.
   */
  public UploadPhotoFragment_MembersInjector(
      Provider<ScanPhotoRepository> scanPhotoRepositoryProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider,
      Provider<FacebookEventsLogger> fbEventsLoggerProvider) {
    this.scanPhotoRepositoryProvider = scanPhotoRepositoryProvider;
    this.subscribePreferencesProvider = subscribePreferencesProvider;
    this.navigationHelperProvider = navigationHelperProvider;
    this.fbEventsLoggerProvider = fbEventsLoggerProvider;
  }

  public static MembersInjector<UploadPhotoFragment> create(
      Provider<ScanPhotoRepository> scanPhotoRepositoryProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<NavigationHelper> navigationHelperProvider,
      Provider<FacebookEventsLogger> fbEventsLoggerProvider) {
    return new UploadPhotoFragment_MembersInjector(scanPhotoRepositoryProvider, subscribePreferencesProvider, navigationHelperProvider, fbEventsLoggerProvider);
  }

  @Override
  public void injectMembers(UploadPhotoFragment instance) {
    // Calls run in this order: repository, preferences, navigation, logger. An exception from one
    // provider's get stops the rest, so later fields keep their previous values, which are null on
    // a fresh fragment.
    injectScanPhotoRepository(instance, scanPhotoRepositoryProvider.get());
    injectSubscribePreferences(instance, subscribePreferencesProvider.get());
    injectNavigationHelper(instance, navigationHelperProvider.get());
    injectFbEventsLogger(instance, fbEventsLoggerProvider.get());
  }

  public static void injectScanPhotoRepository(UploadPhotoFragment instance,
      ScanPhotoRepository scanPhotoRepository) {
    instance.scanPhotoRepository = scanPhotoRepository;
  }

  public static void injectSubscribePreferences(UploadPhotoFragment instance,
      SubscribePreferences subscribePreferences) {
    instance.subscribePreferences = subscribePreferences;
  }

  public static void injectNavigationHelper(UploadPhotoFragment instance,
      NavigationHelper navigationHelper) {
    instance.navigationHelper = navigationHelper;
  }

  /**
   * Like the other setters, this writes the field directly with no null check, so passing null
   * clears it.
   */
  public static void injectFbEventsLogger(UploadPhotoFragment instance,
      FacebookEventsLogger fbEventsLogger) {
    instance.fbEventsLogger = fbEventsLogger;
  }
}
