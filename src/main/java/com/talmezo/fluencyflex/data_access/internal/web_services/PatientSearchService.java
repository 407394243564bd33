/*
 * Searches the server for patients and turns each returned record into a Patient. Both
 * invokePatientSearch overloads build a searchForPatientRequest SOAP tree that holds a company id,
 * an identifier and one inputAdtData node per search criterion. Each sends the tree through the
 * injected authenticated WebServiceRequest and reads every top-level property of the reply as one
 * patient. The first overload hands request nodes and reply parsing to helper classes and sets a
 * timeout. The second pairs HL7 segment/field/component maps with space-separated search terms and
 * parses patients and their visits inline. Both return an empty list instead of throwing when the
 * call fails.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTSearchConfig;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.VisitSearchContext;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.MarshalEnum;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapADTParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapObjectParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPatientParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapVisitParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatientSearchService {

    private static final Logger logger = LoggerFactory.getLogger(PatientSearchService.class.getSimpleName());
    /**
     * Set by PatientSearchService_MembersInjector after construction; both search methods use it.
     */
    @Inject @Authenticated
    WebServiceRequest webServiceRequest;

    @Inject
    public PatientSearchService(){}

    /**
     * Builds one inputAdtData node per ADTData entry through SoapADTParserHelper; an empty
     * adtDataList sends only the company id and the identifier. Returns the parsed patients, or an
     * empty list if the call throws a WebServiceException.
     */
    public List<Patient> invokePatientSearch(ClientFacility clientFacility, ADTSearchConfig adtSearchConfig, List<ADTData> adtDataList) {

        SoapMessageElement initRootNode = new SoapMessageElement(true, "searchForPatientRequest", "http://www.services.example/services/v1/flex");
        SoapMessageElement companyId = new SoapMessageElement("companyId", clientFacility.getClientFacilityId());
        SoapMessageElement identifier = new SoapMessageElement("identifier", adtSearchConfig.getIdentifier());
        initRootNode.addChildElement(companyId);
        initRootNode.addChildElement(identifier);

        for (ADTData adt: adtDataList) {
            SoapMessageElement adtNode = SoapADTParserHelper.getSoapMessageForInputADTData(adt);
            initRootNode.addChildElement(adtNode);
        }
        List<Patient> patients = new ArrayList<Patient>();
        try {
            SoapSerializationEnvelope soapMessage = SoapMessageCreator.createSoapMessage(initRootNode);
            // Registers a marshaller for SourceType on this envelope, so SourceType values in the
            // request can be serialized. It must run after the envelope is created and before the
            // call.
            MarshalEnum marshalEnum = new MarshalEnum(SourceType.class, "SourceType");
            marshalEnum.register(soapMessage);
            // Sets the timeout on the injected request object to 20000. Nothing here resets it, so
            // the value stays on that object for later calls through it.
            webServiceRequest.setTimeout(20000);
            SoapObject response = webServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(), soapMessage));
            // Each top-level property of the reply is cast to SoapObject and parsed as one
            // patient, so the list keeps the reply's order.
            for (int i = 0; i < response.getPropertyCount(); i++) {

                SoapObject patientList = (SoapObject) response.getProperty(i);
                Patient patient = SoapPatientParserHelper.parsePatient(patientList);
                patients.add(patient);
            }
        } catch (WebServiceException e) {
            logger.error("Exception", e);
        }
        return patients;
    }

    /**
     * Pairs each entry of hl7DataMap with the search term at the same index. Entry j should hold
     * the keys hl7Segment, hl7Field and hl7Component, and there must be at least as many terms as
     * entries. companyId is also copied into every parsed Visit.
     */
    public List<Patient> invokePatientSearch(Long companyId, String identifier,
                                             ArrayList<HashMap<String, String>> hl7DataMap, String searchString) {
        SoapMessageElement initRootNode = new SoapMessageElement(true, "searchForPatientRequest", "http://www.services.example/services/v1/flex");
        SoapMessageElement companyIdNode = new SoapMessageElement("companyId", companyId);
        SoapMessageElement identifierNode = new SoapMessageElement("identifier", identifier);
        initRootNode.addChildElement(companyIdNode);
        initRootNode.addChildElement(identifierNode);
        ArrayList<String> searchArray = new ArrayList();
        // Splits on single spaces, so "Smith John" gives Smith and John, and a string without a
        // space becomes one term. Two spaces in a row produce an empty term between them, while
        // split drops trailing empty terms.
        if(searchString.contains(" ")){
            String[] terms = searchString.split(" ");
            for(String term : terms){
                searchArray.add(term);
            }
        }else{
            searchArray.add(searchString);
        }
        // Example: with two map entries and the search string "Smith John", entry 0 is sent with
        // the value Smith and entry 1 with John, each inside its own inputAdtData node.
        for (int j = 0;j <hl7DataMap.size() ; j++) {
            SoapMessageElement inputAdtData = new SoapMessageElement(true, "inputAdtData");
            SoapMessageElement hl7Identifier = new SoapMessageElement(true, "hl7Identifier");
            SoapMessageElement hl7Segment = new SoapMessageElement("segment", hl7DataMap.get(j).get("hl7Segment"));
            SoapMessageElement hl7Field = new SoapMessageElement("field", hl7DataMap.get(j).get("hl7Field"));
            SoapMessageElement hl7Component = new SoapMessageElement("component", hl7DataMap.get(j).get("hl7Component"));
            SoapMessageElement value = new SoapMessageElement("value", searchArray.get(j));
            SoapMessageElement source = new SoapMessageElement("source", "S");
            hl7Identifier.addChildElement(hl7Segment);
            hl7Identifier.addChildElement(hl7Field);
            hl7Identifier.addChildElement(hl7Component);
            inputAdtData.addChildElement(hl7Identifier);
            inputAdtData.addChildElement(value);
            inputAdtData.addChildElement(source);
            initRootNode.addChildElement(inputAdtData);
        }

        List<Patient> patients = new ArrayList<Patient>();
        try {
            SoapObject response = webServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(), SoapMessageCreator.createSoapMessage(initRootNode)));
            logger.debug("inside patient search service request");
            for (int i = 0; i < response.getPropertyCount(); i++) {
                logger.debug("PatientService record:"+i);
                SoapObject patientObj = (SoapObject) response.getProperty(i);
                Patient patient = null;
                String patientId, firstName, lastName, middleName, gender, mrn;
                Integer age = null;

                // Any failure while reading age is ignored. A missing or unparsable age ends up as
                // 0 through the null check that follows.
                try{
                    age = SoapObjectParserHelper.parseAsInteger(patientObj, "age");
                }catch (Exception e){
                }

                if(age == null)
                {
                    age = 0;
                }
                // A new formatter with an English locale is made for each record. A missing or
                // badly formatted dateOfBirth is logged and leaves the date null; the patient is
                // still kept.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date dateOfBirth = null;
                try{
                    dateOfBirth = sdf.parse(patientObj.getPropertyAsString("dateOfBirth"));
                }
                catch(Exception ex){
                    logger.debug("Error in parsing date of birth:"+patientObj.getPropertyAsString("dateOfBirth"), ex);
                }
                logger.debug("Soap obj:"+patientObj);
                firstName = patientObj.getPropertyAsString("firstName");
                lastName = patientObj.getPropertyAsString("lastName");
                middleName = patientObj.getPropertyAsString("middleName");
                gender = patientObj.getPropertyAsString("gender");
                // An empty gender is replaced by a single space, so gender.charAt(0) below always
                // has a character to read.
                if(gender.equals("")){
                    gender = " ";
                }
                mrn = patientObj.getPropertyAsString("mrn");
                patientId = patientObj.getPropertyAsString("patientId");
                ArrayList<Visit> visits =new ArrayList<>();
                // Visits are found by scanning every child of the patient record and keeping only
                // nested SoapObjects that have a visitId property. Scalar fields such as firstName
                // fail the instanceof check and are skipped.
                for (int j = 0; j < patientObj.getPropertyCount(); j++) {
                    if(patientObj.getProperty(j) instanceof SoapObject)
                    {
                        SoapObject visit = (SoapObject) patientObj.getProperty(j);
                        if(visit.hasProperty("visitId"))
                        {
                            System.out.println(visit);
                            Date admissionDate= null, dischargeDate= null, dateOfService = null;
                            // Each date is parsed only when the property exists and is non-null. A
                            // ParseException is logged and leaves that date null, so one bad date
                            // does not drop the visit.
                            if(visit.hasProperty("admissionDate") && visit.getPropertySafely("admissionDate")!=null){
                                SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
                                try{
                                    admissionDate = formatter.parse(visit.getPropertyAsString("admissionDate"));
                                }
                                catch(ParseException ex){
                                    logger.debug("Error in parsing admission date:"+visit.getPropertyAsString("admissionDate"));
                                    ex.printStackTrace();
                                }
                            }

                            if(visit.hasProperty("dischargeDate") && visit.getPropertySafely("dischargeDate")!=null){
                                SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
                                try{
                                    dischargeDate = formatter.parse(visit.getPropertyAsString("dischargeDate"));
                                }
                                catch(ParseException ex){
                                    logger.debug("Error in parsing discharge date:"+visit.getPropertyAsString("dischargeDate"));
                                    ex.printStackTrace();
                                }
                            }

                            if(visit.hasProperty("dateOfService") && visit.getPropertySafely("dateOfService")!=null){
                                SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
                                try{
                                    dateOfService = formatter.parse(visit.getPropertyAsString("dateOfService"));
                                }
                                catch(ParseException ex){
                                    logger.debug("Error in parsing dateOfService:"+visit.getPropertyAsString("dateOfService"));
                                    ex.printStackTrace();
                                }
                            }

                            Long visitId = null;
                            // A visitId that is not a valid long, such as "V12", becomes null
                            // instead of failing the visit.
                            if(visit.getPropertySafely("visitId")!=null){
                                try{
                                    visitId = Long.parseLong(visit.getPropertyAsString("visitId"));
                                }
                                catch(Exception e){
                                    visitId = null;
                                }
                            }
                            String visitNum = null;
                            if(visit.getPropertySafely("visitNumber")!=null)
                            {
                                visitNum = visit.getPropertyAsString("visitNumber");
                            }


                            // Search contexts are read from the same visit node.
                            ArrayList<VisitSearchContext> visitSearchContexts = SoapVisitParserHelper.parseVisitSearchContexts(visit);

                            // Only the three dates, the visit id and number, the caller's
                            // companyId and the search contexts are filled; every other
                            // constructor slot receives null.
                            Visit visitObj = new Visit(admissionDate, dischargeDate, dateOfService, null, null, null,
                                    visitId, visitNum, companyId, null, null, null, null, null, visitSearchContexts);
                            visits.add(visitObj);


                        }
                    }
                }
                // Construction errors are caught and logged for each patient separately, so one
                // bad record is skipped and the remaining records are still added.
                try {
                    patient = new Patient(patientId, age, dateOfBirth, firstName, lastName, middleName, gender.charAt(0), mrn, visits);
                    logger.debug("Post patient obj creation");
                    logger.debug("post set visit method" + patient);
                    patients.add(patient);
                } catch (Exception e) {
                    logger.error("Addition patient object crashed", e);
                }

            }
        } catch (WebServiceException e) {
            // The list built so far is returned; it is empty when the call itself failed.
            logger.error("Exception", e);
            e.isSoapFault();
        }
        return patients;
    }
}
