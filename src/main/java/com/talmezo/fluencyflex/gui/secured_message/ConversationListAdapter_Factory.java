/*
 * Dagger factory that returns a new ConversationListAdapter on each get, through the single shared
 * instance handed out by create.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import dagger.internal.Factory;

public final class ConversationListAdapter_Factory implements Factory<ConversationListAdapter> {
    private static final ConversationListAdapter_Factory INSTANCE = new ConversationListAdapter_Factory();

    @Override
    public ConversationListAdapter get() {
        return new ConversationListAdapter();
    }

    public static Factory<ConversationListAdapter> create() {
        return INSTANCE;
    }
}
