/*
 * Supplies the ScanPhotoService from ApplicationModule: get and the static provideScanPhotoService
 * both call the module's method without arguments and return its result after a null check.
 */
package com.pritano.di;

import com.pritano.repositories.net.ScanPhotoService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls ApplicationModule.provideScanPhotoService on every get; the component's DoubleCheck
 * wrapper, where there is one, makes it a single instance.
 */
public final class ApplicationModule_ProvideScanPhotoServiceFactory implements Factory<ScanPhotoService> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideScanPhotoServiceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ScanPhotoService get() {
    // Routed through the static method, so both entry points share the null check.
    return provideScanPhotoService(module);
  }

  public static ApplicationModule_ProvideScanPhotoServiceFactory create(ApplicationModule module) {
    // A new factory on each call; it holds only the module.
    return new ApplicationModule_ProvideScanPhotoServiceFactory(module);
  }

  /**
   * A null from the module fails here with NullPointerException.
   */
  public static ScanPhotoService provideScanPhotoService(ApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideScanPhotoService());
  }
}
