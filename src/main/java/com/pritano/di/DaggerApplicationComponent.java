/*
 * Wires the app's shared services together and hands them to Android screens, dialogs, a messaging
 * service and background workers. A caller first sets an ApplicationModule on the Builder and
 * calls build(), which creates one ApplicationComponentImpl. Its initialize method links a graph
 * of Providers in dependency order, but creates no objects yet. Each inject call later pulls
 * instances through those providers and writes them into the target's fields. Most providers are
 * wrapped in DoubleCheck, so every target built by one component shares the same instance of each
 * such service.
 */
package com.pritano.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.pritano.activities.MainActivity;
import com.pritano.activities.MainActivity_MembersInjector;
import com.pritano.activities.WebBrowserActivity;
import com.pritano.activities.WebBrowserActivity_MembersInjector;
import com.pritano.ad.Advertisement;
import com.pritano.ad.Advertisement_Factory;
import com.pritano.billing.GoogleBillingClient;
import com.pritano.billing.GoogleBillingClientImpl;
import com.pritano.billing.GoogleBillingClientImpl_Factory;
import com.pritano.dialogs.GetFreeResultDialog;
import com.pritano.dialogs.GetFreeResultDialog_MembersInjector;
import com.pritano.dialogs.SpecialOfferDialog;
import com.pritano.dialogs.SpecialOfferDialog_MembersInjector;
import com.pritano.fragments.DashboardFragment;
import com.pritano.fragments.DashboardFragment_MembersInjector;
import com.pritano.fragments.history.HistoryFragment;
import com.pritano.fragments.history.HistoryFragment_MembersInjector;
import com.pritano.fragments.main.AmazonBannerFragment;
import com.pritano.fragments.main.AmazonBannerFragment_MembersInjector;
import com.pritano.fragments.main.BodyMapFragment;
import com.pritano.fragments.main.BodyMapFragment_MembersInjector;
import com.pritano.fragments.main.CarouselFragment;
import com.pritano.fragments.main.CarouselFragment_MembersInjector;
import com.pritano.fragments.main.InterestingForYouFragment;
import com.pritano.fragments.main.InterestingForYouFragment_MembersInjector;
import com.pritano.fragments.main.StatisticFragment;
import com.pritano.fragments.main.StatisticFragment_MembersInjector;
import com.pritano.fragments.onboarding.OnBoardingBaseFragment;
import com.pritano.fragments.onboarding.OnBoardingBaseFragment_MembersInjector;
import com.pritano.fragments.onboarding.OnBoardingFillFormFragment;
import com.pritano.fragments.onboarding.OnBoardingFillFormFragment_MembersInjector;
import com.pritano.fragments.onboarding.OnBoardingFillSkinTypeFragment;
import com.pritano.fragments.onboarding.OnBoardingQuickTestFragment;
import com.pritano.fragments.onboarding.OnBoardingQuickTestFragment_MembersInjector;
import com.pritano.fragments.onboarding.OnBoardingSkinTypeFragment;
import com.pritano.fragments.preview.ResultPreviewFragment;
import com.pritano.fragments.preview.ResultPreviewFragment_MembersInjector;
import com.pritano.fragments.profile.FillSkinTypeFragment;
import com.pritano.fragments.profile.FillSkinTypeFragment_MembersInjector;
import com.pritano.fragments.profile.ProfileFragment;
import com.pritano.fragments.profile.ProfileFragment_MembersInjector;
import com.pritano.fragments.profile.SkinTypeFragment;
import com.pritano.fragments.profile.SkinTypeFragment_MembersInjector;
import com.pritano.fragments.subscribe.BaseSubscribeFragment;
import com.pritano.fragments.subscribe.BaseSubscribeFragment_MembersInjector;
import com.pritano.fragments.upload.SaveResultFragment;
import com.pritano.fragments.upload.SaveResultFragment_MembersInjector;
import com.pritano.fragments.upload.UploadPhotoFragment;
import com.pritano.fragments.upload.UploadPhotoFragment_MembersInjector;
import com.pritano.helpers.NavigationHelper;
import com.pritano.helpers.NavigationHelper_Factory;
import com.pritano.helpers.NotificationHelper;
import com.pritano.helpers.NotificationHelper_Factory;
import com.pritano.models.BillingViewModel;
import com.pritano.models.BillingViewModel_Factory;
import com.pritano.models.DataViewModel;
import com.pritano.models.DataViewModel_Factory;
import com.pritano.preferences.AppPreferences;
import com.pritano.preferences.AppPreferences_Factory;
import com.pritano.preferences.OfferPreferences;
import com.pritano.preferences.OfferPreferences_Factory;
import com.pritano.preferences.OnboardingPreferences;
import com.pritano.preferences.OnboardingPreferences_Factory;
import com.pritano.preferences.RemoteConfig;
import com.pritano.preferences.RemoteConfig_Factory;
import com.pritano.preferences.SandboxPreferences;
import com.pritano.preferences.SandboxPreferences_Factory;
import com.pritano.preferences.SubscribePreferences;
import com.pritano.preferences.SubscribePreferences_Factory;
import com.pritano.preferences.UserPreferences;
import com.pritano.preferences.UserPreferences_Factory;
import com.pritano.repositories.ArticleRepository;
import com.pritano.repositories.ArticleRepository_Factory;
import com.pritano.repositories.BlogRepository;
import com.pritano.repositories.BlogRepository_Factory;
import com.pritano.repositories.DataRepository;
import com.pritano.repositories.DataRepository_Factory;
import com.pritano.repositories.ScanPhotoRepository;
import com.pritano.repositories.ScanPhotoRepository_Factory;
import com.pritano.repositories.UsersRepository;
import com.pritano.repositories.UsersRepository_Factory;
import com.pritano.repositories.billing.BillingRepository;
import com.pritano.repositories.billing.BillingRepositoryImpl;
import com.pritano.repositories.billing.BillingRepositoryImpl_Factory;
import com.pritano.repositories.billing.PurchaseManager;
import com.pritano.repositories.billing.PurchaseManager_Factory;
import com.pritano.repositories.db.AppDatabase;
import com.pritano.repositories.net.ApiService;
import com.pritano.repositories.net.ScanPhotoService;
import com.pritano.review.ReviewManager;
import com.pritano.review.ReviewManager_Factory;
import com.pritano.services.FCMService;
import com.pritano.services.FCMService_MembersInjector;
import com.pritano.signin.UserAccountSignIn;
import com.pritano.signin.UserAccountSignIn_Factory;
import com.pritano.utils.Analytics;
import com.pritano.utils.Analytics_Factory;
import com.pritano.utils.FacebookEventsLogger;
import com.pritano.utils.FacebookEventsLogger_Factory;
import com.pritano.workers.ShowNotificationWorker;
import com.pritano.workers.ShowNotificationWorker_MembersInjector;
import com.pritano.workers.UpdatePurchasesWorker;
import com.pritano.workers.UpdatePurchasesWorker_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * The unchecked warning is silenced because the view-model map below stores typed providers
 * through raw Provider casts.
 */
