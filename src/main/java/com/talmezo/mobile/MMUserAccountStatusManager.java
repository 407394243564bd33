/*
 * Reads and updates password-policy and account state kept as named CdsProperty entries on the
 * server reached through the held connection. getHierarchicalUserDefaults turns the merged author
 * settings into an MMUserDefaults. getUserAccountSettings fetches a user account, copies its
 * self-reset fields and can derive expiration and grace status from its preferences.
 * recordChangePasswordAttempt fetches the logged-in account, clears the force-change flag and
 * resets expiration and grace logins on success, or decrements grace logins on failure, then saves
 * the account. Property names come from getPasswordPropertyFor, where admin variants add ".admins"
 * to every key except the grace-logins-remaining one.
 */
package com.talmezo.mobile;

import com.talmezo.cds.cdslib.AuthorSet;
import com.talmezo.cds.cdslib.CdsProperty;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.cdslib.UserAccount;
import com.talmezo.cds.cdslib.UserManagerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MMUserAccountStatusManager {
    /**
     * Matched by exact name in updateAccountSettingsWithPasswordSelfResetInfo, together with the
     * two security question keys below.
     */
    private static final String EMAIL_PRIMARY = "DD.PrimaryEmail";

    private static final String FORCE_PSW_CHANGE_NEW_USERS = "WAC.forcePasswordChangeNewUsers";
    private static final String INITIAL_GRACE_LOGINS = "WAC.initialGraceLogins";
    private static final String LOGIN_GRACE_LOGIN_REMAINING = "WAC.graceLoginRemaining";
    /**
     * These two account keys are read in updatePasswordPolicies and have no ".admins" variant.
     */
    private static final String PASSWORD_EXPIRATION_DATE = "PasswordExpirationDate";
    private static final String PASSWORD_IS_EXPIRED = "PasswordIsExpired";
    private static final String PSW_COMPLEXITY = "WAC.passwordComplexity";
    private static final String PSW_EXPIRE_IN_DAYS = "WAC.passwordExpireInDays";
    private static final String PSW_MIN_LEN = "WAC.passwordMinLen";
    private static final String PSW_REUSE_LIMIT = "WAC.passwordReuseLimit";
    private static final String SECURITY_QUESTION_ONE = "DD.SecurityQuestion1";
    private static final String SECURITY_QUESTION_ONE_ANSWER = "DD.SecurityAnswer1";
    private static final String SUFFIX_ADMINS = ".admins";
    /**
     * Its inner serverConnection serves every server call here, and its login names the account
     * used by isPasswordAlreadyUsed and recordChangePasswordAttempt.
     */
    private MMServerConnection serverConnection;

    public MMUserAccountStatusManager(MMServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    /**
     * Callers must keep the returned array, because a new one is built when the name is absent;
     * existing entries are changed in place. preferences must be non-null with non-null names.
     * Example: [A=1] with B,2 returns a new [A=1, B=2]; [A=1] with A,5 returns the same array now
     * holding A=5. If several entries share the name, every one is updated.
     */
    public static CdsProperty[] AddOrUpdateProperty(CdsProperty[] preferences, String property, String value) {
        if (preferences.length == 0) {
            CdsProperty newProperty = new CdsProperty();
            newProperty.setName(property);
            newProperty.setValue(value);
            preferences = new CdsProperty[]{newProperty};
        } else {
            boolean found = false;

            for (int i = 0; i < preferences.length; ++i) {
                CdsProperty existing = preferences[i];
                if (existing.getName().equals(property)) {
                    existing.setValue(value);
                    found = true;
                }
            }

            // Copies into an array one slot longer and appends the new entry at the end, so the
            // existing order is kept.
            if (!found) {
                CdsProperty[] expanded = new CdsProperty[preferences.length + 1];

                for (int i = 0; i < preferences.length; ++i) {
                    expanded[i] = preferences[i];
                }

                CdsProperty added = new CdsProperty();
                added.setName(property);
                added.setValue(value);
                expanded[expanded.length - 1] = added;
                preferences = expanded;
            }
        }

        return preferences;
    }

    /**
     * Only logs and never throws. Each has-value flag is checked on its own, so a question entry
     * with no answer entry logs both the empty-answer line and the mismatch line.
     */
    public static void logUnexpectedSetupForPasswordSelfResetIfApplies(boolean primaryEmailHasValue,
                                                                       boolean securityQuestionExists, boolean securityAnswerExists,
                                                                       boolean securityQuestionHasValue,
                                                                       boolean securityAnswerHasValue) {
        if (!primaryEmailHasValue) {
            MMMobile.logMessage("Primary email property exists but doesn't have a value");
        }

        if (!securityQuestionHasValue) {
            MMMobile.logMessage("Security question property exists but doesn't have a value");
        }

        if (!securityAnswerHasValue) {
            MMMobile.logMessage("Security answer property exists but doesn't have a value");
        }

        // True exactly when one of the question and answer entries exists without the other.
        if (securityQuestionExists && !securityAnswerExists || !securityQuestionExists && securityAnswerExists) {
            MMMobile.logMessage("Missing either security question or securutiy answer property");
        }

    }

    /**
     * With null defaults the account gets 90 days, the same as the MMUserDefaults default for
     * expireInDays.
     */
    public static void setPasswordExpirationFromLocation(MMUserDefaults usrDefaults, UserAccount accountLoggedUser) {
        int expireInDays;
        if (usrDefaults == null) {
            expireInDays = 90;
            MMMobile.logMessage("usrDefaults is null, unexpected");
        } else {
            expireInDays = usrDefaults.getExpireInDays();
        }

        accountLoggedUser.setPasswordExpiration(expireInDays);
    }

    /**
     * Scans every entry without breaking, so the last entry with the grace name is the one
     * decremented. Example: "2" becomes "1", and "0" stays "0". When the entry is absent, it is
     * seeded from the defaults minus one. The property name does not depend on isAdmins.
     */
    public void decrementGraceLoginsRemainingProperty(MMUserDefaults usrDefaults, UserAccount accountLoggedUser,
                                                      boolean isAdmins) {
        CdsProperty[] preferences = accountLoggedUser.getPreferences();
        String loginsRemaining = this.getPasswordPropertyFor(MMUserAccountStatusManager.PasswordProperty.GraceLoginsRemaining,
                isAdmins);
        CdsProperty previousGraceLoginRemainingProperty = null;
        if (preferences.length > 0) {
            for (int i = 0; i < preferences.length; ++i) {
                CdsProperty cdsProperty = preferences[i];
                if (cdsProperty.getName().equals(loginsRemaining)) {
                    previousGraceLoginRemainingProperty = cdsProperty;
                }
            }
        }

        if (previousGraceLoginRemainingProperty != null) {
            // A non-numeric value throws NumberFormatException here; nothing in this method or in
            // recordChangePasswordAttempt catches it.
            int currentValue = Integer.parseInt(previousGraceLoginRemainingProperty.getValue());
            int newValue = currentValue - 1;
            if (newValue < 0) {
                newValue = 0;
            }

            previousGraceLoginRemainingProperty.setValue(String.valueOf(newValue));
        } else {
            // No entry yet, so decrementLogins true seeds the entry with the defaults' count minus
            // one, or 3 when usrDefaults is null.
            this.setGraceLoginsRemainingFromLocation(usrDefaults, accountLoggedUser, preferences, true, isAdmins);
        }

    }

    /**
     * Builds the effective policy from the merged author settings at the server home. Any failure,
     * including a non-numeric value, returns a plain MMUserDefaults: complex passwords required
     * and minimum length 0, or 8 for admins.
     */
    public MMUserDefaults getHierarchicalUserDefaults(boolean isAdmins) {
        Map settingsHash = new HashMap();
        String psPasswordComplexity = this.getPasswordPropertyFor(MMUserAccountStatusManager.PasswordProperty.PasswordComplexity,
                isAdmins);
        String psReuseLimit = this.getPasswordPropertyFor(MMUserAccountStatusManager.PasswordProperty.PasswordReuseLimit,
                isAdmins);
        String psPasswordMinLen = this.getPasswordPropertyFor(MMUserAccountStatusManager.PasswordProperty.PasswordMinLength,
                isAdmins);
        String psPasswordExpireInDays = this.getPasswordPropertyFor(MMUserAccountStatusManager.PasswordProperty.PasswordExpireInDays,
                isAdmins);
        String initialGraceLogins = this.getPasswordPropertyFor(MMUserAccountStatusManager.PasswordProperty.InitialGraceLogins,
                isAdmins);
        IServerConnection conn = this.serverConnection.serverConnection;
        AuthorSet authSetting = new AuthorSet(conn);

        try {
            // Everything from this fetch through the parsing below sits inside the try, so any
            // failure falls into the catch at the end.
            CdsProperty[] mergedSettings = authSetting.getMergedAuthorSettings(conn.getCdsHome());
            if (mergedSettings.length > 0) {
                for (int i = 0; i < mergedSettings.length; ++i) {
                    CdsProperty setting = mergedSettings[i];
                    if (setting != null) {
                        String propName = setting.getName();
                        // the first occurrence of a setting wins
                        if (!settingsHash.containsKey(propName)) {
                            settingsHash.put(propName, setting.getValue());
                        }
                    }
                }
            }

            // Starts true for admins and false otherwise, then a stored value replaces it.
            // Boolean.parseBoolean gives true only for "true", ignoring case. Example: a non-admin
            // with "TRUE" gets true, "yes" gets false, and no entry gets false.
            boolean requireComplexPassword = isAdmins;
            if (settingsHash.containsKey(psPasswordComplexity)) {
                requireComplexPassword = Boolean.parseBoolean((String) settingsHash.get(psPasswordComplexity));
            }

            // Admins always end up requiring complex passwords, even when the stored setting is
            // "false".
            if (isAdmins || requireComplexPassword) {
                requireComplexPassword = true;
            }

            // Fields not overridden below keep the MMUserDefaults defaults: reuse limit 6, 90
            // days, 3 grace logins and minimum length 0.
            MMUserDefaults userDefaults = new MMUserDefaults(requireComplexPassword);
            if (settingsHash.containsKey(psReuseLimit)) {
                String propReuseLimit = (String) settingsHash.get(psReuseLimit);
                userDefaults.setReuseLimit(Integer.parseInt(propReuseLimit));
            }

            if (settingsHash.containsKey(psPasswordMinLen)) {
                String propMinLen = (String) settingsHash.get(psPasswordMinLen);
                userDefaults.setMinPasswordLength(Integer.parseInt(propMinLen));
            }

            // The admin floor is applied after the stored length is read. Example: a stored 6
            // becomes 8, and a stored 10 is kept.
            if (isAdmins && userDefaults.getMinPasswordLength() < 8) {
                userDefaults.setMinPasswordLength(8);
            }

            if (settingsHash.containsKey(psPasswordExpireInDays)) {
                String propExpStr = (String) settingsHash.get(psPasswordExpireInDays);
                userDefaults.setExpireInDays(Integer.parseInt(propExpStr));
            }

            if (settingsHash.containsKey(initialGraceLogins)) {
                String propGraceLogins = (String) settingsHash.get(initialGraceLogins);
                userDefaults.setGraceLoginsFromLocation(Integer.parseInt(propGraceLogins));
            }

            return userDefaults;
        } catch (Exception e) {
            MMUserDefaults fallbackDefaults = new MMUserDefaults();
            if (isAdmins && fallbackDefaults.getMinPasswordLength() < 8) {
                fallbackDefaults.setMinPasswordLength(8);
            }
            return fallbackDefaults;
        }
    }

    /**
     * Admin variants append ".admins" to the key; GraceLoginsRemaining gives the same key for
     * both. All seven enum values have a case, so a non-null argument never yields the empty
     * initial value. Example: PasswordMinLength with isAdmins true gives
     * "WAC.passwordMinLen.admins".
     */
    public String getPasswordPropertyFor(MMUserAccountStatusManager.PasswordProperty propName, boolean isAdmins) {
        String name = "";
        switch (propName) {
            case PasswordComplexity:
                name = isAdmins ? "WAC.passwordComplexity.admins" : "WAC.passwordComplexity";
                break;
            case PasswordMinLength:
                name = isAdmins ? "WAC.passwordMinLen.admins" : "WAC.passwordMinLen";
                break;
            case PasswordExpireInDays:
                name = isAdmins ? "WAC.passwordExpireInDays.admins" : "WAC.passwordExpireInDays";
                break;
            case PasswordReuseLimit:
                name = isAdmins ? "WAC.passwordReuseLimit.admins" : "WAC.passwordReuseLimit";
                break;
            case GraceLoginsRemaining:
                name = "WAC.graceLoginRemaining";
                break;
            case InitialGraceLogins:
                name = isAdmins ? "WAC.initialGraceLogins.admins" : "WAC.initialGraceLogins";
                break;
            case ForcePasswordChangeNewUser:
                name = isAdmins ? "WAC.forcePasswordChangeNewUsers.admins" : "WAC.forcePasswordChangeNewUsers";
        }

        return name;
    }

    public MMServerConnection getServerConnection() {
        return this.serverConnection;
    }

    /**
     * Starts from the default settings and takes one of three paths. A failed lookup marks the
     * account disabled. A null account is marked not expired. A found account gets its self-reset
     * fields, the server-contacted flag and its object id, and with doPwChecks also its password
     * status. Only the found-account path sets the server-contacted flag.
     */
    public MMUserAccountSettings getUserAccountSettings(String userName, boolean doPwChecks, boolean isAdmins) {
        MMUserAccountSettings accountSettings = MMUserAccountSettings.defaultUserAccountSettings();
        ObjectId serverOid = this.serverConnection.serverConnection.getCdsHome();

        UserAccount userAccount;
        try {
            UserManagerService mgr = new UserManagerService(this.serverConnection.serverConnection);
            userAccount = mgr.getUserAccountFor(serverOid, userName);
        } catch (Exception e) {
            // Any lookup failure is reported as a disabled account rather than thrown.
            accountSettings.getStatus().setAccountEnabled(false);
            return accountSettings;
        }

        if (userAccount == null) {
            accountSettings.getStatus().setPasswordExpiration(MMAuthenticationStatus.PasswordExpiration.NotExpired);
            MMMobile.logMessage("Since the account obtained was null, assuming no expiration for: " + userName);
            return accountSettings;
        } else {
            // Self-reset info is copied before the password checks, and both read the same
            // preferences of the fetched account.
            this.updateAccountSettingsWithPasswordSelfResetInfo(userAccount, accountSettings);
            accountSettings.setSuccessfullyContactedServer(true);
            accountSettings.setUserOid(userAccount.getObjectId().toString());
            if (doPwChecks) {
                this.updatePasswordPolicies(accountSettings, userAccount, isAdmins);
            }

            return accountSettings;
        }
    }

    /**
     * Looks up the account for the connection's login and asks the server about the last
     * reuseLimit passwords. Any failure, including a null account reaching getObjectId, is caught,
     * logged, and gives false.
     */
    public boolean isPasswordAlreadyUsed(String pw, int reuseLimit) {
        boolean isUsed = false;

        try {
            UserManagerService mgr = new UserManagerService(this.serverConnection.serverConnection);
            ObjectId serverOid = this.serverConnection.serverConnection.getCdsHome();
            UserAccount accountLoggedUser = mgr.getUserAccountFor(serverOid, this.serverConnection.login);
            ObjectId moid = accountLoggedUser.getObjectId();
            isUsed = mgr.isPasswordUsed(moid, pw, reuseLimit);
        } catch (Exception e) {
            MMMobile.logMessage("Error when calling WSUserManagerImplService.isPasswordUsed. Default value of \'false\' is returned. Error:"
                    + e.getLocalizedMessage());
        }

        return isUsed;
    }

    /**
     * Nothing is changed or saved when the account cannot be fetched or has no preferences, since
     * all updates and the save sit inside the non-empty check. A failed save is only logged.
     */
    public void recordChangePasswordAttempt(boolean isSuccessful, boolean isAdmins, MMUserDefaults usrDefaults) {
        ObjectId serverOid = this.serverConnection.serverConnection.getCdsHome();

        UserAccount accountLoggedUser = null;
        // loginUser holds the force-change property name, which differs for admins.
        String loginUser = this.getPasswordPropertyFor(MMUserAccountStatusManager.PasswordProperty.ForcePasswordChangeNewUser,
                isAdmins);

        try {
            UserManagerService mgr = new UserManagerService(this.serverConnection.serverConnection);
            accountLoggedUser = mgr.getUserAccountFor(serverOid, this.serverConnection.login);
        } catch (Exception e) {
            MMMobile.logMessage("Unexpected error fetching the user account. Error: " + e.getLocalizedMessage());
        }

        if (accountLoggedUser == null) {
            MMMobile.logMessage("accountLoggedUser is null, unexpected. Check for other log entries that expand on the error fetching the account.");
        } else {
            CdsProperty[] prefs = accountLoggedUser.getPreferences();
            if (prefs.length > 0) {
                for (int i = 0; i < prefs.length; ++i) {
                    CdsProperty pref = prefs[i];
                    String prefName = pref.getName();
                    // The force-change flag is cleared only on success; a failed attempt leaves it
                    // as it was.
                    if (isSuccessful && prefName.equals(loginUser)) {
                        pref.setValue("false");
                    }
                }

                if (isSuccessful) {
                    setPasswordExpirationFromLocation(usrDefaults, accountLoggedUser);
                    setPasswordExpirationFromLocation(usrDefaults, accountLoggedUser);
                    // decrementLogins false restores the full grace count from the defaults, or 3
                    // when usrDefaults is null.
                    this.setGraceLoginsRemainingFromLocation(usrDefaults, accountLoggedUser, prefs, false, isAdmins);
                } else {
                    // A failed change costs one grace login, going no lower than 0; a non-numeric
                    // stored value throws from here to the caller.
                    this.decrementGraceLoginsRemainingProperty(usrDefaults, accountLoggedUser, isAdmins);
                }

                try {
                    UserManagerService mgr = new UserManagerService(this.serverConnection.serverConnection);
                    // Saves the whole account object, carrying every preference change made above.
                    mgr.saveUserAccount(this.serverConnection.serverConnection.getCdsHome(), accountLoggedUser);
                } catch (Exception e) {
                    MMMobile.logMessage("Failed to get UserManager. Error: " + e.getLocalizedMessage());
                }

            }
        }
    }

    /**
     * The count comes from the defaults, less one when decrementLogins is set, and is clamped at
     * 0; null defaults give 3 whatever the flag is. Example: defaults of 3 with decrement give
     * "2", and defaults of 0 with decrement give -1, which is clamped to "0".
     */
    public void setGraceLoginsRemainingFromLocation(MMUserDefaults usrDefaults, UserAccount accountLoggedUser,
                                                    CdsProperty[] prefs, boolean decrementLogins, boolean isAdmins) {
        String graceLoginProp = this.getPasswordPropertyFor(MMUserAccountStatusManager.PasswordProperty.GraceLoginsRemaining,
                isAdmins);
        int intGraceLoginDefaults;
        if (usrDefaults == null) {
            intGraceLoginDefaults = 3;
        } else if (decrementLogins) {
            intGraceLoginDefaults = usrDefaults.getGraceLoginsFromLocation() - 1;
        } else {
            intGraceLoginDefaults = usrDefaults.getGraceLoginsFromLocation();
        }

        if (intGraceLoginDefaults < 0) {
            intGraceLoginDefaults = 0;
        }

        prefs = AddOrUpdateProperty(prefs, graceLoginProp, Integer.toString(intGraceLoginDefaults));
        // Needed because AddOrUpdateProperty may return a new, longer array that the account would
        // not otherwise see.
        accountLoggedUser.setPreferences(prefs);
    }

    public void setServerConnection(MMServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    /**
     * Copies the primary email and the first security question and answer into the settings. If a
     * name repeats, the later entry overwrites the earlier one. Values must be non-null because
     * length() is called on them, and a value counts as present only when it is non-empty.
     * Existence is tracked for the question and the answer but not for the email.
     */
    public void updateAccountSettingsWithPasswordSelfResetInfo(UserAccount userAccount,
                                                               MMUserAccountSettings accountSettings) {
        CdsProperty[] prefs = userAccount.getPreferences();
        boolean primaryEmailHasValue = false;
        boolean securityQuestionExists = false;
        boolean securityAnswerExists = false;
        boolean securityQuestionHasValue = false;
        boolean securityAnswerHasValue = false;

        for (int i = 0; i < prefs.length; ++i) {
            CdsProperty pref = prefs[i];
            String prefName = pref.getName();
            if (prefName.equals(EMAIL_PRIMARY)) {
                String primaryEmail = pref.getValue();
                accountSettings.setEmailPrimary(primaryEmail);
                primaryEmailHasValue = primaryEmail.length() > 0;
            } else if (prefName.equals(SECURITY_QUESTION_ONE)) {
                String securityQuestion1 = pref.getValue();
                accountSettings.setSecurityQuestion1(securityQuestion1);
                securityQuestionHasValue = securityQuestion1.length() > 0;
                securityQuestionExists = true;
            } else if (prefName.equals(SECURITY_QUESTION_ONE_ANSWER)) {
                String securityAnswer1 = pref.getValue();
                accountSettings.setSecurityAnswer1(securityAnswer1);
                securityAnswerHasValue = securityAnswer1.length() > 0;
                securityAnswerExists = true;
            }
        }

        logUnexpectedSetupForPasswordSelfResetIfApplies(primaryEmailHasValue,
                securityQuestionExists, securityAnswerExists,
                securityQuestionHasValue, securityAnswerHasValue);
    }

    /**
     * Marks the account enabled, then reads the force-change flag, the expired flag, grace logins
     * and the expiration date from the preferences. The final expiration state is set only after
     * the loop, so the order of the preferences does not matter.
     */
    public void updatePasswordPolicies(MMUserAccountSettings accountSettings, UserAccount account,
                                       boolean isAdmins) {
        String graceLoginsProperty = this.getPasswordPropertyFor(
                MMUserAccountStatusManager.PasswordProperty.GraceLoginsRemaining, isAdmins);
        String forcePasswordChangeProperty = this.getPasswordPropertyFor(
                MMUserAccountStatusManager.PasswordProperty.ForcePasswordChangeNewUser, isAdmins);
        boolean passwordIsExpired = false;
        boolean forcePasswordChange = false;
        accountSettings.getStatus().setAccountEnabled(true);
        CdsProperty[] prefs = account.getPreferences();
        if (prefs != null && prefs.length > 0) {
            for (int i = 0; i < prefs.length; ++i) {
                CdsProperty pref = prefs[i];
                String prop = pref.getName();
                String value = null;

                try {
                    int type = pref.getType();
                    // Object-typed properties are read through their object's toString; any
                    // failure reading a value leaves an empty string, which matches no flag.
                    if (type == CdsProperty.CdsPropertyTypes.OBJECT.intValue()) {
                        value = pref.getObjectValue().toString();
                    } else {
                        value = pref.getValue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    value = "";
                }

                // The force-change flag counts only when its value equals "true", ignoring case;
                // other values leave forcePasswordChange false.
                if (prop.equals(forcePasswordChangeProperty) && value.toLowerCase().equals("true")) {
                    forcePasswordChange = true;
                } else if (prop.equals(PASSWORD_IS_EXPIRED)) {
                    passwordIsExpired = Boolean.parseBoolean(value);
                    accountSettings.getStatus().setPasswordExpired(passwordIsExpired);
                } else if (prop.equals(graceLoginsProperty)) {
                    // Not inside a try, so a non-numeric grace value throws NumberFormatException
                    // out of this method and out of getUserAccountSettings.
                    accountSettings.getStatus().setGraceLogins(Integer.parseInt(value));
                } else if (prop.equals(PASSWORD_EXPIRATION_DATE)) {
                    // The text is parsed in the default time zone as pattern yyyy-MM-dd HH:mm:ss;
                    // a parse failure is ignored and keeps the earlier expiration date.
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try {
                        Date expirationDate = dateFormatter.parse(value);
                        accountSettings.getStatus().setExpirationDate(expirationDate);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // The force-change flag wins over the expired flag. An expired password is required
        // immediately when grace logins are 0 or less and falls in the grace period otherwise.
        // Example: expired with 2 grace logins gives WithinGracePeriod, and with 0 gives
        // RequiredImmediately.
        if (forcePasswordChange) {
            accountSettings.getStatus().setPasswordExpiration(MMAuthenticationStatus.PasswordExpiration.RequiredImmediately);
            accountSettings.getStatus().setExpirationDate(new Date(-2147483648L));
        } else if (passwordIsExpired) {
            accountSettings.getStatus().setExpirationDate(new Date(-2147483648L));
            if (accountSettings.getStatus().getGraceLogins() <= 0) {
                accountSettings.getStatus().setPasswordExpiration(MMAuthenticationStatus.PasswordExpiration.RequiredImmediately);
            } else {
                accountSettings.getStatus().setPasswordExpiration(MMAuthenticationStatus.PasswordExpiration.WithinGracePeriod);
            }
        }

    }

    /**
     * Selects which property key getPasswordPropertyFor returns.
     */
    public static enum PasswordProperty {
        PasswordComplexity,
        PasswordMinLength,
        PasswordExpireInDays,
        GraceLoginsRemaining,
        InitialGraceLogins,
        PasswordReuseLimit,
        ForcePasswordChangeNewUser;

        PasswordProperty() {
        }
    }
}
