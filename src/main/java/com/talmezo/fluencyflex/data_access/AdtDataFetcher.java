/*
 * Supplies an Observable holding the ADT data for one worktype at the enricher's facility.
 * WorktypeEnricher wraps it in Observable.defer, so the fetch waits until something subscribes.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.RetreiveADTDataServiceResponse;
import com.talmezo.fluencyflex.beans.Worktype;

import rx.Observable;
import rx.functions.Func0;

class AdtDataFetcher implements Func0<Observable<RetreiveADTDataServiceResponse>> {
    final WorktypeEnricher enricher;
    final Worktype worktype;

    AdtDataFetcher(WorktypeEnricher worktypeEnricher, Worktype worktype) {
        this.enricher = worktypeEnricher;
        this.worktype = worktype;

    }

    @Override
    public Observable<RetreiveADTDataServiceResponse> call() {
        WorktypesManagerImpl.logger.debug("Get ADT called for " + worktype);
        // The service call runs when call() runs, before just wraps the result; a null response is
        // emitted unchanged.
        return Observable.just(
                DependencyInjectionDelegate.getDataAccessComponent().adtDataManager()
                        .retrieveADTData(null, null, enricher.facility, worktype, null)
        );
    }
}
