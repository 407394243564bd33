/*
 * Builds a zip archive at localZipPath/Log.zip holding every regular file found, at any depth,
 * under localLogPath. The constructor does the whole job. getAllFiles collects files and
 * directories recursively, then writeZipFile replaces any old archive and adds each non-directory
 * file through addToZip, using a path relative to the log directory.
 */
package com.atlassian.jconnect.droid.acra;

import com.google.common.io.Files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipLog {

    private static final Logger logger = LoggerFactory.getLogger(ZipLog.class
            .getSimpleName());
    public String logFileBody = "";
    private String logFileName;

    public void addToZip(File parentDir, File file, ZipOutputStream out) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
        // The entry name is the file's canonical path minus the root's canonical path and its
        // separator, so root /data/logs and file /data/logs/a/app.log give "a/app.log".
        String relativePath = file.getCanonicalPath().substring(parentDir.getCanonicalPath().length() + 1);

        ZipEntry zipEntry = new ZipEntry(relativePath);
        out.putNextEntry(zipEntry);

        byte[] buf = new byte[4096];
        int len;
        while ((len = fis.read(buf)) >= 0) {
            out.write(buf, 0, len);
        }
        out.closeEntry();
        } finally {
            fis.close();
        }
    }

    /**
     * Collects directories as well as files, depth first. If rootDir is not a readable directory,
     * listFiles returns null and the resulting exception is printed, leaving the list as collected
     * so far.
     */
    public void getAllFiles(File rootDir, List<File> fileList) {
        try {
            for (File f : rootDir.listFiles()) {
                fileList.add(f);
                if (f.isDirectory())
                    getAllFiles(f, fileList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeZipFile(File rootDir, List<File> files) {

        try
        {
            // Any previous archive is deleted so each run starts a new one. IOExceptions in this
            // method are caught and ignored, so a failed write reports nothing to the caller.
            if(new File(logFileName).exists())
            {
                logger.info("Delete existing log file");
                new File(logFileName).delete();
            }

            FileOutputStream fos = new FileOutputStream(logFileName);
            ZipOutputStream out = new ZipOutputStream(fos);
            try {
            for (File file : files) {
                if (!file.isDirectory())
                {
                    logger.info("Adding files to zip:" + file.getName());
                    addToZip(rootDir, file, out);
                }
            }
            } finally {
                // The nested finally closes the file stream even if closing the zip stream throws.
                try {
                    out.close();
                } finally {
                    fos.close();
                }
            }
        } catch (IOException e) {
        }
    }

    private String copyFile() throws IOException {
        File originalFile = new File(logFileName);
        byte[] fileArray = Files.toByteArray(originalFile);
        return new String(fileArray);
    }

    private String readLogBody() {
        int c;
        ByteArrayOutputStream outst = new ByteArrayOutputStream();
        try {
            InputStream inst = new FileInputStream(new File(logFileName));
            while ((c = inst.read()) != -1) {
                outst.write(c);
            }
            inst.close();
        } catch (IOException e) {
        }
        return outst.toString();
    }


    public ZipLog(String localLogPath, String localZipPath) {

        logFileName = localZipPath + "/Log.zip";

        File rootDir = new File(localLogPath);
        List<File> fileList = new ArrayList<File>();
        getAllFiles(rootDir, fileList);
        logger.debug("---Creating zip file");
        writeZipFile(rootDir, fileList);
    }

}
