/*
 * Supplies the app's GoogleBillingClient by passing a GoogleBillingClientImpl to
 * ApplicationModule.provideBillingClient. get asks the impl provider first and then the module,
 * the static provideBillingClient rejects a null result, and create only wraps the module and the
 * provider.
 */
package com.pritano.di;

import com.pritano.billing.GoogleBillingClient;
import com.pritano.billing.GoogleBillingClientImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls ApplicationModule.provideBillingClient on every get; the component's DoubleCheck
 * wrapper, where there is one, makes it a single instance.
 */
public final class ApplicationModule_ProvideBillingClientFactory implements Factory<GoogleBillingClient> {
  private final ApplicationModule module;

  private final Provider<GoogleBillingClientImpl> implProvider;

  public ApplicationModule_ProvideBillingClientFactory(ApplicationModule module,
      Provider<GoogleBillingClientImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public GoogleBillingClient get() {
    // A new impl is requested on every get; unless that provider caches, each call builds a fresh
    // GoogleBillingClientImpl before the module sees it.
    return provideBillingClient(module, implProvider.get());
  }

  public static ApplicationModule_ProvideBillingClientFactory create(ApplicationModule module,
      Provider<GoogleBillingClientImpl> implProvider) {
    return new ApplicationModule_ProvideBillingClientFactory(module, implProvider);
  }

  /**
   * A null from the module fails here with NullPointerException.
   */
  public static GoogleBillingClient provideBillingClient(ApplicationModule instance,
      GoogleBillingClientImpl impl) {
    return Preconditions.checkNotNullFromProvides(instance.provideBillingClient(impl));
  }
}
