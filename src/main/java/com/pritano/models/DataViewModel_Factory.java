/*
 * Builds a DataViewModel over a DataRepository: get asks the repository provider and calls
 * newInstance, which runs the constructor, so each get returns a new view model; create only wraps
 * the provider.
 */
package com.pritano.models;

import com.pritano.repositories.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataViewModel_Factory implements Factory<DataViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public DataViewModel_Factory(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public DataViewModel get() {
    return newInstance(dataRepositoryProvider.get());
  }

  public static DataViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider) {
    return new DataViewModel_Factory(dataRepositoryProvider);
  }

  public static DataViewModel newInstance(DataRepository dataRepository) {
    return new DataViewModel(dataRepository);
  }
}
