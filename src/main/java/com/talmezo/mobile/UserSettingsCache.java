/*
 * Settings are loaded once, in the constructor, and every change made afterwards only touches the
 * in-memory IUserSettings until saveSettings writes them back. The replacement methods read the
 * JSON array from that copy, change it, and store it back as text with setSetting. A setting that
 * is missing or not a string counts as an empty list. Text that will not parse is logged, and add
 * and remove then leave the setting unchanged.
 */
package com.talmezo.mobile;

import com.talmezo.cds.cdslib.AuthorSet;
import com.talmezo.cds.cdslib.ObjectIdTools;
import com.talmezo.cds.interactive.IUserSettings;

import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An author's recognizer settings, read once from the CDS author set and saved back on request.
 * The spoken-to-written replacement rules live in the setting AMCC.AbbreviationsForMobileJson as
 * a JSON array of {"from","to"} objects (see MMAuthor.authorCommands).
 */
class UserSettingsCache {
    /**
     * Key of the string setting that holds the replacement rules as JSON text.
     */
    private static final String REPLACEMENTS = "AMCC.AbbreviationsForMobileJson";

    private final AuthorSet authorSet;
    private final String authorOid;
    /**
     * Null when the author set returns no settings; getStringSetting then throws MMException.
     */
    IUserSettings userSettings;

    /**
     * The settings are fetched here once; later reads use this copy.
     */
    UserSettingsCache(MMServerConnection connection, String authorOid, String fdUserName) {
        this.authorSet = new AuthorSet(connection.serverConnection);
        this.authorOid = authorOid;
        this.userSettings = authorSet.getAuthorSettings(ObjectIdTools.construct(authorOid));
    }

    /**
     * The setting's text; null when it is not set or not a string.
     */
    String getStringSetting(String key) throws MMException {
        if (userSettings == null) {
            throw new MMException("no user settings for author " + authorOid);
        }
        // A property of another type reads as unset, so readReplacements treats it as an empty
        // list.
        if (userSettings.getPropertyType(key) != IUserSettings.PropertyType.STRING_TYPE.getValue()) {
            return null;
        }
        return userSettings.getProperty(key);
    }

    void setSetting(String key, String value) {
        userSettings.setProperty(key, value);
    }

    void saveSettings() {
        authorSet.saveAuthorSettings(ObjectIdTools.construct(authorOid), userSettings);
    }

    /**
     * Duplicates are not checked. Given [{"from":"a","to":"x"}], adding ("a","y") stores both
     * rules, and getReplacementRules maps "a" to "y" because the later put overwrites the earlier
     * one.
     */
    void addReplacement(String spoken, String written) {
        JSONArray rules = readReplacements();
        // Unreadable rules are left as they are rather than replaced by a one-rule list.
        if (rules == null) {
            return;
        }
        try {
            rules.put(new JSONObject().put("from", spoken).put("to", written));
        } catch (JSONException e) {
            MMMobile.logMessage("replacement not added: " + e.getMessage());
        }
        setSetting(REPLACEMENTS, rules.toString());
    }

    void removeReplacement(String spoken) {
        JSONArray rules = readReplacements();
        if (rules == null) {
            return;
        }
        // Keeps only entries that are objects and whose "from" differs, so every rule for that
        // spoken form is removed, and so is any entry that is not an object.
        JSONArray kept = new JSONArray();
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.optJSONObject(i);
            if (rule != null && !spoken.equals(rule.optString("from"))) {
                kept.put(rule);
            }
        }
        setSetting(REPLACEMENTS, kept.toString());
    }

    /**
     * Spoken form to written form.
     */
    Dictionary<String, String> getReplacementRules() {
        Hashtable<String, String> result = new Hashtable<>();
        JSONArray rules = readReplacements();
        if (rules == null) {
            return result;
        }
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.optJSONObject(i);
            // Entries lacking either field are skipped; optString yields text, so the Hashtable
            // never gets null.
            if (rule != null && rule.has("from") && rule.has("to")) {
                result.put(rule.optString("from"), rule.optString("to"));
            }
        }
        return result;
    }

    private JSONArray readReplacements() {
        try {
            String json = getStringSetting(REPLACEMENTS);
            // An unset setting gives an empty array, so the first addReplacement starts a new
            // list.
            return json == null ? new JSONArray() : new JSONArray(json);
        } catch (MMException | JSONException e) {
            MMMobile.logMessage("replacement rules unreadable: " + e.getMessage());
            // Null tells callers the rules are unreadable: add and remove then do nothing, and
            // getReplacementRules returns an empty map.
            return null;
        }
    }
}
