/*
 * Derives per-user file paths for handoff report PDFs. getHandoffReportStoragePath appends
 * "/handoff_report" to the current user's local directory and creates that folder if it is
 * missing. preparePath adds date, cfId, worktype and version segments. Each public getter appends
 * its own suffix: ".pdf", ".new.pdf" or ".temp.pdf". Every method returns null when there is no
 * local directory for the current user.
 */
package com.talmezo.fluencyflex.handoff_report_data;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;

import java.io.File;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides locations for pdf files
 */
public class LocalHandoffStorageLocationProviderImpl implements LocalHandoffStorageLocationProvider {
    private static final Logger logger = LoggerFactory.getLogger(LocalHandoffStorageLocationProviderImpl.class.getSimpleName());

    @Override
    public String getHandoffReportStoragePath() {
        String localDirectoryForUser = DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider()
                .getLocalStoragePathForCurrentUser();

        if (localDirectoryForUser == null) {
            logger.warn("Local path for the user was null");
            return null;
        }

        localDirectoryForUser += "/handoff_report";

        File handoff_dir = new File(localDirectoryForUser);
        if (!handoff_dir.isDirectory()) {
            logger.debug("handoff dir DOESN'T exists. Will create " + localDirectoryForUser);
            // mkdir creates only the last directory level, and its result is not checked. The path
            // is returned whether or not creation worked.
            handoff_dir.mkdir();
        }

        return localDirectoryForUser;
    }

    private String preparePath(HandoffReportListResponse report) {
        String localPath = this.getHandoffReportStoragePath();
        if (localPath == null) {
            return null;
        }

        // The pattern contains slashes, so the date becomes three nested path segments (month,
        // day, year). It uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String date = simpleDateFormat.format(report.getDate());

        // Example: with cfId 7, worktype 3 and version 2, the result ends in
        // "/handoff_report/<month>/<day>/<year>/7/3/2/". None of these nested folders are created
        // here.
        return localPath + "/" + date + "/" + report.getCfId() + "/" + report.getWorktypeId() + "/" + String.valueOf(report.getVersion()) + "/";
    }

    @Override
    public String getPDFPathForReport(HandoffReportListResponse report) {
        String localPath = this.preparePath(report);
        if (localPath == null) {
            return null;
        }

        // preparePath ends in "/", so the file itself is named ".pdf" inside the version folder,
        // for example ".../7/3/2/.pdf".
        return localPath + ".pdf";
    }

    @Override
    public String getDownloadedPDFPathForReport(HandoffReportListResponse report) {
        String localPath = this.preparePath(report);
        if (localPath == null) {
            return null;
        }

        return localPath + ".new.pdf";
    }

    @Override
    public String getTempPDFPathForReport(HandoffReportListResponse report) {
        String localPath = this.preparePath(report);
        if (localPath == null) {
            return null;
        }

        return localPath + ".temp.pdf";
    }
}
