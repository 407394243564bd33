/*
 * Asks the server to create a job for a Document and returns its job id, or null.
 * invokeCreateJob() builds a createJobRequest from the document's facility, worktype, timestamps
 * and local id, adds a clientDetails block describing the app and device, and registers date
 * marshalling on the envelope before sending. On success the id comes from the jobId property of
 * the response. On a SOAP fault whose detail says the job already exists, the id is read from the
 * fault instead, so resending a document still yields an id.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.provider.Settings;

import com.talmezo.fluencyflex.BuildConfig;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import java.util.Date;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateJobService {
  private static final Logger logger = LoggerFactory.getLogger(CreateJobService.class.getSimpleName());

  /**
   * Injected after construction by CreateJobService_MembersInjector; it is null until then.
   */
  @Authenticated
  WebServiceRequest webServiceRequest;

  public CreateJobService() {
    super();
  }

  public String invokeCreateJob(final Document document) {
    String jobId = null;

    final SoapMessageElement createJobRequest = new SoapMessageElement(
        true,
        "createJobRequest",
        "http://www.medquist.com/services/v1/flex"
    );
    createJobRequest.addChildElement(new SoapMessageElement("companyId", document.getClientFacility().getClientFacilityId()));
    logger.info("worktype for the document:" + document.getDocumentId() + ":" + document.getWorktype());
    createJobRequest.addChildElement(new SoapMessageElement("worktypeId", document.getWorktype().getWorktypeId()));
    createJobRequest.addChildElement(new SoapMessageElement("clientTimeStarted", document.getAuthorTimestamp()));
    // The finish time is taken when the request is built, not read from the document.
    createJobRequest.addChildElement(new SoapMessageElement("clientTimeFinished", new Date()));
    createJobRequest.addChildElement(new SoapMessageElement("guid", document.getLocalDocumentId()));

    SoapMessageElement clientDeviceDescriptor = new SoapMessageElement(true, "clientDetails");
    clientDeviceDescriptor.addChildElement(new SoapMessageElement("clientType", "MOBILE_ANDROID"));
    clientDeviceDescriptor.addChildElement(new SoapMessageElement("clientVersion", BuildConfig.VERSION_NAME));
    // clientMachineName is the device's Settings.Secure.ANDROID_ID, read through the data access
    // component's application context.
    clientDeviceDescriptor.addChildElement(new SoapMessageElement
            ("clientMachineName", Settings.Secure.getString(DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)));

    createJobRequest.addChildElement(clientDeviceDescriptor);

    try {
      SoapSerializationEnvelope soapEnvelope = SoapMessageCreator.createSoapMessage(createJobRequest);
      // MarshalDate lets the envelope write java.util.Date values, such as clientTimeFinished, as
      // XML dates; it is registered on the envelope before the command wraps it.
      MarshalDate faultResponseSerializer = new MarshalDate();
      faultResponseSerializer.register(soapEnvelope);

      final WebServiceCommand createJobWebServiceCommand = new WebServiceCommand(
          this.getClass(),
          soapEnvelope
      );

      SoapObject response = webServiceRequest.makeWebServiceCall(createJobWebServiceCommand);
      logger.info(response.toString());
      jobId = response.getPropertyAsString("jobId");
    } catch (WebServiceException e) {
      logger.error("Create job error", e);
      if (e.isSoapFault()) {
        // When isSoapFault() is true, the cause is cast to SoapFault to reach its detail tree.
        SoapFault soapFault = (SoapFault) e.getCause();
        Node detail = soapFault.detail;
        // Walk down the fault detail: the first child of each level must be an element
        if (detail != null && detail.getChildCount() > 0 && detail.getType(0) == Node.ELEMENT) {
          Node createJobFault = detail.getElement(0);
          if (createJobFault.getChildCount() > 0 && createJobFault.getType(0) == Node.ELEMENT) {
            Element faultDetail = createJobFault.getElement(0);
            // Only a JobAlreadyExistsFaultDetail turns the fault into a result, and it must be the
            // first element inside the first element of the detail, as in detail > fault element >
            // JobAlreadyExistsFaultDetail > jobId. Any other fault returns null.
            if (faultDetail.getName().equals("JobAlreadyExistsFaultDetail")) {
              Node jobIdProperty = faultDetail.getElement("", "jobId");
              if (jobIdProperty != null) {
                // getText(0) reads the first child of the jobId element as text, giving the
                // existing job's id.
                jobId = jobIdProperty.getText(0);
                logger.info("Job was already created with ID: " + jobId);
              }
            }
          }
        }
      }
    }
    return jobId;
  }
}
