/*
 * Serves a document's CDA file by decrypting all of it into memory. prepare resolves the file
 * path, takes the shared CDA access lock and drains the decrypting stream from ActionFactory into
 * a byte array. It then sets the inherited inputStream and size fields that later reads use. The
 * lock is held only while prepare runs, so later reads from memory do not block swaps of the file.
 */
package com.talmezo.fluencyflex.document_data.cda;

import android.util.Pair;

import com.getkeepsafe.relinker.ReLinker;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.cds.capture.ActionFactory;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.internal.DocumentDataInputStreamImpl;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDADataInputStream extends DocumentDataInputStreamImpl
{
	static {
		// Runs once, when the class is first initialised, so the native library is loaded before
		// any prepare call.
		ReLinker.loadLibrary(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), "AnyModalCapture");
	}

    private final static Logger logger = LoggerFactory.getLogger(CDADataInputStream.class.getSimpleName());

    public CDADataInputStream()
    {
        super(logger);
    }

    /**
     * Decrypts the whole CDA file into memory while holding the lock, and later reads are served
     * from that byte array. A read error part way through makes prepare return false.
     */
    @Override
    public boolean prepare(Document document, Pair<String, String> filePassPhrase)
    {
        String filePath = DependencyInjectionDelegate.getDocumentDataComponent().localCDAStorage().getCDAPathForDocument(document);
        // When the helper is CDAFileHelperImpl this is its one static lock, which its
        // replaceCDAFileWithFileAtPath also holds, so decrypting never overlaps a swap of the
        // file.
        Lock lock = InternalDependencyInjectionDelegate.getInternalDocumentDataComponent().cdaFileHelper().getCDAFileAccessLock();
        lock.lock();
        try
        {
            IInputStream CDAInputStream = ActionFactory.getWavStreamForEncryptedWavFile
                    (filePath, filePassPhrase.first, filePassPhrase.second);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reset so that size counts only the bytes of this prepare, summed chunk by chunk
            // below.
            size = 0L;
            try
            {
                while (true)
                {
                    byte[] buffer;
                    try
                    {
                        buffer = CDAInputStream.read(8);
                    }
                    catch (Exception e)
                    {
                        // A partially read CDA is not served
                        logger.error("Exception while reading cda file", e);
                        return false;
                    }
                    // An empty chunk marks the end of the decrypted data and ends the loop.
                    if (buffer.length <= 0)
                    {
                        break;
                    }
                    size += buffer.length;
                    bos.write(buffer);
                }

                // Always replaced, so a short file is served as read and nothing stale remains.
                inputStream = new ByteArrayInputStream(bos.toByteArray());

                bos.close();

                return true;
            }
            catch (IOException e)
            {
                logger.error("Error reading the cda file into memory", e);
                return false;
            }
            finally
            {
                // Closes the decrypting stream on every exit, including the early return of false,
                // before the outer finally releases the lock.
                CDAInputStream.close();
            }
        }
        finally
        {
            lock.unlock();
        }
    }
}
