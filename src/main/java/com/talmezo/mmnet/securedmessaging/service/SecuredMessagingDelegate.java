/*
 * Callbacks through which the messaging agent reports to its client. In the agent shown, a
 * successful register calls onHubConnected then connectionStarted, and failures call
 * connectionError. Hub messages go to messageReceived(Object), and send replies go to
 * messageSentToServer.
 */
package com.talmezo.mmnet.securedmessaging.service;

import com.google.gson.JsonElement;
import com.talmezo.mmnet.securedmessaging.dto.EventNotification;
import com.talmezo.mmnet.securedmessaging.dto.MesageSentAck;
import com.talmezo.mmnet.securedmessaging.dto.MessageDeliveryStatus;
import com.talmezo.mmnet.securedmessaging.dto.ReceivedMessage;

public interface SecuredMessagingDelegate {

    void messageReceived(ReceivedMessage message);

    /**
     * Receives the raw hub payload as the agent got it, without converting it to a
     * ReceivedMessage.
     */
    void messageReceived(Object message);

    boolean isSslChainSet();

    void connectionStarted();

    void connectionClosed();

    void reconnected();

    void connectionError(Exception error);

    void receivedDate(String receivedDate);

    void commandExecutionResponse(Object object, Exception exception);

    void userStatusChanged(EventNotification notification);

    void messageSentToServer(MesageSentAck send);

    void onHubConnected(JsonElement element);

    void subscribedForStatus(Object eventNotify, Exception ex);

    void unscribedFromStatusUpdate(final Object result, Exception ex);

    void messageDeliveryToRecipinet(MessageDeliveryStatus deliveryStatus);
}
