/*
 * Dagger factory for DocumentDataFileHelper: create returns one shared factory, and each get
 * builds a new helper, which DaggerDocumentDataComponent caches through DoubleCheck.
 */
package com.talmezo.fluencyflex.document_data;

import dagger.internal.Factory;

public final class DocumentDataFileHelper_Factory implements Factory<DocumentDataFileHelper> {
  private static final DocumentDataFileHelper_Factory INSTANCE = new DocumentDataFileHelper_Factory();

  @Override
  public DocumentDataFileHelper get() {  
    return new DocumentDataFileHelper();
  }

  public static Factory<DocumentDataFileHelper> create() {  
    return INSTANCE;
  }
}
