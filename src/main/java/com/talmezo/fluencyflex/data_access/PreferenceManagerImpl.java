/*
 * Stores app-wide, device-wide and per-user settings in several named Android SharedPreferences
 * files, each opened in private mode through the stored application context. Most public methods
 * first ask the login manager for the current user and build a key of the form username + "." +
 * name, so one file holds a separate value for each user who has signed in. Most of them return a
 * fixed fallback, or write nothing, when no user or username is available. Keys without a username
 * prefix are shared by all users on the device. Id lists are kept as dot-joined strings and richer
 * objects as Gson JSON, with every write going through Editor.apply.
 */
package com.talmezo.fluencyflex.data_access;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.atlassian.jconnect.droid.persistence.IssuePersister;
import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.TextFormat;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.QueueWorkerRecord;
import com.talmezo.fluencyflex.gui.schedule.ScheduleFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no in-memory cache of its own: each call goes straight to SharedPreferences, so a value
 * read here always reflects the latest write made through this class in the same process.
 */
public class PreferenceManagerImpl implements PreferenceManager {

    /**
     * Tagged with the simple class name. It is used only by the JSON save and load paths and by
     * the crash-report setter.
     */
    private final static Logger logger = LoggerFactory.getLogger(PreferenceManagerImpl.class.getSimpleName());
    /**
     * Held for the object's lifetime. It supplies getSharedPreferences, string resources and the
     * package name.
     */
    private final Context appContext;

