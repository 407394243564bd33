/*
 * Represents one message of a conversation history. Author, text, creation date and read state are
 * set at construction, and delivery details (remote ID, sent status, read time, attachments,
 * recipients) are added afterwards through setters. Fields the constructor does not set stay null
 * until their setter runs, except recipientUsers, which starts as an empty list, and isRead.
 */
package com.talmezo.fluencyflex.beans;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents a Message object returned from the conversation history
 */

public class Message {

	private String authorName;
  private List<Pair<String, String>> attachments;
  private String attachmentFileName;
  private String attachmentFileId;
  private Date messageReadTime;
  private String remoteMessageId;
  private Boolean sentStatus;
  private String recipientName;
  private String recipientId;

  public List<Pair<String, String>> getAttachments() {
    return attachments;
  }

  public String getRecipientId() {
    return recipientId;
  }

  public String getRecipientName() {
    return recipientName;
  }

  public List<Pair<String, String>> getRecipientUsers() {
    return recipientUsers;
  }

  /**
   * Package-visible and created empty. setRecipientUsers appends to it instead of replacing it,
   * and getRecipientUsers returns this same list.
   */
  List<Pair<String, String>> recipientUsers = new ArrayList<>();

	public Message(final String messageId, final String messageConversationId, final String authorId, final String authorName, final Date createdDate, final String messageText, final boolean isRead) {
		this.messageId = messageId;
		this.messageConversationId = messageConversationId;
		this.authorId = authorId;
		this.createdDate = createdDate;
		this.messageText = messageText;
		this.authorName = authorName;
		// The field initializer that sets isRead to false runs before this body, which then
		// overwrites it with the argument.
		this.isRead = isRead;
	}

	public boolean isRead() {
		return isRead;
	}

	public Date getMessageReadTime() {
		return messageReadTime;
	}

  public void setMessageReadTime(Date messageReadTime) {
    this.messageReadTime = messageReadTime;
  }

  /**
   * setRead and setIsRead both write the same isRead field, just as isRead() and getIsRead() both
   * read it.
   */
  public void setRead(boolean read) {
		isRead = read;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	/**
	 * whether the message has been read (updated locally)
	 */
	private boolean isRead = false;

	/*
	 * fields
	 */

	/**
	 * unique ID of a message
	 */
	private String messageId;

	/**
	 * conversation ID this message goes with
	 */
	private String messageConversationId;

	/**
	 * ID of the author of this message
	 */
	private String authorId;

	/**
	 * date message was created
	 */
	private Date createdDate;

	private String messageText;

	public String getAuthorId() {
		return authorId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public String getMessageId() {
    return messageId;
  }

  public String getMessageText() {
		return messageText;
	}

  public String getMessageConversationId() {
    return messageConversationId;
  }

  public void setRemoteMessageId(String remoteMessageId) {
    this.remoteMessageId = remoteMessageId;
  }

  public String getRemoteMessageId() {
    return remoteMessageId;
  }

  public void setSentStatus(Boolean sentStatus) {
    this.sentStatus = sentStatus;
  }

  public Boolean getSentStatus() {
    return sentStatus;
  }

  public void setIsRead(boolean read) {
    this.isRead = read;
  }

  public boolean getIsRead() {
    return isRead;
  }

  /**
   * Replaces the attachment list reference, which is null until this is first called.
   */
  public void setAttachmentDetails(List<Pair<String, String>> attachments) {
    this.attachments = attachments;
  }

  /**
   * This overload fills only the single file name and file ID fields and leaves the attachment
   * list untouched.
   */
  public void setAttachmentDetails(String fileName, String fileId){
    this.attachmentFileName = fileName;
    this.attachmentFileId = fileId;
  }

  public void setRecipientUsers(List<Pair<String, String>> recipientUsers) {
    // A null list is ignored. Repeated calls keep adding, so duplicate recipients are kept.
    if (recipientUsers != null) {
      this.recipientUsers.addAll(recipientUsers);
    }
  }
}
