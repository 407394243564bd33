/*
 * Turns one handoff-report entry into a HandoffReportListResponse by reading its facility and
 * worktype ids, a yyyy-MM-dd date, the version and the worktype name.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class SoapHandoffReportParserHelper {

	/**
	 * Converts a  SoapObject to a HandoffReportListResponse object.
	 *
	 * @param handoffReport
	 * 			- A SoapObject containing info for a handoff report list response.
	 *
	 * @return HandoffReportListResponse
	 */
	public static HandoffReportListResponse parseHandoffReportListResponse(SoapObject handoffReport) {
		try {
			Long cfId = SoapObjectParserHelper.parseAsLong(handoffReport, "cfId");
			Long worktypeId = SoapObjectParserHelper.parseAsLong(handoffReport, "worktypeId");
			// SimpleDateFormat uses the device's default time zone here, so the result is midnight
			// of that day in local time.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(handoffReport.getPropertyAsString("date"));
			Integer version = SoapObjectParserHelper.parseAsInteger(handoffReport, "version");
			String worktypeName = handoffReport.getPropertyAsString("worktypeName");

			return new HandoffReportListResponse(cfId, worktypeId, date, version, worktypeName);
		} catch (Exception e) {
			return null;
		}
	}
}
