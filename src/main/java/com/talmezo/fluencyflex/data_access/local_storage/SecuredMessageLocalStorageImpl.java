/*
 * Reads and writes a map of Message objects keyed by string as JSON in the current user's local
 * storage entry "secured_message.data". Both directions go through LocalStorageUtils, and the
 * caller passes the map's generic Type so the JSON conversion keeps the key and value types.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.beans.Message;

import java.lang.reflect.Type;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecuredMessageLocalStorageImpl implements SecuredMessageLocalStorage {

    private static final Logger logger = LoggerFactory.getLogger(SecuredMessageLocalStorageImpl.class.getSimpleName());

    @Override
    public Map<String, Message> getSecureMessageMap (Type messageMapType) {
        String secureMessageMapString = LocalStorageUtils.getDataForCurrentUser("secured_message.data");
        logger.debug("deserialized getMessageMap: " + secureMessageMapString);
        // Returns null, not an empty map, when LocalStorageUtils has no data stored for the
        // current user.
        if (secureMessageMapString != null) {
            Map<String, Message> messageDictionary = LocalStorageUtils.getObjectFromJson(secureMessageMapString, messageMapType);
            logger.debug("Object:" + messageDictionary);
            return messageDictionary;
        }
        return null;
    }

    @Override
    public void saveSecureMessageMap(Map<String, Message> messagesMap, Type messageMapType) {
        String serializedMessageMap = LocalStorageUtils.getJsonForObject(messagesMap, messageMapType);
        logger.debug("serialized saveMessageMap: " + serializedMessageMap);
        LocalStorageUtils.saveDataForCurrentUser(serializedMessageMap, "secured_message.data");
    }

}
