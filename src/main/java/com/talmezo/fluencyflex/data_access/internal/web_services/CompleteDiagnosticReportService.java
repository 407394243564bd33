/*
 * Tells the server that a diagnostics upload has finished. completeDiagnosticReportUpload() builds
 * a completeDiagnosticReportRequest element holding the transfer token, block size and file size
 * from the upload metadata. It adds the report key when the upload carries one, turns the element
 * into a SOAP envelope and sends it through the injected webServiceRequest. The boolean result is
 * all the caller gets back; the response body is never read.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.DiagnosticsUpload;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DiagnosticsUploadMetadata;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompleteDiagnosticReportService {
  private static final Logger logger = LoggerFactory.getLogger(CompleteDiagnosticReportService.class.getSimpleName());

  /**
   * Set after construction by CompleteDiagnosticReportService_MembersInjector and null until then,
   * so an instance built without injection cannot make the call.
   */
  @Authenticated
  WebServiceRequest webServiceRequest;

  public CompleteDiagnosticReportService() {
    super();
  }

  public boolean completeDiagnosticReportUpload(final DiagnosticsUpload diagnosticsUpload, final DiagnosticsUploadMetadata uploadMetadata) {
    boolean diagnosticReportUploaded = false;

    final SoapMessageElement completeDiagnosticReportRequest = new SoapMessageElement(
        true,
        "completeDiagnosticReportRequest",
        "http://www.medquist.com/services/v1/flex"
    );

    final SoapMessageElement fileTransferDetails = new SoapMessageElement(
        true,
        "fileTransferDetails"
      );

    fileTransferDetails.addChildElement(new SoapMessageElement("token", uploadMetadata.getTransferToken()));
    fileTransferDetails.addChildElement(new SoapMessageElement("recommendedBlockSize", uploadMetadata.getTransferBlockSize()));
    fileTransferDetails.addChildElement(new SoapMessageElement("size", uploadMetadata.getFileSize()));
    completeDiagnosticReportRequest.addChildElement(fileTransferDetails);

    // diagReportKey is sent only when the upload has a remote trigger GUID; otherwise the element
    // is left out entirely rather than sent empty.
    if (diagnosticsUpload.getRemoteTriggerGUID().isPresent()) {
      completeDiagnosticReportRequest.addChildElement(new SoapMessageElement(
          "diagReportKey",
          diagnosticsUpload.getRemoteTriggerGUID().get()
      ));
    }

    try {
      final WebServiceCommand uploadCompleteCommand = new WebServiceCommand(this.getClass(), SoapMessageCreator.createSoapMessage(completeDiagnosticReportRequest));
      webServiceRequest.makeWebServiceCall(uploadCompleteCommand);
      // Reached only when makeWebServiceCall returns without throwing WebServiceException, so true
      // means the call completed. Any WebServiceException, SOAP fault or not, leaves the result
      // false.
      diagnosticReportUploaded = true;
    } catch (WebServiceException e) {
      logger.error("Diagnostics upload completion error", e);
      if (e.isSoapFault()) {
        // Soap faults need no further handling here
      }
    }

    return diagnosticReportUploaded;
  }
}
