package com.pritano.billing;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a GoogleBillingClientImpl from a Context taken from its provider; get calls newInstance
 * with that context each time, so each call makes a new client, and create only wraps the
 * provider.
 */
public final class GoogleBillingClientImpl_Factory implements Factory<GoogleBillingClientImpl> {
  private final Provider<Context> appContextProvider;

  public GoogleBillingClientImpl_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public GoogleBillingClientImpl get() {
    return newInstance(appContextProvider.get());
  }

  public static GoogleBillingClientImpl_Factory create(Provider<Context> appContextProvider) {
    return new GoogleBillingClientImpl_Factory(appContextProvider);
  }

  public static GoogleBillingClientImpl newInstance(Context appContext) {
    return new GoogleBillingClientImpl(appContext);
  }
}
