/*
 * Factory whose get() asks the module for a CDA file helper, rejects null with a
 * NullPointerException and returns it. DaggerInternalDocumentDataComponent wraps create() in
 * DoubleCheck, so get() runs once per component and one helper is shared.
 * proxyProvideInternalCDAFileHelper calls the module directly, without the null check or the
 * caching.
 */
package com.talmezo.fluencyflex.document_data.internal;

import com.talmezo.fluencyflex.document_data.cda.internal.InternalCDAFileHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDocumentDataModule_ProvideInternalCDAFileHelperFactory implements Factory<InternalCDAFileHelper> {
  private final InternalDocumentDataModule module;

  public InternalDocumentDataModule_ProvideInternalCDAFileHelperFactory(InternalDocumentDataModule module) {
    this.module = module;
  }

  @Override
  public InternalCDAFileHelper get() {
    return Preconditions.checkNotNull(module.provideInternalCDAFileHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalCDAFileHelper> create(InternalDocumentDataModule module) {
    return new InternalDocumentDataModule_ProvideInternalCDAFileHelperFactory(module);
  }

  public static InternalCDAFileHelper proxyProvideInternalCDAFileHelper(InternalDocumentDataModule instance) {
    return instance.provideInternalCDAFileHelper();
  }
}
