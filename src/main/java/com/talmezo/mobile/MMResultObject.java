/*
 * Wraps one recognition result and reads values only from its first alternative. addResult must be
 * called before any getter, because every getter dereferences mAsyncResult. The JSON helpers parse
 * the alternative's detail string on each call and, on failure, log and return a fallback value.
 */
package com.talmezo.mobile;

import com.jalmevan.xcalibur.util.JsonObject;
import com.jalmevan.xcalibur.util.JsonParser;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.AsyncResultAlternative;

import org.json.JSONObject;

public class MMResultObject 
{
    public int audioLength;
    public String audioTagName;
    public String audioTagUserData;
    protected AsyncResult mAsyncResult;
    
    protected void addResult(AsyncResult result)
    {
        mAsyncResult = result;
    }
    
    protected String getCommandIdFromJsonDetail()
    {
        return getStringValueFromJsonDetail("commandId");
    }
    
    public float getConfidence()
    {        
        return mAsyncResult.getResultAlternatives()[0].getConfidence();
    }  

    public String getDetail()
    {
        return mAsyncResult.getResultAlternatives()[0].getDetail();
    }  

    public String getField()
    {
        return mAsyncResult.getResultAlternatives()[0].getFieldId();
    }  

    public String getFieldType()
    {
        return mAsyncResult.getResultAlternatives()[0].getFieldType();
    }   

    /**
     * Returns 0 when the attribute is missing, is not an integer, or the detail is not valid JSON.
     * A stored 0 cannot be told apart from a failure.
     */
    public int getIntValueFromJsonDetail(String attribute)
    {
        int ivalue = 0;
        try {
            String detail = getStringValueFromJsonDetail(attribute);
            ivalue = Integer.parseInt(detail);
        } catch (Exception e) {
            MMMobile.logMessage(e.getLocalizedMessage());
        }
        return ivalue;
    }  

    protected int getNumTokensFromJsonDetail()
    {
        return getIntValueFromJsonDetail("numTokens");
    }    
    
    protected String getRangeTextFromJsonDetail()
    {
        return getStringValueFromJsonDetail("rangeText");
    } 

    /**
     * Returns null on any failure, including a missing key, since JSONObject.getString throws when
     * the key is absent.
     */
    public String getStringValueFromJsonDetail(String attribute)
    {
        String value = null;
        try {
            AsyncResultAlternative alt = mAsyncResult.getResultAlternatives()[0];
            JSONObject json = new JSONObject(alt.getDetail());
            value = json.getString(attribute);
        } catch (Exception e) {
            MMMobile.logMessage(e.getLocalizedMessage());
        }
        return value;
    }
    
    public String getText()
    {
        return mAsyncResult.getResultAlternatives()[0].getText();
    }  

    
    /**
     * Returns true if the parsed detail is not a JSON object, false if the key is missing, and
     * false if parsing throws.
     */
    public boolean isPhraseComplete()
    {
        try {
            JsonObject detailObj = (JsonObject)JsonParser.parse(mAsyncResult.getResultAlternatives()[0].getDetail()).objectValue();
            if(detailObj == null) {
                return true;
            }
            return detailObj.getBooleanValue("isPhraseComplete", false);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString()
    { 
        // Calls the getters, so it needs a result to have been added.
        return (MMResultObject.class.getName() + '@' +
                Integer.toHexString(hashCode()) + ": " +
                " confidence=" + getConfidence() + 
                "  text=" + getText() + 
                "  field=+" + getField() +
                "  detail=+" + getDetail());   
    }
}
