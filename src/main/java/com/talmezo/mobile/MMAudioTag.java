/*
 * Records a named tag with optional user data and a start time taken at construction; the stop
 * time stays 0 unless it is assigned later.
 */
package com.talmezo.mobile;

public class MMAudioTag
{
    protected MMAudioTag(String tagName, String userData )
    {
        mTagName  = tagName;
        mUserData = userData;

        // Whole seconds since the epoch; integer division truncates, so 12,345,678 ms becomes
        // 12,345 s.
        mStartTime = System.currentTimeMillis() / 1000;
    }

    public String toString()
    {
        return MMAudioTag.class.getName() + '@' + Integer.toHexString(hashCode()) + ":  "
                + "tagName=" + mTagName
                + "  userData=+" + mUserData
                + "  startTime=+" + mStartTime
                + "  stopTime=+" + mStopTime
                ;
    }

   protected String mTagName  = null;
   protected String mUserData = null;
   protected long  mStartTime = 0;
   protected long  mStopTime  = 0;
}
