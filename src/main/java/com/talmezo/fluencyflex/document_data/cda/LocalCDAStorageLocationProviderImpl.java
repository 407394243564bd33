/*
 * Builds the local CDA paths for a document, all in one document_body directory under the current
 * user's storage path, named by the local document id with the suffixes ".cda", ".new.cda" and
 * ".temp.cda". Every path getter returns null when the user has no storage path.
 */
package com.talmezo.fluencyflex.document_data.cda;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalCDAStorageLocationProviderImpl implements LocalCDAStorageLocationProvider
{
    private final static Logger logger = LoggerFactory.getLogger(LocalCDAStorageLocationProviderImpl.class.getSimpleName());

    @Override
    public String getCDAPathForDocument(Document document)
    {
        String cdaStoragePath = this.getCDAStoragePath();
        if (cdaStoragePath == null)
        {
            return null;
        }
        // For storage "/data/u1" and local id 42 this gives "/data/u1/document_body/42.cda"; the
        // downloaded and temp names differ only in suffix, so renames between them stay within one
        // directory.
        return cdaStoragePath + "/" + document.getLocalDocumentId() + ".cda";
    }

    @Override
    public String getCDAStoragePath()
    {
        String path = null;
        String storagePath = DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider().getLocalStoragePathForCurrentUser();
        if (storagePath == null)
        {
            logger.warn("Local path for the user was null");
        }
        else
        {
            path = storagePath + "/document_body";
            File file = new File(path);
            // Created on demand by every path lookup; mkdir makes only the last directory and its
            // result is not checked, so the path is returned even when creation failed.
            if (!file.isDirectory())
            {
                logger.debug("CDA dir DOESN'T exists. Will create " + path);
                file.mkdir();
            }
        }
        return path;
    }

    @Override
    public String getDownloadedCDAPathForDocument(Document document)
    {
        String cdaStoragePath = this.getCDAStoragePath();
        if (cdaStoragePath == null)
        {
            return null;
        }
        return cdaStoragePath + "/" + document.getLocalDocumentId() + ".new.cda";
    }

    @Override
    public String getTempCDAPathForDocument(Document document)
    {
        String cdaStoragePath = this.getCDAStoragePath();
        if (cdaStoragePath == null)
        {
            return null;
        }
        return cdaStoragePath + "/" + document.getLocalDocumentId() + ".temp.cda";
    }  
}
