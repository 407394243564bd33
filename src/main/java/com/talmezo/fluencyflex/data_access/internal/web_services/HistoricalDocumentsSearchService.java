/*
 * Searches a remote SOAP service for historical documents and turns each nested result entry into
 * a HistoricalDocument. The criteria search builds a searchJobsMatchingADTRequest tree of
 * SoapMessageElement nodes from whichever arguments are present. The patient-visit lookup builds a
 * GetDocumentsForPatientRequest from a patient's MRN, id and first visit. Both turn their tree
 * into an envelope with SoapMessageCreator, send it through the injected WebServiceRequest, and
 * walk the response's nested SoapObject entries in order. For each entry they build a Worktype
 * with a random id, a Physician, a creation date and a stat flag. The request field must be
 * injected before either method runs.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.DateRange;
import com.talmezo.fluencyflex.beans.HistoricalDocument;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPhysicianParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.kobjects.isodate.IsoDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GetHistoricalDocumentsSearchService
 * 
 * Service for getting all historical documents.
 * 
 */
public class HistoricalDocumentsSearchService
{

   private static final Logger logger = LoggerFactory.getLogger(HistoricalDocumentsSearchService.class.getSimpleName());

   /**
    * Package-private and left unset by the constructor; the members injector assigns it, and both
    * methods use it without a null check, so an instance built by hand must have it set before any
    * call.
    */
   @Authenticated
   WebServiceRequest webServiceRequest;

   /**
    * Package-private so instances come from the factory, which injects the request right after
    * construction.
    */
   HistoricalDocumentsSearchService()
   {
   }

