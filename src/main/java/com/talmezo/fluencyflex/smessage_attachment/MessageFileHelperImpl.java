/*
 * Provides an empty implementation of MessageFileHelper that adds no state or behaviour.
 */
package com.talmezo.fluencyflex.smessage_attachment;

public class MessageFileHelperImpl implements MessageFileHelper {

}
