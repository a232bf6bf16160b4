/*
 * Supplies a Context from ApplicationModule: get calls the static provideApplicationContext, which
 * asks the module and rejects a null result.
 */
package com.pritano.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls ApplicationModule.provideApplicationContext on every get; the component's DoubleCheck
 * wrapper, where there is one, makes it a single instance.
 */
public final class ApplicationModule_ProvideApplicationContextFactory implements Factory<Context> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationContextFactory(ApplicationModule module) {
    // The module is stored as given; a null module fails only when get is called.
    this.module = module;
  }

  @Override
  public Context get() {
    // Takes nothing from other providers, so each get depends only on the module.
    return provideApplicationContext(module);
  }

  public static ApplicationModule_ProvideApplicationContextFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideApplicationContextFactory(module);
  }

  /**
   * A null from the module fails here with NullPointerException.
   */
  public static Context provideApplicationContext(ApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideApplicationContext());
  }
}
