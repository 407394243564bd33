/*
 * Supplies new LocalHandoffStorageLocationProviderImpl and PDFFileHelperImpl objects on each call.
 * The component's DoubleCheck providers are what make them single per component.
 */
package com.talmezo.fluencyflex.handoff_report_data;

/**
 * Provides static dependencies
 */
public class HandoffDataModule {
    LocalHandoffStorageLocationProvider provideLocalHandoffStorageLocationProvider() {
        return new LocalHandoffStorageLocationProviderImpl();
    }

    PDFFileHelper provideHandoffFileHelper() {
        return new PDFFileHelperImpl();
    }
}
