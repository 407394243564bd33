/*
 * Contract for messages that build a string-keyed map of their fields.
 */
package com.talmezo.mmnet.securedmessaging.dto;

import java.util.Map;

public interface JsonMessageGenerator {

	public Map<String,Object> serializeMessage ();

}
