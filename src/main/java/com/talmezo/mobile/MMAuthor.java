/*
 * Represents one author record on the CDS server and the settings stored for it. Authors come from
 * the lookup constructors or the static factory methods, which resolve an author profile through
 * AuthorSet, copy its OID and external ID via updateInfoFromAuthorProfile, register the author in
 * AuthorCache and then open a UserSettingsCache keyed by that OID. Settings reads and writes,
 * replacement rules and command help all go through that cache. Password checks and resets go
 * through an MMUserAccountStatusManager, which first repoints the shared connection's CDS home at
 * this author. When a server lookup fails, both FD-user factories fall back to an author already
 * held in AuthorCache.
 */
package com.talmezo.mobile;

import android.os.Handler;
import android.os.Looper;

import com.talmezo.cds.cdslib.AuthorProfile;
import com.talmezo.cds.cdslib.AuthorSet;
import com.talmezo.cds.cdslib.CdsProperty;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.cdslib.ObjectIdTools;
import com.talmezo.cds.cdslib.PartitionValue;
import com.talmezo.cds.cdslib.ServerConnectionFactory;
import com.talmezo.cds.cdslib.UserAccount;
import com.talmezo.cds.cdslib.UserManagerService;
import com.talmezo.cds.interactive.IUserSettings;

import java.util.Dictionary;

import org.json.JSONArray;
import org.json.JSONObject;

public class  MMAuthor 
{
  /**
   * Login name of the FD user behind this author; resetPassword looks up the account by it, and
   * createAuthorWithExternalId leaves it null.
   */
  public String fdUserName;

  /**
   * Connection this author was built with; checkPassword and resetPassword use it rather than a
   * connection passed in.
   */
  private MMServerConnection serverConnection;

  /**
   * Per-author settings cache keyed by the OID, assigned last in each constructor;
   * MMHardwareHelper also reads it directly.
   */
  UserSettingsCache mUserSettings;

  /**
   * Settings key whose string value is a JSON object of mobile flags, read by getAuthorSettings
   * and written by setAuthorSettings.
   */
  static String MOBILE_SETTINGS = "mmMobile.Settings";
  /**
   * Key inside that JSON object holding the boolean copied to and from FlagHolder.enabled.
   */
  static String MOBILE_SETTING_RIGHSIDERECORDBUTTONTHAND="rightSideRecordButton";

    
  /** Construct an MMAuthor with the given external ID and location.
    * Throws an MMException if the author does not exist.
    */
  public MMAuthor(String externalID,  String location,  MMServerConnection connection) throws MMException {
    // Passes forceCreate false, so a missing profile makes construction fail instead of creating
    // one.
    this(externalID, location, connection, false);
  }
  
  @Deprecated
    public static  MMAuthor createAuthorWithExternalId(String externalID, String location, MMServerConnection connection) throws MMException {
    
      // Rejects an external ID that already has a profile, since the constructor below with
      // forceCreate true would otherwise save a new profile for it.
      if (hasAuthorWithExternalId(externalID,location, connection)) {
            String message = "Author with externalID " + externalID + " already exists";
        MMMobile.logMessage( message );
        throw new MMException(message);
      }

      try {
          MMAuthor author = new MMAuthor(externalID, location, connection, true);
          author.fdUserName = null; //do we have any info for this
          
          //and we'll put it in the cache, since it's now a valid author
          //in the database.
          AuthorCache.getInstance().storeAuthor(author, connection.location);
          return author;
      } catch (Exception e) {
            String message = "Couldn't create author with externalID " + externalID;
        MMMobile.logMessage( message + " - " + e.getLocalizedMessage() );
        throw new MMException(message, e);
      }
    }
    
