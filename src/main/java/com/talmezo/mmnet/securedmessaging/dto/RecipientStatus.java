/*
 * Delivery state for one recipient: a user name plus read and received flags, both false until
 * they are set.
 */
package com.talmezo.mmnet.securedmessaging.dto;

public class RecipientStatus {

	String userName;
	boolean isRead;
	boolean isReceived;

	public String getUserName() {
		return userName;
	}

	public boolean isRead() {
		return isRead;
	}

	public boolean isReceived() {
		return isReceived;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setIsReceived(boolean isReceived) {
		this.isReceived = isReceived;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}



}
