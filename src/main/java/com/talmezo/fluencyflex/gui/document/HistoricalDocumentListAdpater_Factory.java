/*
 * Dagger factory for HistoricalDocumentListAdpater. One shared factory instance builds a new
 * adapter through the no-argument constructor on each get call.
 */
package com.talmezo.fluencyflex.gui.document;

import dagger.internal.Factory;

public final class HistoricalDocumentListAdpater_Factory implements Factory<HistoricalDocumentListAdpater> {
  private static final HistoricalDocumentListAdpater_Factory INSTANCE = new HistoricalDocumentListAdpater_Factory();

  public static Factory<HistoricalDocumentListAdpater> create() {
    return INSTANCE;
  }

  @Override
  public HistoricalDocumentListAdpater get() {
    return new HistoricalDocumentListAdpater();
  }
}
