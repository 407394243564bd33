/*
 * Declares lookups of HistoricalDocument records for a patient: a filtered search taking
 * search-field, date-range and worktype keys plus firstResult and maxResults paging arguments, and
 * a visit lookup.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.DateRange;
import com.talmezo.fluencyflex.beans.HistoricalDocument;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Worktype;

import java.util.List;

public interface HistoricalDocumentsManager {
    List<HistoricalDocument> getHistoricalDocuments(Patient patient, Integer searchField, Integer dateRangeKey,
                                                    Integer worktypeKey, String contextName, Worktype worktype, DateRange dateRange, int firstResult, int maxResults);
    List<HistoricalDocument> getHistoricalDocumentsForVisit(Patient patient);
}
