package com.talmezo.fluencyflex.data_access;

import com.google.common.base.Optional;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Normal;
import com.talmezo.fluencyflex.beans.NormalContent;
import com.talmezo.fluencyflex.beans.Worktype;

import rx.Observable;

import java.util.List;

/**
 * Read side of the normals cache. Both results are wrapped in Observable. getContent reads local storage
 * only, and its Optional is absent when the content has not been stored.
 */
public interface NormalsManager
{

    /**
     * Provides the normals already known for the user, the clientFacility and the worktype.
     * @param clientFacility the client facility whose normals are included
     * @param worktype the worktype whose normals are included
     * @return the combined list of normals
     */
    Observable<List<Normal>> getNormals( ClientFacility clientFacility, Worktype worktype );

    /**
     * Loads the content of a normal from local storage.
     * @param standard the normal whose content is requested
     * @return the content, if stored
     */
    Observable<Optional<NormalContent>> getContent( Normal standard );

}
