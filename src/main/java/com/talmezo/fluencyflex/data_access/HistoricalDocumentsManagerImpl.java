/*
 * Delegates both historical document lookups to the search service taken from the internal data
 * access component, passing each paging, sorting and filter argument through unchanged. Any list
 * the service returns is wrapped in a read-only view, so callers cannot add or remove entries. A
 * null result from the service is handed back as null, not as an empty list.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.DateRange;
import com.talmezo.fluencyflex.beans.HistoricalDocument;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements {@link com.talmezo.fluencyflex.data_access.HistoricalDocumentsManager} interface.
 */
public class HistoricalDocumentsManagerImpl implements HistoricalDocumentsManager
{
    @Override
    public List<HistoricalDocument> getHistoricalDocuments( Patient p, Integer pageIndex, Integer pageSize, Integer listSize, String sortBy,
                                                            Worktype worktype, DateRange dateRange, int startDate, int endDate )
    {
        List<HistoricalDocument> docs = new ArrayList<HistoricalDocument>();

        List<HistoricalDocument> result = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().historicalDocumentSearchService()
                .invokeHistoricalDocSearch( p, pageIndex, pageSize, listSize, sortBy, worktype, dateRange, startDate, endDate );
        if( result != null )
        {
            // The view is backed by the service's list, so any later change to that list stays
            // visible to callers.
            docs = Collections.unmodifiableList( result );
        }
        else
        {
            docs = null;
        }

        return docs;
    }

    @Override
    public List<HistoricalDocument> getHistoricalDocumentsForVisit( Patient p )
    {
        List<HistoricalDocument> documentList = new ArrayList<HistoricalDocument>();

        List<HistoricalDocument> result = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().historicalDocumentSearchService()
                .invokeHistoricalDocSearchForPatientVisit( p );
        if( result != null )
        {
            documentList = Collections.unmodifiableList( result );
        }
        else
        {
            // Callers must check for null before iterating, as with getHistoricalDocuments.
            documentList = null;
        }

        return documentList;
    }
}
