/*
 * Dagger factory that hands out a new DocumentUpdater on every get(), through one shared,
 * stateless factory instance.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;

public final class DocumentUpdater_Factory implements Factory<DocumentUpdater> {
    private static final DocumentUpdater_Factory INSTANCE = new DocumentUpdater_Factory();

    public static Factory<DocumentUpdater> create () {
        return INSTANCE;
    }

    @Override
    public DocumentUpdater get () {
        return new DocumentUpdater();
    }
}
