/*
 * Immutable holder for a CAPD user's name, location and optional author OID, with its printed form
 * built once in the constructor.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.StringUtils;

public final class CapdUsername {
    private final String username;
    private final String location;
    private final String authorOid;
    private final String printedUsername;

    public CapdUsername(String username, String location, String authorOid) {
        this.username = username;
        this.location = location;
        this.authorOid = authorOid;
        // For example, ("user", "site", null) prints as "user@site", and ("user", "site", "42")
        // prints as "user@site[42]".
        if (StringUtils.isNullOrEmpty(authorOid)) {
            this.printedUsername = String.format("%s@%s", username, location);
        } else {
            this.printedUsername = String.format("%s@%s[%s]", username, location, authorOid);
        }
    }

    public String getAuthorOid() {
        return authorOid;
    }

    public String getLocation() {
        return location;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return printedUsername;
    }
}
