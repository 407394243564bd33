/*
 * Declares the contract for a secured messaging client: opening a hub connection from a URL, SAML
 * token and app name, disconnecting, sending messages and receipt acks, group, command and
 * event-status requests, a connection-state query, and setters for the connection settings that
 * are read at connect time.
 */
package com.talmezo.mmnet.securedmessaging.service;

import com.talmezo.mmnet.securedmessaging.dto.Command;
import com.talmezo.mmnet.securedmessaging.dto.SendMessage;

import java.util.List;

public interface SecuredMessagingAgent {
    void sendMessage(SendMessage send);

    void sendReceivedAck(String conversationId, String localMessageId);

    void establishMessagingConnection(String connectionURL, String samlToken, String appName);

    void disconnect();

    void executeCommand(Command command);

    void createGroup(final String conversationId, final List<String> participants);

    void deleteGroup(final String conversationId);

    void subscribeForEventStatus(final String conversationId, final String participantId);

    void unsubscribeFromEventStatus(final String conversationId, final String participantId);

    boolean getConnectionState();

    void setAppName(String appName);

    void setConnectionURL(String connectionURL);

    void setSamlToken(String samlToken);

}
