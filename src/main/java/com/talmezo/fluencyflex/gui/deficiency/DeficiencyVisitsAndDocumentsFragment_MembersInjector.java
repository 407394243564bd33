/*
 * Fills the fragment's injected fields from six providers. injectMembers first sets the permission
 * checker through the base fragment's injector, then assigns the five fields declared by
 * DeficiencyVisitsAndDocumentsFragment, calling get on each provider once per injection. The
 * static inject methods each write a single field and can be used on their own, while create and
 * the constructor only store the providers.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DeficiencyReportManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds no state besides the providers, so one instance can inject any number of fragments.
 */
public final class DeficiencyVisitsAndDocumentsFragment_MembersInjector implements MembersInjector<DeficiencyVisitsAndDocumentsFragment> {
  private final Provider<PermissionChecker> permissionCheckerProvider;
  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;
  private final Provider<PreferenceManager> preferenceManagerProvider;
  private final Provider<DeficientVisitsAdapter> deficientVisitsAdapterProvider;
  private final Provider<DeficientJobsAdapter> deficientJobsAdapterProvider;
  private final Provider<DeficiencyReportManager> documentManagerProvider;

  /**
   * The first provider serves the base class's permission checker rather than a field of this
   * fragment; the other five follow the order of the fragment's fields.
   */
  public DeficiencyVisitsAndDocumentsFragment_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider, Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<DeficientVisitsAdapter> deficientVisitsAdapterProvider, Provider<DeficientJobsAdapter> deficientJobsAdapterProvider, Provider<DeficiencyReportManager> documentManagerProvider) {  
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.deficientVisitsAdapterProvider = deficientVisitsAdapterProvider;
    this.deficientJobsAdapterProvider = deficientJobsAdapterProvider;
    this.documentManagerProvider = documentManagerProvider;
  }

  /**
   * Static entry point equal to calling the constructor, with the parameters in the same order.
   */
  public static MembersInjector<DeficiencyVisitsAndDocumentsFragment> create(Provider<PermissionChecker> permissionCheckerProvider, Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<DeficientVisitsAdapter> deficientVisitsAdapterProvider, Provider<DeficientJobsAdapter> deficientJobsAdapterProvider, Provider<DeficiencyReportManager> documentManagerProvider) {  
      return new DeficiencyVisitsAndDocumentsFragment_MembersInjector(permissionCheckerProvider, clientFacilitiesManagerProvider, preferenceManagerProvider, deficientVisitsAdapterProvider, deficientJobsAdapterProvider, documentManagerProvider);
  }

   
  /**
   * Each static setter writes a package-private field of the fragment directly, so those fields
   * have to stay non-private for this class to compile.
   */
  public static void injectClientFacilitiesManager(DeficiencyVisitsAndDocumentsFragment instance, ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

   
  public static void injectDeficientJobsAdapter(DeficiencyVisitsAndDocumentsFragment instance, DeficientJobsAdapter deficientJobsAdapter) {
    instance.deficientJobsAdapter = deficientJobsAdapter;
  }

   
  public static void injectDeficientVisitsAdapter(DeficiencyVisitsAndDocumentsFragment instance, DeficientVisitsAdapter deficientVisitsAdapter) {
    instance.deficientVisitsAdapter = deficientVisitsAdapter;
  }

   
  public static void injectDocumentManager(DeficiencyVisitsAndDocumentsFragment instance, DeficiencyReportManager documentManager) {
    instance.documentManager = documentManager;
  }

   
  public static void injectPreferenceManager(DeficiencyVisitsAndDocumentsFragment instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  @Override
  public void injectMembers(DeficiencyVisitsAndDocumentsFragment instance) {
    // The base class field is filled before this class's fields, and each provider is asked again
    // on every call; whether that yields a new object depends on how the provider is scoped.
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectDeficientVisitsAdapter(instance, deficientVisitsAdapterProvider.get());
    injectDeficientJobsAdapter(instance, deficientJobsAdapterProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
  }
}
