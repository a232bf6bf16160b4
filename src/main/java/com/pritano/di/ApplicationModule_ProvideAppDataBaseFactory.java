/*
 * Supplies the AppDatabase from ApplicationModule, given a Context. get takes the context from its
 * provider and passes it, with the module, to provideAppDataBase, which calls the module and
 * checks the result for null.
 */
package com.pritano.di;

import android.content.Context;

import com.pritano.repositories.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls ApplicationModule.provideAppDataBase on every get; the component's DoubleCheck
 * wrapper, where there is one, makes it a single instance.
 */
public final class ApplicationModule_ProvideAppDataBaseFactory implements Factory<AppDatabase> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideAppDataBaseFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    // The context provider is asked before the module is called, once per get.
    return provideAppDataBase(module, contextProvider.get());
  }

  public static ApplicationModule_ProvideAppDataBaseFactory create(ApplicationModule module,
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideAppDataBaseFactory(module, contextProvider);
  }

  /**
   * A null from the module fails here with NullPointerException.
   */
  public static AppDatabase provideAppDataBase(ApplicationModule instance,
      Context context) {
    // Static, so a caller holding a module and a context can get the checked database without
    // providers.
    return Preconditions.checkNotNullFromProvides(instance.provideAppDataBase(context));
  }
}
