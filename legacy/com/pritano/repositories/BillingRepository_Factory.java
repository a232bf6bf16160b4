/*
 * Builds BillingRepository objects for Dagger. The factory keeps one Provider for each constructor
 * dependency. Each get() call pulls a value from every provider and passes the five values, in
 * constructor order, to newInstance, which calls the BillingRepository constructor. The static
 * create method builds the factory from the five providers. newInstance can also be called on its
 * own with objects you already have, and then no provider is involved.
 */
package com.pritano.repositories;

import android.content.Context;

import com.pritano.preferences.SandboxPreferences;
import com.pritano.preferences.SubscribePreferences;
import com.pritano.repositories.db.AppDatabase;
import com.pritano.utils.FacebookEventsLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BillingRepository_Factory implements Factory<BillingRepository> {
  // The class caches nothing, so each get() call builds a new BillingRepository.
  private final Provider<Context> contextProvider;

  private final Provider<AppDatabase> dbProvider;

  private final Provider<SubscribePreferences> subscribePreferencesProvider;

  private final Provider<SandboxPreferences> sandboxPreferencesProvider;

  private final Provider<FacebookEventsLogger> fbEventsLoggerProvider;

  public BillingRepository_Factory(Provider<Context> contextProvider,
      Provider<AppDatabase> dbProvider, Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<SandboxPreferences> sandboxPreferencesProvider,
      Provider<FacebookEventsLogger> fbEventsLoggerProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.subscribePreferencesProvider = subscribePreferencesProvider;
    this.sandboxPreferencesProvider = sandboxPreferencesProvider;
    this.fbEventsLoggerProvider = fbEventsLoggerProvider;
  }

  @Override
  public BillingRepository get() {
    // Argument order must match the BillingRepository constructor: context, database, subscribe
    // preferences, sandbox preferences, then the Facebook event logger.
    return newInstance(contextProvider.get(), dbProvider.get(), subscribePreferencesProvider.get(), sandboxPreferencesProvider.get(), fbEventsLoggerProvider.get());
  }

  public static BillingRepository_Factory create(Provider<Context> contextProvider,
      Provider<AppDatabase> dbProvider, Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<SandboxPreferences> sandboxPreferencesProvider,
      Provider<FacebookEventsLogger> fbEventsLoggerProvider) {
    return new BillingRepository_Factory(contextProvider, dbProvider, subscribePreferencesProvider, sandboxPreferencesProvider, fbEventsLoggerProvider);
  }

  // Passes its arguments through unchanged, so any null argument reaches the BillingRepository
  // constructor as it is.
  public static BillingRepository newInstance(Context context, AppDatabase db,
      SubscribePreferences subscribePreferences, SandboxPreferences sandboxPreferences,
      FacebookEventsLogger fbEventsLogger) {
    return new BillingRepository(context, db, subscribePreferences, sandboxPreferences, fbEventsLogger);
  }
}
