package com.talmezo.capd.client;

/**
 * The action attached to a {@link CapdAlert}; the alert XML read today carries none.
 */
public class CapdAction {
}
