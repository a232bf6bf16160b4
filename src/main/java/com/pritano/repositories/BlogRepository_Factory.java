/*
 * Supplies BlogRepository objects to Dagger from a single ApiService provider; get resolves the
 * provider and delegates to newInstance, which calls the constructor.
 */
package com.pritano.repositories;

import com.pritano.repositories.net.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BlogRepository_Factory implements Factory<BlogRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public BlogRepository_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public BlogRepository get() {
    // The provider is asked again on every call, so nothing is cached here.
    return newInstance(apiServiceProvider.get());
  }

  public static BlogRepository_Factory create(Provider<ApiService> apiServiceProvider) {
    return new BlogRepository_Factory(apiServiceProvider);
  }

  public static BlogRepository newInstance(ApiService apiService) {
    return new BlogRepository(apiService);
  }
}
