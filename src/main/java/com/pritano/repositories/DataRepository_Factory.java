/*
 * Assembles DataRepository from an AppDatabase, a BlogRepository and an ArticleRepository, each
 * taken from its own provider. get queries all three per call and forwards them to newInstance,
 * which only calls the constructor; create is the static entry that binds the providers.
 */
package com.pritano.repositories;

import com.pritano.repositories.db.AppDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataRepository_Factory implements Factory<DataRepository> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<BlogRepository> blogRepositoryProvider;

  private final Provider<ArticleRepository> articleRepositoryProvider;

  public DataRepository_Factory(Provider<AppDatabase> dbProvider,
      Provider<BlogRepository> blogRepositoryProvider,
      Provider<ArticleRepository> articleRepositoryProvider) {
    this.dbProvider = dbProvider;
    this.blogRepositoryProvider = blogRepositoryProvider;
    this.articleRepositoryProvider = articleRepositoryProvider;
  }

  @Override
  public DataRepository get() {
    // Providers are resolved left to right: database, then blog, then article. A provider that
    // constructs its value runs that construction again on every call here.
    return newInstance(dbProvider.get(), blogRepositoryProvider.get(), articleRepositoryProvider.get());
  }

  public static DataRepository_Factory create(Provider<AppDatabase> dbProvider,
      Provider<BlogRepository> blogRepositoryProvider,
      Provider<ArticleRepository> articleRepositoryProvider) {
    return new DataRepository_Factory(dbProvider, blogRepositoryProvider, articleRepositoryProvider);
  }

  public static DataRepository newInstance(AppDatabase db, BlogRepository blogRepository,
      ArticleRepository articleRepository) {
    return new DataRepository(db, blogRepository, articleRepository);
  }
}
