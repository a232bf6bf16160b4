/*
 * Fills the OfferPreferences field of an AmazonBannerFragment. A provider is stored when the
 * injector is built through the constructor or create, and each injectMembers call takes one value
 * from it and passes it to the static setter, which callers may also invoke directly.
 */
package com.pritano.fragments.main;

import com.pritano.preferences.OfferPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AmazonBannerFragment_MembersInjector
    implements MembersInjector<AmazonBannerFragment> {
  private final Provider<OfferPreferences> offerPreferencesProvider;

  public AmazonBannerFragment_MembersInjector(
      Provider<OfferPreferences> offerPreferencesProvider) {
    this.offerPreferencesProvider = offerPreferencesProvider;
  }

  public static MembersInjector<AmazonBannerFragment> create(
      Provider<OfferPreferences> offerPreferencesProvider) {
    return new AmazonBannerFragment_MembersInjector(offerPreferencesProvider);
  }

  @Override
  public void injectMembers(AmazonBannerFragment instance) {
    // One get per call, so repeated injection of the same fragment replaces the field with the
    // provider's new result.
    injectOfferPreferences(instance, offerPreferencesProvider.get());
  }

  public static void injectOfferPreferences(AmazonBannerFragment instance,
      OfferPreferences offerPreferences) {
    // Writes the field directly with no checks; a null value is stored as is, and a null instance
    // throws NullPointerException.
    instance.offerPreferences = offerPreferences;
  }
}
