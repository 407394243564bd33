/*
 * Package-private enum of six message kinds; the constructor discards each number.
 */
package com.talmezo.mmnet.securedmessaging.dto;

enum MessageType {
	UNRELIABLE(1), RELIABLE(2), EVENT(3), COMMAND(4), DOCUMENT(5), RELIABLEWITHATTACHMENT(6);

	MessageType(int value) {
	}
}
