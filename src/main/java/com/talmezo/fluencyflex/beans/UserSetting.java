/*
 * Holds one user setting as an immutable name/value pair of strings, along with string constants
 * naming the setting keys that a name can be matched against. Instances can only be built through
 * the two-argument constructor and there are no setters, so a setting never changes after
 * creation. The class itself never compares a name against the constants; that is left to the code
 * that reads settings.
 */
package com.talmezo.fluencyflex.beans;

/**
 *  Contains user settings for the given user.
 */
@SuppressWarnings("unused")
public class UserSetting {

    /**
     * The setting key; nothing here checks it against the constants, so any string, null included,
     * is accepted.
     */
    private String name;
    /**
     * Every setting is kept as text, so flags and numbers alike arrive as strings, and any parsing
     * into booleans or numbers falls to the code that reads them.
     */
    private String value;

    /**
     * A constant's field name does not always match its key string, so compare incoming names
     * against the quoted value; for example canShowScheduleList holds "ShowSchedule" and
     * canSendToMT holds "CanSendToTranscription".
     */
    public static final String NumericADTSearch = "NumericADTSearch";
    public static final String PreferredWorkTypeID = "PreferredWorkTypeID";
    public static final String PreferredFacilityID = "PreferredFacilityID";
    public static final String allowOptionalDictatedFor = "AllowOptionalDictatedFor";

    public static final String canUseFESR = "CanUseFESR";
    public static final String canShowScheduleList = "ShowSchedule";
    public static final String canShowPatientRoundsList = "ShowPatientRoundsList";

    public static final String allowPatientSearch = "AllowPatientSearch";
    public static final String allowWorkTypeCarryover = "AllowWorkTypeCarryover";
    public static final String allowPrinting = "AllowPrinting";

    public static final String showDocumentHistory = "ShowDocumentHistory";
    public static final String canEdit = "CanEdit";
    public static final String canSign = "CanSign";
    public static final String allowSignWithUnactionedNote = "AllowSignWithUnactionedNote";
    public static final String allowSignWithMissingDictatedFor = "AllowSignWithMissingDictatedFor";

    public static final String allowSecureMessage = "AllowSecureMessaging";
    public static final String allowCFCarryOver = "AllowCFCarryOver";
    public static final String allowSignWithQAMarkers = "AllowSignWithQAMarkers";
    public static final String canSendToMT = "CanSendToTranscription";
    public static final String byPassTranscription = "BypassTranscription";

    public static final String sendToHimText = "SendToHimText";
    public static final String canSendToHim = "CanSendToHIM";
    public static final String allowViewFormattedDocForEsign = "AllowViewFormattedDocForEsign";
    public static final String allowSignWithMissingMandatoryADT = "AllowSignWithMissingMandatoryADT";

    public static final String allowSignWithFutureDOS = "AllowSignWithFutureDOS";
    public static final String allowRejectDocument = "AllowRejectOfTranscribedDoc";

    public static final String canDictateOnUnknownPatient = "EnableDictationsOnUnknownPatient";
    public static final String autoSendSuspendedJobs = "AutoSendSuspendedJobs";

    public static final String barcodePrefixForSearch = "BarcodePrefixForSearch";
    public static final String allowPatientInfoManualEntry = "AllowPatientInfoManualEntry";

    public static final String allowUseOfTouchId = "AllowUseOfTouchId";

    public static final String showApptCheckedIn = "ShowApptCheckedIn";
    public static final String showNumericADTSearchKeyboard = "NumericADTSearchKey";

    public static final String suspendedJobsWarningThresholdHours = "SuspendedJobsWarningThresholdHours"; // Unit: hours
    public static final String uiStyle = "UIStyle";

    /**
     * Another name mismatch: RunCapdInSilentMode is keyed as "RunCAPDSilent", and
     * allowPlayBackWhileSigning below is keyed as "PlayAudioDuringESign".
     */
    public static final String RunCapdInSilentMode = "RunCAPDSilent";
    public static final String showCAPD = "ShowCAPD";

    public static final String SigningDelayMinutes = "SigningDelayMinutes";

