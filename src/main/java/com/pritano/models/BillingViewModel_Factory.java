/*
 * Creates BillingViewModel objects for dependency injection, handing each one the
 * BillingRepository returned by the stored provider.
 */
package com.pritano.models;

import com.pritano.repositories.billing.BillingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingViewModel_Factory implements Factory<BillingViewModel> {
  private final Provider<BillingRepository> repositoryProvider;

  public BillingViewModel_Factory(Provider<BillingRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BillingViewModel get() {
    // Returns a fresh view model on every call. Whether the repository is shared among those view
    // models is decided by the provider, not here.
    return newInstance(repositoryProvider.get());
  }

  public static BillingViewModel_Factory create(Provider<BillingRepository> repositoryProvider) {
    return new BillingViewModel_Factory(repositoryProvider);
  }

  public static BillingViewModel newInstance(BillingRepository repository) {
    return new BillingViewModel(repository);
  }
}
