/*
 * Holds a session ID and an audio channel as public strings that start as null; the protected
 * constructor limits creation to this package and to subclasses.
 */
package com.talmezo.mobile;

public class MMAudioMetaData
{
    protected MMAudioMetaData() { }

    public String toString()
    {
        return MMAudioMetaData.class.getName() + '@' + Integer.toHexString(hashCode()) + ":  "
                + "sessionID=" + sessionId
                + "  audioChannel=+" + audioChannel
                ;
    }

   public String sessionId     = null;
   public String audioChannel  = null;
}
