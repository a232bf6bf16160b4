/*
 * Fills the OfferPreferences field of a SpecialOfferDialog. The constructor or create stores a
 * provider, and injectMembers pulls one value from it and writes that value through the static
 * setter, which can also be called directly with a value in hand.
 */
package com.pritano.dialogs;

import com.pritano.preferences.OfferPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpecialOfferDialog_MembersInjector
    implements MembersInjector<SpecialOfferDialog> {
  private final Provider<OfferPreferences> preferencesProvider;

  public SpecialOfferDialog_MembersInjector(
      Provider<OfferPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<SpecialOfferDialog> create(
      Provider<OfferPreferences> preferencesProvider) {
    return new SpecialOfferDialog_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(SpecialOfferDialog instance) {
    // Calls get once per call, so a second injection replaces the field with the provider's new
    // result.
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(SpecialOfferDialog instance,
      OfferPreferences preferences) {
    // Writes the field directly, so it must be visible in this package; a null instance throws
    // NullPointerException.
    instance.preferences = preferences;
  }
}
