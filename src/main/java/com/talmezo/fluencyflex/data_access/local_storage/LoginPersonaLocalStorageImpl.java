/*
 * Stores login personas on the device, grouped by the current connection environment, in two
 * files: a set of personas per environment and the last persona saved per environment. Every write
 * reads the whole map from its file, replaces only the current environment's entry, turns the map
 * into JSON and writes it back, so other environments' entries survive. Both files are read and
 * written through LocalStorageUtils with a key that is loaded once from PreferenceManager, or
 * created and stored if none exists. Saving a persona writes the persona set first and then
 * records that persona as the last one used.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.LoginPersona;
import com.talmezo.fluencyflex.data_access.PreferenceManager;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginPersonaLocalStorageImpl implements LoginPersonaLocalStorage {
    /**
     * The logger is named after the interface's simple name, not this class's.
     */
    private static final Logger logger = LoggerFactory.getLogger(LoginPersonaLocalStorage.class.getSimpleName());
    /**
     * Package-visible, so code in this package can set it before first use; otherwise
     * getPreferenceManager fills it from the dependency-injection component.
     */
    PreferenceManager preferenceManager;
    private String environment;
    private String loginPersonaKey;

    private static final Type loginPersonaType = new TypeToken<HashSet<LoginPersona>>() {
    }.getType();

    /**
     * Shape of the persona file: environment string mapped to the set of personas saved for it.
     */
    private static final Type loginPersonaMapType = new TypeToken<HashMap<String, HashSet<LoginPersona>>>() {
    }.getType();

    /**
     * Shape of the last-persona file: environment string mapped to one persona.
     */
    private static final Type lastLoginPersonaMapType = new TypeToken<HashMap<String, LoginPersona>>() {
    }.getType();

    // Getters

    private String getEnvironment() {
        // Once a non-empty value is cached it is never read again, so this instance keeps its
        // first environment even if the current connection changes later.
        if (environment == null || environment.length() <= 0) {
            environment = getPreferenceManager().getCurrentConnectionValue().toString();
        }
        return environment;
    }

    private String getKey() {
        // The same key must be used for every read and write, or data saved earlier cannot be read
        // back through LocalStorageUtils.
        if (loginPersonaKey == null || loginPersonaKey.length() <= 0) {
            loginPersonaKey = getPreferenceManager().getLoginPersonaKey();
            if (loginPersonaKey == null || loginPersonaKey.length() <= 0) {
                // No stored key yet: generate a random one and persist it
                SecureRandom random = new SecureRandom();
                // 32 random bytes give a 44-character Base64 string: 11 groups of 4 characters,
                // with one padding character.
                byte[] bytes = new byte[32];
                random.nextBytes(bytes);
                // NO_WRAP keeps the key on one line, with no newline inside or at the end.
                loginPersonaKey = Base64.encodeToString(bytes, Base64.NO_WRAP);
                // Storing the new key lets later instances, and later runs, read files written
                // with it.
                getPreferenceManager().setLoginPersonaKey(loginPersonaKey);
            }
        }
        return loginPersonaKey;
    }

    private Map<String, LoginPersona> getLastLoginPersonaMap() {
        String ser = LocalStorageUtils.getData("last_login_persona_map.data", getKey());
        // A null result means nothing has been stored yet, so callers get an empty map they can
        // add to.
        if (ser != null) {
            return LocalStorageUtils.getObjectFromJson(ser, lastLoginPersonaMapType);
        }
        return new HashMap<>();
    }

    private Map<String, HashSet<LoginPersona>> getLoginPersonaMap() {
        String ser = LocalStorageUtils.getData("login_persona_map.data", getKey());
        Map<String, HashSet<LoginPersona>> map;
        if (ser != null) {
            // Only the logged copy has its password fields removed, including escaped quotes:
            // "password":"a\"b" is deleted whole. Parsing still uses the full text.
            String ser_copy = ser.replaceAll("\"password\":\"(?:[^\"\\\\]|\\\\.)*\"", "");
            logger.info("getting login persona:" + ser_copy);
            map = LocalStorageUtils.getObjectFromJson(ser, loginPersonaMapType);
        } else {
            map = new HashMap<>();
        }
        return map;
    }

    private PreferenceManager getPreferenceManager() {
        if (preferenceManager == null) {
            preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        }
        return preferenceManager;
    }

    // Saver

    private void saveLastLoginPersona(LoginPersona loginPersona) {
        logger.info("Saving last Login Persona: " + loginPersona.toString());
        Map<String, LoginPersona> map = getLastLoginPersonaMap();
        map.put(getEnvironment(), loginPersona);
        String ser = LocalStorageUtils.getJsonForObject(map, lastLoginPersonaMapType);
        LocalStorageUtils.saveData(ser, "last_login_persona_map.data", getKey());
    }

    // Getters

    @Override
    public LoginPersona getLastLoginPersona() {
        // Returns null when no persona has been saved for the current environment.
        LoginPersona loginPersona = getLastLoginPersonaMap().get(getEnvironment());
        if (loginPersona != null) {
            logger.debug("Returning last Login Persona " + loginPersona.toString());
        } else {
            logger.debug("The last Login Persona has not been saved yet");
        }
        return loginPersona;
    }

    @Override
    public HashSet<LoginPersona> getLoginPersonas() {
        HashSet<LoginPersona> loginPersonas = new HashSet<>();
        Map<String, HashSet<LoginPersona>> map = getLoginPersonaMap();
        // The result is the set object taken from this parsed map; when the environment has no
        // entry, a new empty set is returned.
        if (map != null && map.containsKey(getEnvironment())) {
            loginPersonas = map.get(getEnvironment());
        }
        logger.debug("Returning " + loginPersonas.size() + " Login Persona(s) for the environment: " + getEnvironment());
        return loginPersonas;
    }

    // Remover

    @Override
    public void removeLoginPersona(LoginPersona loginPersona) {
        logger.info("Removing Login Persona: " + loginPersona.toString());
        Map<String, HashSet<LoginPersona>> map = getLoginPersonaMap();
        // The file is read a second time here; the set from this read is put back into the map
        // from the first read, replacing that environment's entry.
        HashSet<LoginPersona> loginPersonas = getLoginPersonas();
        // Whether the persona is found depends on LoginPersona's equals and hashCode.
        if (loginPersonas.contains(loginPersona)) {
            loginPersonas.remove(loginPersona);
            map.put(getEnvironment(), loginPersonas);
            String ser = LocalStorageUtils.getJsonForObject(map, loginPersonaMapType);
            LocalStorageUtils.saveData(ser, "login_persona_map.data", getKey());
        } else {
            // Nothing is written when the persona is not present.
            logger.warn("Unable to remove the Login Persona because it was not found!");
        }
    }

    // Setters

    @Override
    public void saveLoginPersona(LoginPersona loginPersona) {
        logger.info("Saving Login Persona: " + loginPersona.toString());
        Map<String, HashSet<LoginPersona>> map = getLoginPersonaMap();
        HashSet<LoginPersona> loginPersonas = getLoginPersonas();
        // Adding a persona equal to one already stored leaves the set unchanged, but the
        // last-persona file is still updated below.
        loginPersonas.add(loginPersona);
        map.put(getEnvironment(), loginPersonas);
        String ser = LocalStorageUtils.getJsonForObject(map, loginPersonaMapType);
        LocalStorageUtils.saveData(ser, "login_persona_map.data", getKey());
        saveLastLoginPersona(loginPersona);
    }
}