@SuppressWarnings("unchecked")
public final class DaggerApplicationComponent {

  /**
   * The private constructor leaves builder() as the only entry point; this outer class is never
   * instantiated.
   */
  private DaggerApplicationComponent() {
  }

  /**
   * Each call returns a fresh Builder, so separate build() calls give separate components that
   * share no cached instances.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required module before the component graph can be linked.
   */
  public static final class Builder {

    private ApplicationModule applicationModule;

    private Builder() {
    }

    /**
     * Rejects null right away through checkNotNull, so a bad module fails here rather than when a
     * provider is first used. A second call replaces the first module.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    /**
     * Throws if applicationModule(...) was never called. Every module-backed provider in
     * initialize reads from the module passed here.
     */
    public ApplicationComponent build() {
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      return new ApplicationComponentImpl(applicationModule);
    }
  }

  /**
   * Holds one provider field per service in the graph. The fields are filled once in initialize
   * and then only read by the inject methods.
   */
  private static final class ApplicationComponentImpl implements ApplicationComponent {

    private final ApplicationComponentImpl applicationComponentImpl = this;

    private Provider<ArticleRepository> articleRepositoryProvider;

    private Provider<DataViewModel> dataViewModelProvider;

    /**
     * Maps each view-model class to the provider that makes it. ViewModelFactory receives this map
     * and looks up the requested class in it.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

    private Provider<BillingViewModel> billingViewModelProvider;

    private Provider<ViewModelFactory> viewModelFactoryProvider;

    /**
     * Supplies the Android Context that preferences, the billing client, the event logger, the
     * review manager and the notification helper are built from.
     */
    private Provider<Context> provideApplicationContextProvider;

