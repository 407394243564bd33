/*
 * Fetches one job by id with a getJobRequest and maps the first child of the reply into a
 * GetJobResponse. Scalar fields are read by name. A single pass over the job's children then sorts
 * adtDataItem, adtPhysician and cc entries into three lists. Optional audioFile, department and
 * location parts are parsed when present. The method returns null when the reply has no children
 * or the call throws WebServiceException.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.PurchaserDepartment;
import com.talmezo.fluencyflex.beans.PurchaserLocation;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.AudioFileTransferMetadata;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.GetJobResponse;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapADTParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapFileMetadataParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapObjectParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPhysicianParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetJobService
{
    private static final Logger logger = LoggerFactory.getLogger(GetJobService.class.getSimpleName());
    /**
     * Set by GetJobService_MembersInjector, which assigns this package-private field directly.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    public GetJobResponse invokeGetJob(String jobId)
    {
        SoapMessageElement root = new SoapMessageElement(true, "getJobRequest", "http://www.medquist.com/services/v1/flex");
        // The job id is the only child of the request.
        SoapMessageElement ref = new SoapMessageElement("jobId", jobId);
        root.addChildElement(ref);
        try
        {
            webServiceRequest.setTimeout(60000);//60 s
            // Both timeouts are set on the injected request object before the command is built, so
            // they are in place when makeWebServiceCall runs.
            webServiceRequest.setReadTimeOut(45000);
            WebServiceCommand command = new WebServiceCommand(getClass(), SoapMessageCreator.createSoapMessage(root));
            SoapObject soapObject = webServiceRequest.makeWebServiceCall(command);
            logger.debug("GetJobService SO: " + soapObject);
            // Only property 0 is read and any later top-level children are ignored. A reply with
            // no children skips to the final return null.
            if (soapObject.getPropertyCount() > 0) {
                SoapObject so = (SoapObject) soapObject.getProperty(0);
                logger.debug("GetJobService Job SO: " + so);

                Integer audioLength = SoapObjectParserHelper.parseAsInteger(so, "audioLength");

                String bodyText = so.getPropertyAsString("bodyText");
                String dictationJobId = so.getPropertyAsString("dictationJobId");
                Integer jobVersion = SoapObjectParserHelper.parseAsInteger(so, "jobVersion");
                String noteText = so.getPropertyAsString("noteText");
                // Uses getPropertyAsString rather than the safely variant used elsewhere.
                // Boolean.valueOf gives true only for the text true in any letter case.
                Boolean stat = Boolean.valueOf(so.getPropertyAsString("stat"));


                List<ADTData> adtData = new ArrayList<ADTData>();
                // Raw List, because it holds whatever parseHL7Physician returns.
                List adtPhysician = new ArrayList();
                List<Physician> ccPhysician = new ArrayList<Physician>();
                // Each child is dispatched by its exact name, and children with other names,
                // including the scalars read above, are skipped. Repeated names add one entry each
                // in reply order: children cc, adtDataItem, cc give two cc physicians and one ADT
                // item.
                for (int i = 0; i < so.getPropertyCount(); i++)
                {
                    PropertyInfo soPropertyInfo = new PropertyInfo();
                    so.getPropertyInfo(i, soPropertyInfo);
                    if (soPropertyInfo.getName().equals("adtDataItem"))
                    {
                        ADTData element = SoapADTParserHelper.parseADTData((SoapObject) so.getProperty(i));
                        adtData.add(element);
                    }
                    else if (soPropertyInfo.getName().equals("adtPhysician"))
                    {
                        adtPhysician.add(SoapADTParserHelper.parseHL7Physician((SoapObject) so.getProperty(i)));
                    }
                    else if (soPropertyInfo.getName().equals("cc"))
                    {
                        Physician physician = SoapPhysicianParserHelper.parsePhysician((SoapObject) so.getProperty(i));
                        ccPhysician.add(physician);
                    }
                }

                // Empty ADT lists become null, while ccPhysician stays an empty list. For example,
                // a job with one cc child and no ADT children yields a ccPhysician list of size 1
                // and both ADT lists null.
                if (adtData.size() == 0)
                {
                    adtData = null;
                }
                if (adtPhysician.size() == 0)
                {
                    adtPhysician = null;
                }

                AudioFileTransferMetadata metadata = null;
                if (so.hasProperty("audioFile"))
                {
                    // parseAudioFile receives the whole job object, not the audioFile child.
                    metadata = SoapFileMetadataParserHelper.parseAudioFile(so);
                    logger.debug("Audio file: " + metadata);
                }
                PurchaserDepartment dept = null;
                // Department and location are read the same way. Each stays null when hasProperty(...) is
                // false for its name.
                if(so.hasProperty("department")){
                    SoapObject ob = (SoapObject)so.getPropertySafely("department");
                    int id = SoapObjectParserHelper.parseAsInteger(ob, "id");
                    String code = ob.getPrimitivePropertyAsString("code");
                    String name = ob.getPrimitivePropertyAsString("name");
                    dept = new PurchaserDepartment(id,code,name);
                }
                PurchaserLocation loc = null;
                if(so.hasProperty("location")){
                    SoapObject ob = (SoapObject)so.getPropertySafely("location");
                    int id = SoapObjectParserHelper.parseAsInteger(ob, "id");
                    String code = ob.getPrimitivePropertyAsString("code");
                    String name = ob.getPrimitivePropertyAsString("name");
                    loc = new PurchaserLocation(id,code,name);
                }

                // The only non-null return. Every other path reaches the final return null.
                return new GetJobResponse(audioLength, bodyText, dictationJobId, jobVersion, noteText, stat, ccPhysician, adtData, adtPhysician, metadata, dept, loc);
            }
        }
        catch (WebServiceException e)
        {
            // Only logged, with the job id. Faults and other WebServiceExceptions both end at
            // return null.
            logger.error("GetJobService call failed for job " + jobId, e);
            if (e.isSoapFault())
            {
            }
        }
        return null;
    }
}
