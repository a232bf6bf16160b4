/*
 * Builds PurchaseManager objects from seven providers: a database, a Context, subscription and
 * sandbox preferences, a DataRepository, an event logger and analytics. The constructor only
 * stores the providers; get asks each one once per call, in the constructor's parameter order, and
 * passes the results through newInstance. Because a DataRepository is among its inputs, and
 * DataRepository itself is built from a database plus blog and article repositories, one get call
 * can trigger several nested constructions, depending on what the providers return.
 */
package com.pritano.repositories.billing;

import android.content.Context;

import com.pritano.preferences.SandboxPreferences;
import com.pritano.preferences.SubscribePreferences;
import com.pritano.repositories.DataRepository;
import com.pritano.repositories.db.AppDatabase;
import com.pritano.utils.Analytics;
import com.pritano.utils.FacebookEventsLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PurchaseManager_Factory implements Factory<PurchaseManager> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<Context> appContextProvider;

  private final Provider<SubscribePreferences> subscribePreferencesProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<SandboxPreferences> sandboxPreferencesProvider;

  private final Provider<FacebookEventsLogger> fbEventsLoggerProvider;

  private final Provider<Analytics> analyticsProvider;

  public PurchaseManager_Factory(Provider<AppDatabase> dbProvider,
      Provider<Context> appContextProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<SandboxPreferences> sandboxPreferencesProvider,
      Provider<FacebookEventsLogger> fbEventsLoggerProvider,
      Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.appContextProvider = appContextProvider;
    this.subscribePreferencesProvider = subscribePreferencesProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.sandboxPreferencesProvider = sandboxPreferencesProvider;
    this.fbEventsLoggerProvider = fbEventsLoggerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public PurchaseManager get() {
    // Arguments are evaluated left to right, so providers are called in field order, db first and
    // analytics last; a provider that throws stops the sequence and no PurchaseManager is built.
    return newInstance(dbProvider.get(), appContextProvider.get(), subscribePreferencesProvider.get(), dataRepositoryProvider.get(), sandboxPreferencesProvider.get(), fbEventsLoggerProvider.get(), analyticsProvider.get());
  }

  public static PurchaseManager_Factory create(Provider<AppDatabase> dbProvider,
      Provider<Context> appContextProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<SandboxPreferences> sandboxPreferencesProvider,
      Provider<FacebookEventsLogger> fbEventsLoggerProvider,
      Provider<Analytics> analyticsProvider) {
    return new PurchaseManager_Factory(dbProvider, appContextProvider, subscribePreferencesProvider, dataRepositoryProvider, sandboxPreferencesProvider, fbEventsLoggerProvider, analyticsProvider);
  }

  /**
   * Lets callers build a PurchaseManager from values they already hold; the values go to the
   * constructor in the same order and without checks.
   */
  public static PurchaseManager newInstance(AppDatabase db, Context appContext,
      SubscribePreferences subscribePreferences, DataRepository dataRepository,
      SandboxPreferences sandboxPreferences, FacebookEventsLogger fbEventsLogger,
      Analytics analytics) {
    return new PurchaseManager(db, appContext, subscribePreferences, dataRepository, sandboxPreferences, fbEventsLogger, analytics);
  }
}