    private Provider<RemoteConfig> remoteConfigProvider;

    private Provider<OfferPreferences> offerPreferencesProvider;

    private Provider<Advertisement> advertisementProvider;

    private Provider<Analytics> analyticsProvider;

    private Provider<AppPreferences> appPreferencesProvider;

    private Provider<UserPreferences> userPreferencesProvider;

    private Provider<BlogRepository> blogRepositoryProvider;

    /**
     * This is the one module-backed provider here without a DoubleCheck wrapper, so this component
     * does not cache its result; each get() goes back through the module factory.
     */
    private Provider<AppDatabase> provideAppDataBaseProvider;

    private Provider<DataRepository> dataRepositoryProvider;

    private Provider<GoogleBillingClientImpl> googleBillingClientImplProvider;

    /**
     * Exposes the billing client by its interface. The module method receives the concrete
     * implementation provider and returns it under this type, so consumers never depend on the
     * implementation class.
     */
    private Provider<GoogleBillingClient> provideBillingClientProvider;

    private Provider<BillingRepositoryImpl> billingRepositoryImplProvider;

    /**
     * Exposes the billing repository by its interface in the same way, wrapping
     * billingRepositoryImplProvider through the module.
     */
    private Provider<BillingRepository> provideBillingRepositoryProvider;

    private Provider<SubscribePreferences> subscribePreferencesProvider;

    private Provider<FacebookEventsLogger> facebookEventsLoggerProvider;

    private Provider<SandboxPreferences> sandboxPreferencesProvider;

    private Provider<PurchaseManager> purchaseManagerProvider;

    private Provider<OnboardingPreferences> onboardingPreferencesProvider;

    private Provider<NavigationHelper> navigationHelperProvider;

    private Provider<ReviewManager> reviewManagerProvider;

    private Provider<ApiService> provideApiServiceProvider;

    private Provider<ScanPhotoService> provideScanPhotoServiceProvider;

    private Provider<ScanPhotoRepository> scanPhotoRepositoryProvider;

    private Provider<UsersRepository> usersRepositoryProvider;

    private Provider<UserAccountSignIn> userAccountSignInProvider;

    private Provider<NotificationHelper> notificationHelperProvider;

    /**
     * All wiring happens in initialize, so by the time the constructor returns every provider
     * field is set and any inject method can run.
     */
    private ApplicationComponentImpl(ApplicationModule applicationModuleParam) {

      initialize(applicationModuleParam);

    }

