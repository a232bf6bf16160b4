/*
 * Injects a WebBrowserActivity's view model factory: create wraps one provider, and injectMembers
 * asks it for a factory on every call and writes it through injectModelFactory.
 */
package com.pritano.activities;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets a WebBrowserActivity's view model factory. The field is assigned directly, so it must stay
 * non-private. Subclasses are injected through this type.
 */
public final class WebBrowserActivity_MembersInjector
    implements MembersInjector<WebBrowserActivity> {
  private final Provider<ViewModelProvider.Factory> modelFactoryProvider;

  public WebBrowserActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> modelFactoryProvider) {
    this.modelFactoryProvider = modelFactoryProvider;
  }

  public static MembersInjector<WebBrowserActivity> create(
      Provider<ViewModelProvider.Factory> modelFactoryProvider) {
    return new WebBrowserActivity_MembersInjector(modelFactoryProvider);
  }

  @Override
  public void injectMembers(WebBrowserActivity instance) {
    // Asked once per injected activity; whether activities share one factory depends on how the
    // provider is scoped.
    injectModelFactory(instance, modelFactoryProvider.get());
  }

  public static void injectModelFactory(WebBrowserActivity instance,
      ViewModelProvider.Factory modelFactory) {
    instance.modelFactory = modelFactory;
  }
}
