/*
 * Supplies NotificationHelper objects, passing the Context from its provider to the
 * NotificationHelper constructor each time get is called.
 */
package com.pritano.helpers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationHelper_Factory implements Factory<NotificationHelper> {
  private final Provider<Context> appContextProvider;

  public NotificationHelper_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public NotificationHelper get() {
    return newInstance(appContextProvider.get());
  }

  public static NotificationHelper_Factory create(Provider<Context> appContextProvider) {
    return new NotificationHelper_Factory(appContextProvider);
  }

  /**
   * Lets a caller that already has a Context build the object without Dagger. get delegates here,
   * so both paths construct it the same way.
   */
  public static NotificationHelper newInstance(Context appContext) {
    return new NotificationHelper(appContext);
  }
}