    /**
     * Signs in with FD credentials, asks the user manager service for the default user manager's
     * object ID and builds the author from that OID. A failure at any step falls back to a cached
     * author keyed by userName and externalID; only without one is the error rethrown.
     */
    static public  MMAuthor getAuthorForFDUser(String userName, String password, String externalID, String baseURL) throws MMException {
    	 MMAuthor author=null;
      // Built before the try because both the author and the cache fallback in the catch need it.
      MMServerConnection connection = new MMServerConnection(baseURL, userName, password, externalID);
      try {
          // A separate IServerConnection from the same four values serves only the user manager
          // lookup.
          IServerConnection serverConnection = ServerConnectionFactory.constructServerConnection(baseURL,userName,password,externalID);
              
           UserManagerService userService = new UserManagerService(serverConnection);
          String oid =  ObjectIdTools.toString(userService.retrieveDefaultUserManager());
         
          author = new MMAuthor(oid, connection, userName);
        author.fdUserName = userName;

        AuthorCache.getInstance().storeAuthor(author, connection.location);
        return author;
      } catch (Exception e) {
        
         if (AuthorCache.getInstance().containsAuthor(userName, externalID) ) {
            
            return AuthorCache.getInstance().getAuthor(userName, externalID, connection);
        }
        
        String message = "Couldn't get FD Login";
        MMMobile.logMessage( message + " - " + e.getLocalizedMessage() );
        throw new MMException(message, e);
      }
    }

    /**
     * Parses location into an ObjectId and returns true only when a profile comes back for
     * externalID there.
     */
    public static boolean hasAuthorWithExternalId(String externalID, String location, MMServerConnection connection) {
        IServerConnection serverConnection = connection.getServerConnection();
        AuthorSet owners = new AuthorSet(serverConnection);
        AuthorProfile profile = null;
        try {
            profile = owners.getAuthorProfileForExternalId(ObjectIdTools.construct(location), externalID);
        } catch (Exception e) {
            //a failed lookup counts as no such author
        }
        return profile != null;
    }
    
    public void addReplacementRule(String spoken, String written) {
        this.mUserSettings.addReplacement(spoken, written);
    }

