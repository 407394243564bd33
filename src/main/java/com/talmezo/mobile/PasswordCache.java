package com.talmezo.mobile;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.talmezo.cds.cdslib.EncryptedFileInputStream;
import com.talmezo.cds.cdslib.EncryptedFileOutputStream;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

class PasswordCache {

    // ----------------------------------------------------------------------------------------------------------------
    // Members
    // ----------------------------------------------------------------------------------------------------------------

    private static PasswordCache instance;

    //The main datastore of this class is kept in memory and is synchronized to disk at certain points of action.
    private HashMap<String, Object>  entries = null;

    // ----------------------------------------------------------------------------------------------------------------
    // Getters
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Gets the singleton instance.
     *
     * @return PasswordCache
     */
    static synchronized PasswordCache getInstance() {

        if (instance == null) {

            instance = new PasswordCache();
            instance.entries = new HashMap<String, Object>();

            instance.load(); //load persisted data from disk to memory
        }

        return instance;
    }


    // ----------------------------------------------------------------------------------------------------------------
    // Methods
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Checks persistence file exists
     *
     * @return Boolean
     */
    Boolean fileExists(String fileName){
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Gets persistent filepath to encrypt and store password cache details.
     *
     * @return String path
     */
    String getFilePath() {
        return MMInteractive.getStoragManagerLocation() + "/14ee4f9d-d00a-46df-b3fb-aef092f2591b";
    }

    /**
     * Loads in password cache file from storage
     *
     */
    synchronized void load(){

        final String filepath = getFilePath();

        //load from encrypted local file
        if (fileExists(filepath)){
            try {
                //read from local encrypted file
                final EncryptedFileInputStream hEncryptedFileInputStream
                        = new EncryptedFileInputStream(filepath, "ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SECOND_KEY_PLACEHOLDER");
                final ObjectInputStream reader = new ObjectInputStream(hEncryptedFileInputStream);
                try {
                    final String data = reader.readString();
                    this.entries = JsonHelper.toMap(new JSONObject(data));
                } finally {
                    reader.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                this.entries = new HashMap<String, Object>();
            }
        } else { //create if file doesn't exist
            this.entries = new HashMap<String, Object>();
        }
    }


    /**
     * Generates current time as string
     *
     * @return String
     */
    String getTimestamp(){
        SimpleDateFormat df = new SimpleDateFormat("EEEEE dd MMMMM yyyy HH:mm:ss.SSSZ");
        return df.format(new Date());
    }

    /**
     * Persists password cache conditions
     *
     */
    synchronized void save(){

        final String filepath = getFilePath();

        //generate JSON-based string from entries data structure
        try {
            StringWriter sw = new StringWriter();
            int i1 = 0;

            sw.append("{");
            while (i1 < this.entries.keySet().size()) {

                String key1 = (String) this.entries.keySet().toArray()[i1];
                HashMap<String, Object> dicty = (HashMap<String, Object>) this.entries.get(key1);

                sw.append(JSONObject.quote(key1) + ":" + "{");

                int i2 = 0;
                while (i2 < dicty.keySet().size()) {

                    String key2 = (String) dicty.keySet().toArray()[i2];

                    sw.append(JSONObject.quote(key2) + " : " + JSONObject.quote((String) dicty.get(key2)));

                    i2++;

                    if (i2 < dicty.keySet().size())
                        sw.append(",");
                }

                sw.append("}");
                i1++;

                if (i1 < this.entries.keySet().size())
                    sw.append(",");
            }
            sw.append("}");

            final EncryptedFileOutputStream hEncryptedFileOutputStream
                    = new EncryptedFileOutputStream(filepath, "ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SECOND_KEY_PLACEHOLDER", 1);
            final ObjectOutputStream writer = new ObjectOutputStream(hEncryptedFileOutputStream);
            try {
                writer.write(sw.toString());
            } finally {
                writer.close();
            }

        } catch (Exception e) {
        }

    }


    /**
     * Checks if password verification is available; currently always true
     *
     * @return Boolean
     */
    Boolean isAvailable() {

        return true;
    }

    /**
     * Normalizes a password before it is stored or compared; currently returns it unchanged
     *
     * @param strPassword
     * @return String
     */
    String normalize(String strPassword) {

        return strPassword;
    }

    // ----------------------------------------
    // PasswordCache Interaction
    // ----------------------------------------

    /**
     * Checks if valid password exists in flat file cache store
     *
     * @param strFdUser
     * @param strService
     * @param strUsername
     */
    synchronized Boolean containsEntry(String strFdUser, String strService, String strUsername) {

        //generate key
        String key = buildKey(strFdUser, strService, strUsername);

        return this.entries.containsKey(key);
    }

    /**
     * Verifies if certain password is stored currently
     *
     * @param strFdUser
     * @param strPassword
     * @param strService
     * @param strUsername
     * @return BOOL
     */
    synchronized Boolean verifyPassword(String strFdUser, String strPassword, String strService, String strUsername) {

        //generate key
        String key = buildKey(strFdUser, strService, strUsername);

        if(this.entries.containsKey(key)){

            HashMap<String, Object>  mapping = (HashMap<String, Object>) this.entries.get(key);

            String strStoredPassword = (String)mapping.get("AA762057-e894-444c-be6f-ff9d748798ff");
            String strStoredTimestamp = (String)mapping.get("AA32a356-3bc0-49e8-aaf4-f1068f510ce0");

            if (isAvailable()){

                String strNormalizedPassword = normalize(strPassword);

                if (strNormalizedPassword.equals(strStoredPassword)){

                    return true;

                }
            }
        }

        return false;
    }

    /**
     * Stores password entry and persists it
     *
     * @param strFdUser
     * @param strPassword
     * @param strService
     * @param strUsername
     */
    synchronized void storePassword(String strFdUser, String strPassword, String strService, String strUsername){

        //generate key
        String key = buildKey(strFdUser, strService, strUsername);

        //in case of update, first remove old entry
        if (this.containsEntry(strFdUser, strService, strUsername))
            this.entries.remove(key);

        HashMap<String, Object> inner = new HashMap<String, Object>();

        String strNormalizedPassword = normalize(strPassword);

        inner.put("AA762057-e894-444c-be6f-ff9d748798ff", strNormalizedPassword);
        inner.put("AA32a356-3bc0-49e8-aaf4-f1068f510ce0", this.getTimestamp());

        this.entries.put(key,inner);

        this.save(); //persist changes to storage
    }

    /**
     * Generates group key from parts to store entry.
     *
     * @param strFdUser
     * @param strService
     * @param strUsername
     * @return String key
     */
    String buildKey(String strFdUser, String strService, String strUsername) {
        return strFdUser + "@@@" + strService + "@@@" + strUsername;
    }
}
