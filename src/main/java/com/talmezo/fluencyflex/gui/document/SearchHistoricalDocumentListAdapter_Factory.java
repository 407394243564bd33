/*
 * Dagger factory that builds a fresh SearchHistoricalDocumentListAdapter on each get(). Because
 * the factory holds no providers, create always returns the single shared instance.
 */
package com.talmezo.fluencyflex.gui.document;

import dagger.internal.Factory;

public final class SearchHistoricalDocumentListAdapter_Factory
    implements Factory<SearchHistoricalDocumentListAdapter> {
  private static final SearchHistoricalDocumentListAdapter_Factory INSTANCE =
      new SearchHistoricalDocumentListAdapter_Factory();

  @Override
  public SearchHistoricalDocumentListAdapter get() {
    return new SearchHistoricalDocumentListAdapter();
  }

  public static Factory<SearchHistoricalDocumentListAdapter> create() {
    return INSTANCE;
  }
}
