/*
 * Gives Dagger a single shared factory whose get builds a new MessageListAdapter on every call.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import dagger.internal.Factory;

public final class MessageListAdapter_Factory implements Factory<MessageListAdapter> {
  private static final MessageListAdapter_Factory INSTANCE = new MessageListAdapter_Factory();

  public static Factory<MessageListAdapter> create() {
    return INSTANCE;
  }

  @Override
  public MessageListAdapter get() {
    return new MessageListAdapter();
  }
}