    /**
     * Each create(...) call keeps the provider objects it is given, so a field has to be assigned
     * before it is passed to a later factory. Moving a line above its dependencies would hand null
     * to that factory and fail only on the first get(). Nothing is built here; objects are made
     * lazily on the first get() of each provider.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationModule applicationModuleParam) {
      // Linked first because many providers below take the context. DoubleCheck makes the first
      // get() call the module and then return that cached value.
      this.provideApplicationContextProvider = DoubleCheck
              .provider(ApplicationModule_ProvideApplicationContextFactory
                      .create(applicationModuleParam));
      // App preferences build on the context and are reused by the user, subscribe, sandbox and
      // onboarding preferences below.
      this.appPreferencesProvider = DoubleCheck.provider(
              AppPreferences_Factory.create(provideApplicationContextProvider));
      this.userPreferencesProvider = DoubleCheck
              .provider(UserPreferences_Factory.create(appPreferencesProvider));
      // Remote config takes no dependencies, yet it must exist before the subscribe, offer,
      // sandbox and onboarding preferences and the article repository are linked.
      this.remoteConfigProvider = DoubleCheck.provider(RemoteConfig_Factory.create());
      this.subscribePreferencesProvider = DoubleCheck.provider(
              SubscribePreferences_Factory.create(appPreferencesProvider, remoteConfigProvider));
      this.offerPreferencesProvider = DoubleCheck
              .provider(OfferPreferences_Factory.create(remoteConfigProvider));
      // Advertisement depends on both subscription and offer settings, so it is linked only after
      // both of those providers are set.
      this.advertisementProvider = DoubleCheck
              .provider(Advertisement_Factory.create(subscribePreferencesProvider, offerPreferencesProvider));
      this.analyticsProvider = DoubleCheck.provider(Analytics_Factory.create());
      // Each get() on this provider calls the module's database method again with the cached
      // context; the repositories and PurchaseManager below each receive this same uncached
      // provider.
      this.provideAppDataBaseProvider = ApplicationModule_ProvideAppDataBaseFactory
              .create(applicationModuleParam, provideApplicationContextProvider);
      // One API service instance feeds both the blog and the article repository below.
      this.provideApiServiceProvider = DoubleCheck
              .provider(ApplicationModule_ProvideApiServiceFactory.create(applicationModuleParam));
      this.blogRepositoryProvider = DoubleCheck
              .provider(BlogRepository_Factory.create(provideApiServiceProvider));
      this.articleRepositoryProvider = DoubleCheck
              .provider(ArticleRepository_Factory.create(provideApiServiceProvider, offerPreferencesProvider));
      // DataRepository pulls together the database, the blog repository and the article
      // repository. It is shared by DataViewModel, PurchaseManager, FCMService and
      // ShowNotificationWorker.
      this.dataRepositoryProvider = DoubleCheck.provider(DataRepository_Factory
              .create(provideAppDataBaseProvider, blogRepositoryProvider, articleRepositoryProvider));
      this.dataViewModelProvider = DoubleCheck
              .provider(DataViewModel_Factory.create(dataRepositoryProvider));
      this.googleBillingClientImplProvider = DoubleCheck
              .provider(GoogleBillingClientImpl_Factory.create(provideApplicationContextProvider));
      // The module turns the concrete billing client into its GoogleBillingClient interface.
      // DoubleCheck caches the result, so one client serves every billing consumer.
      this.provideBillingClientProvider = DoubleCheck.provider(ApplicationModule_ProvideBillingClientFactory
              .create(applicationModuleParam, googleBillingClientImplProvider));
      this.sandboxPreferencesProvider = DoubleCheck.provider(
              SandboxPreferences_Factory.create(appPreferencesProvider, remoteConfigProvider));
      this.facebookEventsLoggerProvider = DoubleCheck
              .provider(FacebookEventsLogger_Factory.create(provideApplicationContextProvider));
      // This has the widest dependency list here, seven providers, and all of them must already be
      // assigned above. That is why it sits after the database, data repository, sandbox
      // preferences, event logger and analytics.
      this.purchaseManagerProvider = DoubleCheck.provider(PurchaseManager_Factory
              .create(provideAppDataBaseProvider, provideApplicationContextProvider, subscribePreferencesProvider,
                      dataRepositoryProvider, sandboxPreferencesProvider, facebookEventsLoggerProvider, analyticsProvider));
      // The billing repository combines the client, subscription settings and the purchase
      // manager. It is then exposed through the module as BillingRepository.
      this.billingRepositoryImplProvider = DoubleCheck.provider(BillingRepositoryImpl_Factory
              .create(provideBillingClientProvider, subscribePreferencesProvider, purchaseManagerProvider));
      this.provideBillingRepositoryProvider = DoubleCheck.provider(ApplicationModule_ProvideBillingRepositoryFactory
              .create(applicationModuleParam, billingRepositoryImplProvider));
      // No DoubleCheck wrapper here, so each get() builds a new BillingViewModel. The shared
      // billing repository it receives is cached, though.
      this.billingViewModelProvider = BillingViewModel_Factory
              .create(provideBillingRepositoryProvider);
      // The map is built with an expected size of 2 and holds providers, not instances, so view
      // models are still made only when the factory asks for one. The raw Provider casts let the
      // typed providers fit the Provider<ViewModel> value type.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory
              .<Class<? extends ViewModel>, ViewModel>builder(2).put(DataViewModel.class, (Provider) dataViewModelProvider).put(BillingViewModel.class, (Provider) billingViewModelProvider).build();
      // The view-model factory is cached, so MainActivity and WebBrowserActivity receive the same
      // factory object.
      this.viewModelFactoryProvider = DoubleCheck
              .provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
      this.onboardingPreferencesProvider = DoubleCheck.provider(OnboardingPreferences_Factory
              .create(provideApplicationContextProvider, appPreferencesProvider, remoteConfigProvider));
      this.navigationHelperProvider = DoubleCheck
              .provider(NavigationHelper_Factory.create(subscribePreferencesProvider));
      this.reviewManagerProvider = DoubleCheck.provider(ReviewManager_Factory
              .create(provideApplicationContextProvider, userPreferencesProvider, analyticsProvider));
      // The scan-photo service is separate from the API service above. Its repository also reads
      // sandbox preferences, so sandboxPreferencesProvider must be assigned earlier.
      this.provideScanPhotoServiceProvider = DoubleCheck
              .provider(ApplicationModule_ProvideScanPhotoServiceFactory.create(applicationModuleParam));
      this.scanPhotoRepositoryProvider = DoubleCheck
              .provider(ScanPhotoRepository_Factory.create(provideScanPhotoServiceProvider, sandboxPreferencesProvider));
      // UsersRepository takes no dependencies and is only reached through UserAccountSignIn below.
      this.usersRepositoryProvider = DoubleCheck.provider(UsersRepository_Factory.create());
      this.userAccountSignInProvider = DoubleCheck
              .provider(UserAccountSignIn_Factory.create(usersRepositoryProvider));
      this.notificationHelperProvider = DoubleCheck
              .provider(NotificationHelper_Factory.create(provideApplicationContextProvider));
    }

    /**
     * Each public inject overload just forwards to a private method of the same shape. The
     * compile-time type of the argument picks which fields get filled.
     */
    @Override
    public void inject(MainActivity mainActivity) {
      injectMainActivity(mainActivity);
    }

