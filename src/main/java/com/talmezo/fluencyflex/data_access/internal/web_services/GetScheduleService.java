package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.Schedule;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapAppointmentParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for invoking the "getSchedule" web service
 */
public class GetScheduleService {

    /**
     * The logger is named by the simple class name, not the fully qualified one.
     */
    private final static Logger logger = LoggerFactory.getLogger(GetScheduleService.class.getSimpleName());

    @Authenticated
    WebServiceRequest webServiceRequest;

    public GetScheduleService() { }

    /**
     * Execute the "getSchedule" web service.
     *
     * @param startDate Calendar object representing the start date of the period for which schedule
     *                  information is being retrieved.
     * @param endDate   Calendar object representing the end date of the period for which schedule
     *                  information is being retrieved.
     * @param physician The {@link Physician} we want to get the schedule information for.
     * @return          a list of {@link com.talmezo.fluencyflex.beans.Schedule} objects, or null if
     *                  the call failed
     */
    public List<Schedule> invokeGetSchedule(Calendar startDate, Calendar endDate, Physician physician) {
        SoapMessageElement soapMessage = new SoapMessageElement(true, "getScheduleRequest",
                "http://ws.example/services/v1/flex");
        // Only the day is sent, because yyyy-MM-dd drops the time of day. The day is taken in the
        // default time zone, so a Calendar set in another zone near midnight can format to a
        // different date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String from = sdf.format(startDate.getTime());
        String to = sdf.format(endDate.getTime());
        soapMessage.addChildElement(new SoapMessageElement("from", from));
        soapMessage.addChildElement(new SoapMessageElement("to", to));
        // startDate, endDate and physician are all read before the try. A null argument therefore
        // throws to the caller instead of producing the documented null.
        soapMessage.addChildElement(new SoapMessageElement("userId", physician.getUserId()));
        List<Schedule> schedules = new ArrayList<Schedule>();
        SoapObject resultSoapObject;
        try {
            // Make the service call.
            webServiceRequest.setTimeout(10000);

            // The timeout is set on the injected request just before this call. It is half the
            // value GetPatientsService sets for its own call.
            resultSoapObject = webServiceRequest.makeWebServiceCall(new WebServiceCommand
                    (this.getClass(), SoapMessageCreator.createSoapMessage(soapMessage)));
            logger.debug("GetScheduleService SO:" + resultSoapObject);
            // Iterate through the Schedules and populate the response.
            for (int i = 0; i < resultSoapObject.getPropertyCount(); i++) {
                // One Schedule is added per child, so the list size always equals the child count.
                // A child that is not a SoapObject becomes a Schedule with no fields set.
                Schedule schedule = new Schedule();
                if (resultSoapObject.getProperty(i) instanceof SoapObject) {
                    SoapObject schedResultSO = (SoapObject) resultSoapObject.getProperty(i);
                    logger.debug("GetScheduleService SO:" + schedResultSO);
                    try {
                        // Any exception along the appointment, patient and visit path jumps to the
                        // catch. That includes a value failing the SoapObject cast. The catch then
                        // reads clientFacilityId from the schedule element itself.
                        SoapObject appointmentSO = (SoapObject) schedResultSO.getProperty(
                                "appointment");
                        SoapObject patientSO = (SoapObject) appointmentSO.getProperty("patient");
                        SoapObject visitSO = (SoapObject) patientSO.getProperty("visit");
                        schedule.setClientFacilityId(visitSO.getPropertySafelyAsString("clientFacilityId"));
                    } catch (Exception me) {
                        // This is logged at error level even though the fallback below still fills
                        // the facility id.
                        logger.error("Visit object missing:", me);
                        // Look for clientFacilityId in the Schedule Object.
                        String clientFacilityId = schedResultSO.getPropertySafelyAsString("clientFacilityId");
                        schedule.setClientFacilityId(clientFacilityId);
                    }
                    schedule.setUserId(schedResultSO.getPropertySafelyAsString("userId"));
                    schedule.setScheduleId(schedResultSO.getPropertySafelyAsString("scheduleId"));
                    schedule.setAppointments(SoapAppointmentParserHelper.parseSchedules(schedResultSO));
                }
                schedules.add(schedule);
            }
            // The list is returned from inside the try, so null comes only from the catch path.
            return schedules;
        } catch (WebServiceException e) {
            logger.info(e.toString());
            if (e.isSoapFault()) {
            }
        }
        // Any WebServiceException gives null, while an empty schedule gives an empty list. Callers
        // must tell the two apart.
        return null;
    }
}