    // signing
    public static final String checkSpellingAndGrammarOnSign = "CheckSpellingAndGrammarOnSign";

    public static final String CDSLocation = "CDSLocation";
    /**
     * Unlike its neighbours CDSLocation and CDSCloudURL, this key string, "MModalAuthorOID",
     * differs from the field name.
     */
    public static final String CDSAuthorOID = "MModalAuthorOID";
    public static final String CDSCloudURL = "CDSCloudURL";

    public static final String allowPlayBackWhileSigning = "PlayAudioDuringESign";
    public static final String RewindForwardRate = "RewindForwardRate";

    /**
     * The unit appears only in the field name; the key strings "TextAudioCachePeriod" and
     * "LocalCacheUpdateFrequency" carry no unit.
     */
    public static final String TextAudioCachePeriodInMinutes = "TextAudioCachePeriod";
    public static final String LocalCacheUpdateFrequencyInSeconds = "LocalCacheUpdateFrequency";

    public static final String exitReturnNoPasswordTime = "ExitReturnNoPassword";

    public static final String IsResident = "IsResident";

    // more user preference constants

    public static final String AllowPreferredWorktype = "AllowPreferredWorktype";
    public static final String AllowPreferredFacility  ="AllowPreferredFacility";
    public static final String ignoreCFinAppt = "IgnoreCFInAppt";
    public static final String allowSTAT = "AllowSTAT";
    public static final String sectionTitleMaxChars = "SectionTitleMaxChars";
    public static final String WorkTypeListSortOption = "WorkTypeListSortOption";

    public static final String enabledForPasswordSelfAdmin = "EnabledForPasswordSelfAdmin";
    public static final String showPatientVisitContext = "ShowPatientVisitContext";
    public static final String showPatientApptType = "ShowPatientApptType";

    /**
     * The field name and key differ here too: requireTapToDictateForNewDocument is keyed as
     * "DictateControlRequired".
     */
    public static final String requireTapToDictateForNewDocument = "DictateControlRequired";
    public static final String secureMessageTTL = "SecureMessageTTL";
    public static final String onSiteFVMIP = "OnsiteFVMIP";

    public static final String BarcodeStartPosition = "BarcodeStartPosition";

    public static final String BarcodeLength = "BarcodeLength";

    public static final String enableDeficiencyTracking = "EnableDeficiencyTracking";

    public static final String allowMidlevelRequestDictatedForSig = "AllowMidlevelRequestDictatedForSig";

    public static final String enableFlexTimeZoneConversion = "EnableFlexTimezoneConversion";

    public static final String allowScheduleSharing = "AllowScheduleSharing";

    public static final String allowProviderToSuspendJob = "AllowProviderToSuspendJob";

    public static final String allowUseOfAppFromAppStore = "AllowUseOfAppFromAppStore";

    public static final String dateFormat = "DateFormat";

    public static final String timeFormat = "TimeFormat";

    public static final String allowSignWithEmptySections = "AllowSignWithEmptySections";
    public static final String allowSignWithEmptyFields = "AllowSignWithEmptyFields";

    public static final String showSectionHeadingWhileDictating = "ShowSectionHeadingWhileDictating";

    public static final String rememberLastDictatedFor = "RememberLastDictatedFor";
    public static final String showApptsWithDraftsDistinctly = "ShowApptsWithDraftsDistinctly";

    public static final String AllowLocalStorageOfPHI = "AllowLocalStorageOfPHI";

    /**
     * FluencyDirectLogin is keyed as "DirectLogin", not by its field name.
     */
    public static final String FluencyDirectLogin = "DirectLogin";

    /**
     * Because this constructor is private, other classes can create a setting only through the
     * two-argument constructor below.
     */
    private UserSetting() { }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null name or value prints as the text null inside the quotes, for example
        // UserSetting{name='CanSign', value='null'}.
        return UserSetting.class.getSimpleName() + "{" +
               "name='" + name + '\'' +
               ", value='" + value + '\'' +
               '}';
    }

    /**
     * Stores both strings as given without any check, so a null name or value is kept.
     */
    public UserSetting(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
