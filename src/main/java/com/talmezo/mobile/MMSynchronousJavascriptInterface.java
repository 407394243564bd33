package com.talmezo.mobile;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The MMSynchronousJavascriptInterface provides a synchronous way of executing actions and waiting for a result.
 * getJSValue only evaluates scripts on KitKat (19) or higher.
 */
public class MMSynchronousJavascriptInterface {
    /**
     * Written by setValue from JavaScript and read by getJSValue after the wait. Null until the
     * first result arrives.
     */
    private String returnValue;
    private CountDownLatch latch = null;
    // The number of the latest getJSValue call, and of the call whose script the page runs.
    private volatile int call, running;

    public static final String interfaceName = "mmMobileSDK";

    // Evaluates the script and waits up to one second for setValue to deliver the result
    public synchronized String getJSValue(WebView webView, String js){
        // A fresh latch per call; setValue counts it down with this call's result only.
        this.latch = new CountDownLatch(1);
        this.call++;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(interfaceName + ".begin(" + this.call + ");" + js, null);
            try {
                // The wait result is ignored, so on timeout the last stored value is returned
                // anyway.
                this.latch.await(1, TimeUnit.SECONDS);
                String retValue = this.returnValue;
                // Cleared so a later timed-out call doesn't return this result again.
                this.returnValue = "";
                return retValue;
            } catch (InterruptedException e){
                MMMobile.logMessage("JAVASCRIPT: waiting error:" + e.getLocalizedMessage());
                return "";
            }
        }
        // Below KitKat nothing is evaluated and the result is always empty.
        return "";
    }

    // Called from JavaScript before each getJSValue script
    @JavascriptInterface
    public void begin(int call) {
        this.running = call;
    }

    // Called from JavaScript to pass back the result
    @JavascriptInterface
    public void setValue(String value) {
        // A late result of a call that timed out belongs to no waiting call.
        if (this.running != this.call) {
            return;
        }
        // The JavaScript value undefined is reported as an empty string.
        if("undefined".equals(value)){
            this.returnValue = "";
        }
        else {
            this.returnValue = value;
        }
        try {
            this.latch.countDown();
        } catch(Exception e){
            MMMobile.logMessage("JAVASCRIPT: setValue error" + e.getLocalizedMessage());
        }
    }
}
