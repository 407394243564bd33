/*
 * Turns one worktype into a new Worktype that carries its ADT data and its sorted preferred
 * headings, for use as a flatMap function. Each call zips two deferred sources: AdtDataFetcher,
 * which reads the stored facility, and an inline source that fetches and sorts the headings. Each
 * source emits one value, so the zip emits one combined Worktype. An exception in either source
 * ends the stream with an error instead.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.DocumentHeading;
import com.talmezo.fluencyflex.beans.RetreiveADTDataServiceResponse;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

import java.util.Collections;
import java.util.List;

/**
 * Combines a worktype with its ADT data and preferred headings.
 */
class WorktypeEnricher implements Func1<Worktype, Observable<Worktype>> {

    /**
     * Facility passed to the ADT query by AdtDataFetcher; it is set once, at construction.
     */
    final ClientFacility facility;

    WorktypeEnricher(WorktypesManagerImpl worktypesManager,
            ClientFacility facility) {
        this.facility = facility;

    }

    @Override
    public Observable<Worktype> call(final Worktype worktype) {
        // Defer keeps both fetches from running until flatMap subscribes, so they run on whatever
        // thread the caller's chain subscribes on.
        return Observable.zip(
                Observable.defer(new AdtDataFetcher(this, worktype)),
                Observable.defer(new Func0<Observable<List<DocumentHeading>>>() {
                    @Override
                    public Observable<List<DocumentHeading>> call() {
                        WorktypesManagerImpl.logger.debug("Get Heading called for " + worktype);
                        List<DocumentHeading> documentHeading =
                                InternalDependencyInjectionDelegate
                                        .getInternalDataAccessComponent()
                                        .getPreferredHeadingsService()
                                        .getPreferredHeadings(worktype);
                        // Sorts the service's list in place by the headings' natural order; a null
                        // list throws NullPointerException, which the zip passes on as an error.
                        Collections.sort(documentHeading);
                        WorktypesManagerImpl.logger.debug("Headings: " + documentHeading);
                        return Observable.just(documentHeading);
                    }
                }),
                new Func2<RetreiveADTDataServiceResponse, List<DocumentHeading>, Worktype>() {
                    @Override
                    public Worktype call(RetreiveADTDataServiceResponse adtData,
                            List<DocumentHeading> DocumentHeading) {
                        WorktypesManagerImpl.logger.debug("Zip called for " + worktype);
                        // Every other field is copied from the input worktype. The ADT list
                        // becomes null when the response is null, and the headings list is the
                        // sorted one.
                        return new Worktype(worktype.getWorktypeId(),
                                worktype.getWorktypeName(),
                                worktype.getWorktypeNumber(),
                                worktype.getMmodalId(), worktype.getDataSetId(),
                                worktype.getAutopopulatedDOS(),
                                worktype.getEnableDictatedForFlag(),
                                adtData != null ? adtData.getAdtDataList() : null, DocumentHeading,
                                worktype.getDefaultStandardId(), worktype.getMinAddressees(),
                                worktype.getMaxAddressees(), worktype.getEnableAddressee(),
                                worktype.getAllowPatientAsRecepient());
                    }
                });
    }

}
