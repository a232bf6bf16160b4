/*
 * Supplies FacebookEventsLogger objects for Dagger. Each one is built from a Context taken from
 * the provider when get runs and passed through newInstance to the constructor.
 */
package com.pritano.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FacebookEventsLogger_Factory implements Factory<FacebookEventsLogger> {
  private final Provider<Context> appContextProvider;

  public FacebookEventsLogger_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public FacebookEventsLogger get() {
    return newInstance(appContextProvider.get());
  }

  public static FacebookEventsLogger_Factory create(Provider<Context> appContextProvider) {
    return new FacebookEventsLogger_Factory(appContextProvider);
  }

  /**
   * Bypasses the provider, so callers choose the Context directly.
   */
  public static FacebookEventsLogger newInstance(Context appContext) {
    return new FacebookEventsLogger(appContext);
  }
}
