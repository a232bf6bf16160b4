/*
 * Creates ScanPhotoRepository objects for Dagger from a ScanPhotoService provider and a
 * SandboxPreferences provider. The constructor only stores the two providers; nothing is resolved
 * until get, which asks each provider once per call and passes the results through newInstance to
 * the constructor.
 */
package com.pritano.repositories;

import com.pritano.preferences.SandboxPreferences;
import com.pritano.repositories.net.ScanPhotoService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScanPhotoRepository_Factory implements Factory<ScanPhotoRepository> {
  private final Provider<ScanPhotoService> scanPhotoServiceProvider;

  private final Provider<SandboxPreferences> sandboxPreferencesProvider;

  public ScanPhotoRepository_Factory(Provider<ScanPhotoService> scanPhotoServiceProvider,
      Provider<SandboxPreferences> sandboxPreferencesProvider) {
    this.scanPhotoServiceProvider = scanPhotoServiceProvider;
    this.sandboxPreferencesProvider = sandboxPreferencesProvider;
  }

  @Override
  public ScanPhotoRepository get() {
    // No null check is made: whatever either provider returns goes to the repository constructor
    // unchanged.
    return newInstance(scanPhotoServiceProvider.get(), sandboxPreferencesProvider.get());
  }

  public static ScanPhotoRepository_Factory create(
      Provider<ScanPhotoService> scanPhotoServiceProvider,
      Provider<SandboxPreferences> sandboxPreferencesProvider) {
    return new ScanPhotoRepository_Factory(scanPhotoServiceProvider, sandboxPreferencesProvider);
  }

  /**
   * Direct construction path for callers that already hold both values, with no providers
   * involved.
   */
  public static ScanPhotoRepository newInstance(ScanPhotoService scanPhotoService,
      SandboxPreferences sandboxPreferences) {
    return new ScanPhotoRepository(scanPhotoService, sandboxPreferences);
  }
}