   /**
    * Builds a search request from whichever criteria are present and returns one
    * HistoricalDocument per result entry. An entry that fails to parse is logged and left out, and
    * the rest are still returned. A failed call returns null.
    */
   public List<HistoricalDocument> invokeHistoricalDocSearch(Patient patient, Integer jobId, Integer clientFacilityId,
            Integer authorId, String accountNumber, Worktype worktype, DateRange dateRange, int pagingOffset,
            int pagingMax)
   {

      // Collects parsed entries in response order; it comes back empty when the call succeeds with
      // no nested entries.
      List<HistoricalDocument> list = new ArrayList<HistoricalDocument>();
      SoapMessageElement searchItemsElement;
      boolean isAuthenticated;
      SoapSerializationEnvelope envelope;

      // Root of the request: each criterion below is appended to searchItems, and searchItems, the
      // paging values and the order are then appended here.
      SoapMessageElement message = new SoapMessageElement(true, "searchJobsMatchingADTRequest",
               "http://www.medquist.com/services/v1/flex");
      SoapMessageElement searchItems = new SoapMessageElement(true, "searchItems");

      logger.debug("jobId:" + jobId);
      logger.debug("patient:" + patient);
      logger.debug("clientFacilityId:" + clientFacilityId);
      logger.debug("authorid:" + authorId);
      logger.debug("account numger:" + accountNumber);
      logger.debug("worktype:" + worktype);
      logger.debug("dateRange:" + dateRange);

      // An Integer's trimmed string form is never empty, so this adds jobID whenever jobId is
      // non-null; the authorID check works the same way.
      if (jobId != null && !jobId.toString().trim().equals("")) {
         searchItemsElement = new SoapMessageElement("jobID", jobId);
         searchItems.addChildElement(searchItemsElement);
      }

      // Added with no null check, unlike the other ids, so this element is built even when
      // clientFacilityId is null.
      searchItemsElement = new SoapMessageElement("clientFacilityID", clientFacilityId);
      searchItems.addChildElement(searchItemsElement);

      if (authorId != null && !authorId.toString().trim().equals("")) {
         searchItemsElement = new SoapMessageElement("authorID", authorId);
         searchItems.addChildElement(searchItemsElement);
      }

      // Each patient-level criterion becomes its own adtSearchItem: an identifier name plus an
      // inputAdtData block with the HL7 segment, field and component, the search value and source
      // "S". A null, empty or whitespace-only value adds nothing.
      if (accountNumber != null && !accountNumber.trim().equals("")) {
         SoapMessageElement adtSearchItem = new SoapMessageElement(true, "adtSearchItem");
         SoapMessageElement identifier = new SoapMessageElement("identifier", "patientAccountNumber");
         adtSearchItem.addChildElement(identifier);

         SoapMessageElement inputAdtData = new SoapMessageElement(true, "inputAdtData");
         SoapMessageElement hl7Identifier = new SoapMessageElement(true, "hl7Identifier");
         SoapMessageElement segment = new SoapMessageElement("segment", "ZSH");
         SoapMessageElement field = new SoapMessageElement("field", 5);
         SoapMessageElement component = new SoapMessageElement("component", 1);
         hl7Identifier.addChildElement(segment);
         hl7Identifier.addChildElement(field);
         hl7Identifier.addChildElement(component);

         SoapMessageElement value = new SoapMessageElement("value", accountNumber);
         SoapMessageElement source = new SoapMessageElement("source", "S");
         inputAdtData.addChildElement(hl7Identifier);
         inputAdtData.addChildElement(value);
         inputAdtData.addChildElement(source);

         adtSearchItem.addChildElement(inputAdtData);
         searchItems.addChildElement(adtSearchItem);
      }

      // The patient and each of its values are checked separately, so a patient with only a last
      // name adds a single adtSearchItem and a null patient adds none.
      if (patient != null && patient.getMrn() != null && !patient.getMrn().trim().equals("")) {
         SoapMessageElement adtSearchItem = new SoapMessageElement(true, "adtSearchItem");
         SoapMessageElement identifier = new SoapMessageElement("identifier", "patientMedicalRecordNumber");
         adtSearchItem.addChildElement(identifier);

         SoapMessageElement inputAdtData = new SoapMessageElement(true, "inputAdtData");
         SoapMessageElement hl7Identifier = new SoapMessageElement(true, "hl7Identifier");
         SoapMessageElement segment = new SoapMessageElement("segment", "PID");
         SoapMessageElement field = new SoapMessageElement("field", 3);
         SoapMessageElement component = new SoapMessageElement("component", 1);
         hl7Identifier.addChildElement(segment);
         hl7Identifier.addChildElement(field);
         hl7Identifier.addChildElement(component);

         SoapMessageElement value = new SoapMessageElement("value", patient.getMrn());
         SoapMessageElement source = new SoapMessageElement("source", "S");
         inputAdtData.addChildElement(hl7Identifier);
         inputAdtData.addChildElement(value);
         inputAdtData.addChildElement(source);

         adtSearchItem.addChildElement(inputAdtData);
         searchItems.addChildElement(adtSearchItem);
      }

      // First and last name use the same segment and field and differ only in component: 2 here, 1
      // for the last name.
      if (patient != null && patient.getFirstName() != null && patient.getFirstName().trim().length() > 0) {
         SoapMessageElement adtSearchItem = new SoapMessageElement(true, "adtSearchItem");
         SoapMessageElement identifier = new SoapMessageElement("identifier", "patientFirstName");
         adtSearchItem.addChildElement(identifier);

         SoapMessageElement inputAdtData = new SoapMessageElement(true, "inputAdtData");
         SoapMessageElement hl7Identifier = new SoapMessageElement(true, "hl7Identifier");
         SoapMessageElement segment = new SoapMessageElement("segment", "PID");
         SoapMessageElement field = new SoapMessageElement("field", 5);
         SoapMessageElement component = new SoapMessageElement("component", 2);
         hl7Identifier.addChildElement(segment);
         hl7Identifier.addChildElement(field);
         hl7Identifier.addChildElement(component);

         SoapMessageElement value = new SoapMessageElement("value", patient.getFirstName());
         SoapMessageElement source = new SoapMessageElement("source", "S");
         inputAdtData.addChildElement(hl7Identifier);
         inputAdtData.addChildElement(value);
         inputAdtData.addChildElement(source);

         adtSearchItem.addChildElement(inputAdtData);
         searchItems.addChildElement(adtSearchItem);
      }

      if (patient != null && patient.getLastName() != null && patient.getLastName().trim().length() > 0) {
         SoapMessageElement adtSearchItem = new SoapMessageElement(true, "adtSearchItem");
         SoapMessageElement identifier = new SoapMessageElement("identifier", "patientLastName");
         adtSearchItem.addChildElement(identifier);

         SoapMessageElement inputAdtData = new SoapMessageElement(true, "inputAdtData");
         SoapMessageElement hl7Identifier = new SoapMessageElement(true, "hl7Identifier");
         SoapMessageElement segment = new SoapMessageElement("segment", "PID");
         SoapMessageElement field = new SoapMessageElement("field", 5);
         SoapMessageElement component = new SoapMessageElement("component", 1);
         hl7Identifier.addChildElement(segment);
         hl7Identifier.addChildElement(field);
         hl7Identifier.addChildElement(component);

         SoapMessageElement value = new SoapMessageElement("value", patient.getLastName());
         SoapMessageElement source = new SoapMessageElement("source", "S");
         inputAdtData.addChildElement(hl7Identifier);
         inputAdtData.addChildElement(value);
         inputAdtData.addChildElement(source);

         adtSearchItem.addChildElement(inputAdtData);
         searchItems.addChildElement(adtSearchItem);
      }

      // Added only when both the worktype and its id are present; the worktype name is not sent.
      if (worktype != null && worktype.getWorktypeId() != null) {
         searchItemsElement = new SoapMessageElement("worktypeID", worktype.getWorktypeId());
         searchItems.addChildElement(searchItemsElement);
      }

      // Only the CREATION_DATE type is sent, and start and end are both formatted with no null
      // check, so a range needs both.
      if (dateRange != null) {
         SoapMessageElement dateRangeElement = new SoapMessageElement(true, "dateRange");
         SoapMessageElement typeElement = new SoapMessageElement("type", "CREATION_DATE");

         Locale locale = Locale.getDefault();
         // The pattern has no zone suffix and the formatter is set to UTC. For example, a start of
         // 09:15 in a UTC+2 zone is sent as 07:15:00 on the UTC day.
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
         sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

         // The Calendar only passes each Date through setTime and getTime, so its zone has no
         // effect on the strings and it is reused for the end value.
         Calendar calStart = Calendar.getInstance();
         calStart.setTimeZone(TimeZone.getTimeZone("UTC"));

         calStart.setTime(dateRange.getStart());
         String strStartDate = sdf.format(calStart.getTime());
         calStart.setTime(dateRange.getEnd());
         String strEndDate = sdf.format(calStart.getTime());

         SoapMessageElement startElement = new SoapMessageElement("start", strStartDate);
         SoapMessageElement endElement = new SoapMessageElement("end", strEndDate);

         dateRangeElement.addChildElement(typeElement);
         dateRangeElement.addChildElement(startElement);
         dateRangeElement.addChildElement(endElement);

         searchItems.addChildElement(dateRangeElement);
      }

      message.addChildElement(searchItems);

      // Paging values go out unchecked, and the order is always by patient name.
      SoapMessageElement pagingOffsetElement = new SoapMessageElement("pagingOffset", pagingOffset);
      message.addChildElement(pagingOffsetElement);

      SoapMessageElement pagingMaxElement = new SoapMessageElement("pagingMax", pagingMax);
      message.addChildElement(pagingMaxElement);

      SoapMessageElement order = new SoapMessageElement("order", "PATIENT_NAME");
      message.addChildElement(order);

      try {
         // The timeout is set on the injected request before the envelope is built and sent.
         webServiceRequest.setTimeout(10000);
         envelope = SoapMessageCreator.createSoapMessage(message);
         SoapObject so = webServiceRequest.makeWebServiceCall(new WebServiceCommand(this.getClass(), envelope));
         logger.debug("GetHistoricalDocumentSearchService SO:" + so);

         // Only nested SoapObject properties are read as documents; primitive properties of the
         // response are skipped.
         for (int i = 0; i < so.getPropertyCount(); i++) {
            if (so.getProperty(i) instanceof SoapObject) {
               SoapObject s = (SoapObject) (so.getProperty(i));
               logger.debug("GetHistoricalDocumentsSearchService SO:" + s);

               // Any exception while reading one entry is caught below, so a malformed entry is
               // dropped and the loop goes on with the next.
               try {
                  String documentId = s.getPrimitivePropertySafelyAsString("jobID");
                  // The worktype id is not read from the response. A new Random draws a long for
                  // each entry, so two entries with the same worktype name get different ids.
                  Random random = new Random();
                  Long worktypeId = random.nextLong();
                  logger.info("setting the id for the document:" + documentId + " :" + worktypeId);

                  // Only the worktype name comes from the entry; every other constructor argument
                  // is a fixed value.
                  Worktype documentWorktype = new Worktype(worktypeId, s.getPrimitivePropertySafelyAsString("worktypeName"), null, null, null, false, false, null,
                           null, -1L, null, null, false, false);

                  Physician author = new Physician(s.getPrimitivePropertySafelyAsString("dictatorID"), s.getPrimitivePropertySafelyAsString("dictatorName"));
                  // Read as an ISO date with IsoDate.DATE; a parse exception drops the entry
                  // through the catch below.
                  Date creationDate = IsoDate.stringToDate(s.getPrimitivePropertySafelyAsString("creationDate"), IsoDate.DATE);
                  String documentStage = s.getPrimitivePropertySafelyAsString("documentStage");
                  String stat = s.getPrimitivePropertySafelyAsString("stat");

                  // Default name built from a preference value; it is kept only when reading
                  // patientName throws.
                  String patientName = "Unknown "
                           + DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getPatientUIStyleName();
                  try {
                     patientName = s.getPrimitivePropertySafelyAsString("patientName");
                  } catch (Exception e) {
                     logger.error("Subject name not found", e);
                  }

                  // Empty MRN is the fallback when the property can't be read; with the name
                  // fallback, this keeps a missing patient field from dropping the whole entry.
                  String mrn = "";
                  try {
                     mrn = s.getPrimitivePropertySafelyAsString("patientMedicalRecordNumber");
                  } catch (Exception e) {
                     logger.error("Error in patient medical record number", e);
                  }

                  // Built only from the returned name and MRN; the other arguments are fixed
                  // values, not taken from the search criteria.
                  Patient p = new Patient("dummy", null, null, "", patientName, "", null, mrn, null);
                  // Only the exact string "false" clears the flag: "true", "FALSE" or any other
                  // value leaves isAdhoc true, and a null stat throws here and drops the entry.
                  boolean isAdhoc = true;
                  if (stat.equals("false")) {
                     isAdhoc = false;
                  }
                  HistoricalDocument historicalDoc = new HistoricalDocument(
                           documentId,
                           author,
                           p,
                           documentWorktype,
                           null,
                           creationDate,
                           isAdhoc);
                  // Stage is not a constructor argument, so it is set afterwards, before the
                  // document is added.
                  historicalDoc.setStage(documentStage);

                  list.add(historicalDoc);
               } catch (Exception e) {
                  logger.error("Error in adding the document:", e);
               }
            }
         }

      } catch (WebServiceException e) {
         // Logged, and null is returned so the caller can tell a failed call from no matches.
         logger.error("HistoricalDocumentsSearchService search failed", e);
         isAuthenticated = e.isSoapFault();
         return null;
      }

      return list;
   }

