/*
 * Builds the local storage paths for secure messages under the current user's storage root, as
 * root/smessage/<messageId> for each message and root/smessage/temp for temporary files. Looking
 * up either folder creates it when it does not exist yet. Attachment paths are only returned when
 * their canonical form lies strictly inside the message folder.
 */
package com.talmezo.fluencyflex.smessage_attachment;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Message;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalMessageStorageLocationProviderImpl implements LocalMessageStorageLocationProvider {

    private static final Logger logger = LoggerFactory.getLogger( LocalMessageStorageLocationProviderImpl.class.getSimpleName() );


    @Override
    public String getAttachmentStoragePath(Message message, final String attachmentNameWithExtension) {

        // This call also creates the message folder, so resolving an attachment path has that side
        // effect even if no file is written.
        final String messageStoragePath = getMessageStoragePath(message);
        System.out.println("Local storage path:"+messageStoragePath);
        if (messageStoragePath != null) {
            final String attachmentPath = messageStoragePath + "/" + attachmentNameWithExtension;
            // For example, with the folder /u/smessage/42 the name "a.jpg" yields
            // /u/smessage/42/a.jpg, while "../7/a.jpg" resolves to /u/smessage/7/a.jpg and gets
            // null.
            if (!isInsideFolder(messageStoragePath, attachmentPath)) {
                logger.warn("Attachment name does not resolve to a file inside the message folder");
                return null;
            }
            return attachmentPath;
        } else {
            return null;
        }

    }

    /**
     * Both paths are made canonical first, so ".." segments and symbolic links are resolved before
     * the comparison. The separator added to the folder keeps a sibling such as /u/smessage/421
     * from matching /u/smessage/42, and it also rejects a name like "." that resolves to the
     * folder itself. A resolution error counts as outside.
     */
    private static boolean isInsideFolder(final String folderPath, final String filePath) {
        try {
            final String folder = new File(folderPath).getCanonicalPath();
            final String file = new File(filePath).getCanonicalPath();
            return file.startsWith(folder + File.separator);
        } catch (IOException e) {
            logger.error("Could not resolve attachment path", e);
            return false;
        }
    }

    @Override
    public String getMessageStoragePath(final Message message) {

        String filePath;

        // get local storage path for current user
        final String localStoragePathForCurrentUser = DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider().getLocalStoragePathForCurrentUser();

        // Without a user storage root there is no message path, and every attachment path built on
        // it becomes null as well.
        if (localStoragePathForCurrentUser == null) {
            logger.warn("Local path for the user was null");
            return null;
        }

        // assemble the filepath with message id appended at the end for specific storage for that message.
        filePath = localStoragePathForCurrentUser + "/smessage/" + message.getMessageId();

        // set up secure message directory within the above determined storage context
        final File secureMessageDirectory = new File(filePath);
        // A file that exists under this name also fails isDirectory, and the result of mkdirs is
        // not checked.
        if (!secureMessageDirectory.isDirectory()) {
            logger.debug("Secure message dir DOESN'T exists. Will create " + filePath);
            secureMessageDirectory.mkdirs();
        }

        return filePath;
    }

    @Override
    public String getAttachmentDownloadPath() {
        return null;
    }

    @Override
    public String getAttachmentTempPath() {

        String filePath;

        // get local storage path for current user
        final String localStoragePathForCurrentUser = DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider().getLocalStoragePathForCurrentUser();

        if (localStoragePathForCurrentUser == null) {
            logger.warn("Local path for the user was null");
            return null;
        }

        // assemble the filepath for the temporary attachment storage
        filePath = localStoragePathForCurrentUser + "/smessage/temp";

        // set up secure message directory within the above determined storage context
        final File secureMessageDirectory = new File(filePath);
        if (!secureMessageDirectory.isDirectory()) {
            logger.debug("Secure message dir DOESN'T exists. Will create " + filePath);
            secureMessageDirectory.mkdirs();
        }

        return filePath;
    }
}
