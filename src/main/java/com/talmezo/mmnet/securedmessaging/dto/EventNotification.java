/*
 * Declares an empty public class with no fields or methods.
 */
package com.talmezo.mmnet.securedmessaging.dto;

public class EventNotification {

}
