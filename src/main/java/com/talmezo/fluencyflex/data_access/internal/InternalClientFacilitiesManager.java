/*
 * Declares the single internal call that loads client facilities at login.
 */
package com.talmezo.fluencyflex.data_access.internal;

public interface InternalClientFacilitiesManager {

    void loadClientFacilitiesOnLogin();
}
