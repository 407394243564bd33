/*
 * A named bucket of Conversation objects, plus a lastMessage slot that starts null until a caller
 * fills it. The conversation list row binder is one such caller: it caches the group's newest
 * message there.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import com.talmezo.fluencyflex.beans.Message;

import java.util.ArrayList;
import java.util.List;

public class ConversationGroup {

    private String groupName;
    private List<Conversation> conversations;
    private Message lastMessage;

    public ConversationGroup(String groupName, List<Conversation> conversations) {
        this.groupName = groupName;
        this.conversations = conversations;
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    public String getGroupName() {
        return groupName;
    }

    public Message getLastMessage() {
        return this.lastMessage;
    }


    /**
     * Appends to the current list rather than replacing it.
     */
    public void setConversations(List<Conversation> conversations) {
        if (this.conversations != null) {
            this.conversations.addAll(conversations);
        } else
            this.conversations = new ArrayList<Conversation>();
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }
}