   /**
    * Holds the patient of the latest patient-visit lookup. Each call overwrites it, and every
    * document that call returns references this same object.
    */
   private Patient mPatient;

   /**
    * Fetches the documents for one patient's visit; a null patient returns an empty list without
    * any call. Otherwise the MRN, patient id, first visit number and that visit's client facility
    * id are sent, and each nested response entry becomes a HistoricalDocument tied to the given
    * patient.
    */
   public List<HistoricalDocument> invokeHistoricalDocSearchForPatientVisit(Patient patient)
   {

      mPatient = patient;
      SoapMessageElement message = new SoapMessageElement(true, "GetDocumentsForPatientRequest",
               "http://www.medquist.com/services/v1/flex");

      SoapMessageElement patientElement = new SoapMessageElement(true, "patient");
      SoapMessageElement visitElement = new SoapMessageElement(true, "visit");

      // MPATIENT HAS THE SELECTED PATIENT INFORMATION
      List<HistoricalDocument> list = new ArrayList<HistoricalDocument>();

      if (mPatient != null) {

         SoapMessageElement mrnElement = new SoapMessageElement("mrn", mPatient.getMrn());
         patientElement.addChildElement(mrnElement);
         SoapMessageElement patientIdElement = new SoapMessageElement("patientId", mPatient.getPatientId());
         patientElement.addChildElement(patientIdElement);

         // Visit Info
         Visit visit = (Visit) mPatient.getVisits().get(0);

         // Only the first visit is sent. The patient must have at least one visit, and that
         // visit's client facility id must be non-null because it is converted with toString.
         SoapMessageElement visitNumberElement = new SoapMessageElement("visitNumber", visit.getVisitNumber());
         visitElement.addChildElement(visitNumberElement);
         SoapMessageElement clientFacilityIDElement = new SoapMessageElement("clientFacilityId",
                  visit.getClientFacilityId().toString());
         visitElement.addChildElement(clientFacilityIDElement);
         patientElement.addChildElement(visitElement);

         message.addChildElement(patientElement);
         SoapSerializationEnvelope envelope;
         try {
            webServiceRequest.setTimeout(10000);
            envelope = SoapMessageCreator.createSoapMessage(message);
            SoapObject so = webServiceRequest.makeWebServiceCall(new WebServiceCommand(this.getClass(), envelope));

            logger.debug("GetHistoricalDocumentService SO:" + so);

            // As in the criteria search, only nested SoapObject entries are read, but here entries
            // are not guarded one by one: a runtime exception from any entry leaves the method and
            // discards the list.
            for (int i = 0; i < so.getPropertyCount(); i++) {
               if (so.getProperty(i) instanceof SoapObject) {

                  SoapObject s = (SoapObject) (so.getProperty(i));
                  logger.debug("GetHistoricalDocumentService SO:" + s);

                  // The id is read from documentId here, not from jobID as in the criteria search.
                  String documentId = s.getPrimitivePropertySafelyAsString("documentId");

                  Random random = new Random();
                  Long worktypeId = random.nextLong();
                  logger.info("patient visit: setting the id for the document:" + documentId + " :" + worktypeId);

                  Worktype documentWorktype = new Worktype(worktypeId, s.getPrimitivePropertySafelyAsString("worktypeName"), null, null, null, false, false, null,
                           null, -1L, null, null, false, false);

                  // The physician is a nested object handed to SoapPhysicianParserHelper, not flat
                  // dictator fields; the cast requires it to be a SoapObject.
                  SoapObject sp = (SoapObject) s.getPropertySafely("physician");
                  Physician author = SoapPhysicianParserHelper.parsePhysician(sp);
                  String stat = null;

                  // A stat that can't be read counts as "false", so such an entry gets isReport
                  // false instead of being dropped.
                  try {
                     stat = s.getPrimitivePropertySafelyAsString("stat");
                  } catch (Exception e) {
                     logger.info("no stat property defined");
                     stat = "false";
                  }
                  Date creationDate = IsoDate.stringToDate(s.getPrimitivePropertySafelyAsString("creationDate"), IsoDate.DATE);
                  // Same rule as the criteria search: only the exact string "false" gives false.
                  boolean isReport = true;
                  if (stat.equals("false")) {
                     isReport = false;
                  }
                  // Unlike the criteria search, no stage is set, and the patient is the caller's
                  // object rather than one built from the response.
                  HistoricalDocument historicalDoc = new HistoricalDocument(
                           documentId,
                           author,
                           mPatient,
                           documentWorktype,
                           null,
                           creationDate,
                           isReport);

                  list.add(historicalDoc);
               }
            }

         } catch (WebServiceException e) {
            // Logged only: the history list builds on the result without a null check, so a
            // failed call still gives the empty list.
            logger.error("HistoricalDocumentsSearchService patient documents call failed", e);
            boolean isSoapFault = e.isSoapFault();
            // TODO: again, why don't we throw the exception?
            return list;
         }
      }

      return list;
   }
}