    /**
     * Builds command help from the setting AMCC.AbbreviationsForMobileJson, a JSON array of
     * objects with "from" and "to" strings; for example [{"from":"comma","to":","}] yields one
     * entry with spoken "comma" and written ",". Returns null when the setting can't be read or is
     * null; a parse error stops the loop but keeps the entries already added.
     */
    public MMHelp authorCommands() {
        String json = null;
        try {
            json = mUserSettings.getStringSetting("AMCC.AbbreviationsForMobileJson");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        if(json == null) {
            return null;
        }
        MMMobile.logMessage("Command JSON=" + json);
        MMHelp result = new MMHelp();
        try {
           JSONArray jsonArray = new JSONArray(json);
           for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject phrase = jsonArray.getJSONObject(i);
            String spokenPhrase  = phrase.getString("from");
            String textualReplacement  = phrase.getString("to");
            MMHelpEntry helpEntry = new MMHelpEntry(spokenPhrase, textualReplacement);
            result.addEntry(helpEntry);
          }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Scans only string-typed properties for DD.domainName and DD.SpecialtyId. Returns null when
     * the settings object is missing; any exception is logged and rethrown as MMException.
     */
    public  String authorDomain(MMServerConnection connection) throws MMException {
        try {

            IUserSettings settings = mUserSettings.userSettings;
            if(settings == null) {
                return null;
            }
            String domainName = null;
            String specialtyID = null;
            String[] propertyNames = settings.getPropertyNames();
            if (propertyNames != null) {
                for(String p : propertyNames) {
                    if(settings.getPropertyType(p) == IUserSettings.PropertyType.STRING_TYPE.getValue()) {
                        if(p.equals("DD.domainName")) {
                            domainName = settings.getProperty(p);
                        }
                        else if (p.equals("DD.SpecialtyId")) {
                            specialtyID = settings.getProperty(p);
                        }
                    }
                }
            }
            //without a domain name, infer the domain from the specialtyID
            if (domainName == null &&
              specialtyID != null && specialtyID.length() > 0) {
                 domainName = MMSpecialtyMap.getDomainForSpecialty(specialtyID);
            }

            return domainName;
        }
        catch (Exception e) {
            MMMobile.logMessage( "get AuthorDomain failed - " + e.getLocalizedMessage() );
            throw new MMException("get AuthorDomain failed", e);
        }
    }
    
    /**
     * Same value as getAuthorOid; null when the profile lookup found nothing.
     */
    public String authorOid() {
        return this._authorOID;
    }
    
    /**
     * Validates against the non-admin hierarchical defaults, since false is passed, while
     * resetPassword chooses from DD.IsAdmin.
     */
    public MMPasswordCheck checkPassword(String password) {
        
        MMUserAccountStatusManager userManager = this.getUserAccountStatusManager(this.serverConnection);
        MMUserDefaults defaults = userManager.getHierarchicalUserDefaults(false);

        return this.checkPassword(password, defaults);
    }
        
    public void deleteReplacementRule(String spoken) {
        this.mUserSettings.removeReplacement(spoken);
    }
        
    public String externalId() {
        return this._externalID;
    }

    public String getAuthorOid() {
        return this._authorOID;
    }
    
    /**
     * Reading the setting is outside the try, so a failing read throws MMException; a null or
     * malformed JSON value is only logged, and the FlagHolder is returned as constructed.
     */
    FlagHolder getAuthorSettings() throws MMException{
        FlagHolder flags = new FlagHolder();
        String json = mUserSettings.getStringSetting(MOBILE_SETTINGS);
        MMMobile.logMessage("author SDK settings = "+json);
        try {
            JSONObject jsonObj = new JSONObject(json);
            flags.enabled = jsonObj.getBoolean(MOBILE_SETTING_RIGHSIDERECORDBUTTONTHAND);
        } catch (Exception e) {
            MMMobile.logMessage(e.getMessage());
        }
        return flags;
    }
    
    /**
     * Any exception is swallowed and turns into null; resetPassword and MMCapd read properties
     * through this.
     */
    public String getProperty(String key) {
        try {
            return mUserSettings.getStringSetting(key);
        }
        catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Lists the author's content as JSON and expects an object keyed by this OID whose entry holds
     * a numeric qualityScore; the double is narrowed to float. Any failure, including a missing
     * key, is logged and rethrown as MMException.
     */
    public float getQScore(MMServerConnection connection) throws MMException {
        try {
            AuthorSet set = new AuthorSet(connection.serverConnection);
            String json = set.listContentJson(ObjectIdTools.construct(getAuthorOid()), 0, ""); 	
            JSONObject jsonObj = new JSONObject(json);
            double val = jsonObj.getJSONObject(getAuthorOid()).getDouble("qualityScore");
            return (float)val;
        }
        catch (Exception e) {
            MMMobile.logMessage( "get qscore failed: " + e.getLocalizedMessage() );
            throw new MMException(e.getLocalizedMessage(), e);
        }
    }
    
    public MMUserAccountStatusManager getUserAccountStatusManager(MMServerConnection connection) {
        //not thread safe: this changes the global cdsHome of the
        //shared server connection.
        connection.serverConnection.setGlobalCdsHome(this.authorOid());
    
        // Built after the home is set, so the manager is created on a connection pointed at this
        // author's OID.
        return new MMUserAccountStatusManager(connection);
    }

    public Dictionary<String, String> listReplacementRules() {
        return this.mUserSettings.getReplacementRules();
    }
    
    /**
     * Runs the check-and-change sequence on the calling thread and reports the outcome once to
     * callback, which may be null. Order: length and complexity check, reuse check, account
     * lookup, then the server reset; each failure returns early with its own message.
     */
    public void resetPassword(
        String newPassword, 
        final MMPasswordChangeCallback callback) {
        //all calls to the callback are posted to the main thread

        //get the userDefaults
        try {
            MMUserAccountStatusManager userAccountStatusManager = this.getUserAccountStatusManager(this.serverConnection);
            // Boolean.parseBoolean gives false for null or anything other than "true" ignoring
            // case, so a missing DD.IsAdmin counts as non-admin.
            boolean isAdmin = Boolean.parseBoolean(this.getProperty("DD.IsAdmin"));
            MMUserDefaults userDefaults = userAccountStatusManager.getHierarchicalUserDefaults(isAdmin);            
            MMPasswordCheck check = this.checkPassword(newPassword, userDefaults);
            if(!check.isValidPassword) {
                if(callback != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                            @Override
                            public void run() {                            
                                callback.failed("password rejected - not complex enough");
                            }
                    });                                                
                }
                return;
            }
            boolean hasBeenUsedBefore 
                = userAccountStatusManager.isPasswordAlreadyUsed(
                    newPassword, 
                    userDefaults.isNotReusable() ? 20 : userDefaults.getReuseLimit());
            
            if (hasBeenUsedBefore) {
                if (callback != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                            @Override
                            public void run() {                            
                                callback.failed("Password was already used recently, please choose a different one.");
                            }
                    });                                                
                }
                return;
            }
            // Read after getUserAccountStatusManager has called setGlobalCdsHome with this
            // author's OID.
            ObjectId allUsersId = this.serverConnection.serverConnection.getCdsHome();
            UserManagerService userService = new UserManagerService(this.serverConnection.serverConnection);
            UserAccount account = userService.getUserAccountFor(allUsersId, this.fdUserName);
            // No early return is needed here because the success path sits in the else branch.
            if (account == null) {
                if(callback != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                            @Override
                            public void run() {                            
                                callback.failed("Unexpected error getting the account information, please try later again");
                            }
                    });                                                
                }
            }
            else {
                //actually change it.
                UserManagerService userService2 = new UserManagerService(this.serverConnection.serverConnection);
                userService2.resetPassword(account.getObjectId(), newPassword);
                // Runs only after the server reset returns without throwing, so the connection's
                // stored password changes only once the server call has gone through.
                this.serverConnection.updatePassword(newPassword);
                // Records the successful change with the same admin flag and defaults used for
                // validation.
                userAccountStatusManager.recordChangePasswordAttempt(true, isAdmin, userDefaults);
                if (callback != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                            @Override
                            public void run() {                                
                                callback.success();
                            }
                    });                                   
                }
            }
        }
        catch (Exception e) {
            // Any exception from the steps above becomes a failed callback with its localized
            // message; nothing is thrown to the caller.
            if (callback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                        @Override
                        public void run() {                        
                            callback.failed("unexpected error: " + e.getLocalizedMessage());
                        }
                });                                   
            }
        }        
    }

    public void saveSettings() {
        this.mUserSettings.saveSettings();
    }
    
    /**
     * Writes the flag as a one-key JSON object, for example {"rightSideRecordButton":true}, under
     * MOBILE_SETTINGS and saves at once; errors are only logged. getAuthorSettings reads the same
     * shape back.
     */
    void setAuthorSettings(FlagHolder flags) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(MOBILE_SETTING_RIGHSIDERECORDBUTTONTHAND,flags.enabled);
            String json = jsonObject.toString();
            mUserSettings.setSetting(MOBILE_SETTINGS, json);
            mUserSettings.saveSettings();
        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }
    
    @Override
    public String toString() {
        return MMAuthor.class.getName() + "@" + Integer.toHexString(hashCode()) + ":  oid=" + this.authorOid() + "  extenalID=+" + this.externalId() + "  fdUserName=+" + this.fdUserName;
    }
  
  /**
   * Looks up the author at location by external ID; with forceCreate it first saves a new profile
   * carrying only that external ID, then reads it back to learn its OID.
   */
  private MMAuthor(String externalID, String location, MMServerConnection connection, boolean forceCreate) throws MMException {
    try {  
        this.serverConnection = connection;
        IServerConnection serverConnection = this.serverConnection.getServerConnection();
        
      AuthorSet owners = new AuthorSet(serverConnection);

      if (forceCreate) {
          AuthorProfile newAuthorProfile = new AuthorProfile();  
          newAuthorProfile.setExternalId(externalID);  
        // use the saveAuthorProfile() method with the given Identifier to save new record

        owners.saveAuthorProfile(ObjectIdTools.construct(location), newAuthorProfile);
      }
      
      // The lookup runs after the save so the OID comes from the stored record.
      AuthorProfile profile = owners.getAuthorProfileForExternalId(ObjectIdTools.construct(location), externalID);
      // With forceCreate a null profile is not an error here; updateInfoFromAuthorProfile then
      // leaves OID and external ID null.
      if (profile == null && !forceCreate) {
          // Caught just below and rethrown under the "Couldn't find author" message with this
          // exception as cause.
          throw new MMException("No author profile for externalId '" + externalID + "'");
      }
      this.updateInfoFromAuthorProfile(profile, connection.location);
        // Created after the OID is set because the cache is keyed by authorOid(); no FD user name
        // is known on this path.
        mUserSettings = new UserSettingsCache(this.serverConnection, this.authorOid(), null);
    } catch (Exception e) {
      if (forceCreate) {
            String message = "Couldn't create author with externalID " + externalID;
            MMMobile.logMessage( message + " - " + e.getLocalizedMessage() );
            throw new MMException(message, e);            
        }
      else {
            String message = "Couldn't find author with externalId '" + externalID + "' at location '" + location + "'";
            MMMobile.logMessage( message );
            throw new MMException(message, e);
      }
    }
  }
  
  /**
   * Builds from known values with no server call and no cache entry, and declares no exception.
   */
  public MMAuthor(String fdUserName, String oid, String externalId, MMServerConnection connection) {
      this.fdUserName = fdUserName;
      this._externalID = externalId;
      this._authorOID = oid;
      this.serverConnection = connection;
      
      mUserSettings = new UserSettingsCache(this.serverConnection, this.authorOid(), fdUserName);
  }  
  
  /**
   * Fetches the profile for an OID string and fills OID and external ID from it; any failure
   * becomes MMException.
   */
  public MMAuthor(String oid,  MMServerConnection connection, String fdUserName) throws MMException {
    try {
        this.fdUserName = fdUserName;
        this.serverConnection = connection;
        ObjectId objectId = ObjectIdTools.construct(oid);
        IServerConnection serverConnection = connection.getServerConnection();
        AuthorSet owners = new AuthorSet(serverConnection);
        
        AuthorProfile profile = owners.getAuthorProfile(objectId);
        updateInfoFromAuthorProfile(profile,connection.location);
      mUserSettings = new UserSettingsCache(this.serverConnection, this.authorOid(), fdUserName);
    } catch (Exception e) {

      String message = "Unknown error constructing author";
      MMMobile.logMessage( message + " - " + e.getLocalizedMessage() );
        throw new MMException(message, e);
    }
  }

    /**
     * Maps an FD user to an author through the user preference CDS_KEY_USRMAPPING, which holds the
     * author OID. If the account lookup throws, it instead looks for an author profile whose
     * external ID equals the FD user name. At three points a cached author for fdUserName at
     * connection.location is returned in place of an error.
     */
    static public  MMAuthor getAuthorForFDUser(MMServerConnection connection, String fdUserName, String externalId) throws MMException {
        MMAuthor author = null;
        String errorMsg = null;
        Exception internalEx = null;
        
        String oid = null;
        
        try {
            IServerConnection serverConnection = connection.getServerConnection();
        // The global CDS home is set from externalId, and cdsHome is read back from the connection
        // for both lookups below.
        serverConnection.setGlobalCdsHome(externalId);
          ObjectId cdsHome = serverConnection.getCdsHome();
        
          AuthorSet authorSet = new AuthorSet(serverConnection);
        
          try {
            UserManagerService userService = new UserManagerService(serverConnection);

            UserAccount user = userService.getUserAccountFor(cdsHome, fdUserName);
            if(user == null)
            {               
              MMMobile.logMessage("getAuthorForFDUser");
            }
            else
            {             
                CdsProperty preference[] = user.getPreferences();
                if(preference == null) 
                {                 
                    MMMobile.logMessage("getAuthorForFDUser no user preferences found");
                }
                else 
                {                   
                  for (CdsProperty pref : preference) { 
                      try {        
                        // The name match ignores case and the first match ends the scan;
                        // object-typed values give their string form, other types their plain
                        // value.
                        if(pref.getName().toUpperCase().equals("CDS_KEY_USRMAPPING")) {
                          if(pref.getType() == CdsProperty.CdsPropertyTypes.OBJECT.intValue()) {
                            oid = pref.getObjectValue().toString(); 
                          }                         
                          else {
                              oid = pref.getValue();
                          }
                          break;
                        }                           
                      }
                      catch (Exception e) {
                          // One unreadable preference is logged and skipped so later ones are
                          // still checked.
                          MMMobile.logMessage(String.format("getAuthorForFDUser failed to read property with exception %s", e.getMessage()));
                      }
                  }
                }
            }
          
            // Without a mapping, a cached author is returned before the mapping error can be
            // raised below.
            if (oid == null && AuthorCache.getInstance().containsAuthor(fdUserName, connection.location) ) {
                return AuthorCache.getInstance().getAuthor(fdUserName, connection.location, connection);
            }
            
        } catch (Exception e) {
            // An exception on the account path leads here; a failure in this fallback lookup goes
            // to the outer catch.
            MMMobile.logMessage(String.format("getAuthorForFDUser caught internal exception %s - now trying external author ", e.getMessage())); 
          
            PartitionValue profile = authorSet.getAuthorProfileForExternalId(cdsHome, fdUserName);
            if (profile != null) {
                oid = ObjectIdTools.toString(profile.getObjectId());
              
            }
        }
          
        // Reached with an OID from either the preference or the external-ID profile.
        if (oid != null) {
            author = new MMAuthor(oid,connection, fdUserName);
            author.fdUserName = fdUserName;
            AuthorCache.getInstance().storeAuthor(author, connection.location);
         }
          
        } catch (Exception e) {
          if (AuthorCache.getInstance().containsAuthor(fdUserName, connection.location) ) {
              return AuthorCache.getInstance().getAuthor(fdUserName, connection.location, connection);
          }
            internalEx = e;
            errorMsg = "Couldn't get FD Login";
        }
        
        // No exception but no OID means the preference was absent, so the mapping error is used.
        if (errorMsg == null && oid == null) {
            errorMsg = "Couldn't get FD Login: CDS_KEY_USRMAPPING is not set in user preferences";
        }
    
        if (errorMsg != null) {
         if (AuthorCache.getInstance().containsAuthor(fdUserName, connection.location) ) {
              return AuthorCache.getInstance().getAuthor(fdUserName, connection.location, connection);
          }
            // The cause's message is appended for the log only; the thrown exception carries the
            // shorter message plus the cause.
            String errorMsgTotal = errorMsg + (internalEx != null? (" - " + internalEx.getLocalizedMessage()) : "");
            MMMobile.logMessage( errorMsgTotal );
            throw new MMException(errorMsg, internalEx);
        }
        
        return author;
    }
    
  
  /**
   * Null clears both identifiers without touching the cache; otherwise copies them and registers
   * this author under location, which happens from inside each lookup constructor.
   */
  void updateInfoFromAuthorProfile( AuthorProfile profile, String location ) {
      if (profile == null) {
           this._authorOID = null;
           this._externalID = null; 
      }
      else {
          
          this._authorOID = ObjectIdTools.toString(profile.getObjectId());
          this._externalID = profile.getExternalId();
        
        //the constructor is a good way to find out for sure
        //the author is a valid one in the database - so let's put it in the cache.
        AuthorCache.getInstance().storeAuthor(this, location);
      }
  }
    
  /**
   * Length must lie between the policy minimum and 20 inclusive; with complexity required, at
   * least three of four classes (upper, lower, digit, other) must appear. For example, with
   * minimum 8 and complexity on, "abcd1234" has two classes and fails while "Abcd1234" has three
   * and passes. An empty password returns with only requiresComplex set; password must not be
   * null.
   */
  MMPasswordCheck checkPassword(String password, MMUserDefaults defaults) {

    MMPasswordCheck check = new MMPasswordCheck();
    check.requiresComplex = defaults.isRequireComplexPassword();
    if(password.length() > 0) {
        int passwordSize = password.length();
        int minAllowed = defaults.getMinPasswordLength();
        boolean tmp = passwordSize >= minAllowed;
        check.hasAllowedLength = tmp && password.length() <= 20;
        int numberOfCategories = 0;  
        boolean hasLowercase = false;
        boolean hasUppercase = false;
        boolean hasNumeric = false;
        boolean hasSpecialChar = false;
        for(int i = 0; i < password.length(); i++) { 
            char chString = password.charAt(i);
            hasUppercase |= Character.isUpperCase(chString);
            hasLowercase |= Character.isLowerCase(chString);
            hasNumeric |= Character.isDigit(chString);
            // Anything that is not a letter or digit counts as special, spaces included.
            hasSpecialChar |= !Character.isLetterOrDigit(chString);
        }
        numberOfCategories += hasUppercase ? 1 : 0;
        numberOfCategories += hasLowercase ? 1 : 0;
        numberOfCategories += hasNumeric ? 1 : 0;
        numberOfCategories += hasSpecialChar ? 1 : 0;

        if(defaults.isRequireComplexPassword()) {
            check.isValidPassword = check.hasAllowedLength && numberOfCategories > 2;
        }
        else {
            check.isValidPassword = check.hasAllowedLength;
        }

        check.hasLowercase = hasLowercase;
        check.hasUppercase = hasUppercase;
        check.hasNumeric = hasNumeric;
        check.hasSpecial = hasSpecialChar;
    }
    return check;
  }
  
  /**
   * Package-visible identity fields, set by updateInfoFromAuthorProfile or the direct constructor.
   */
  String _externalID;
  String _authorOID;

}
