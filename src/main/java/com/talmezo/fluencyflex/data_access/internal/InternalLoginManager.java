/*
 * Declares one call that reauthenticates with given HTTPAuth and reports success.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.beans.HTTPAuth;

public interface InternalLoginManager {

    boolean reauthenticateUser(HTTPAuth httpAuth);

}
