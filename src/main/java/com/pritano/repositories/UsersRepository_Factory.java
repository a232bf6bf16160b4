/*
 * Supplies UsersRepository objects, which take no dependencies, through one shared factory.
 */
package com.pritano.repositories;

import dagger.internal.Factory;

public final class UsersRepository_Factory implements Factory<UsersRepository> {
  @Override
  public UsersRepository get() {
    return newInstance();
  }

  public static UsersRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UsersRepository newInstance() {
    return new UsersRepository();
  }

  /**
   * The JVM initializes this holder once, at the first create call, so all create calls share one
   * factory; get still builds a new repository each time.
   */
  private static final class InstanceHolder {
    private static final UsersRepository_Factory INSTANCE = new UsersRepository_Factory();
  }
}
