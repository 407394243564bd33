/*
 * Keeps process-wide Dagger components in static fields so that code without injection can reach
 * the data access, GUI, document, message and handoff dependencies. init builds each component and
 * hands the internal components to their package-level delegates. The getters only return the
 * fields, so they return null until init has run. A second init call replaces every component with
 * a fresh instance.
 */
package com.talmezo.fluencyflex;

import com.talmezo.fluencyflex.data_access.DaggerDataAccessComponent;
import com.talmezo.fluencyflex.data_access.DataAccessComponent;
import com.talmezo.fluencyflex.data_access.DataAccessModule;
import com.talmezo.fluencyflex.data_access.internal.DaggerInternalDataAccessComponent;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.document_data.DaggerDocumentDataComponent;
import com.talmezo.fluencyflex.document_data.DocumentDataComponent;
import com.talmezo.fluencyflex.document_data.internal.DaggerInternalDocumentDataComponent;
import com.talmezo.fluencyflex.gui.DaggerGUIComponent;
import com.talmezo.fluencyflex.gui.GUIComponent;
import com.talmezo.fluencyflex.handoff_report_data.DaggerHandoffDataComponent;
import com.talmezo.fluencyflex.handoff_report_data.HandoffDataComponent;
import com.talmezo.fluencyflex.handoff_report_data.internal.DaggerInternalHandoffDataComponent;
import com.talmezo.fluencyflex.smessage_attachment.DaggerMessageDataComponent;
import com.talmezo.fluencyflex.smessage_attachment.MessageDataComponent;
import com.talmezo.fluencyflex.smessage_attachment.internal.DaggerInternalMessageDataComponent;

final public class DependencyInjectionDelegate {

    /**
     * These static fields are not synchronized. Only init writes them and the getters read them,
     * so init must run before any getter; FlexApplication.onCreate calls it first.
     */
    private static DataAccessComponent dataAccessComponent;
    private static GUIComponent guiComponent;
    private static DocumentDataComponent documentDataComponent;
    private static MessageDataComponent messageDataComponent;
    private static HandoffDataComponent handoffDataComponent;

    private DependencyInjectionDelegate() {
    }

    public static DataAccessComponent getDataAccessComponent() {
        return dataAccessComponent;
    }

    public static DocumentDataComponent getDocumentDataComponent() {
        return documentDataComponent;
    }

    public static GUIComponent getGuiComponent() {
        return guiComponent;
    }

    public static HandoffDataComponent getHandoffDataComponent() {
        return handoffDataComponent;
    }

    public static MessageDataComponent getMessageDataComponent() {
        return messageDataComponent;
    }

    public static void init() {

        // The data access component is the only one built with an explicit module instance. The
        // others use create(), which Dagger generates when no module has to be supplied.
        final DataAccessModule dataAccessModule = new DataAccessModule();
        dataAccessComponent = DaggerDataAccessComponent.builder().
                dataAccessModule(dataAccessModule).build();

        // The internal data access component goes to its own package delegate. It is a separate
        // instance from the public component stored just above.
        InternalDependencyInjectionDelegate.init(DaggerInternalDataAccessComponent.create());

        guiComponent = DaggerGUIComponent.create();

        documentDataComponent = DaggerDocumentDataComponent.create();
        messageDataComponent = DaggerMessageDataComponent.create();
        handoffDataComponent = DaggerHandoffDataComponent.create();

        com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate.init(
                DaggerInternalDocumentDataComponent.create());
        com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate.init(
                DaggerInternalMessageDataComponent.create());
        com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate.init(
                DaggerInternalHandoffDataComponent.create());
    }

}
