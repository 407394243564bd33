/*
 * Declares deficiency-list hooks, one for login and one for logout.
 */
package com.talmezo.fluencyflex.data_access.internal;

public interface InternalDeficiencyManager {

    void loadDeficiencyListOnLogin();

    void clearDeficiencyListOnLogout();

}