    @Override
    public void inject(WebBrowserActivity webBrowserActivity) {
      injectWebBrowserActivity(webBrowserActivity);
    }

    /**
     * Fills only the fields handled by OnBoardingBaseFragment's own injector: onboarding
     * preferences, remote config and the navigation helper.
     */
    @Override
    public void inject(OnBoardingBaseFragment onBoardingBaseFragment) {
      injectOnBoardingBaseFragment(onBoardingBaseFragment);
    }

    /**
     * Routes to an injector method that uses FillSkinTypeFragment's injector instead of one named
     * for this class.
     */
    @Override
    public void inject(OnBoardingFillSkinTypeFragment onBoardingFillSkinTypeFragment) {
      injectOnBoardingFillSkinTypeFragment(onBoardingFillSkinTypeFragment);
    }

    @Override
    public void inject(UploadPhotoFragment uploadPhotoFragment) {
      injectUploadPhotoFragment(uploadPhotoFragment);
    }

    @Override
    public void inject(ProfileFragment profileFragment) {
      injectProfileFragment(profileFragment);
    }

    @Override
    public void inject(HistoryFragment historyFragment) {
      injectHistoryFragment(historyFragment);
    }

    @Override
    public void inject(BodyMapFragment bodyMapFragment) {
      injectBodyMapFragment(bodyMapFragment);
    }

    @Override
    public void inject(SaveResultFragment saveResultFragment) {
      injectSaveResultFragment(saveResultFragment);
    }

