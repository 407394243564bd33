/*
 * Asks the server to start a diagnostics report upload and returns the file-transfer details it
 * sends back. invokeInitDiagnosticsUpload builds a SOAP request tree that names the application
 * and its version, the user, the user's company and the report type. It sends that tree through
 * the injected authenticated WebServiceRequest and parses the reply into DiagnosticsUploadMetadata
 * tied to the upload's id. The webServiceRequest field must be filled by injection before the
 * method is called.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.BuildConfig;
import com.talmezo.fluencyflex.beans.DiagnosticsUpload;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DiagnosticsUploadMetadata;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapFileMetadataParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import javax.inject.Inject;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitiateDiagnosticReportService {

    private static final Logger logger = LoggerFactory.getLogger(InitiateDiagnosticReportService.class.getSimpleName());
    /**
     * Filled by the members injector after the no-argument constructor runs; it stays null if the
     * object is built with new and never injected.
     */
    @Inject @Authenticated
    WebServiceRequest webServiceRequest;

    @Inject
    public InitiateDiagnosticReportService(){}

    /**
     * Returns null in two cases: when the call throws a WebServiceException, and when the reply
     * has no fileTransferDetails property. Callers must check for null before starting an upload.
     */
    public DiagnosticsUploadMetadata invokeInitDiagnosticsUpload(DiagnosticsUpload diagnosticsUpload, User user){
        SoapMessageElement initRootNode = new SoapMessageElement(true, "initiateDiagnosticReportRequest", "http://www.services.example/services/v1/flex");
        SoapMessageElement appNode = new SoapMessageElement(true, "applicationType");
        SoapMessageElement appName = new SoapMessageElement("name", "Fluency Mobile Android");
        SoapMessageElement appVersion = new SoapMessageElement("version", BuildConfig.VERSION_NAME);
        appNode.addChildElement(appName);
        appNode.addChildElement(appVersion);
        initRootNode.addChildElement(appNode);
        // Backslashes and forward slashes in the username both become underscores, so a name such
        // as "a\b/c" is sent as "a_b_c".
        String usernameWithoutSlashes = user.getUsername().replace("\\", "_").replace("/", "_");
        SoapMessageElement identifierOne = new SoapMessageElement("identifierOne", usernameWithoutSlashes);
        SoapMessageElement identifierTwo = new SoapMessageElement("identifierTwo", user.getCompanyId());
        SoapMessageElement reportType = new SoapMessageElement("reportType", "Diagnostics");
        initRootNode.addChildElement(identifierOne);
        initRootNode.addChildElement(identifierTwo);
        initRootNode.addChildElement(reportType);
        DiagnosticsUploadMetadata diagnosticsUploadMetadata = null;
        try {
            SoapObject response = webServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(), SoapMessageCreator.createSoapMessage(initRootNode)));
            // Only a reply that carries fileTransferDetails is parsed; any other reply leaves the
            // result null.
            if(response.hasProperty("fileTransferDetails")){
                diagnosticsUploadMetadata = SoapFileMetadataParserHelper.parseDiagnosticsUploadFile(response, diagnosticsUpload.getUploadId());
                logger.debug("InitiateDiagnosticReportService: " + diagnosticsUploadMetadata);
            }
        } catch (WebServiceException e) {
            // The exception is swallowed here, so the method returns null instead of throwing.
            e.isSoapFault();
        }

        return  diagnosticsUploadMetadata;
    }
}
