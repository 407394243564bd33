/*
 * Builds the app's dependency graph and fills in the collaborators of each activity, fragment,
 * adapter and report, with one inject method per target type. The Builder takes three modules and
 * supplies a default for any left unset. The constructor then turns them once into
 * DoubleCheck-wrapped providers, so the document, schedule, message, ADT, file-helper, search,
 * patient, diagnostics, normals, historical and deficiency objects are each made at most once per
 * component. Login, preference, client-facilities and worktype managers, the application context
 * and the dictation handler are fetched from their module on each injection. Each public inject
 * delegates to a private method that, in all but one case, starts with the permission checker.
 */
package com.talmezo.fluencyflex.gui;

import com.atlassian.jconnect.droid.activity.FeedbackActivity1;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;
import com.talmezo.fluencyflex.data_access.DataAccessModule;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideADTDataManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideApplicationContextFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideCapdAlertsSearchManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideClientFacilitiesManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideDeficiencyReportManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideDiagnosticsManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideDocumentManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideHistoricalDocumentsManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideLoginManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideNormalsManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvidePatientManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvidePreferenceManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideProviderSearchManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideScheduleManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_ProvideWorktypeManagerFactory;
import com.talmezo.fluencyflex.data_access.DataAccessModule_SecuredMessageManagerFactory;
import com.talmezo.fluencyflex.data_access.DeficiencyReportManager;
import com.talmezo.fluencyflex.data_access.DiagnosticsManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.HistoricalDocumentsManager;
import com.talmezo.fluencyflex.data_access.NormalsManager;
import com.talmezo.fluencyflex.data_access.PatientManager;
import com.talmezo.fluencyflex.data_access.ProviderSearchManager;
import com.talmezo.fluencyflex.data_access.ScheduleManager;
import com.talmezo.fluencyflex.data_access.SecuredMessageManager;
import com.talmezo.fluencyflex.document_data.DocumentDataModule;
import com.talmezo.fluencyflex.document_data.DocumentDataModule_ProvideAudioFileHelperFactory;
import com.talmezo.fluencyflex.document_data.DocumentDataModule_ProvideCDAFileHelperFactory;
import com.talmezo.fluencyflex.document_data.DocumentDataModule_ProvidePDFFileHelperFactory;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;
import com.talmezo.fluencyflex.gui.common.PermissionChecker_Factory;
import com.talmezo.fluencyflex.gui.common.PermissionChecker_MembersInjector;
import com.talmezo.fluencyflex.gui.deficiency.DeficiencyVisitsAndDocumentsFragment;
import com.talmezo.fluencyflex.gui.deficiency.DeficiencyVisitsAndDocumentsFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.deficiency.DeficiencyWorktypeListAdapter;
import com.talmezo.fluencyflex.gui.deficiency.DeficiencyWorktypesFragment;
import com.talmezo.fluencyflex.gui.deficiency.DeficiencyWorktypesFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.deficiency.DeficientJobsAdapter;
import com.talmezo.fluencyflex.gui.deficiency.DeficientVisitsAdapter;
import com.talmezo.fluencyflex.gui.document.AddRemoveCCActivity;
import com.talmezo.fluencyflex.gui.document.AddRemoveCCActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.document.AudioDraftsFragment;
import com.talmezo.fluencyflex.gui.document.AudioDraftsFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.document.AudioDraftsListAdapter;
import com.talmezo.fluencyflex.gui.document.CapdAlertsViewActivity;
import com.talmezo.fluencyflex.gui.document.CapdAlertsViewActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.document.DictationActivity;
import com.talmezo.fluencyflex.gui.document.DictationActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.document.DocumentAdtDetailsActivity;
import com.talmezo.fluencyflex.gui.document.DocumentAdtDetailsActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.document.EditDocumentActivity;
import com.talmezo.fluencyflex.gui.document.EditDocumentActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.document.FESRDictationActivity;
import com.talmezo.fluencyflex.gui.document.FESRDictationActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.document.FormattedDocumentActivity;
import com.talmezo.fluencyflex.gui.document.FormattedDocumentActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.document.HistoricalDocumentListAdpater;
import com.talmezo.fluencyflex.gui.document.HistoricalDocumentListFragment;
import com.talmezo.fluencyflex.gui.document.HistoricalDocumentListFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.document.OutboxFragment;
import com.talmezo.fluencyflex.gui.document.OutboxFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.document.OutboxListAdapter;
import com.talmezo.fluencyflex.gui.document.PendingSignatureFragment;
import com.talmezo.fluencyflex.gui.document.PendingSignatureFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.document.PendingSingnatureListAdapter;
import com.talmezo.fluencyflex.gui.document.SearchDocumentListActivity;
import com.talmezo.fluencyflex.gui.document.SearchDocumentListActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.document.SearchHistoricalDocumentFragment;
import com.talmezo.fluencyflex.gui.document.SearchHistoricalDocumentFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.document.SearchHistoricalDocumentListAdapter;
import com.talmezo.fluencyflex.gui.document.SentFragment;
import com.talmezo.fluencyflex.gui.document.SentFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.document.SentListAdapter;
import com.talmezo.fluencyflex.gui.document.SignDocumentActivity;
import com.talmezo.fluencyflex.gui.document.SignDocumentActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.feedback.FeedbackFragment;
import com.talmezo.fluencyflex.gui.feedback.FeedbackFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.handoff_report.HandOffReport;
import com.talmezo.fluencyflex.gui.handoff_report.HandOffReport_MembersInjector;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.navigation.NavActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.navigation.NavigationDrawerFragment;
import com.talmezo.fluencyflex.gui.navigation.NavigationDrawerFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.patient.PatientDetailsFragment;
import com.talmezo.fluencyflex.gui.patient.PatientDetailsFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.patient.PatientDetailsListAdapter;
import com.talmezo.fluencyflex.gui.patient.PatientDetailsListAdapter_Factory;
import com.talmezo.fluencyflex.gui.patient.PatientDetailsListAdapter_MembersInjector;
import com.talmezo.fluencyflex.gui.patient.PatientSearchFragment;
import com.talmezo.fluencyflex.gui.patient.PatientSearchFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.patient.PatientSearchHeaderFragment;
import com.talmezo.fluencyflex.gui.patient.PatientSearchHeaderFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.patient.PatientSearchResultAdapter;
import com.talmezo.fluencyflex.gui.patient.PatientSelectionModeActivity;
import com.talmezo.fluencyflex.gui.patient.PatientSelectionModeActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.patient.SavedPatientFragment;
import com.talmezo.fluencyflex.gui.patient.SavedPatientFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.patient.SavedPatientsListAdapter;
import com.talmezo.fluencyflex.gui.schedule.AppointmentDetailsActivity;
import com.talmezo.fluencyflex.gui.schedule.AppointmentDetailsActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.schedule.AppointmentDetailsListAdapter;
import com.talmezo.fluencyflex.gui.schedule.ProviderSearchActivity;
import com.talmezo.fluencyflex.gui.schedule.ProviderSearchActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.schedule.ScheduleFragment;
import com.talmezo.fluencyflex.gui.schedule.ScheduleFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.schedule.ScheduleListAdapter;
import com.talmezo.fluencyflex.gui.schedule.ScheduleListFragment;
import com.talmezo.fluencyflex.gui.schedule.ScheduleListFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.secured_message.ChatActivity;
import com.talmezo.fluencyflex.gui.secured_message.MessageInbox;
import com.talmezo.fluencyflex.gui.secured_message.NewConversationActivity;
import com.talmezo.fluencyflex.gui.secured_message.NewConversationActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.settings.ChangeTextFormatActivity;
import com.talmezo.fluencyflex.gui.settings.ChangeTextFormatActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.settings.DiagnosticsUploadActivity;
import com.talmezo.fluencyflex.gui.settings.DiagnosticsUploadActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.settings.EULAActivity;
import com.talmezo.fluencyflex.gui.settings.EULAActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.settings.SettingsFragment;
import com.talmezo.fluencyflex.gui.settings.SettingsFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.settings.TextFormatListAdapter;
import com.talmezo.fluencyflex.gui.settings.TextFormatListAdapter_Factory;
import com.talmezo.fluencyflex.gui.settings.TextFormatListAdapter_MembersInjector;
import com.talmezo.fluencyflex.gui.startup.ChangePasswordActivity;
import com.talmezo.fluencyflex.gui.startup.ChangePasswordActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.startup.HandleSupportContact;
import com.talmezo.fluencyflex.gui.startup.MhaLoginActivity;
import com.talmezo.fluencyflex.gui.startup.MhaLoginActivity_MembersInjector;
import com.talmezo.fluencyflex.handoff_report_data.HandoffDataModule;
import com.talmezo.fluencyflex.zxing.CaptureActivity;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerGUIComponent implements GUIComponent {
  /**
   * Kept as a field because the unscoped bindings (login, preference, client facilities, worktype
   * and application context) never go through a cached provider. Every injector calls straight
   * into this module object each time it runs, so what those calls return is decided entirely by
   * this module.
   */
  private DataAccessModule dataAccessModule;

  /**
   * Each Provider field holds a DoubleCheck wrapper. The first get() runs the wrapped factory, and
   * every later get(), from any injector or thread, returns that same object for the life of this
   * component. A second component built by create() or build() gets its own instances, because its
   * providers are separate wrappers.
   */
  private Provider<DocumentManager> provideDocumentManagerProvider;

  /**
   * Read by the NavActivity, ScheduleFragment and ScheduleListFragment injectors. Because of the
   * DoubleCheck wrapper, all three see one ScheduleManager per component, whichever of them is
   * injected first.
   */
  private Provider<ScheduleManager> provideScheduleManagerProvider;

  /**
   * Read only by the NavActivity injector in this component. It is still cached, so repeated
   * NavActivity injections on one component receive the same SecuredMessageManager.
   */
  private Provider<SecuredMessageManager> securedMessageManagerProvider;

  /**
   * Unlike the data modules, this module has no provider wrapper. Its
   * provideDeviceSpecificDictationEventHandler method is called directly each time
   * DictationActivity or SignDocumentActivity is injected, so any reuse of the handler is up to
   * the module itself.
   */
  private GUIModule gUIModule;

  /**
   * Shared by the NewDocumentActivity and DocumentAdtDetailsActivity injectors, which therefore
   * receive the same ADTDataManager within one component.
   */
  private Provider<ADTDataManager> provideADTDataManagerProvider;

  /**
   * Built from the DocumentDataModule, which, unlike the other two modules, is not kept in a
   * field. The CDA, PDF and audio helper providers are its only use, and they capture it when they
   * are created in initialize.
   */
  private Provider<CDAFileHelper> provideCDAFileHelperProvider;

  private Provider<PDFFileHelper> providePDFFileHelperProvider;

  /**
   * Shared by the SignDocumentActivity, CapdAlertsViewActivity and FESRDictationActivity
   * injectors.
   */
  private Provider<CapdAlertsSearchManager> provideCapdAlertsSearchManagerProvider;

  /**
   * Read only by the ProviderSearchActivity injector.
   */
  private Provider<ProviderSearchManager> provideProviderSearchManagerProvider;

  /**
   * Shared by the patient search, patient details, saved patient and patient search header
   * fragment injectors, so all four work against one PatientManager per component.
   */
  private Provider<PatientManager> providePatientManagerProvider;

  /**
   * Shared by the EditDocumentActivity and FESRDictationActivity injectors.
   */
  private Provider<AudioFileHelper> provideAudioFileHelperProvider;

  /**
   * Read only by the DiagnosticsUploadActivity injector.
   */
  private Provider<DiagnosticsManager> provideDiagnosticsManagerProvider;

  /**
   * Read only by the FESRDictationActivity injector.
   */
  private Provider<NormalsManager> provideNormalsManagerProvider;

  /**
   * Shared by the HistoricalDocumentListFragment, SearchHistoricalDocumentFragment and
   * SearchDocumentListActivity injectors.
   */
  private Provider<HistoricalDocumentsManager> provideHistoricalDocumentsManagerProvider;

  /**
   * Read by the two deficiency fragment injectors. In both, the value goes into a member whose
   * injector method is named injectDocumentManager, even though the object is a
   * DeficiencyReportManager.
   */
  private Provider<DeficiencyReportManager> provideDeficiencyReportManagerProvider;

  /**
   * Private, so the only way in is Builder.build. That method sets all three builder modules to
   * non-null values before this constructor runs, which is what initialize relies on when it hands
   * them to the factories.
   */
  private DaggerGUIComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Starts a Builder for callers that need to supply their own modules. Any module not set on it
   * is given a default in build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /** Creates a new {@link GUIComponent} instance with default components */
  public static GUIComponent create() {
    // Same as builder().build() with no setter called: all three modules come from their
    // no-argument constructors.
    return new Builder().build();
  }

  /**
   * Runs once from the constructor and only wires up providers. Each DoubleCheck wrapper defers
   * calling its factory until the first get(), so no manager is built here. The order of the
   * assignments does not matter, because each factory is created from a module alone and not from
   * another provider.
   */
  private void initialize(final Builder builder) {
    // Stored so the per-injection calls in the injectors below can reach the same module instance
    // the cached providers were built from.
    this.dataAccessModule = builder.dataAccessModule;
    // DoubleCheck.provider makes the document manager a lazily created singleton for this
    // component. It uses double-checked locking, so two threads calling get() for the first time
    // at once still end up with one object. Without the wrapper, each get() would run the factory
    // again.
    this.provideDocumentManagerProvider = DoubleCheck
        .provider(DataAccessModule_ProvideDocumentManagerFactory.create(builder.dataAccessModule));
    this.provideScheduleManagerProvider = DoubleCheck
        .provider(DataAccessModule_ProvideScheduleManagerFactory.create(builder.dataAccessModule));
    this.securedMessageManagerProvider = DoubleCheck
        .provider(DataAccessModule_SecuredMessageManagerFactory.create(builder.dataAccessModule));
    // Read later only through direct calls to its dictation handler method, with no provider in
    // between.
    this.gUIModule = builder.gUIModule;
    this.provideADTDataManagerProvider = DoubleCheck
        .provider(DataAccessModule_ProvideADTDataManagerFactory.create(builder.dataAccessModule));
    // The builder's document data module is read here and in the next two file-helper providers,
    // and nowhere else. A custom DocumentDataModule passed to the builder therefore changes only
    // the CDA, PDF and audio helpers.
    this.provideCDAFileHelperProvider = DoubleCheck
        .provider(DocumentDataModule_ProvideCDAFileHelperFactory.create(builder.documentDataModule));
    this.providePDFFileHelperProvider = DoubleCheck
        .provider(DocumentDataModule_ProvidePDFFileHelperFactory.create(builder.documentDataModule));
    // Same lazy-singleton pattern. The alerts search manager is created on the first get() from
    // whichever of its three injectors runs first.
    this.provideCapdAlertsSearchManagerProvider = DoubleCheck
        .provider(DataAccessModule_ProvideCapdAlertsSearchManagerFactory.create(builder.dataAccessModule));
    this.provideProviderSearchManagerProvider = DoubleCheck
        .provider(DataAccessModule_ProvideProviderSearchManagerFactory.create(builder.dataAccessModule));
    this.providePatientManagerProvider = DoubleCheck
        .provider(DataAccessModule_ProvidePatientManagerFactory.create(builder.dataAccessModule));
    this.provideAudioFileHelperProvider = DoubleCheck
        .provider(DocumentDataModule_ProvideAudioFileHelperFactory.create(builder.documentDataModule));
    this.provideDiagnosticsManagerProvider = DoubleCheck
        .provider(DataAccessModule_ProvideDiagnosticsManagerFactory.create(builder.dataAccessModule));
    this.provideNormalsManagerProvider = DoubleCheck
        .provider(DataAccessModule_ProvideNormalsManagerFactory.create(builder.dataAccessModule));

    // The historical-documents and deficiency-report providers are created the same way. Each
    // wraps a factory bound to the data access module instance stored above.
    this.provideHistoricalDocumentsManagerProvider = DoubleCheck
        .provider(DataAccessModule_ProvideHistoricalDocumentsManagerFactory.create(builder.dataAccessModule));
    this.provideDeficiencyReportManagerProvider = DoubleCheck
        .provider(DataAccessModule_ProvideDeficiencyReportManagerFactory.create(builder.dataAccessModule));
  }

  /**
   * Public entry point declared by GUIComponent. The returned instance is dropped because the
   * activity is filled in place.
   */
  @Override
  public void inject(MhaLoginActivity activity) {
    injectMhaLoginActivity(activity);
  }

  /**
   * Sets five members in order: permission checker, login manager, preference manager, client
   * facilities manager and support-contact handler. Each unscoped value comes from a new module
   * call. If the module returns null, checkNotNull throws a NullPointerException carrying the
   * message shown, so an injection can stop part way with the earlier members already set.
   */
  private MhaLoginActivity injectMhaLoginActivity(MhaLoginActivity instance) {
    // The checker is obtained from its factory and passed through injectPermissionChecker to
    // receive its own preference manager before it is handed over. Every activity injector in this
    // class repeats this step through the HandleBackgroundingActivity injector, calling the
    // factory once per injection.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    // The login manager is not held in a provider. proxyProvideLoginManager calls the module
    // method on every injection, so whether screens share one LoginManager depends on what that
    // module method returns.
    MhaLoginActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    // Two checks nest here. The application context is fetched and null-checked first, then passed
    // to the preference manager method, whose result is checked in turn. A null context throws
    // before the preference manager method is ever called.
    MhaLoginActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));

    // Unscoped like the login manager: one module call, with a null check, on each injection.
    MhaLoginActivity_MembersInjector.injectMClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    // HandleSupportContact is built directly with new, so each injected screen gets its own
    // instance and nothing in the component caches it.
    MhaLoginActivity_MembersInjector.injectHandleSupportContact(instance, new HandleSupportContact());
    return instance;
  }

  /**
   * Sets the checker's preference manager and returns the same object, so callers can nest this
   * call inside an inject argument. Each call makes one application-context call and one
   * preference-manager call on the data access module, on top of any the caller makes itself.
   */
  private PermissionChecker injectPermissionChecker(PermissionChecker instance) {
    PermissionChecker_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(NavActivity activity) {
    // Delegates to the private injector; the return value is not used.
    injectNavActivity(activity);
  }

  /**
   * Sets nine members, mixing cached singletons (document, schedule and secured message managers)
   * with per-call module values. Two NavActivity injections on one component share the document,
   * schedule and message managers. Each injection still triggers its own login, preference, client
   * facilities and worktype module calls and builds a new HandleSupportContact.
   */
  private NavActivity injectNavActivity(NavActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    NavActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    // get() on a DoubleCheck provider: the first screen to ask creates the DocumentManager and
    // later ones reuse it, whatever their order.
    NavActivity_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    NavActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    // Same schedule manager instance that ScheduleFragment and ScheduleListFragment receive from
    // this component.
    NavActivity_MembersInjector.injectMScheduleManager(instance, provideScheduleManagerProvider.get());
    NavActivity_MembersInjector.injectSecureMessageManager(instance, securedMessageManagerProvider.get());
    NavActivity_MembersInjector.injectHandleSupportContact(instance, new HandleSupportContact());
    // Each null-checked module call like this one throws a NullPointerException with the shown
    // message on a null result. The members set before it keep their values.
    NavActivity_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    // The worktype manager is unscoped as well, so NavActivity, NewDocumentActivity,
    // SignDocumentActivity and the other worktype users each trigger a separate module call.
    NavActivity_MembersInjector.injectWorktypesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideWorktypeManagerFactory.proxyProvideWorktypeManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(NavigationDrawerFragment fragment) {
    injectNavigationDrawerFragment(fragment);
  }

  /**
   * Fragment injectors use BaseFragment's injector for the permission checker instead of the
   * activity one. This one then sets a preference manager and a login manager, both fetched from
   * the module afresh.
   */
  private NavigationDrawerFragment injectNavigationDrawerFragment(NavigationDrawerFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    NavigationDrawerFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    NavigationDrawerFragment_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(DictationActivity activity) {
    injectDictationActivity(activity);
  }

  /**
   * Sets the permission checker, login, document and preference managers, and the dictation event
   * handler. The handler comes from the GUI module.
   */
  private DictationActivity injectDictationActivity(DictationActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    DictationActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    DictationActivity_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    DictationActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    // Unlike the data-module values, the handler is passed on without a checkNotNull wrapper, and
    // it is requested anew on each DictationActivity injection.
    DictationActivity_MembersInjector.injectMDeviceSpecificDictationEventHandler(instance,
        gUIModule.provideDeviceSpecificDictationEventHandler());
    return instance;
  }

  @Override
  public void inject(NewDocumentActivity activity) {
    injectNewDocumentActivity(activity);
  }

  /**
   * Sets seven members: two cached singletons (ADT data and document managers) and four unscoped
   * module values after the checker. One injection makes two preference-manager calls on the
   * module, one inside injectPermissionChecker and one here, plus one call each for login, client
   * facilities and worktype managers.
   */
  private NewDocumentActivity injectNewDocumentActivity(NewDocumentActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    NewDocumentActivity_MembersInjector.injectAdtDataManager(instance, provideADTDataManagerProvider.get());
    NewDocumentActivity_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    NewDocumentActivity_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    NewDocumentActivity_MembersInjector.injectWorktypesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideWorktypeManagerFactory.proxyProvideWorktypeManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    NewDocumentActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    NewDocumentActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(AudioDraftsFragment fragment) {
    injectAudioDraftsFragment(fragment);
  }

  /**
   * Sets the checker, document manager, client facilities manager, preference manager and a list
   * adapter.
   */
  private AudioDraftsFragment injectAudioDraftsFragment(AudioDraftsFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    AudioDraftsFragment_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    AudioDraftsFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    AudioDraftsFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    // The adapter is built with new right here, so each fragment injection gets its own adapter
    // object. Only the document manager in this method is shared through a provider.
    AudioDraftsFragment_MembersInjector.injectAudioDraftsListAdapter(instance, new AudioDraftsListAdapter());
    return instance;
  }

  @Override
  public void inject(SentFragment fragment) {
    injectSentFragment(fragment);
  }

  /**
   * Same shape as the audio drafts injector: checker, cached document manager, unscoped client
   * facilities and preference managers, then a new SentListAdapter per injection.
   */
  private SentFragment injectSentFragment(SentFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    SentFragment_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    SentFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    SentFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    SentFragment_MembersInjector.injectSentListAdapter(instance, new SentListAdapter());
    return instance;
  }

  @Override
  public void inject(OutboxFragment fragment) {
    injectOutboxFragment(fragment);
  }

  /**
   * Same shape again, with a new OutboxListAdapter per injection; the document manager is the same
   * one the sent and drafts fragments receive.
   */
  private OutboxFragment injectOutboxFragment(OutboxFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    OutboxFragment_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    OutboxFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    OutboxFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    OutboxFragment_MembersInjector.injectOutboxListAdapter(instance, new OutboxListAdapter());
    return instance;
  }

  @Override
  public void inject(PendingSignatureFragment fragment) {
    injectPendingSignatureFragment(fragment);
  }

  /**
   * Same four-part pattern as the other document list fragments; the adapter is a new
   * PendingSingnatureListAdapter per injection.
   */
  private PendingSignatureFragment injectPendingSignatureFragment(PendingSignatureFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    PendingSignatureFragment_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    PendingSignatureFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    PendingSignatureFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    PendingSignatureFragment_MembersInjector.injectMPendingSingnatureListAdapter(
        instance, new PendingSingnatureListAdapter());
    return instance;
  }

  @Override
  public void inject(SignDocumentActivity activity) {
    injectSignDocumentActivity(activity);
  }

  /**
   * Sets ten members. Counting the permission checker, one injection calls the preference manager
   * method three times and the application context method three times. It also reads four cached
   * singletons (CDA and PDF helpers, alerts search manager and document manager) and asks the GUI
   * module once for a dictation handler.
   */
  private SignDocumentActivity injectSignDocumentActivity(SignDocumentActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    // The first of two preference-manager members on this activity. It comes from its own module
    // call.
    SignDocumentActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    // Same CDA helper instance that EditDocumentActivity, CapdAlertsViewActivity and
    // FESRDictationActivity receive.
    SignDocumentActivity_MembersInjector.injectCdaFileHelper(instance, provideCDAFileHelperProvider.get());
    SignDocumentActivity_MembersInjector.injectPdfFileHelper(instance, providePDFFileHelperProvider.get());
    SignDocumentActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    SignDocumentActivity_MembersInjector.injectWorktypesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideWorktypeManagerFactory.proxyProvideWorktypeManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    // Fetched from the GUI module without a null check, as in the DictationActivity injector.
    SignDocumentActivity_MembersInjector.injectMDeviceSpecificDictationEventHandler(instance,
        gUIModule.provideDeviceSpecificDictationEventHandler());
    // A second, separate module call fills injectMPreferenceManager. The two preference fields
    // hold the same object only if the module method returns the same one each time.
    SignDocumentActivity_MembersInjector.injectMPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    SignDocumentActivity_MembersInjector.injectMCapdAlertsSearchManager(
        instance, provideCapdAlertsSearchManagerProvider.get());
    // The document manager goes in through injectMDocumentManager here, but it is the same cached
    // instance other screens receive through injectDocumentManager.
    SignDocumentActivity_MembersInjector.injectMDocumentManager(instance, provideDocumentManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(ChangePasswordActivity activity) {
    injectChangePasswordActivity(activity);
  }

  /**
   * Sets the permission checker, login manager, preference manager and a new HandleSupportContact.
   * The same trio of login, preference and support contact appears on MhaLoginActivity.
   */
  private ChangePasswordActivity injectChangePasswordActivity(ChangePasswordActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    ChangePasswordActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    ChangePasswordActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    ChangePasswordActivity_MembersInjector.injectHandleSupportContact(instance, new HandleSupportContact());
    return instance;
  }

  @Override
  public void inject(EULAActivity activity) {
    injectEULAActivity(activity);
  }

  /**
   * Only the checker and one preference manager, yet the module's preference method runs twice per
   * injection because the checker needs its own.
   */
  private EULAActivity injectEULAActivity(EULAActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    EULAActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(ScheduleFragment fragment) {
    injectScheduleFragment(fragment);
  }

  /**
   * Sets the checker, the cached schedule manager and three unscoped managers (client facilities,
   * preference and login).
   */
  private ScheduleFragment injectScheduleFragment(ScheduleFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    ScheduleFragment_MembersInjector.injectScheduleManager(instance, provideScheduleManagerProvider.get());
    ScheduleFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    ScheduleFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    ScheduleFragment_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(ScheduleListFragment fragment) {
    injectScheduleListFragment(fragment);
  }

  /**
   * The list adapter is new per injection. The schedule manager is the cached one shared with
   * ScheduleFragment and NavActivity, so all three read the same manager.
   */
  private ScheduleListFragment injectScheduleListFragment(ScheduleListFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    ScheduleListFragment_MembersInjector.injectMScheduleListAdapter(instance, new ScheduleListAdapter());
    ScheduleListFragment_MembersInjector.injectScheduleManager(instance, provideScheduleManagerProvider.get());
    ScheduleListFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(SettingsFragment fragment) {
    injectSettingsFragment(fragment);
  }

  /**
   * Sets the checker, a preference manager and a login manager, all but the checker fetched from
   * the module on this call.
   */
  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    SettingsFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    SettingsFragment_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(ProviderSearchActivity activity) {
    injectProviderSearchActivity(activity);
  }

  /**
   * The only injector that reads the provider search manager. The manager is still created lazily,
   * so it is not built until a ProviderSearchActivity is injected.
   */
  private ProviderSearchActivity injectProviderSearchActivity(ProviderSearchActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    ProviderSearchActivity_MembersInjector.injectMProviderSearchManager(
        instance, provideProviderSearchManagerProvider.get());
    ProviderSearchActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(CapdAlertsViewActivity activity) {
    injectCapdAlertsViewActivity(activity);
  }

  /**
   * Apart from the checker, only cached singletons are set: alerts search manager, CDA helper and
   * document manager. A repeat injection therefore makes no data-module calls except the checker's
   * context and preference lookups.
   */
  private CapdAlertsViewActivity injectCapdAlertsViewActivity(CapdAlertsViewActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    CapdAlertsViewActivity_MembersInjector.injectMCapdAlertsSearchManager(
        instance, provideCapdAlertsSearchManagerProvider.get());
    CapdAlertsViewActivity_MembersInjector.injectCdaFileHelper(instance, provideCDAFileHelperProvider.get());
    CapdAlertsViewActivity_MembersInjector.injectMDocumentManager(instance, provideDocumentManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(PatientSearchFragment fragment) {
    injectPatientSearchFragment(fragment);
  }

  /**
   * Uses PatientSearchHeaderFragment's injector for four members (client facilities, preference,
   * login and patient managers), then this fragment's own injector for the result adapter. The
   * same header members in the same order appear in the SavedPatientFragment and
   * PatientSearchHeaderFragment injectors.
   */
  private PatientSearchFragment injectPatientSearchFragment(PatientSearchFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    // The instance is passed to the header fragment's members injector, so these members are the
    // ones declared for PatientSearchHeaderFragment.
    PatientSearchHeaderFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSearchHeaderFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSearchHeaderFragment_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSearchHeaderFragment_MembersInjector.injectPatientManager(instance, providePatientManagerProvider.get());
    // The search result adapter is new per injection; only the patient manager above is shared.
    PatientSearchFragment_MembersInjector.injectPatientSearchResultAdapter(instance, new PatientSearchResultAdapter());
    return instance;
  }

  @Override
  public void inject(PatientDetailsFragment fragment) {
    injectPatientDetailsFragment(fragment);
  }

  /**
   * Sets the checker, an adapter that has already been injected, the cached patient manager and
   * two unscoped managers.
   */
  private PatientDetailsFragment injectPatientDetailsFragment(PatientDetailsFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    // The adapter is fully set up, with its login manager, before the fragment receives it,
    // because injectPatientDetailsListAdapter runs inside the argument. One fragment injection
    // therefore makes a login-manager module call even though the fragment itself has no login
    // member here.
    PatientDetailsFragment_MembersInjector.injectPatientDetailsListAdapter(
        instance, injectPatientDetailsListAdapter(PatientDetailsListAdapter_Factory.newPatientDetailsListAdapter()));
    PatientDetailsFragment_MembersInjector.injectPatientManager(instance, providePatientManagerProvider.get());
    PatientDetailsFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientDetailsFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Sets only the adapter's login manager, from a new module call. There is no permission checker
   * step for this type.
   */
  private PatientDetailsListAdapter injectPatientDetailsListAdapter(PatientDetailsListAdapter instance) {
    PatientDetailsListAdapter_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(SavedPatientFragment fragment) {
    injectSavedPatientFragment(fragment);
  }

  /**
   * Same four header members as the patient search fragment, then a new SavedPatientsListAdapter
   * per injection.
   */
  private SavedPatientFragment injectSavedPatientFragment(SavedPatientFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    PatientSearchHeaderFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSearchHeaderFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSearchHeaderFragment_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSearchHeaderFragment_MembersInjector.injectPatientManager(instance, providePatientManagerProvider.get());
    SavedPatientFragment_MembersInjector.injectSavedPatientsListAdapter(instance, new SavedPatientsListAdapter());
    return instance;
  }

  @Override
  public void inject(PatientSelectionModeActivity activity) {
    injectPatientSelectionModeActivity(activity);
  }

  /**
   * Sets the checker plus client facilities, preference and login managers, each from its own
   * module call.
   */
  private PatientSelectionModeActivity injectPatientSelectionModeActivity(PatientSelectionModeActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    PatientSelectionModeActivity_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSelectionModeActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSelectionModeActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(EditDocumentActivity activity) {
    injectEditDocumentActivity(activity);
  }

  /**
   * Sets eight members. Three of them are cached file helpers (CDA, audio, PDF) shared with the
   * signing and FESR dictation screens. The others are the cached document manager and unscoped
   * preference, login and worktype managers.
   */
  private EditDocumentActivity injectEditDocumentActivity(EditDocumentActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    EditDocumentActivity_MembersInjector.injectMDocumentManager(instance, provideDocumentManagerProvider.get());
    EditDocumentActivity_MembersInjector.injectMPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    EditDocumentActivity_MembersInjector.injectCdaFileHelper(instance, provideCDAFileHelperProvider.get());
    EditDocumentActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    EditDocumentActivity_MembersInjector.injectAudioFileHelper(instance, provideAudioFileHelperProvider.get());
    EditDocumentActivity_MembersInjector.injectWorktypesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideWorktypeManagerFactory.proxyProvideWorktypeManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    EditDocumentActivity_MembersInjector.injectPdfFileHelper(instance, providePDFFileHelperProvider.get());
    return instance;
  }

  @Override
  public void inject(CaptureActivity activity) {
    injectCaptureActivity(activity);
  }

  /**
   * Sets only the permission checker, which still costs one application-context and one
   * preference-manager call on the data access module.
   */
  private CaptureActivity injectCaptureActivity(CaptureActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    return instance;
  }

  @Override
  public void inject(AppointmentDetailsActivity activity) {
    injectAppointmentDetailsActivity(activity);
  }

  /**
   * The appointment details adapter is new per injection; the preference manager is fetched from
   * the module.
   */
  private AppointmentDetailsActivity injectAppointmentDetailsActivity(AppointmentDetailsActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    AppointmentDetailsActivity_MembersInjector.injectMAppointmentDetailsListAdapter(
        instance, new AppointmentDetailsListAdapter());
    AppointmentDetailsActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(ChangeTextFormatActivity activity) {
    injectChangeTextFormatActivity(activity);
  }

  /**
   * Counts three preference-manager module calls per injection: one for the checker, one for the
   * activity and one inside injectTextFormatListAdapter.
   */
  private ChangeTextFormatActivity injectChangeTextFormatActivity(ChangeTextFormatActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    ChangeTextFormatActivity_MembersInjector.injectMPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    // The text format adapter comes from its factory and gets its own preference manager before
    // being stored on the activity.
    ChangeTextFormatActivity_MembersInjector.injectMTextFormatListAdapter(
        instance, injectTextFormatListAdapter(TextFormatListAdapter_Factory.newTextFormatListAdapter()));
    return instance;
  }

  /**
   * Sets only the adapter's preference manager, using the same nested context-then-preference
   * lookup, and returns the same adapter for nesting.
   */
  private TextFormatListAdapter injectTextFormatListAdapter(TextFormatListAdapter instance) {
    TextFormatListAdapter_MembersInjector.injectMPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(AddRemoveCCActivity activity) {
    injectAddRemoveCCActivity(activity);
  }

  /**
   * Sets the checker, the cached document manager and an unscoped preference manager.
   */
  private AddRemoveCCActivity injectAddRemoveCCActivity(AddRemoveCCActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    AddRemoveCCActivity_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    AddRemoveCCActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(DiagnosticsUploadActivity activity) {
    injectDiagnosticsUploadActivity(activity);
  }

  /**
   * No preference manager is set on the activity, but the checker still triggers one preference
   * call. The diagnostics manager is cached, and a new HandleSupportContact is built per
   * injection.
   */
  private DiagnosticsUploadActivity injectDiagnosticsUploadActivity(DiagnosticsUploadActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    DiagnosticsUploadActivity_MembersInjector.injectDiagnosticsManager(
        instance, provideDiagnosticsManagerProvider.get());
    DiagnosticsUploadActivity_MembersInjector.injectHandleSupportContact(instance, new HandleSupportContact());
    return instance;
  }

  @Override
  public void inject(PatientSearchHeaderFragment fragment) {
    injectPatientSearchHeaderFragment(fragment);
  }

  /**
   * The standalone form of the header injection that the patient search and saved patient
   * fragments reuse. Here the four header members are set directly on a
   * PatientSearchHeaderFragment.
   */
  private PatientSearchHeaderFragment injectPatientSearchHeaderFragment(PatientSearchHeaderFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    PatientSearchHeaderFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSearchHeaderFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSearchHeaderFragment_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    PatientSearchHeaderFragment_MembersInjector.injectPatientManager(instance, providePatientManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(FESRDictationActivity activity) {
    injectFESRDictationActivity(activity);
  }

  /**
   * Sets nine members, most of them cached: PDF, CDA and audio helpers, document, normals and
   * alerts search managers. Only the preference and login managers are fetched from the module on
   * each injection.
   */
  private FESRDictationActivity injectFESRDictationActivity(FESRDictationActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    FESRDictationActivity_MembersInjector.injectPdfFileHelper(instance, providePDFFileHelperProvider.get());
    FESRDictationActivity_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    FESRDictationActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    FESRDictationActivity_MembersInjector.injectCdaFileHelper(instance, provideCDAFileHelperProvider.get());
    // The normals manager is created on the first FESRDictationActivity injection, since no other
    // injector reads this provider.
    FESRDictationActivity_MembersInjector.injectNormalsManager(instance, provideNormalsManagerProvider.get());
    FESRDictationActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    FESRDictationActivity_MembersInjector.injectAudioFileHelper(instance, provideAudioFileHelperProvider.get());
    FESRDictationActivity_MembersInjector.injectMCapdAlertsSearchManager(
        instance, provideCapdAlertsSearchManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(DocumentAdtDetailsActivity activity) {
    injectDocumentAdtDetailsActivity(activity);
  }

  /**
   * Sets the checker, an unscoped worktype manager, the cached document manager, unscoped login
   * and preference managers, and finally the cached ADT data manager through
   * injectMADTDataManager.
   */
  private DocumentAdtDetailsActivity injectDocumentAdtDetailsActivity(DocumentAdtDetailsActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    DocumentAdtDetailsActivity_MembersInjector.injectWorktypesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideWorktypeManagerFactory.proxyProvideWorktypeManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    DocumentAdtDetailsActivity_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    DocumentAdtDetailsActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    DocumentAdtDetailsActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    DocumentAdtDetailsActivity_MembersInjector.injectMADTDataManager(instance, provideADTDataManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(NewConversationActivity activity) {
    injectNewConversationActivity(activity);
  }

  /**
   * Sets the checker plus unscoped preference and login managers.
   */
  private NewConversationActivity injectNewConversationActivity(NewConversationActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    NewConversationActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    NewConversationActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(ChatActivity activity) {
    injectChatActivity(activity);
  }

  /**
   * Sets only the permission checker through the activity-level injector.
   */
  private ChatActivity injectChatActivity(ChatActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    return instance;
  }

  @Override
  public void inject(FeedbackActivity1 activity) {
    injectFeedbackActivity1(activity);
  }

  /**
   * Same single step as ChatActivity: only the permission checker is set, through the same
   * activity-level injector the app's own activities use.
   */
  private FeedbackActivity1 injectFeedbackActivity1(FeedbackActivity1 instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    return instance;
  }

  @Override
  public void inject(FeedbackFragment fragment) {
    injectFeedbackFragment(fragment);
  }

  /**
   * Sets the checker and a preference manager, so one injection makes two preference-manager
   * module calls.
   */
  private FeedbackFragment injectFeedbackFragment(FeedbackFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    FeedbackFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(HandOffReport report) {
    injectHandOffReport(report);
  }

  /**
   * A report type injected through BaseFragment's injector, like the fragments. Besides the
   * checker it receives only a client facilities manager from the module.
   */
  private HandOffReport injectHandOffReport(HandOffReport instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    HandOffReport_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(HistoricalDocumentListFragment fragment) {
    injectHistoricalDocumentListFragment(fragment);
  }

  /**
   * Sets three members and nothing else: a new HistoricalDocumentListAdpater, the cached document
   * manager and the cached historical documents manager. No permission checker step runs for this
   * type, and no data-module method is called directly.
   */
  private HistoricalDocumentListFragment injectHistoricalDocumentListFragment(HistoricalDocumentListFragment instance) {
    HistoricalDocumentListFragment_MembersInjector.injectMHistoricalDocumentListAdpater(
        instance, new HistoricalDocumentListAdpater());
    HistoricalDocumentListFragment_MembersInjector.injectMDocumentManager(
        instance, provideDocumentManagerProvider.get());
    HistoricalDocumentListFragment_MembersInjector.injectMHistoricalDocumentsManager(
        instance, provideHistoricalDocumentsManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(DeficiencyWorktypesFragment fragment) {
    injectDeficiencyWorktypesFragment(fragment);
  }

  /**
   * Sets six members: the checker, unscoped client facilities, preference and login managers, a
   * new worktype list adapter, and the cached deficiency report manager.
   */
  private DeficiencyWorktypesFragment injectDeficiencyWorktypesFragment(DeficiencyWorktypesFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    DeficiencyWorktypesFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    DeficiencyWorktypesFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    DeficiencyWorktypesFragment_MembersInjector.injectDeficiencyWorktypeListAdapter(
        instance, new DeficiencyWorktypeListAdapter());
    // The deficiency report manager goes into the member set by injectDocumentManager. It is the
    // same cached instance the visits-and-documents fragment receives.
    DeficiencyWorktypesFragment_MembersInjector.injectDocumentManager(
        instance, provideDeficiencyReportManagerProvider.get());
    DeficiencyWorktypesFragment_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  @Override
  public void inject(DeficiencyVisitsAndDocumentsFragment fragment) {
    injectDeficiencyVisitsAndDocumentsFragment(fragment);
  }

  /**
   * Sets the checker, two unscoped managers, two adapters built with new on each injection, and
   * the cached deficiency report manager.
   */
  private DeficiencyVisitsAndDocumentsFragment injectDeficiencyVisitsAndDocumentsFragment(
      DeficiencyVisitsAndDocumentsFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    DeficiencyVisitsAndDocumentsFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    DeficiencyVisitsAndDocumentsFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    DeficiencyVisitsAndDocumentsFragment_MembersInjector.injectDeficientVisitsAdapter(
        instance, new DeficientVisitsAdapter());
    DeficiencyVisitsAndDocumentsFragment_MembersInjector.injectDeficientJobsAdapter(
        instance, new DeficientJobsAdapter());
    // Same deficiency report manager instance as in the worktypes fragment, again through a member
    // named by injectDocumentManager.
    DeficiencyVisitsAndDocumentsFragment_MembersInjector.injectDocumentManager(
        instance, provideDeficiencyReportManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(SearchHistoricalDocumentFragment fragment) {
    injectSearchHistoricalDocumentFragment(fragment);
  }

  /**
   * Sets seven members. Two similarly named ones take different objects: injectDocumentsManager
   * receives the cached historical documents manager, while injectDocumentManager receives the
   * cached DocumentManager.
   */
  private SearchHistoricalDocumentFragment injectSearchHistoricalDocumentFragment(
      SearchHistoricalDocumentFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    SearchHistoricalDocumentFragment_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    // The historical documents manager here is the same instance that
    // HistoricalDocumentListFragment and SearchDocumentListActivity receive.
    SearchHistoricalDocumentFragment_MembersInjector.injectDocumentsManager(
        instance, provideHistoricalDocumentsManagerProvider.get());
    SearchHistoricalDocumentFragment_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    SearchHistoricalDocumentFragment_MembersInjector.injectWorktypeManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideWorktypeManagerFactory.proxyProvideWorktypeManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    SearchHistoricalDocumentFragment_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    // This document manager is the cached one shared by the drafts, outbox, signing and editing
    // screens.
    SearchHistoricalDocumentFragment_MembersInjector.injectDocumentManager(
        instance, provideDocumentManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(SearchDocumentListActivity activity) {
    // The private method it calls is defined further down, after the formatted document injector.
    injectSearchDocumentListActivity(activity);
  }

  @Override
  public void inject(MessageInbox inbox) {
    // Nothing to inject.
  }

  @Override
  public void inject(FormattedDocumentActivity activity) {
    injectFormattedDocumentActivity(activity);
  }

  /**
   * Sets the checker and a preference manager, each backed by its own module call.
   */
  private FormattedDocumentActivity injectFormattedDocumentActivity(FormattedDocumentActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    FormattedDocumentActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Mirrors the search historical document fragment's members in the same order, with a new
   * SearchHistoricalDocumentListAdapter per injection added at the end.
   */
  private SearchDocumentListActivity injectSearchDocumentListActivity(SearchDocumentListActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, injectPermissionChecker(PermissionChecker_Factory.newPermissionChecker()));
    SearchDocumentListActivity_MembersInjector.injectPreferenceManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvidePreferenceManagerFactory.proxyProvidePreferenceManager(
                dataAccessModule,
                Preconditions.checkNotNull(
                    DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(
                        dataAccessModule),
                    "Cannot return null from a non-@Nullable @Provides method")),
            "Cannot return null from a non-@Nullable @Provides method"));
    // As in the fragment, the historical documents manager and the DocumentManager below go into
    // members with near-identical names.
    SearchDocumentListActivity_MembersInjector.injectDocumentsManager(
        instance, provideHistoricalDocumentsManagerProvider.get());
    SearchDocumentListActivity_MembersInjector.injectClientFacilitiesManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    SearchDocumentListActivity_MembersInjector.injectWorktypeManager(instance,
        Preconditions.checkNotNull(
            DataAccessModule_ProvideWorktypeManagerFactory.proxyProvideWorktypeManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    SearchDocumentListActivity_MembersInjector.injectLoginManager(
        instance, Preconditions.checkNotNull(
            DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
            "Cannot return null from a non-@Nullable @Provides method"));
    SearchDocumentListActivity_MembersInjector.injectDocumentManager(instance, provideDocumentManagerProvider.get());
    SearchDocumentListActivity_MembersInjector.injectSearchHistoricalDocumentListAdapter(
        instance, new SearchHistoricalDocumentListAdapter());
    return instance;
  }

  /** A builder for {@link GUIComponent} instances. */
  public static final class Builder {
    /**
     * All three fields start null and stay null unless a setter runs; build replaces any null with
     * a default module before the component reads them.
     */
    private DataAccessModule dataAccessModule;
    private GUIModule gUIModule;
    private DocumentDataModule documentDataModule;

    /**
     * Private, so a Builder is only reachable through DaggerGUIComponent.builder().
     */
    private Builder() {}

    /**
     * Fills in defaults and builds a component. For example, builder().gUIModule(m).build() keeps
     * m and constructs a new DataAccessModule and DocumentDataModule. Calling build twice on one
     * builder gives two components that share the module objects but have separate DoubleCheck
     * singletons.
     */
    public GUIComponent build() {
      // A module set through its setter is never null here, because each setter rejects null, so
      // this branch runs only when the setter was not called.
      if (dataAccessModule == null) {
        this.dataAccessModule = new DataAccessModule();
      }
      if (gUIModule == null) {
        this.gUIModule = new GUIModule();
      }
      if (documentDataModule == null) {
        this.documentDataModule = new DocumentDataModule();
      }
      // The component reads the builder's fields during construction, so changes to this builder
      // after build returns do not reach that component.
      return new DaggerGUIComponent(this);
    }

    @Deprecated
    public Builder handoffDataModule(HandoffDataModule handoffDataModule) {
      Preconditions.checkNotNull(handoffDataModule);
      return this;
    }

    /**
     * Rejects null at once with a NullPointerException; calling it again replaces the earlier
     * module.
     */
    public Builder dataAccessModule(DataAccessModule dataAccessModule) {
      this.dataAccessModule = Preconditions.checkNotNull(dataAccessModule);
      return this;
    }

    /**
     * Same null rejection. The stored module is the one whose dictation handler method the
     * injectors call directly.
     */
    public Builder gUIModule(GUIModule gUIModule) {
      this.gUIModule = Preconditions.checkNotNull(gUIModule);
      return this;
    }

    /**
     * Same null rejection. This module is used only to create the three file-helper providers.
     */
    public Builder documentDataModule(DocumentDataModule documentDataModule) {
      this.documentDataModule = Preconditions.checkNotNull(documentDataModule);
      return this;
    }
  }
}
