/*
 * Contract for objects that fill their fields from a Gson LinkedTreeMap.
 */
package com.talmezo.mmnet.securedmessaging.dto;

import com.google.gson.internal.LinkedTreeMap;

public interface JsonMessageParser {

	public void deserializeJsonMessage (final LinkedTreeMap messageMap);
}
