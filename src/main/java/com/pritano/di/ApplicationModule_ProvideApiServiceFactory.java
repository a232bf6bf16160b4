/*
 * Supplies the ApiService from ApplicationModule: create wraps the module, and get and the static
 * provideApiService both call the module's method and check the result for null before returning
 * it.
 */
package com.pritano.di;

import com.pritano.repositories.net.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls ApplicationModule.provideApiService on every get; the component's DoubleCheck
 * wrapper, where there is one, makes it a single instance.
 */
public final class ApplicationModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApiServiceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ApiService get() {
    // Delegates to the static method, so both paths share the same null check.
    return provideApiService(module);
  }

  public static ApplicationModule_ProvideApiServiceFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideApiServiceFactory(module);
  }

  /**
   * A null from the module fails here with NullPointerException.
   */
  public static ApiService provideApiService(ApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideApiService());
  }
}
