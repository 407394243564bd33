/*
 * Contract for saving and loading, for the current user, a map from string keys to messages, using
 * a Gson type that the caller supplies.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.beans.Message;

import java.lang.reflect.Type;
import java.util.Map;

public interface SecuredMessageLocalStorage {
    String MESSAGE_MAP_FILE = "secured_message.data";

    Map<String, Message> getSecureMessageMap(final Type type);

    void saveSecureMessageMap(final Map<String, Message> secureMessageMap, final Type type);
}
