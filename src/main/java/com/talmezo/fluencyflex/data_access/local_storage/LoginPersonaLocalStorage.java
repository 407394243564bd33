/*
 * Contract for persisting login personas: read the stored set, add or remove one, and fetch the
 * last persona used; the two constants name their data files.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.beans.LoginPersona;

import java.util.HashSet;

/**
 * Methods to help with saving login related details
 */
public interface LoginPersonaLocalStorage {

   String LOGIN_PERSONA_MAP_FILE = "login_persona_map.data";
   String LAST_LOGIN_PERSONA_MAP_FILE = "last_login_persona_map.data";

   HashSet<LoginPersona> getLoginPersonas();

   void saveLoginPersona(LoginPersona loginPersona);

   void removeLoginPersona(LoginPersona loginPersona);

   LoginPersona getLastLoginPersona();
}