    @Override
    public void inject(BaseSubscribeFragment baseSubscribeFragment) {
      injectBaseSubscribeFragment(baseSubscribeFragment);
    }

    @Override
    public void inject(DashboardFragment dashboardFragment) {
      injectDashboardFragment(dashboardFragment);
    }

    @Override
    public void inject(ResultPreviewFragment resultPreviewFragment) {
      injectResultPreviewFragment(resultPreviewFragment);
    }

    @Override
    public void inject(FillSkinTypeFragment fillSkinTypeFragment) {
      injectFillSkinTypeFragment(fillSkinTypeFragment);
    }

    @Override
    public void inject(SkinTypeFragment skinTypeFragment) {
      injectSkinTypeFragment(skinTypeFragment);
    }

    /**
     * Like the onboarding fill-skin-type case, this reuses SkinTypeFragment's injector, so it
     * receives exactly the user preferences and navigation helper that SkinTypeFragment gets.
     */
    @Override
    public void inject(OnBoardingSkinTypeFragment onBoardingSkinTypeFragment) {
      injectOnBoardingSkinTypeFragment(onBoardingSkinTypeFragment);
    }

    @Override
    public void inject(OnBoardingQuickTestFragment onBoardingQuickTestFragment) {
      injectOnBoardingQuickTestFragment(onBoardingQuickTestFragment);
    }

    @Override
    public void inject(OnBoardingFillFormFragment onBoardingFillFormFragment) {
      injectOnBoardingFillFormFragment(onBoardingFillFormFragment);
    }

    @Override
    public void inject(CarouselFragment carouselFragment) {
      injectCarouselFragment(carouselFragment);
    }

    @Override
    public void inject(StatisticFragment statisticFragment) {
      injectStatisticFragment(statisticFragment);
    }

    @Override
    public void inject(InterestingForYouFragment interestingForYouFragment) {
      injectInterestingForYouFragment(interestingForYouFragment);
    }

    @Override
    public void inject(AmazonBannerFragment amazonBannerFragment) {
      injectAmazonBannerFragment(amazonBannerFragment);
    }

    /**
     * Lets the messaging service, which the app does not construct itself, receive its user
     * preferences, data repository and notification helper.
     */
    @Override
    public void inject(FCMService fcmService) {
      injectFCMService(fcmService);
    }

    /**
     * Workers are handed to this overload so they can receive their dependencies after being
     * created.
     */
    @Override
    public void inject(UpdatePurchasesWorker updatePurchasesWorker) {
      injectUpdatePurchasesWorker(updatePurchasesWorker);
    }

    @Override
    public void inject(ShowNotificationWorker showNotificationWorker) {
      injectShowNotificationWorker(showNotificationWorker);
    }

    @Override
    public void inject(SpecialOfferDialog specialOfferDialog) {
      injectSpecialOfferDialog(specialOfferDialog);
    }

    @Override
    public void inject(GetFreeResultDialog getFreeResultDialog) {
      injectGetFreeResultDialog(getFreeResultDialog);
    }

    /**
     * Every get() here returns the cached shared instance, so this activity sees the same
     * preferences and analytics objects as every fragment. The instance is returned unchanged
     * after its fields are set.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      MainActivity_MembersInjector.injectSubscribePreferences(instance, subscribePreferencesProvider.get());
      MainActivity_MembersInjector.injectAdvertisement(instance, advertisementProvider.get());
      MainActivity_MembersInjector.injectAnalytics(instance, analyticsProvider.get());
      // The activity gets the factory, not the view models; it asks the factory for DataViewModel
      // or BillingViewModel later.
      MainActivity_MembersInjector.injectModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    private WebBrowserActivity injectWebBrowserActivity(WebBrowserActivity instance) {
      // The factory is the only dependency; a view model is fetched through it when the browser
      // screen needs one.
      WebBrowserActivity_MembersInjector.injectModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    private OnBoardingBaseFragment injectOnBoardingBaseFragment(OnBoardingBaseFragment instance) {
      OnBoardingBaseFragment_MembersInjector.injectPreferences(instance, onboardingPreferencesProvider.get());
      OnBoardingBaseFragment_MembersInjector.injectRemoteConfig(instance, remoteConfigProvider.get());
      // The navigation helper is built from subscription preferences, so navigation decisions can
      // depend on subscription state.
      OnBoardingBaseFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      return instance;
    }

    /**
     * The onboarding variant receives the same two fields as FillSkinTypeFragment, written through
     * that class's injector.
     */
    private OnBoardingFillSkinTypeFragment injectOnBoardingFillSkinTypeFragment(OnBoardingFillSkinTypeFragment instance) {
      FillSkinTypeFragment_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      FillSkinTypeFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      return instance;
    }

