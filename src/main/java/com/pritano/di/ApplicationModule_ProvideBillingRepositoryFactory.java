/*
 * Supplies BillingRepository by handing a BillingRepositoryImpl to
 * ApplicationModule.provideBillingRepository; callers asking for the interface get whatever the
 * module returns for that impl, after a null check.
 */
package com.pritano.di;

import com.pritano.repositories.billing.BillingRepository;
import com.pritano.repositories.billing.BillingRepositoryImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls ApplicationModule.provideBillingRepository on every get; the component's DoubleCheck
 * wrapper, where there is one, makes it a single instance.
 */
public final class ApplicationModule_ProvideBillingRepositoryFactory implements Factory<BillingRepository> {
  private final ApplicationModule module;

  private final Provider<BillingRepositoryImpl> implProvider;

  public ApplicationModule_ProvideBillingRepositoryFactory(ApplicationModule module,
      Provider<BillingRepositoryImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public BillingRepository get() {
    // The impl is taken from its provider before the module call, once per get.
    return provideBillingRepository(module, implProvider.get());
  }

  public static ApplicationModule_ProvideBillingRepositoryFactory create(ApplicationModule module,
      Provider<BillingRepositoryImpl> implProvider) {
    return new ApplicationModule_ProvideBillingRepositoryFactory(module, implProvider);
  }

  /**
   * A null from the module fails here with NullPointerException.
   */
  public static BillingRepository provideBillingRepository(ApplicationModule instance,
      BillingRepositoryImpl impl) {
    // Static, so a caller that already holds a module and an impl can get the checked repository
    // without providers.
    return Preconditions.checkNotNullFromProvides(instance.provideBillingRepository(impl));
  }
}
