package com.talmezo.fluencyflex.handoff_report_data;

/**
 * Provides dagger access for handoff data
 */
public interface HandoffDataComponent {
    /**
     * Each accessor returns the same instance for the life of one component.
     */
    LocalHandoffStorageLocationProvider localHandoffStorage();
    PDFFileHelper pdfFileHelper();
}