    private UploadPhotoFragment injectUploadPhotoFragment(UploadPhotoFragment instance) {
      // The scan-photo repository is the first get() for it here if this screen is reached before
      // any other consumer, which triggers creation of the scan service and sandbox preferences
      // too.
      UploadPhotoFragment_MembersInjector.injectScanPhotoRepository(instance, scanPhotoRepositoryProvider.get());
      UploadPhotoFragment_MembersInjector.injectSubscribePreferences(instance, subscribePreferencesProvider.get());
      UploadPhotoFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      UploadPhotoFragment_MembersInjector.injectFbEventsLogger(instance, facebookEventsLoggerProvider.get());
      return instance;
    }

    private ProfileFragment injectProfileFragment(ProfileFragment instance) {
      ProfileFragment_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      ProfileFragment_MembersInjector.injectSubscribePreferences(instance, subscribePreferencesProvider.get());
      ProfileFragment_MembersInjector.injectOnboardingPreferences(instance, onboardingPreferencesProvider.get());
      ProfileFragment_MembersInjector.injectOfferPreferences(instance, offerPreferencesProvider.get());
      ProfileFragment_MembersInjector.injectSandboxPreferences(instance, sandboxPreferencesProvider.get());
      ProfileFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      ProfileFragment_MembersInjector.injectAdvertisement(instance, advertisementProvider.get());
      // The sign-in helper is handed over last. Getting it may first create UsersRepository, which
      // it wraps.
      ProfileFragment_MembersInjector.injectUserAccountSignIn(instance, userAccountSignInProvider.get());
      return instance;
    }

    private HistoryFragment injectHistoryFragment(HistoryFragment instance) {
      HistoryFragment_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      return instance;
    }

    private BodyMapFragment injectBodyMapFragment(BodyMapFragment instance) {
      BodyMapFragment_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      return instance;
    }

    private SaveResultFragment injectSaveResultFragment(SaveResultFragment instance) {
      SaveResultFragment_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      SaveResultFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      // The review manager is shared with ResultPreviewFragment; both get the same cached object.
      SaveResultFragment_MembersInjector.injectReviewManager(instance, reviewManagerProvider.get());
      return instance;
    }

    private BaseSubscribeFragment injectBaseSubscribeFragment(BaseSubscribeFragment instance) {
      BaseSubscribeFragment_MembersInjector.injectSubscribePreferences(instance, subscribePreferencesProvider.get());
      return instance;
    }

    private DashboardFragment injectDashboardFragment(DashboardFragment instance) {
      DashboardFragment_MembersInjector.injectSubscribePreferences(instance, subscribePreferencesProvider.get());
      DashboardFragment_MembersInjector.injectSandboxPreferences(instance, sandboxPreferencesProvider.get());
      DashboardFragment_MembersInjector.injectOfferPreferences(instance, offerPreferencesProvider.get());
      DashboardFragment_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      DashboardFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      // DashboardFragment receives seven dependencies, more than any other target here, including
      // the notification helper also given to FCMService and ShowNotificationWorker.
      DashboardFragment_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
      DashboardFragment_MembersInjector.injectAdvertisement(instance, advertisementProvider.get());
      return instance;
    }

