/*
 * Dagger factory that adapts DocumentDataModule.provideCDAFileHelper to the Factory interface, so
 * DaggerDocumentDataComponent can wrap it in DoubleCheck and build the helper once.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentDataModule_ProvideCDAFileHelperFactory implements Factory<CDAFileHelper> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideCDAFileHelperFactory(DocumentDataModule module) {  
    this.module = module;
  }

  @Override
  public CDAFileHelper get() {  
    // If the module returns null, this throws NullPointerException with this message instead of
    // returning the null.
    return Preconditions.checkNotNull(
        module.provideCDAFileHelper(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CDAFileHelper> create(DocumentDataModule module) {  
    return new DocumentDataModule_ProvideCDAFileHelperFactory(module);
  }

  /** Proxies {@link DocumentDataModule#provideCDAFileHelper()}. */
  public static CDAFileHelper proxyProvideCDAFileHelper(DocumentDataModule instance) {  
    // Unlike get, this proxy skips the null check.
    return instance.provideCDAFileHelper();
  }
}
