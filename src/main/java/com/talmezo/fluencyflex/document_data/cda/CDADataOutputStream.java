/*
 * Opens a document's CDA file for encrypted writing. prepare picks the target path from the file
 * type and creates or truncates that file. It then opens the inherited numberProvider with the
 * pass-phrase pair and sets up an MD5 digester, leaving these inherited fields for the base class
 * writes. Failures are logged and reported by returning false rather than thrown, except for the
 * Session and Temp types.
 */
package com.talmezo.fluencyflex.document_data.cda;

import android.util.Pair;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataOutputStreamImpl;
import com.talmezo.fluencyflex.numbers.NumberProvider;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDADataOutputStream extends DocumentDataOutputStreamImpl
{
    private final static Logger logger = LoggerFactory.getLogger(CDADataOutputStream.class.getSimpleName());

    public CDADataOutputStream()
    {
        super(logger);
    }

    @Override
    public boolean prepare(Document document, DocumentDataFileType fileType, Pair<String, String> filePassPhrase)
    {
        String filePath;
        // The position of the default label has no effect: any type other than Downloaded, Session
        // and Temp writes to the regular CDA path.
        switch (fileType) {
            default:
                filePath = DependencyInjectionDelegate.getDocumentDataComponent().localCDAStorage().getCDAPathForDocument(document);
                break;
            case Downloaded:
                filePath = DependencyInjectionDelegate.getDocumentDataComponent().localCDAStorage().getDownloadedCDAPathForDocument(document);
                break;
            case Session:
                // NotImplementedException is unchecked, so these two types leave prepare by
                // exception rather than by returning false.
                throw new NotImplementedException("This is not implemented");
            case Temp:
                throw new NotImplementedException("This is not implemented");
        }

        if (filePath == null)
        {
            logger.error("Could not get the CDA path");
            return false;
        }
        try
        {
            // The false flag truncates an existing file, so each prepare starts the target empty.
            outputStream = new FileOutputStream(filePath, false);
            numberProvider = new NumberProvider();
            try {
                // A crypt setup failure is logged, and prepare returns false.
                numberProvider.open(filePassPhrase);
            } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
                logger.error("Crypt setup error", e);
                return false;
            }
            try
            {
                // A missing MD5 provider is only logged, and prepare still returns true with the
                // digester field not set here.
                digester = MessageDigest.getInstance("MD5");
            }
            catch (NoSuchAlgorithmException e)
            {
                logger.error("Can't do MD5", e);
            }
            return true;
        }
        catch (FileNotFoundException fnfe)
        {
            logger.error("Error creating file to store downloaded CDA", fnfe);
            return false;
        }
    }
}
