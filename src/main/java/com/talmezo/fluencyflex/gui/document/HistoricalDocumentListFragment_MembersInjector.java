/*
 * Dagger member injector that fills the three package-private dependencies of
 * HistoricalDocumentListFragment from providers stored at construction. Each injectMembers call
 * takes one value from each provider and assigns it through a static helper, and these helpers can
 * also be called on their own.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.HistoricalDocumentsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoricalDocumentListFragment_MembersInjector
        implements MembersInjector<HistoricalDocumentListFragment> {

  private final Provider<HistoricalDocumentListAdpater> mHistoricalDocumentListAdpaterProvider;
  private final Provider<DocumentManager> mDocumentManagerProvider;
  private final Provider<HistoricalDocumentsManager> mHistoricalDocumentsManagerProvider;

  public HistoricalDocumentListFragment_MembersInjector(Provider<HistoricalDocumentListAdpater> mHistoricalDocumentListAdpaterProvider, Provider<DocumentManager> mDocumentManagerProvider, Provider<HistoricalDocumentsManager> mHistoricalDocumentsManagerProvider) {
    this.mHistoricalDocumentListAdpaterProvider = mHistoricalDocumentListAdpaterProvider;
    this.mDocumentManagerProvider = mDocumentManagerProvider;
    this.mHistoricalDocumentsManagerProvider = mHistoricalDocumentsManagerProvider;
  }

  public static MembersInjector<HistoricalDocumentListFragment> create(Provider<HistoricalDocumentListAdpater> mHistoricalDocumentListAdpaterProvider, Provider<DocumentManager> mDocumentManagerProvider, Provider<HistoricalDocumentsManager> mHistoricalDocumentsManagerProvider) {
    return new HistoricalDocumentListFragment_MembersInjector(mHistoricalDocumentListAdpaterProvider, mDocumentManagerProvider, mHistoricalDocumentsManagerProvider);
  }

  /**
   * Takes the adapter, the document manager and the historical documents manager in that order;
   * whether each value is new or shared depends on the provider's binding.
   */
  @Override
  public void injectMembers(HistoricalDocumentListFragment instance) {
    injectMHistoricalDocumentListAdpater(instance, mHistoricalDocumentListAdpaterProvider.get());
    injectMDocumentManager(instance, mDocumentManagerProvider.get());
    injectMHistoricalDocumentsManager(instance, mHistoricalDocumentsManagerProvider.get());
  }

  /**
   * Assigns the field directly, which works because this class is in the fragment's package and
   * the field has package access.
   */
  public static void injectMHistoricalDocumentListAdpater(
          HistoricalDocumentListFragment instance,
          HistoricalDocumentListAdpater mHistoricalDocumentListAdpater) {
    instance.mHistoricalDocumentListAdpater = mHistoricalDocumentListAdpater;
  }

  public static void injectMDocumentManager(HistoricalDocumentListFragment instance, DocumentManager mDocumentManager) {
    instance.mDocumentManager = mDocumentManager;
  }

  public static void injectMHistoricalDocumentsManager(
      HistoricalDocumentListFragment instance,
      HistoricalDocumentsManager mHistoricalDocumentsManager) {
    instance.mHistoricalDocumentsManager = mHistoricalDocumentsManager;
  }
}
