/*
 * Builds ArticleRepository objects for Dagger from an ApiService provider and an OfferPreferences
 * provider. create binds the providers, get resolves them on every call, and newInstance passes
 * ready values straight to the constructor.
 */
package com.pritano.repositories;

import com.pritano.preferences.OfferPreferences;
import com.pritano.repositories.net.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArticleRepository_Factory implements Factory<ArticleRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<OfferPreferences> offerPreferencesProvider;

  public ArticleRepository_Factory(Provider<ApiService> apiServiceProvider,
      Provider<OfferPreferences> offerPreferencesProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.offerPreferencesProvider = offerPreferencesProvider;
  }

  @Override
  public ArticleRepository get() {
    // Both providers are queried on each call, ApiService first because Java evaluates arguments
    // left to right, so each get yields a new repository.
    return newInstance(apiServiceProvider.get(), offerPreferencesProvider.get());
  }

  public static ArticleRepository_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<OfferPreferences> offerPreferencesProvider) {
    return new ArticleRepository_Factory(apiServiceProvider, offerPreferencesProvider);
  }

  public static ArticleRepository newInstance(ApiService apiService,
      OfferPreferences offerPreferences) {
    return new ArticleRepository(apiService, offerPreferences);
  }
}
