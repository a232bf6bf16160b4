/*
 * Produces BillingRepositoryImpl objects from three providers: a GoogleBillingClient,
 * SubscribePreferences and a PurchaseManager. create binds the providers, get resolves them on
 * every call, and newInstance passes the ready values to the constructor in that same order.
 */
package com.pritano.repositories.billing;

import com.pritano.billing.GoogleBillingClient;
import com.pritano.preferences.SubscribePreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingRepositoryImpl_Factory implements Factory<BillingRepositoryImpl> {
  private final Provider<GoogleBillingClient> billingClientProvider;

  private final Provider<SubscribePreferences> subscribePreferencesProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  public BillingRepositoryImpl_Factory(Provider<GoogleBillingClient> billingClientProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {
    this.billingClientProvider = billingClientProvider;
    this.subscribePreferencesProvider = subscribePreferencesProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
  }

  @Override
  public BillingRepositoryImpl get() {
    // Resolution runs left to right: billing client, preferences, then purchase manager. Nothing
    // here caches the result, so two calls give two repositories unless the providers themselves
    // return shared objects.
    return newInstance(billingClientProvider.get(), subscribePreferencesProvider.get(), purchaseManagerProvider.get());
  }

  public static BillingRepositoryImpl_Factory create(
      Provider<GoogleBillingClient> billingClientProvider,
      Provider<SubscribePreferences> subscribePreferencesProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {
    return new BillingRepositoryImpl_Factory(billingClientProvider, subscribePreferencesProvider, purchaseManagerProvider);
  }

  /**
   * For callers that already hold all three objects; no null check is made before the constructor.
   */
  public static BillingRepositoryImpl newInstance(GoogleBillingClient billingClient,
      SubscribePreferences subscribePreferences, PurchaseManager purchaseManager) {
    return new BillingRepositoryImpl(billingClient, subscribePreferences, purchaseManager);
  }
}
