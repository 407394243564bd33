/*
 * Holds the three internal components in static fields so code without injection can reach them.
 * Each init overload stores its component and replaces any earlier one. Each getter returns null
 * until the matching init has run, so init must come first.
 */
package com.talmezo.fluencyflex.document_data.internal;

import com.talmezo.fluencyflex.handoff_report_data.internal.InternalHandoffDataComponent;
import com.talmezo.fluencyflex.smessage_attachment.internal.InternalMessageDataComponent;

/**
 * The delegate for the dependency injection components that are internal to the libraries.
 *
 * Create the component using its builder.
 *
 * Pass the component to {@link InternalDependencyInjectionDelegate#init(InternalDocumentDataComponent)}
 */
public final class InternalDependencyInjectionDelegate {
    /**
     * One slot per component type; which init overload runs, and so which slot is set, follows
     * from the argument's static type.
     */
    private static InternalDocumentDataComponent internalDocumentDataComponent;
    private static InternalMessageDataComponent internalMessageDataComponent;
    private static InternalHandoffDataComponent internalHandoffDataComponent;

    private InternalDependencyInjectionDelegate() { }

    public static InternalDocumentDataComponent getInternalDocumentDataComponent() {
        return internalDocumentDataComponent;
    }

    public static InternalHandoffDataComponent getInternalHandoffDataComponent() {
        return internalHandoffDataComponent;
    }

    public static InternalMessageDataComponent getInternalMessageDataComponent() {
        return internalMessageDataComponent;
    }

    public static void init(
            InternalDocumentDataComponent component
    ) {
        internalDocumentDataComponent = component;
    }

    public static void init(
            InternalMessageDataComponent component
    ) {
        internalMessageDataComponent = component;
    }

    public static void init(
            InternalHandoffDataComponent component
    ) {
        internalHandoffDataComponent = component;
    }
}
