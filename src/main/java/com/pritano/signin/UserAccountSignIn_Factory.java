/*
 * Supplies UserAccountSignIn objects for Dagger by pulling a UsersRepository from its provider and
 * passing it through newInstance to the constructor.
 */
package com.pritano.signin;

import com.pritano.repositories.UsersRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserAccountSignIn_Factory implements Factory<UserAccountSignIn> {
  private final Provider<UsersRepository> usersRepositoryProvider;

  public UserAccountSignIn_Factory(Provider<UsersRepository> usersRepositoryProvider) {
    this.usersRepositoryProvider = usersRepositoryProvider;
  }

  @Override
  public UserAccountSignIn get() {
    // The provider is consulted on every call, so each get returns a separate UserAccountSignIn.
    return newInstance(usersRepositoryProvider.get());
  }

  public static UserAccountSignIn_Factory create(
      Provider<UsersRepository> usersRepositoryProvider) {
    return new UserAccountSignIn_Factory(usersRepositoryProvider);
  }

  public static UserAccountSignIn newInstance(UsersRepository usersRepository) {
    return new UserAccountSignIn(usersRepository);
  }
}
