package com.talmezo.fluencyflex.handoff_report_data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Handles handoff file helper
 */
public final class HandoffDataModule_ProvideHandoffFileHelperFactory
        implements Factory<PDFFileHelper> {
    private final HandoffDataModule module;

    public HandoffDataModule_ProvideHandoffFileHelperFactory(HandoffDataModule module) {
        this.module = module;
    }

    public static Factory<PDFFileHelper> create(HandoffDataModule module) {
        return new HandoffDataModule_ProvideHandoffFileHelperFactory(module);
    }

    /**
     * Proxies for provideHandoffFileHelper for proxy module functionality
     *
     * @param module the module to proxy for
     * @return the handoff data
     */
    public static PDFFileHelper proxyProvideHandoffFileHelper(HandoffDataModule module) {
        return module.provideHandoffFileHelper();
    }

    /**
     * Fails with a NullPointerException if the module returns null. The static proxy returns the
     * value unchecked.
     */
    @Override
    public PDFFileHelper get() {
        return Preconditions.checkNotNull(
                module.provideHandoffFileHelper(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
