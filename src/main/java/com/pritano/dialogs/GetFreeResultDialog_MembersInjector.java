/*
 * Fills the OfferPreferences field of a GetFreeResultDialog. The provider is stored at
 * construction, and each injectMembers call takes one value from it and passes it to the static
 * setter, which callers can also use directly with a value they already hold.
 */
package com.pritano.dialogs;

import com.pritano.preferences.OfferPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetFreeResultDialog_MembersInjector
    implements MembersInjector<GetFreeResultDialog> {
  private final Provider<OfferPreferences> preferencesProvider;

  public GetFreeResultDialog_MembersInjector(
      Provider<OfferPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<GetFreeResultDialog> create(
      Provider<OfferPreferences> preferencesProvider) {
    return new GetFreeResultDialog_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(GetFreeResultDialog instance) {
    // Calls get once per call, so injecting the same dialog again overwrites the field with
    // whatever the provider returns then.
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(GetFreeResultDialog instance,
      OfferPreferences preferences) {
    // Plain field write, so the field cannot be private, and a null instance throws
    // NullPointerException.
    instance.preferences = preferences;
  }
}
