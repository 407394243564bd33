package com.talmezo.mobile;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.talmezo.cds.cdslib.EncryptedFileInputStream;
import com.talmezo.cds.cdslib.EncryptedFileOutputStream;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;

import org.json.JSONObject;

class AuthorCache {

    // ----------------------------------------------------------------------------------------------------------------
    // Members
    // ----------------------------------------------------------------------------------------------------------------

    private static AuthorCache instance;

    //The main datastore of this class is kept in memory and is synchronized to disk at certain points of action.
    private HashMap<String, Object>  entries = null;

    // ----------------------------------------------------------------------------------------------------------------
    // Getters
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Gets the singleton instance.
     *
     * @return AuthorCache
     */
    static AuthorCache getInstance() {
        if (instance == null) {

            instance = new AuthorCache();
            instance.entries = new HashMap<String, Object>();

            instance.load(); //load persisted data from disk to memory
        }
        return instance;
    }

    /**
     * Gets persistent filepath to encrypt and store author cache details.
     *
     * @return String path
     */
    String getFilePath() {
        return MMInteractive.getStoragManagerLocation() + "/570adf5a-f5c2-475d-97ae-8c0d1a9d529b";
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Methods
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Loads in author cache file from storage
     *
     */
    synchronized void load() {

        final String filepath = getFilePath();

        //load from encrypted local file
        if (fileExists(filepath)) {
            EncryptedFileInputStream hEncryptedFileInputStream = null;
            try {

                //read from local encrypted file
                hEncryptedFileInputStream
                        = new EncryptedFileInputStream(filepath, "ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SECOND_KEY_PLACEHOLDER");
                final String data = new ObjectInputStream(hEncryptedFileInputStream).readString();
                this.entries = JsonHelper.toMap(new JSONObject(data));

            } catch (Exception e) {
                e.printStackTrace();
                this.entries = new HashMap<String, Object>();
            } finally {
                if (hEncryptedFileInputStream != null) {
                    try {
                        hEncryptedFileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else { //create if file doesn't exist
            this.entries = new HashMap<String, Object>();
        }
    }

    /**
     * Persists author cache conditions
     *
     */
    synchronized void save() {

        final String filepath = getFilePath();

        EncryptedFileOutputStream hEncryptedFileOutputStream = null;

        //generate JSON-based string from entries data structure
        try {
            StringWriter sw = new StringWriter();
            int i1 = 0;

            sw.append("{");
            while (i1 < this.entries.keySet().size()) {

                String authorKey = (String) this.entries.keySet().toArray()[i1];
                HashMap<String, Object> fields = (HashMap<String, Object>) this.entries.get(authorKey);

                sw.append(JSONObject.quote(authorKey) + ":" + "{");

                int i2 = 0;
                while (i2 < fields.keySet().size()) {

                    String fieldKey = (String) fields.keySet().toArray()[i2];

                    sw.append(JSONObject.quote(fieldKey) + " : " + JSONObject.quote((String) fields.get(fieldKey)));

                    i2++;

                    if (i2 < fields.keySet().size())
                        sw.append(",");
                }

                sw.append("}");
                i1++;

                if (i1 < this.entries.keySet().size())
                    sw.append(",");
            }
            sw.append("}");

            hEncryptedFileOutputStream
                    = new EncryptedFileOutputStream(filepath, "ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SECOND_KEY_PLACEHOLDER", 1);
            final ObjectOutputStream writer = new ObjectOutputStream(hEncryptedFileOutputStream);
            writer.write(sw.toString());
            writer.close();
            hEncryptedFileOutputStream = null;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (hEncryptedFileOutputStream != null) {
                try {
                    hEncryptedFileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks persistence file exists
     *
     * @return Boolean
     */
    Boolean fileExists(String fileName){
        File file = new File(fileName);
        return file.exists();
    }

    // ----------------------------------------
    // AuthorCache Interaction
    // ----------------------------------------

    /**
     * Stores author details and persists entry.
     *
     * @param hAuthor
     * @param strUsername
     */
    synchronized void storeAuthor(MMAuthor hAuthor, String strUsername) {

        if(hAuthor.fdUserName == null || hAuthor.fdUserName.length() == 0)
            return;

        String key = buildKey(hAuthor.fdUserName, strUsername);

        //in case of update, first remove old entry
        if (this.containsAuthor(hAuthor.fdUserName,strUsername))
            this.entries.remove(key);

        HashMap<String, Object> inner = new HashMap<String, Object>();

        if (hAuthor.authorOid() != null)
            inner.put("AuthorOID", hAuthor.authorOid());

        if (hAuthor.externalId() != null)
            inner.put("ExternalId", hAuthor.externalId());

        if (hAuthor.fdUserName != null)
            inner.put("FdUser", hAuthor.fdUserName);

        this.entries.put(key,inner);

        this.save(); //persist changes to storage
    }


    /**
     * Checks if valid author exists in flat file cache store
     *
     * @param strFdUser
     * @param strUsername
     */
    synchronized Boolean containsAuthor(String strFdUser, String strUsername){

        //generate key
        String key = buildKey(strFdUser, strUsername);

        return this.entries.containsKey(key);
    }

    /**
     * Retrieves stored author entry
     *
     * @param strFdUser
     * @param strUsername
     * @return the stored author, or null if there is none
     */
    synchronized MMAuthor getAuthor(String strFdUser, String strUsername, MMServerConnection hServer) {

        MMAuthor hAuthor = null;

        //generate key
        String key = buildKey(strFdUser, strUsername);

        if(this.entries.containsKey(key)){
            HashMap<String, Object>  mapping = (HashMap<String, Object>) this.entries.get(key);

            hAuthor = new MMAuthor((String)mapping.get("FdUser"),(String)mapping.get("AuthorOID"),(String)mapping.get("ExternalId"), hServer);
        }

        return (hAuthor);
    }

    /**
     * Generates group key from parts to store entry.
     *
     * @param strFdUser
     * @param strUsername
     * @return String key
     */
    String buildKey(String strFdUser, String strUsername) {
        return strFdUser + "@@@" + strUsername;
    }

}
