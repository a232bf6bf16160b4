/*
 * Assigns a BillingRepository to an existing UpdatePurchasesWorker. injectMembers fetches a value
 * from the provider on every call and stores it through injectBillingRepository.
 */
package com.pritano.workers;

import com.pritano.repositories.billing.BillingRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdatePurchasesWorker_MembersInjector implements MembersInjector<UpdatePurchasesWorker> {
  private final Provider<BillingRepository> billingRepositoryProvider;

  public UpdatePurchasesWorker_MembersInjector(
      Provider<BillingRepository> billingRepositoryProvider) {
    this.billingRepositoryProvider = billingRepositoryProvider;
  }

  public static MembersInjector<UpdatePurchasesWorker> create(
      Provider<BillingRepository> billingRepositoryProvider) {
    return new UpdatePurchasesWorker_MembersInjector(billingRepositoryProvider);
  }

  @Override
  public void injectMembers(UpdatePurchasesWorker instance) {
    injectBillingRepository(instance, billingRepositoryProvider.get());
  }

  public static void injectBillingRepository(UpdatePurchasesWorker instance,
      BillingRepository billingRepository) {
    // This is a plain field write with no check. Calling it again replaces the earlier repository,
    // and a null value is stored as given.
    instance.billingRepository = billingRepository;
  }
}
