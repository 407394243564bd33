/*
 * Checks the secured-messaging DTOs against JSON through Gson. Outgoing messages are serialized to
 * maps, turned into JSON text and parsed back into a LinkedTreeMap, so their keys can be asserted.
 * Incoming replies are parsed with Gson into LinkedTreeMaps and handed to each DTO's
 * deserializeJsonMessage.
 */
package com.talmezo.mmnet.securedmessaging.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SecuredMessageDtoTest {
    private final Gson gson = new Gson();

    /**
     * Parsing into a raw LinkedTreeMap gives nested objects as maps and arrays as lists, and Gson
     * turns every JSON number into a Double; this is the shape the DTO readers receive.
     */
    private LinkedTreeMap parse(String json) {
        return gson.fromJson(json, LinkedTreeMap.class);
    }

    @Test
    public void sendMessageSerializesToTheHubJson() {
        SendMessage message = new SendMessage();
        message.setMessage("hello");
        message.setLocalMessageId("L1");
        message.setConversationId("C1");
        message.setRecipientUsers(Arrays.asList("bob"));
        Map<String, String> attachment = new HashMap<>();
        attachment.put("FileId", "F1");
        attachment.put("localId", "x");
        List<Map<String, String>> attachments = new ArrayList<>();
        attachments.add(attachment);
        message.setAttachments(attachments);

        // The round trip checks the JSON as sent. The text travels in the first Extensions entry
        // together with the local message id, and an attachment's localId key is left out.
        LinkedTreeMap json = parse(gson.toJson(message.serializeMessage()));
        assertEquals("RELIABLEWITHATTACHMENT", json.get("MessageType"));
        assertEquals("C1", json.get("ConversationId"));
        Map extension = (Map) ((List) json.get("Extensions")).get(0);
        assertEquals("hello", extension.get("Value"));
        assertEquals("L1", extension.get("localMessageId"));
        Map sentAttachment = (Map) ((List) json.get("Attachments")).get(0);
        assertFalse(sentAttachment.containsKey("localId"));
    }

    @Test
    public void hubRepliesAreReadFromGsonMaps() {
        MesageSentAck ack = new MesageSentAck();
        ack.deserializeJsonMessage(parse("{\"Status\":true,\"Data\":{\"MessageId\":\"M1\",\"Result\":\"ok\",\"ConversationId\":\"C1\"}}"));
        assertTrue(ack.getStatus());
        assertEquals("M1", ack.getMessageId());

        ReceivedMessage received = new ReceivedMessage();
        received.deserializeJsonMessage(parse("{\"Sender\":\"amy\",\"IsGroupMessage\":false,\"MessageId\":\"M2\","
                + "\"Extensions\":[{\"Key\":\"Message\",\"Value\":\"hi\"}]}"));
        assertEquals("hi", received.getMessage());
        assertEquals("amy", received.getSender());

        MessageDeliveryStatus delivery = new MessageDeliveryStatus();
        // IsRead arrives as the numbers 1 and 0 (Doubles after Gson parsing), and isRead must read
        // 1 as true and 0 as false.
        delivery.deserializeJsonMessage(parse("{\"MessageId\":\"M1\",\"RecieverStatus\":[{\"UserName\":\"bob\",\"IsRead\":1},{\"UserName\":\"eve\",\"IsRead\":0}]}"));
        assertTrue(((RecipientStatus) delivery.recipients.get(0)).isRead());
        assertFalse(((RecipientStatus) delivery.recipients.get(1)).isRead());
    }

    @Test
    public void receptionAckNamesItsFields() {
        // serializeMessage returns a plain map, so the keys and the boolean IsRead are checked
        // without going through JSON.
        Map<String, Object> ack = new MessageReceptionAck("M1", "C1", true).serializeMessage();
        assertEquals("M1", ack.get("MessageId"));
        assertEquals(true, ack.get("IsRead"));
    }
}