    private ResultPreviewFragment injectResultPreviewFragment(ResultPreviewFragment instance) {
      ResultPreviewFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      // The subscription preferences object is the same cached instance the billing repository and
      // purchase manager were built with.
      ResultPreviewFragment_MembersInjector.injectSubscribePreferences(instance, subscribePreferencesProvider.get());
      ResultPreviewFragment_MembersInjector.injectReviewManager(instance, reviewManagerProvider.get());
      return instance;
    }

    private FillSkinTypeFragment injectFillSkinTypeFragment(FillSkinTypeFragment instance) {
      FillSkinTypeFragment_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      FillSkinTypeFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      return instance;
    }

    private SkinTypeFragment injectSkinTypeFragment(SkinTypeFragment instance) {
      SkinTypeFragment_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      SkinTypeFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      return instance;
    }

    /**
     * It uses SkinTypeFragment's injector methods, so the user preferences and navigation helper
     * come through the same calls.
     */
    private OnBoardingSkinTypeFragment injectOnBoardingSkinTypeFragment(OnBoardingSkinTypeFragment instance) {
      SkinTypeFragment_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      SkinTypeFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      return instance;
    }

    private OnBoardingQuickTestFragment injectOnBoardingQuickTestFragment(
            OnBoardingQuickTestFragment instance) {
      OnBoardingQuickTestFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      return instance;
    }

    private OnBoardingFillFormFragment injectOnBoardingFillFormFragment(
            OnBoardingFillFormFragment instance) {
      OnBoardingFillFormFragment_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      OnBoardingFillFormFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      return instance;
    }

    private CarouselFragment injectCarouselFragment(CarouselFragment instance) {
      CarouselFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      return instance;
    }

    private StatisticFragment injectStatisticFragment(StatisticFragment instance) {
      StatisticFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      return instance;
    }

    private InterestingForYouFragment injectInterestingForYouFragment(
            InterestingForYouFragment instance) {
      InterestingForYouFragment_MembersInjector.injectNavigationHelper(instance, navigationHelperProvider.get());
      return instance;
    }

    private AmazonBannerFragment injectAmazonBannerFragment(AmazonBannerFragment instance) {
      // Only offer preferences are needed; this is the same cached instance that ArticleRepository
      // and Advertisement were built with.
      AmazonBannerFragment_MembersInjector.injectOfferPreferences(instance, offerPreferencesProvider.get());
      return instance;
    }

    private FCMService injectFCMService(FCMService instance) {
      FCMService_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
      // If the data repository has not been requested yet, this get() builds it along with the
      // database, blog and article repositories and the API service.
      FCMService_MembersInjector.injectDataRepository(instance, dataRepositoryProvider.get());
      FCMService_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
      return instance;
    }

    private UpdatePurchasesWorker injectUpdatePurchasesWorker(UpdatePurchasesWorker instance) {
      // The worker receives the interface-typed repository from the module provider, not the
      // concrete BillingRepositoryImpl.
      UpdatePurchasesWorker_MembersInjector.injectBillingRepository(instance, provideBillingRepositoryProvider.get());
      return instance;
    }

    private ShowNotificationWorker injectShowNotificationWorker(ShowNotificationWorker instance) {
      // This worker and FCMService both receive the shared data repository and notification
      // helper.
      ShowNotificationWorker_MembersInjector.injectDataRepository(instance, dataRepositoryProvider.get());
      ShowNotificationWorker_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
      return instance;
    }

    private SpecialOfferDialog injectSpecialOfferDialog(SpecialOfferDialog instance) {
      // The special offer dialog gets only the offer preferences, the same cached instance used
      // elsewhere.
      SpecialOfferDialog_MembersInjector.injectPreferences(instance, offerPreferencesProvider.get());
      return instance;
    }

    private GetFreeResultDialog injectGetFreeResultDialog(GetFreeResultDialog instance) {
      // The free-result dialog gets that same single offer preferences instance, so offer state
      // set by either dialog is seen by the other.
      GetFreeResultDialog_MembersInjector.injectPreferences(instance, offerPreferencesProvider.get());
      return instance;
    }
  }
}
