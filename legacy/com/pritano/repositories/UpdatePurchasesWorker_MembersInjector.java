/*
 * Fills the billingRepository field of an UpdatePurchasesWorker that already exists. injectMembers
 * takes one repository from the stored provider and passes it to injectBillingRepository, which
 * assigns the field directly, so the worker's field must not be private.
 */
package com.pritano.repositories;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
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
    // Overwrites any value already in the field, so injecting twice replaces the first repository.
    instance.billingRepository = billingRepository;
  }
}
