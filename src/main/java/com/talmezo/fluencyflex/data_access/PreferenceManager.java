/*
 * Declares the app's persisted settings as getter/setter pairs. Many take or return one value,
 * while others are keyed by a client facility id, a username, a sender id, a cookie name or a
 * permission message. In the shown code, PatientManagerImpl reads getFirstTimePatientUpload before
 * returning saved visits and calls setFirstTimePatientUpload(false) after the one-time upload.
 * Some pairs take one type and return another, such as a Set or byte[] in and a String out, so
 * callers convert on the way back. Several getters return boxed Boolean, Integer or Long, which
 * leaves room for null where the primitive ones do not.
 */
package com.talmezo.fluencyflex.data_access;

import com.atlassian.jconnect.droid.persistence.IssuePersister;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.TextFormat;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.QueueWorkerRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PreferenceManager {

    /**
     * This and the following six getter/setter pairs each hold one Long id, set and read
     * separately for each pair.
     */
    public Long getCurrentCFForOutbox();

    public void setCurrentCFForOutbox(Long currentCFId);

    public Long getCurrentCFForDeficiency();

    public void setCurrentCFForDeficiency(Long currentCFId);

    public Long getCurrentCFForPendingSignature();

    public void setCurrentCFForPendingSignature(Long currentCFId);

    public Long getCurrentCFForSent();

    public void setCurrentCFForSent(Long currentCFId);

    public Long getCurrentCFForAudioDrafts();

    public void setCurrentCFForAudioDrafts(Long currentCFId);

    public Long getCurrentCFForDocumentHistory();

    public void setCurrentCFForDocumentHistory(Long currentCFId);

    public Long getCurrentCFForPatients();

    public void setCurrentCFForPatients(Long currentCFId);

    /**
     * Single-value string settings with no key parameter, so only one value of each is held at a
     * time.
     */
    public String getLoginPersonaKey();

    public void setLoginPersonaKey(String key);

	public String getSavedUsername();

    public void setSavedUsername(String username);

	public String getSavedCompanyId();

    public void setSavedCompanyId(String companyId);

	/**
	 * Cookies are addressed by name, and removeCookie lets one be dropped without touching the
	 * others.
	 */
	public String getCookie(String name);

    public void setCookie(String name, String value);

    public void removeCookie(String name);

    public String getLastUsedToken();

    public void setLastUsedToken(String lastToken);

    /**
     * The report is addressed by the username and cookie together, so the same pair must be passed
     * to read back what was set.
     */
    public String getCrashReportOffline(final String userName, final String cookie);

    public void setCrashReportOffline(final String userName, final String cookie,final String crashReport);

    public String getKSet();

    public void setKSet(String kSet);

    /**
     * The value is of the Connections type, so the setter can only store one of its values.
     */
    public Connections getCurrentConnectionValue();

    public void setConnectionValue(Connections connection);

    public boolean getUseLocalRecognition();

    public boolean getUseQuickDictationMode();

    public String getIDPUrlKey();

    public void setIDPUrlKey(String emailAddress);

    public String getIDPURLKeyPairList();

    public void setIDPURLKeyPairList(String keyPairList);

    /**
     * A map of string maps is read and saved as a whole; the save takes the full structure rather
     * than single entries.
     */
    public Map<String, HashMap<String, String>> getIDPLogo();

    public void saveIDPLogo(final Map<String, HashMap<String, String>> value);
    
    public void setUseLocalRecognition(boolean b);

    public void setUseQuickDictationMode(boolean b);

    public boolean getUseBarcodeToFillPatientInfo();

    public void setUseBarcodeToFillPatientInfo(boolean b);

    public String getLastDictatedSection();

    public void setLastDictatedSection(String key);

    public boolean getIsFirstTimeLogin();

    public void setIsFirstTimeLogin(boolean b);

    public TextFormat getEditorTextFormat();

    public void setEditorTextFormat(TextFormat textFormat);

    /**
     * A boxed Boolean getter like this one may hand back null, and unboxing it directly in a
     * condition would then throw NullPointerException.
     */
    public Boolean getShouldConfirmOnDelete();

    public void setShouldConfirmOnDelete(Boolean value);

    public boolean getEnableSpellCheck();

    public void setEnableSpellCheck(boolean val);

    /**
     * Takes and returns an ArrayList of strings with no key, so each set replaces the whole list.
     */
    public void setUserNameTelForRemedy(final ArrayList<String> userNameTel);

    public ArrayList<String> getUserNameTelForRemedy();

    public Boolean getByPassTx();

    public void setByPassTx(Boolean value);

    public String getStartScreen();

    public void setStartScreen(String startScreen);

    /**
     * The index is an int kept by its own pair, next to the String pair for the start screen
     * above.
     */
    public void setStartScreenIdx(int index);

    public int getStartScreenIdx();

    public Integer getAudioDataSeed();

    public void setAudioDataSeed(Integer val);

    public Boolean getShouldVibrateOnPause();

    public void setShouldVibrateOnPause(final Boolean vibrateOnPause);

    public boolean getIsUsingOpenId();

    public void setIsUsingOpenId(final boolean isUsingOpenId);

    /**
     * Names are kept per sender id, so looking up an id that was never set relies on the
     * implementation's default.
     */
    public String getMessageSenderNameReference(String senderID);

    public void setMessageSenderNameReference(String senderID, String senderName);

    /**
     * Stores an IssuePersister object from the jconnect library as a whole.
     */
    public IssuePersister getIssuePersister();

    public void saveIssuePersister(IssuePersister issuePersister);

    public Integer getAcceptedEULAVersion();

    public void setAcceptedEULAVersion(Integer integer);

    public boolean getDisasterRecoveryMode();

    public void setDisasterRecoveryMode(boolean val);

    public String getDisasterRecoveryModeURL();

    public void setDisasterRecoveryModeURL(String url);

    public boolean getIsMDMManaged();

    public String getAutoSearchMrn();

    public void setAutoSearchMrn(String val);

    public String getAutoSearchEncounter();

    public void setAutoSearchEncounter(String val);

    public void setIsMDMManaged(boolean val);

    /**
     * A primitive int, so there is always a value to read, unlike the boxed getters.
     */
    public int getDefaultSampleRate();

    public void setDefaultSampleRate(int val);

    public String getSSet();

    public void setSSet(String sSet);

    public String getSSetForUser();

    public void setSSetForUser(String sSet);

    public Physician getShowScheduleForPhysician();

    public void setShowScheduleForPhysician(Physician val);

    public Boolean getShowMyScheduleOnLogin();

    public void setShowMyScheduleOnLogin(Boolean val);

    public void setLastScheduleActiveDate(Date date);

    public Date getLastScheduleActiveDate();

    public void setLastAlertDate(Date now);

    public Date getLastAlertDate();

    public Boolean getShouldShowOldDraftAlert();

    public void setShouldShowOldDraftalert(Boolean value);

    public String getSearchDocumentParamerters();

    public void  setSearchDocumentParamerters(String searchParameter);

    /**
     * Search scope is held per client facility id as a boxed Integer.
     */
    public Integer getSearchScopeForClientFacility(Long clientFacilityId);

    public void setSearchScopeForClientFacility(Long clientFacilityId, Integer searchScope);

    public Boolean getTodayScheduleSetting();

    public void setTodayScheduleSetting(Boolean val);

    public String getLastActiveScheduleView();

    public void setLastActiveScheduleView(String val);

    /**
     * One favorite worktype id per client facility id; removeFavoriteWorktypeForDocumentCreation
     * below drops it for one id.
     */
    public Long getFavoriteWorktypeForDocumentCreation(final Long clientFacilityId);

    public void setFavoriteWorktypeForDocumentCreation(final Long clientFacilityId, final Long worktypeId);

    /**
     * List-valued settings replaced as a whole by their setters; this group holds client facility,
     * location and department ids.
     */
    public List<Long> getClientFacilitiesUsedForDocumentCreation();

    public void setClientFacilitiesUsedForDocumentCreation(final List<Long> clientFacilityIdList);

    public Integer getCurrentLocationUsedForDocumentCreation();

    public void setCurrentLocationUsedForDocumentCreation(final Integer locationId);

    public List<Integer> getLocationsUsedForDocumentCreation();

    public void setLocationsUsedForDocumentCreation(final List<Integer> locationIdList);

    public Integer getCurrentDepartmentUsedForDocumentCreation();

    public void setCurrentDepartmentUsedForDocumentCreation(final Integer departmentId);

    public List<Integer> getDepartmentsUsedForDocumentCreation();

    public void setDepartmentsUsedForDocumentCreation(final List<Integer> locationIdList);

    /**
     * Worktype lists are per client facility id. The setter takes the list first and the id
     * second, the reverse of the favorite-worktype setter.
     */
    public List<Long> getWorktypesUsedForDocumentCreation(final Long clientFacilityId);

    public void setWorktypesUsedForDocumentCreation(final List<Long> worktypeIdList, final Long clientFacilityId);

    public boolean getIs2FARequired();

    public void setIs2FARequired(boolean val);

    public Boolean getFavoriteWorktypeInfoShown();

    /**
     * Takes no argument, so callers cannot choose the value that gets stored.
     */
    public void setFavoriteWorktypeInfoShown();

    public boolean getShowFutureVisits();

    public void setShowFutureVisits(boolean val);

    /**
     * Recipients are keyed by both sender id and conversation id and stored as a single String.
     */
    public void setSecureMessageConversationRecipients(String senderId, String conversationId, String recipients);

    public String getSecureMessageConversationRecipients(String senderId, String conversationId);

    /**
     * Takes a Set of ids but the getter returns a String, so readers must parse the stored form
     * themselves.
     */
    public void setUniqueSecureMessageConversations(String senderId, final Set<String> uniqueIdSet);

    public String getUniqueSecureMessageConversations(String senderId);

    public String getPatientUIStyleName();

    /**
     * Read before every saved-visits request; while it is true, each request triggers the
     * first-time upload. Being a Boolean, a null would throw NullPointerException when unboxed in
     * that if.
     */
    public Boolean getFirstTimePatientUpload();

    public void setFirstTimePatientUpload(final Boolean val);

    /**
     * The flag is keyed by the permission message text, so the same text must be passed to read it
     * back.
     */
    public void setShowedPermissionAlert(final String permissionMessage, boolean permissionSetting);

    public boolean getShowedPermissionAlert(final String permissionMessage);

    public int getBadgeNotificationSetting();

    public void setBadgeNotificationSetting(int setting);

    /**
     * The whole set of pending records is read and saved at once; the save replaces rather than
     * adds.
     */
    public Set<QueueWorkerRecord> getPendingIssuesWithComments();

    public void savePendingIssuesWithComments(final Set<QueueWorkerRecord> pendingIssueSet);

    public String getPriorityLabelText();

    public List<Physician> getLastSearchedProviders();

    public void setRecentProviderSearchList(List<Physician> list);

    /**
     * The parameter is the same client facility id used by the favorite-worktype getter and
     * setter.
     */
    public void removeFavoriteWorktypeForDocumentCreation(final Long CFId);

    public Boolean shouldLoadInboxFromServer();

    public void setShouldLoadInboxFromServer(final Boolean val);

    public Boolean shouldHideDictatedAppts();

    public void setShouldHideDictatedAppts(final Boolean val);

    public Boolean shouldSortAtoZ();

    public void setShouldSortAtoZ(final Boolean val);

    /**
     * This and the pairs below through the encrypted IV are keyed by username, so each user has
     * separate values.
     */
    public void setIfTouchIdHelpShown(final String username, final Boolean hasShown);

    public Boolean getIfTouchIdHelpShown(final String username);

    public Boolean getTouchIdEnabled(final String username);

    public void setTouchIdEnabled(final String username, final Boolean val);

    public String getMhaUserId(final String username);

    public void setMhaUserId(final String username, final String mhaUserId);

    /**
     * Unlike the user id above, this company id takes no username, so a single value is shared.
     */
    public Long getMhaUserCompanyId();

    public void setMhaUserCompanyId(final Long mhaCompanyId);

    /**
     * Takes raw bytes but the getter returns a String, so the bytes are held in some text form
     * that readers must decode.
     */
    public void setEncryptedCredentialsForFingerPrint(final String username,final byte[] encryptedData);

    public String getEncryptedCredentialsFingerPrint(final String username);

    /**
     * Stored per username alongside the encrypted credentials, with the same bytes-in, String-out
     * shape.
     */
    public void setEncryptedCredentialIV(final String username,final byte[] IV);

    public String getEncryptedCredentialIV(final String username);

    public String getPasswordHintString();

    public void setPasswordHintString(final String passwordHintString);

    public Boolean getIsHandoffReportEnabled();

    public void setIsHandoffReportEnabled(final Boolean isHandoffEnabled);

    /**
     * The setter's parameter is named minutes, so the int is an interval in minutes.
     */
    public int getDocumentCreationAlertInterval();

    public void setDocumentCreationAlertInterval(final int minutes);

    public String getAllowSigningWithEmptyMandatoryADTFields();

    public void setAllowSigningWithEmptyMandatoryADTFields(final String mandatoryAdtField);

    public Boolean getLearnedDrawer();

    public void setLearnedDrawer(final Boolean learnedDrawer);
}
