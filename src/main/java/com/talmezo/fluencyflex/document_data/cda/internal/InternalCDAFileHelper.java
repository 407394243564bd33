/*
 * Extends CDAFileHelper with per-Document operations: a boolean replace from a file path, a
 * boolean have-check, and a getter returning a Lock.
 */
package com.talmezo.fluencyflex.document_data.cda.internal;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;

import java.util.concurrent.locks.Lock;

public interface InternalCDAFileHelper extends CDAFileHelper {
    boolean replaceCDAFileWithFileAtPath(
            Document document,
            String filePath
    );
    boolean haveCDAForDocument(Document document);
    Lock getCDAFileAccessLock();
}