    /**
     * Only stores the context. No preference file is opened until a getter or setter runs.
     */
    public PreferenceManagerImpl(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Shared by the audio-draft, outbox, pending-signature and sent getters. The key is username +
     * "." + listName in flex.document_lists, e.g. user1.OutboxCurrentCF. Both the no-user case and
     * an unset key yield 0, while the deficiency, history and patients facility getters fall back
     * to -1 instead.
     */
    private Long getCurrentCFForDocumentList(String listName) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return 0L;
        }
        return getPreferenceLong(currentUser.getUsername() + "." + listName, 0L, "flex.document_lists");
    }

    /**
     * Returns defaultValue when the key is absent. SharedPreferences throws ClassCastException if
     * the key holds a value of another type, so each name must be written and read with the same
     * type.
     */
    private boolean getPreferenceBoolean(String name, boolean defaultValue, String preferencesFile) {
        SharedPreferences preferences = appContext.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
        return preferences.getBoolean(name, defaultValue);
    }

    /**
     * Int counterpart of getPreferenceBoolean. The setters for the same keys go through
     * setPreferenceInt, which keeps the stored type consistent.
     */
    private int getPreferenceInt(String name, int defaultValue, String preferencesFile) {
        SharedPreferences preferences = appContext.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
        return preferences.getInt(name, defaultValue);
    }

    /**
     * Long counterpart, used for facility ids, favorite worktype ids and epoch-millisecond
     * timestamps.
     */
    private long getPreferenceLong(String name, long defaultValue, String preferencesFile) {
        SharedPreferences preferences = appContext.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
        return preferences.getLong(name, defaultValue);
    }

    /**
     * String counterpart. Several callers pass a null default so they can detect an absent key.
     */
    private String getPreferenceString(String name, String defaultValue, String preferencesFile) {
        SharedPreferences preferences = appContext.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
        return preferences.getString(name, defaultValue);
    }

    /**
     * Mirror of getCurrentCFForDocumentList, using the same file and key pattern, and it does
     * nothing when no user is signed in. A null clientFacilityId throws NullPointerException when
     * it is unboxed for setPreferenceLong.
     */
    private void setCurrentCFForDocumentList(Long clientFacilityId, String listName) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceLong(currentUser.getUsername() + "." + listName, clientFacilityId, "flex.document_lists");
    }

    /**
     * Opens an editor, writes one key and calls apply. Apply updates the in-memory
     * SharedPreferences at once and writes to disk in the background, so a read right after this
     * returns the new value.
     */
    private void setPreferenceBoolean(String name, boolean value, String preferencesFile) {
        SharedPreferences.Editor preferenceEditor = appContext.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE).edit();
        preferenceEditor.putBoolean(name, value);
        preferenceEditor.apply();
    }

    private void setPreferenceInt(String name, int value, String preferencesFile) {
        SharedPreferences.Editor preferenceEditor = appContext.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE).edit();
        preferenceEditor.putInt(name, value);
        preferenceEditor.apply();
    }

    private void setPreferenceLong(String name, long value, String preferencesFile) {
        SharedPreferences.Editor preferenceEditor = appContext.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE).edit();
        preferenceEditor.putLong(name, value);
        preferenceEditor.apply();
    }

    /**
     * SharedPreferences treats putString with a null value as removing the key. The matching
     * getter then returns its default.
     */
    private void setPreferenceString(String name, String value, String preferencesFile) {
        SharedPreferences.Editor preferenceEditor = appContext.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE).edit();
        preferenceEditor.putString(name, value);
        preferenceEditor.apply();
    }

    @Override
    public Integer getAcceptedEULAVersion() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return -1;
        }
        return getPreferenceInt(currentUser.getUsername() + ".EULA", -1, "flex.user");
    }

    @Override
    public String getAllowSigningWithEmptyMandatoryADTFields() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        return getPreferenceString(
                currentUser.getUsername() + ".missing_adt_warn_pref",
                "YES",
                "flex.user.settings");
    }

    @Override
    public Integer getAudioDataSeed() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return 0;
        }
        return getPreferenceInt(currentUser.getUsername() + ".AudioStr", 0, "flex.user");
    }

    @Override
    public String getAutoSearchEncounter() {
        return getPreferenceString("auto_search_e", "", "flex.settings");
    }

    @Override
    public String getAutoSearchMrn() {
        return getPreferenceString("auto_search_m", "", "flex.settings");
    }

    @Override
    public int getBadgeNotificationSetting() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        return getPreferenceInt(currentUser.getUsername() + ".badgeNotification",
                0, "flex.user.settings");
    }

    @Override
    public Boolean getByPassTx() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        boolean defaultbypasstx = false;
        UserSetting setting = currentUser.getSettings().get("BypassTranscription");
        if (setting != null && Boolean.parseBoolean(setting.getValue()))
            defaultbypasstx = true;
        return getPreferenceBoolean(currentUser.getUsername() + ".bypass_transcription", defaultbypasstx,
                "flex.user.settings");
    }

    @Override
    public List<Long> getClientFacilitiesUsedForDocumentCreation() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return new ArrayList<>();
        }
        String rawClientFacilityIds = getPreferenceString(currentUser.getUsername() + ".UsedLocationIds",
                null, "flex.document_creation");
        if (rawClientFacilityIds != null && !rawClientFacilityIds.isEmpty()) {
            // The dot is escaped because split takes a regular expression, in which a bare dot
            // matches any character.
            String[] clientFacilityArray = rawClientFacilityIds.split("\\.");
            if (clientFacilityArray.length > 0) {
                List<Long> clientFacilityIds = new ArrayList<>();
                for (String clientFacilityId : clientFacilityArray)
                    clientFacilityIds.add(Long.valueOf(clientFacilityId));
                return clientFacilityIds;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public String getCookie(String cookieId) {
        return getPreferenceString(cookieId + ".cookie", null, "flex.user");
    }

    @Override
    public String getCrashReportOffline(String username, String forDate) {
        return getPreferenceString("crashreport.offline." + username + "." + forDate, "", "flex.user.crashreport");
    }

    @Override
    public Long getCurrentCFForAudioDrafts() {
        return getCurrentCFForDocumentList("AudioDraftsCurrentCF");
    }

    @Override
    public Long getCurrentCFForDeficiency() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return -1L;
        }
        return getPreferenceLong(currentUser.getUsername() + ".SelectedClientFacilityId", -1L, "flex.deficiency");
    }

    @Override
    public Long getCurrentCFForDocumentHistory() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return -1L;
        }
        return getPreferenceLong(currentUser.getUsername() + ".SelectedClientFacilityId", -1L, "flex.document_history");
    }

    @Override
    public Long getCurrentCFForOutbox() {
        return getCurrentCFForDocumentList("OutboxCurrentCF");
    }

    @Override
    public Long getCurrentCFForPatients() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return -1L;
        }
        return getPreferenceLong(currentUser.getUsername() + ".SelectedClientFacilityId", -1L, "flex.patients");
    }

    @Override
    public Long getCurrentCFForPendingSignature() {
        return getCurrentCFForDocumentList("PendingSignatureCurrentCF");
    }

    @Override
    public Long getCurrentCFForSent() {
        return getCurrentCFForDocumentList("SentCurrentCF");
    }

    @Override
    public Connections getCurrentConnectionValue() {
        String connectionValue = getPreferenceString(appContext.getString(R.string.preference_connection), Connections.USA_PRODUCTION.toString(), "app");
        String appID = appContext.getPackageName();
        return appID.equals("com.talmezo.fluencyflex.qa") ? Connections.valueOf(getPreferenceString(appContext.getString(R.string.preference_connection), Connections.NPDQA1.toString(), "app")) : Connections.valueOf(connectionValue);
    }

    @Override
    public Integer getCurrentDepartmentUsedForDocumentCreation() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return -1;
        }
        return getPreferenceInt(currentUser.getUsername() + ".LastUsedPurchagerDepartmentId", -1, "flex.document_creation");
    }

    @Override
    public Integer getCurrentLocationUsedForDocumentCreation() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return -1;
        }
        return getPreferenceInt(currentUser.getUsername() + ".LastUsedPurchagerLocationId", -1, "flex.document_creation");
    }

    @Override
    public int getDefaultSampleRate() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return 11025;
        }
        return getPreferenceInt(currentUser.getUsername() + ".DefaultSampleRate", 11025, "flex.user.settings");
    }

    @Override
    public List<Integer> getDepartmentsUsedForDocumentCreation() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return new ArrayList<>();
        }
        String rawDepartmentIds = getPreferenceString(currentUser.getUsername() + ".UsedPurchagerDepartmentIds",
                null, "flex.document_creation");
        if (rawDepartmentIds != null && !rawDepartmentIds.isEmpty()) {
            String[] departmentArray = rawDepartmentIds.split("\\.");
            if (departmentArray.length > 0) {
                List<Integer> departmentIds = new ArrayList<>();
                for (String departmentId : departmentArray)
                    departmentIds.add(Integer.valueOf(departmentId));
                return departmentIds;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public boolean getDisasterRecoveryMode() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return false;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".drMode", false, "flex.user.settings");
    }

    @Override
    public String getDisasterRecoveryModeURL() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return "";
        }
        return getPreferenceString(currentUser.getUsername() + ".drModeURL", "", "flex.user.settings");
    }

    @Override
    public int getDocumentCreationAlertInterval() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return -1;
        }
        return getPreferenceInt(currentUser.getUsername() + ".DocumentCreationAlertInteval", -1, "flex.settings");
    }

    @Override
    public TextFormat getEditorTextFormat() {
        final TextFormat defaultFormat = new TextFormat();
        List<TextFormat> defaultValue = new ArrayList<>();
        defaultValue.add(defaultFormat);
        String json = getPreferenceString("editor_format",
                new Gson().toJson(defaultValue), "flex.user.settings");
        // The anonymous TypeToken subclass captures the generic type List<TextFormat>. Without it,
        // Gson would return the elements as generic maps instead of TextFormat objects.
        Type listOfFormat = new TypeToken<List<TextFormat>>() {
        }.getType();

        List<TextFormat> textFormatList = new Gson().fromJson(json, listOfFormat);
        if (textFormatList != null && textFormatList.size() > 0) {
            // Only the first element is used. Any further elements in a stored array are ignored.
            return textFormatList.get(0);
        }
        return defaultFormat;
    }

    @Override
    public boolean getEnableSpellCheck() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        return getPreferenceBoolean(currentUser.getUsername() + ".enableSpellCheck", false, "flex.user.settings");
    }

    @Override
    public String getEncryptedCredentialIV(String username) {
        return getPreferenceString(username + ".FingerPrintIV", "", "flex.credential");
    }

    @Override
    public String getEncryptedCredentialsFingerPrint(String username) {
        return getPreferenceString(username + ".FingerPrint", "", "flex.credential");
    }

    @Override
    public Long getFavoriteWorktypeForDocumentCreation(Long parentClientFacilityId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return -1L;
        }
        return getPreferenceLong(currentUser.getUsername() + ".FavoriteWorktypeId." + parentClientFacilityId,
                -1L, "flex.document_creation");
    }

    @Override
    public Boolean getFavoriteWorktypeInfoShown() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return false;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".FavoriteWorktypeInfoShown",
                false, "flex.document_creation");
    }

    @Override
    public Boolean getFirstTimePatientUpload() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return true;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".firstTimePatientUpload", true, "flex.user.settings");
    }

    @Override
    public Map<String, HashMap<String, String>> getIDPLogo() {
        String pendingJson = getPreferenceString(".logo", null, "flex.user.idp");
        Map<String, HashMap<String, String>> result;
        try {
            Type type = new TypeToken<Map<String, HashMap<String, String>>>() {
            }.getType();
            result = new Gson().fromJson(pendingJson, type);

        } catch (Exception e) {
            logger.error("Error in getting the pending issue", e);
            result = null;
        }
        return result;
    }

    @Override
    public String getIDPURLKeyPairList() {
        return getPreferenceString(".idp_key_url_list", "",
                "flex.user.settings");
    }

    @Override
    public String getIDPUrlKey() {
        String keyUrlStr = getPreferenceString(".idp_url_key", "",
                "flex.user.settings");
        return keyUrlStr;
    }

    @Override
    public Boolean getIfTouchIdHelpShown(String username) {
        return getPreferenceBoolean(username + ".TouchIdHelp", false, "flex.settings");
    }

    @Override
    public boolean getIs2FARequired() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return false;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".2FAMode", false, "flex.user.settings");
    }

    @Override
    public boolean getIsFirstTimeLogin() {
        return getPreferenceBoolean("is_first_time_login", true, "app")
                && (getIDPUrlKey() == null || getIDPUrlKey().length() == 0);
    }

    @Override
    public Boolean getIsHandoffReportEnabled() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        boolean defaultvalue = false;
        return getPreferenceBoolean(currentUser.getUsername() + ".handoff", defaultvalue, "flex.user.settings");
    }

    @Override
    public boolean getIsMDMManaged() {
        return getPreferenceBoolean(".mdm_key_managed_app", false, "app");
    }

    @Override
    public boolean getIsUsingOpenId() {
        return getPreferenceBoolean(".openId_managed_app", false, "app");
    }

    @Override
    public IssuePersister getIssuePersister() {
        IssuePersister issuePersister = null;
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return null;
        }

        Type type = new TypeToken<IssuePersister>() {
        }.getType();
        String issuePersisterString = getPreferenceString(currentUser.getUsername() + ".issue", null, "flex.user.feedback");
        if (issuePersisterString != null) {
            try {
                issuePersister = new Gson().fromJson(issuePersisterString, type);
            } catch (Exception e) {
                issuePersister = null;
            }
        }
        return issuePersister;
    }

    @Override
    public String getKSet() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return null;
        }
        return getPreferenceString(currentUser.getUsername() + ".LocalSet0", null, "flex.user");
    }

    @Override
    public String getLastActiveScheduleView() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return null;
        }
        return getPreferenceString(currentUser.getUsername() + ".ScheduleScreen",
                ScheduleFragment.class.getSimpleName(), "flex.user.settings");
    }

    @Override
    public Date getLastAlertDate() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return null;
        }

        long lastDateMillis = getPreferenceLong(currentUser.getUsername() + ".lastDraftAlertTime", 0, "flex.document_lists");
        if (lastDateMillis == 0) {
            return null;
        }

        Date lastDate = new Date();
        lastDate.setTime(lastDateMillis);
        return lastDate;
    }

    @Override
    public String getLastDictatedSection() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return "0";
        }

        String lastSection = getPreferenceString(currentUser.getUsername() + ".lastDictatedSectionIdx",
                "0", "flex.user.document");
        return lastSection;
    }

    @Override
    public Date getLastScheduleActiveDate() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return null;
        }
        long lastActiveDate = getPreferenceLong(currentUser.getUsername() + ".lastAppActiveDate", 0L, "flex.user.settings");
        if (lastActiveDate == 0) {
            return new Date();
        }

        Date date = new Date();
        date.setTime(lastActiveDate);
        return date;
    }

    @Override
    public List<Physician> getLastSearchedProviders() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        List<Physician> result = null;
        String recentSearches = getPreferenceString(currentUser.getUsername() + ".recent_searches", null,
                "flex.user.recent.searches");
        try {
            Type type = new TypeToken<List<Physician>>() {
            }.getType();

            result = new Gson().fromJson(recentSearches, type);
        } catch (Exception e) {
            logger.error("Error in getting the pending issue", e);
            result = null;
        }

        return result;
    }

    @Override
    public String getLastUsedToken() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return "";
        }
        return getPreferenceString(currentUser.getUsername() + ".registrationToken", "", "flex.user");
    }

    @Override
    public Boolean getLearnedDrawer() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return false;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".navigation_drawer_learned", false, "flex.user");
    }

    @Override
    public List<Integer> getLocationsUsedForDocumentCreation() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return new ArrayList<>();
        }

        String rawLocationIds = getPreferenceString(currentUser.getUsername() + ".UsedPurchagerLocationIds",
                null, "flex.document_creation");
        if (rawLocationIds != null && !rawLocationIds.isEmpty()) {
            String[] locationArray = rawLocationIds.split("\\.");
            if (locationArray.length > 0) {
                List<Integer> locationIds = new ArrayList<>();
                for (String locationId : locationArray)
                    locationIds.add(Integer.valueOf(locationId));
                return locationIds;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public String getLoginPersonaKey() {
        return getPreferenceString("loginPersonaKey", null, "app");
    }

    @Override
    public String getMessageSenderNameReference(String senderId) {
        return getPreferenceString("secured_message." + senderId, "", "flex.user.secured_message_sender");
    }

    @Override
    public Long getMhaUserCompanyId() {
        return getPreferenceLong("mha_user_cf", 0L, "app");
    }

    @Override
    public String getMhaUserId(String username) {
        return getPreferenceString("mha_user_id." + username, "", "app");
    }

    @Override
    public String getPasswordHintString() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return "";
        }
        return getPreferenceString(currentUser.getUsername() + ".passwordHint", "", "flex.user");
    }

    @Override
    public String getPatientUIStyleName() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        UserSetting setting = currentUser.getSettings().get("UIStyle");
        String patientStyleName = appContext.getString(R.string.patient_title);
        if (setting == null)
            return patientStyleName;
        int style = Integer.parseInt(setting.getValue());

        if (setting != null) {
            switch (style) {
                case 0:
                    patientStyleName = appContext.getString(R.string.patient_title);
                    break;
                case 1:
                case 2:
                case 3:
                    patientStyleName = appContext.getString(R.string.subject_title);
                    break;
                default:
                    patientStyleName = appContext.getString(R.string.patient_title);
            }
        }
        return patientStyleName;
    }

    @Override
    public Set<QueueWorkerRecord> getPendingIssuesWithComments() {
        DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();

        Set<QueueWorkerRecord> result = null;
        String pendingJson = getPreferenceString(".pendingissue", null, "flex.user.feedback");
        try {
            Type type = new TypeToken<Set<QueueWorkerRecord>>() {
            }.getType();

            result = new Gson().fromJson(pendingJson, type);
        } catch (Exception e) {
            logger.error("Error in getting the pending issue", e);
            result = null;
        }

        return result;
    }

    @Override
    public String getPriorityLabelText() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        UserSetting setting = currentUser.getSettings().get("UIStyle");
        String priorityLabel = "STAT";
        if (setting == null)
            return priorityLabel;

        int style = Integer.parseInt(setting.getValue());
        if (setting != null) {
            switch (style) {
                case 0:
                    priorityLabel = appContext.getString(R.string.stat);
                    break;
                case 1:
                case 2:
                case 3:
                    priorityLabel = appContext.getString(R.string.prirority_title);
                    break;
                default:
                    priorityLabel = appContext.getString(R.string.stat);
            }
        }

        return priorityLabel;
    }

    @Override
    public String getSSet() {
        return getPreferenceString("LocalSetA", null, "app");
    }

    @Override
    public String getSSetForUser() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return null;
        }
        return getPreferenceString(currentUser.getUsername() + ".LocalSetB", null, "flex.user");
    }

    @Override
    public String getSavedCompanyId() {
        return getPreferenceString("saved_cf", "", "app");
    }

    @Override
    public String getSavedUsername() {
        return getPreferenceString("saved_username", "", "app");
    }

    @Override
    public String getSearchDocumentParamerters() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return "";
        }

        return getPreferenceString(currentUser.getUsername() + ".search", "", "flex.user.document");
    }

    @Override
    public Integer getSearchScopeForClientFacility(Long clientFacilityId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return -1;
        }
        return getPreferenceInt(currentUser.getUsername() + "." + clientFacilityId + ".LastUsedSearchScope",
                -1, "flex.patients");
    }

    @Override
    public String getSecureMessageConversationRecipients(String conversationId, String senderId) {
        return getPreferenceString("secured_message.conversations." + conversationId + "." + senderId, "", "flex.user.secured_message_conversations_recipients");
    }

    @Override
    public Boolean getShouldConfirmOnDelete() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return true;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".confirm_on_delete", true, "flex.user");
    }

    @Override
    public Boolean getShouldShowOldDraftAlert() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return false;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".show_draft_alert", false, "flex.user");
    }

    @Override
    public Boolean getShouldVibrateOnPause() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return true;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".vibrate_on_pause", true, "flex.user");
    }

    @Override
    public boolean getShowFutureVisits() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return false;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".showFutureVisit", false, "flex.user.settings");
    }

    @Override
    public Boolean getShowMyScheduleOnLogin() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return true;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".show_my_schedule", true, "flex.user");
    }

    @Override
    public Physician getShowScheduleForPhysician() {
        Physician defaultPhysician = new Physician(null);
        String json = getPreferenceString("shared_schedule_for_physician", new Gson().toJson(defaultPhysician), "flex.user.settings");
        Type singlePhysician = new TypeToken<Physician>() {
        }.getType();

        defaultPhysician = new Gson().fromJson(json, singlePhysician);
        if (defaultPhysician != null && defaultPhysician.getUserId() != null)
            return defaultPhysician;

        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        return currentUser.getLoggedInPhysician();
    }

    @Override
    public boolean getShowedPermissionAlert(String permission) {
        return getPreferenceBoolean("SHOWED_PERMISSION_" + permission, false, "app");
    }

    @Override
    public String getStartScreen() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return null;
        }
        return getPreferenceString(currentUser.getUsername() + ".StartScreen", appContext.getString(R.string.title_patients), "flex.user.settings");
    }

    @Override
    public int getStartScreenIdx() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return 0;
        }
        return getPreferenceInt(currentUser.getUsername() + ".StartScreenIdx", 0, "flex.user.settings");
    }

    @Override
    public Boolean getTodayScheduleSetting() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return true;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".show_today_schedule", false, "flex.user");
    }

    @Override
    public Boolean getTouchIdEnabled(String username) {
        return getPreferenceBoolean(username + ".TouchIdEnable", true, "flex.settings");
    }

    @Override
    public String getUniqueSecureMessageConversations(String senderId) {
        return getPreferenceString("secured_message.conversations." + senderId, "", "flex.user.secured_message_conversations");
    }

    @Override
    public boolean getUseBarcodeToFillPatientInfo() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return false;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".useBarcodeForAdt", false, "flex.user.settings");
    }

    @Override
    public boolean getUseLocalRecognition() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return false;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".useLocalRecognition", false, "flex.settings");
    }

    @Override
    public boolean getUseQuickDictationMode() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        return getPreferenceBoolean(currentUser.getUsername() + ".quickDictationMode",
                false, "flex.user.settings");
    }

    @Override
    public ArrayList<String> getUserNameTelForRemedy() {
        List<String> defaultValue = new ArrayList<>();
        defaultValue.add("");
        String json = getPreferenceString("remedy_userInfo",
                new Gson().toJson(defaultValue), "flex.user.settings");
        Type listOfNameTel = new TypeToken<ArrayList<String>>() {
        }.getType();

        ArrayList<String> nameTellist = new Gson().fromJson(json, listOfNameTel);
        if (nameTellist != null && nameTellist.size() > 0)
            return nameTellist;

        return new ArrayList<>();
    }

    @Override
    public List<Long> getWorktypesUsedForDocumentCreation(Long parentClientFacilityId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return new ArrayList<>();
        }
        String rawWorktypeIds = getPreferenceString(currentUser.getUsername() + ".UsedWorktypeIds." + parentClientFacilityId,
                null, "flex.document_creation");
        if (rawWorktypeIds != null && !rawWorktypeIds.isEmpty()) {
            String[] worktypeArray = rawWorktypeIds.split("\\.");
            if (worktypeArray.length > 0) {
                List<Long> worktypeIds = new ArrayList<>();
                for (String id : worktypeArray)
                    worktypeIds.add(Long.valueOf(id));
                return worktypeIds;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void removeCookie(String cookieId) {
        removePreference(cookieId + ".cookie", "flex.user");
    }

    @Override
    public void removeFavoriteWorktypeForDocumentCreation(Long parentClientFacilityId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser != null && currentUser.getUsername() != null) {
            removePreference(currentUser.getUsername() + ".FavoriteWorktypeId." + parentClientFacilityId,
                    "flex.document_creation");
        }
    }

    /**
     * Removes one key from the named file and applies the change. Removing a key that is absent
     * leaves the file unchanged.
     */
    public void removePreference(String name, String preferencesFile) {
        SharedPreferences.Editor preferenceEditor = appContext.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE).edit();
        preferenceEditor.remove(name);
        preferenceEditor.apply();
    }

    @Override
    public void saveIDPLogo(Map<String, HashMap<String, String>> logoList) {
        Type type = new TypeToken<Map<String, HashMap<String, String>>>() {
        }.getType();
        try {
            String serializedNote = new Gson().toJson(logoList, type);
            setPreferenceString(".logo", serializedNote, "flex.user.idp");
        } catch (Exception exception) {
            logger.error("Error in saving the pending issue", exception);
        }
    }

    @Override
    public void saveIssuePersister(IssuePersister issuePersister) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        try {
            // I will serialize the issue as Json and then persist it.
            Type type = new TypeToken<IssuePersister>() {
            }.getType();
            String serializedPersistedIssue = new Gson().toJson(issuePersister, type);

            setPreferenceString(currentUser.getUsername() + ".issue", serializedPersistedIssue, "flex.user.feedback");
        } catch (Exception exception) {
        }
    }

    @Override
    public void savePendingIssuesWithComments(Set<QueueWorkerRecord> recordsWithComments) {
        DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        logger.debug("adding to queue");
        try {
            // I will serialize the issue as Json and then persist it.
            Type type = new TypeToken<Set<QueueWorkerRecord>>() {
            }.getType();
            String serializedNote = new Gson().toJson(recordsWithComments, type);
            setPreferenceString(".pendingissue", serializedNote, "flex.user.feedback");
        } catch (Exception exception) {
            logger.error("Error in saving the pending issue", exception);
        }


    }

    @Override
    public void setAcceptedEULAVersion(Integer version) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceInt(currentUser.getUsername() + ".EULA", version, "flex.user");
    }

    @Override
    public void setAllowSigningWithEmptyMandatoryADTFields(String value) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        setPreferenceString(currentUser.getUsername() + ".missing_adt_warn_pref",
                value, "flex.user.settings");
    }

    @Override
    public void setAudioDataSeed(Integer seedValue) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceInt(currentUser.getUsername() + ".AudioStr", seedValue, "flex.user");
    }

    @Override
    public void setAutoSearchEncounter(String searchEncounter) {
        setPreferenceString("auto_search_e", searchEncounter, "flex.settings");
    }

    @Override
    public void setAutoSearchMrn(String searchMrn) {
        setPreferenceString("auto_search_m", searchMrn, "flex.settings");
    }

    @Override
    public void setBadgeNotificationSetting(int notificationSetting) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        setPreferenceInt(currentUser.getUsername() + ".badgeNotification",
                notificationSetting, "flex.user.settings");
    }

    @Override
    public void setByPassTx(Boolean enable) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        setPreferenceBoolean(currentUser.getUsername() + ".bypass_transcription",
                enable, "flex.user.settings");
    }

    @Override
    public void setClientFacilitiesUsedForDocumentCreation(List<Long> clientFacilityIds) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }

        int i = 0;
        StringBuilder rawClientFacilityString = new StringBuilder();
        for (Long clientFacilityId : clientFacilityIds) {
            if (i > 0)
                rawClientFacilityString.append(".");
            rawClientFacilityString.append(clientFacilityId);
            i++;
        }
        setPreferenceString(currentUser.getUsername() + ".UsedLocationIds",
                rawClientFacilityString.toString(), "flex.document_creation");
    }

    @Override
    public void setConnectionValue(Connections connectionEnum) {
        setPreferenceString(appContext.getString(R.string.preference_connection), connectionEnum.toString(), "app");
    }

    @Override
    public void setCookie(String value, String cookieString) {
        setPreferenceString(value + ".cookie", cookieString, "flex.user");

    }

    @Override
    public void setCrashReportOffline(String username, String forDate, String crashData) {
        logger.debug("setting the crash offline: " + crashData);
        setPreferenceString("crashreport.offline." + username + "." + forDate,
                crashData, "flex.user.crashreport");
    }

    @Override
    public void setCurrentCFForAudioDrafts(Long clientFacilityId) {
        setCurrentCFForDocumentList(clientFacilityId, "AudioDraftsCurrentCF");
    }

    @Override
    public void setCurrentCFForDeficiency(Long clientFacilityId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceLong(currentUser.getUsername() + ".SelectedClientFacilityId", clientFacilityId, "flex.deficiency");
    }

    @Override
    public void setCurrentCFForDocumentHistory(Long clientFacilityId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceLong(currentUser.getUsername() + ".SelectedClientFacilityId", clientFacilityId, "flex.document_history");
    }

    @Override
    public void setCurrentCFForOutbox(Long clientFacilityId) {
        setCurrentCFForDocumentList(clientFacilityId, "OutboxCurrentCF");
    }

    @Override
    public void setCurrentCFForPatients(Long clientFacilityId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceLong(currentUser.getUsername() + ".SelectedClientFacilityId", clientFacilityId, "flex.patients");
    }

    @Override
    public void setCurrentCFForPendingSignature(Long clientFacilityId) {
        setCurrentCFForDocumentList(clientFacilityId, "PendingSignatureCurrentCF");
    }

    @Override
    public void setCurrentCFForSent(Long clientFacilityId) {
        setCurrentCFForDocumentList(clientFacilityId, "SentCurrentCF");
    }

    @Override
    public void setCurrentDepartmentUsedForDocumentCreation(Integer departmentId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceInt(currentUser.getUsername() + ".LastUsedPurchagerDepartmentId", departmentId, "flex.document_creation");
    }

    @Override
    public void setCurrentLocationUsedForDocumentCreation(Integer locationId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceInt(currentUser.getUsername() + ".LastUsedPurchagerLocationId", locationId, "flex.document_creation");
    }

    @Override
    public void setDefaultSampleRate(int sampleRate) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceInt(currentUser.getUsername() + ".DefaultSampleRate", sampleRate, "flex.user.settings");
    }

    @Override
    public void setDepartmentsUsedForDocumentCreation(List<Integer> departmentIds) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }

        int i = 0;
        StringBuilder rawDepartmentString = new StringBuilder();
        for (Integer departmentId : departmentIds) {
            if (i > 0)
                rawDepartmentString.append(".");
            rawDepartmentString.append(departmentId);
            i++;
        }
        setPreferenceString(currentUser.getUsername() + ".UsedPurchagerDepartmentIds",
                rawDepartmentString.toString(), "flex.document_creation");
    }

    @Override
    public void setDisasterRecoveryMode(boolean drMode) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".drMode", drMode, "flex.user.settings");
    }

    @Override
    public void setDisasterRecoveryModeURL(String drModeURL) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceString(currentUser.getUsername() + ".drModeURL", drModeURL, "flex.user.settings");
    }

    @Override
    public void setDocumentCreationAlertInterval(int interval) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceInt(currentUser.getUsername() + ".DocumentCreationAlertInteval", interval, "flex.settings");
    }

    @Override
    public void setEditorTextFormat(TextFormat textFormat) {
        List<TextFormat> textFormatList = new ArrayList<>();
        textFormatList.add(textFormat);
        setPreferenceString("editor_format",
                new Gson().toJson(textFormatList), "flex.user.settings");
    }

    @Override
    public void setEnableSpellCheck(boolean enabled) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        setPreferenceBoolean(currentUser.getUsername() + ".enableSpellCheck",
                enabled, "flex.user.settings");
    }

    @Override
    public void setEncryptedCredentialIV(String username, byte[] initializationVector) {
        String encodedVector = Base64.encodeToString(initializationVector, Base64.NO_WRAP);
        setPreferenceString(username + ".FingerPrintIV", encodedVector, "flex.credential");
    }

    @Override
    public void setEncryptedCredentialsForFingerPrint(String username, byte[] credentialData) {
        String encodedData = Base64.encodeToString(credentialData, Base64.NO_WRAP);
        setPreferenceString(username + ".FingerPrint", encodedData, "flex.credential");
    }

    @Override
    public void setFavoriteWorktypeForDocumentCreation(Long worktypeId, Long parentClientFacilityId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceLong(currentUser.getUsername() + ".FavoriteWorktypeId." + parentClientFacilityId,
                worktypeId, "flex.document_creation");
    }

    @Override
    public void setFavoriteWorktypeInfoShown() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".FavoriteWorktypeInfoShown",
                true, "flex.document_creation");
    }

    @Override
    public void setFirstTimePatientUpload(Boolean value) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".firstTimePatientUpload", value, "flex.user.settings");
    }

    @Override
    public void setIDPURLKeyPairList(String keyUrlList) {
        setPreferenceString(".idp_key_url_list", keyUrlList, "flex.user.settings");
    }

    @Override
    public void setIDPUrlKey(String url) {
        setPreferenceString(".idp_url_key", url, "flex.user.settings");
    }

    @Override
    public void setIfTouchIdHelpShown(String username, Boolean isShown) {
        setPreferenceBoolean(username + ".TouchIdHelp", isShown, "flex.settings");
    }

    @Override
    public void setIs2FARequired(boolean is2FARequired) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".2FAMode", is2FARequired, "flex.user.settings");
    }

    @Override
    public void setIsFirstTimeLogin(boolean isFirstTimeLogin) {
        setPreferenceBoolean("is_first_time_login", isFirstTimeLogin, "app");
    }

    @Override
    public void setIsHandoffReportEnabled(Boolean isHandoffReportEnabled) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        setPreferenceBoolean(currentUser.getUsername() + ".handoff",
                isHandoffReportEnabled, "flex.user.settings");
    }

    @Override
    public void setIsMDMManaged(boolean isMdmManaged) {
        setPreferenceBoolean(".mdm_key_managed_app", isMdmManaged, "app");
    }

    @Override
    public void setIsUsingOpenId(boolean isAuthenticatedByOpenId) {
        setPreferenceBoolean(".openId_managed_app", isAuthenticatedByOpenId, "app");
    }

    @Override
    public void setKSet(String k) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceString(currentUser.getUsername() + ".LocalSet0", k, "flex.user");
    }

    @Override
    public void setLastActiveScheduleView(String view) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceString(currentUser.getUsername() + ".ScheduleScreen", view, "flex.user.settings");
    }

    @Override
    public void setLastAlertDate(Date lastAlertDate) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceLong(currentUser.getUsername() + ".lastDraftAlertTime", lastAlertDate.getTime(), "flex.document_lists");
    }

    @Override
    public void setLastDictatedSection(String lastSection) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceString(currentUser.getUsername() + ".lastDictatedSectionIdx", lastSection, "flex.user.document");
    }

    @Override
    public void setLastScheduleActiveDate(Date lastActiveDate) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceLong(currentUser.getUsername() + ".lastAppActiveDate", lastActiveDate.getTime(), "flex.user.settings");
    }

    @Override
    public void setLastUsedToken(String token) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceString(currentUser.getUsername() + ".registrationToken", token, "flex.user");
    }

    @Override
    public void setLearnedDrawer(Boolean isDrawerLearned) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".navigation_drawer_learned", isDrawerLearned, "flex.user");
    }

    @Override
    public void setLocationsUsedForDocumentCreation(List<Integer> locationIds) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }

        int i = 0;
        StringBuilder rawLocationString = new StringBuilder();
        for (Integer locationId : locationIds) {
            if (i > 0)
                rawLocationString.append(".");
            rawLocationString.append(locationId);
            i++;
        }
        setPreferenceString(currentUser.getUsername() + ".UsedPurchagerLocationIds",
                rawLocationString.toString(), "flex.document_creation");
    }

    @Override
    public void setLoginPersonaKey(String persona) {
        setPreferenceString("loginPersonaKey", persona, "app");
    }

    @Override
    public void setMessageSenderNameReference(String senderId, String senderName) {
        setPreferenceString("secured_message." + senderId, senderName, "flex.user.secured_message_sender");
    }

    @Override
    public void setMhaUserCompanyId(Long clientFacilityId) {
        setPreferenceLong("mha_user_cf", clientFacilityId, "app");
    }

    @Override
    public void setMhaUserId(String username, String mhaUserId) {
        setPreferenceString("mha_user_id." + username, mhaUserId, "app");
    }

    @Override
    public void setPasswordHintString(String passwordHintString) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceString(currentUser.getUsername() + ".passwordHint", passwordHintString, "flex.user");
    }

    @Override
    public void setRecentProviderSearchList(List<Physician> physicianList) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        try {
            // I will serialize the providers as Json and then persist it.
            Type type = new TypeToken<List<Physician>>() {
            }.getType();
            String searchPhysiciansList = new Gson().toJson(physicianList, type);
            setPreferenceString(currentUser.getUsername() + ".recent_searches", searchPhysiciansList, "flex.user.recent.searches");
        } catch (Exception exception) {
            logger.error("Error in saving recent searches", exception);
        }
    }

    @Override
    public void setSSet(String s) {
        setPreferenceString("LocalSetA", s, "app");
    }

    @Override
    public void setSSetForUser(String s) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceString(currentUser.getUsername() + ".LocalSetB", s, "flex.user");
    }

    @Override
    public void setSavedCompanyId(String companyId) {
        setPreferenceString("saved_cf", companyId, "app");
    }

    @Override
    public void setSavedUsername(String username) {
        setPreferenceString("saved_username", username, "app");
    }

    @Override
    public void setSearchDocumentParamerters(String searchParamerters) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }

        setPreferenceString(currentUser.getUsername() + ".search", searchParamerters, "flex.user.document");
    }

    @Override
    public void setSearchScopeForClientFacility(Long clientFacilityId, Integer searchScope) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceInt(currentUser.getUsername() + "." + clientFacilityId + ".LastUsedSearchScope", searchScope, "flex.patients");
    }

    @Override
    public void setSecureMessageConversationRecipients(String conversationId, String senderId, String correspondents) {
        setPreferenceString("secured_message.conversations." + conversationId + "." + senderId, correspondents, "flex.user.secured_message_conversations_recipients");
    }

    @Override
    public void setShouldConfirmOnDelete(Boolean shouldConfirm) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".confirm_on_delete", shouldConfirm, "flex.user");
    }

    @Override
    public void setShouldHideDictatedAppts(Boolean value) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".hide_dictated_appts", value, "flex.user.settings");
    }

    @Override
    public void setShouldLoadInboxFromServer(Boolean value) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".load_From_Server", value, "flex.user.settings");
    }

    @Override
    public void setShouldShowOldDraftalert(Boolean shouldShowAlert) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".show_draft_alert", shouldShowAlert, "flex.user");
    }

    @Override
    public void setShouldSortAtoZ(Boolean shouldSort) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        setPreferenceBoolean(currentUser.getUsername() +
                ".sortScheduleList", shouldSort, "flex.user.settings");
    }

    @Override
    public void setShouldVibrateOnPause(Boolean shouldVibrate) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".vibrate_on_pause", shouldVibrate, "flex.user");
    }

    @Override
    public void setShowFutureVisits(boolean showFutureVisits) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".showFutureVisit", showFutureVisits, "flex.user.settings");
    }

    @Override
    public void setShowMyScheduleOnLogin(Boolean showSchedule) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".show_my_schedule", showSchedule, "flex.user");
    }

    @Override
    public void setShowScheduleForPhysician(Physician physician) {
        List<Physician> physicianList = new ArrayList<>();
        physicianList.add(physician);

        Type singlePhysician = new TypeToken<Physician>() {
        }.getType();
        String json = new Gson().toJson(physician, singlePhysician);

        setPreferenceString("shared_schedule_for_physician", json, "flex.user.settings");
    }

    @Override
    public void setShowedPermissionAlert(String permission, boolean showed) {
        setPreferenceBoolean("SHOWED_PERMISSION_" + permission, showed, "app");
    }

    @Override
    public void setStartScreen(String startScreen) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceString(currentUser.getUsername() + ".StartScreen", startScreen, "flex.user.settings");
    }

    @Override
    public void setStartScreenIdx(int idx) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceInt(currentUser.getUsername() + ".StartScreenIdx", idx, "flex.user.settings");
    }

    @Override
    public void setTodayScheduleSetting(Boolean showTodaySchedule) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".show_today_schedule", showTodaySchedule, "flex.user");
    }

    @Override
    public void setTouchIdEnabled(String username, Boolean isEnabled) {
        setPreferenceBoolean(username + ".TouchIdEnable", isEnabled, "flex.settings");
    }

    @Override
    public void setUniqueSecureMessageConversations(String conversationId, Set<String> senderIds) {
        String uniqueString = Joiner.on(",").join(senderIds);
        setPreferenceString("secured_message.conversations." + conversationId, uniqueString, "flex.user.secured_message_conversations");
    }

    @Override
    public void setUseBarcodeToFillPatientInfo(boolean useBarcode) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".useBarcodeForAdt", useBarcode, "flex.user.settings");
    }

    @Override
    public void setUseLocalRecognition(boolean useLocalRecognition) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }
        setPreferenceBoolean(currentUser.getUsername() + ".useLocalRecognition", useLocalRecognition, "flex.settings");
    }

    @Override
    public void setUseQuickDictationMode(boolean useQuickDictationMode) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        setPreferenceBoolean(currentUser.getUsername() + ".quickDictationMode",
                useQuickDictationMode, "flex.user.settings");
    }

    @Override
    public void setUserNameTelForRemedy(ArrayList<String> nameTellist) {
        ArrayList<String> nameTellistMultiThreadSafe = new ArrayList<>(nameTellist);
        setPreferenceString("remedy_userInfo",
                new Gson().toJson(nameTellistMultiThreadSafe), "flex.user.settings");
    }

    @Override
    public void setWorktypesUsedForDocumentCreation(List<Long> worktypeIds, Long parentClientFacilityId) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return;
        }

        int i = 0;
        StringBuilder rawWorktypeString = new StringBuilder();
        for (Long worktypeId : worktypeIds) {
            if (i > 0)
                rawWorktypeString.append(".");
            rawWorktypeString.append(worktypeId);
            i++;
        }
        setPreferenceString(currentUser.getUsername() +
                        ".UsedWorktypeIds." + parentClientFacilityId,
                rawWorktypeString.toString(), "flex.document_creation");
    }

    @Override
    public Boolean shouldHideDictatedAppts() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return false;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".hide_dictated_appts", false, "flex.user.settings");
    }

    @Override
    public Boolean shouldLoadInboxFromServer() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (currentUser == null || currentUser.getUsername() == null) {
            return false;
        }
        return getPreferenceBoolean(currentUser.getUsername() + ".load_From_Server",
                true, "flex.user.settings");
    }

    @Override
    public Boolean shouldSortAtoZ() {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        return getPreferenceBoolean(currentUser.getUsername() +
                ".sortScheduleList", false, "flex.user.settings");
    }
}
