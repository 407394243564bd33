/*
 * Links a COM speech control object to a recognizer and exposes the control's settings and
 * document operations as native methods. connect and connectSWT do the same job through two COM
 * bridges, ezjcom and SWT OLE. Each asks the control to register itself with StoreInGIT and passes
 * the returned int cookie to native connect2. Each then calls RemoveFromGIT with that cookie in a
 * finally block, so removal happens even if connect2 throws. Java listeners share one lazily
 * created JavaEventBridge, and the adapter built on it is registered with the native side by
 * addListener_. The bridge and adapter fields are guarded by the synchronized add and remove
 * methods.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

import ezjcom.JComObject;
import ezjcom.JComVariant;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

/**
 * Java implementation of the AmeSpeechControl automation/dual interface.
 */
public class IAmeSpeechControl extends RefObject {
    protected IAmeSpeechControl(long nativeHandle) { super(nativeHandle); }
    /**
     * The interface version check comes first, so a control reporting a version below 3 fails with
     * an Error before anything is stored; connectSWT has no version check and instead requires
     * both method names to resolve.
     */
    public void connect(IAsyncRecognizer recognizer, JComObject ameSpeechControl) {
        int version = ameSpeechControl.JComCallMethod("GetInterfaceVersion", new JComVariant[0]).getInt();
        if(version < 3)
            throw new Error("This AME version does not support the Java AmeSpeechControl implementation. Register AME >= 3.3.2293, or 3.3.2290");

        // Register the control in the global interface table; the returned cookie is removed again afterwards.
        JComVariant[] arguments = new JComVariant[1];
        arguments[0] = new JComVariant(ameSpeechControl);
        int cookie = ameSpeechControl.JComCallMethod("StoreInGIT", arguments).getInt();
        try {
            connect2(recognizer, cookie);
        } finally {
            // The one-element array is reused for the removal call, with the cookie replacing the
            // control object as its argument.
            arguments[0] = new JComVariant(cookie);
            ameSpeechControl.JComCallMethod("RemoveFromGIT", arguments);
        }
    }
	
	/** SWT specific variant of connect.
	 */
	public void connectSWT(IAsyncRecognizer recognizer, OleAutomation ameSpeechControl) {
	
		// Every failure, including the exception thrown below and anything from connect2, is
		// caught and passed to rethrow unchanged, so checked exceptions leave this method without
		// a throws clause.
		try {
			String[] storeNames = { "StoreInGIT" };
			int[] storeIDs = ameSpeechControl.getIDsOfNames(storeNames);
			String[] removeNames = { "RemoveFromGIT" };
			int[] removeIDs = ameSpeechControl.getIDsOfNames(removeNames);
			
			// SWT's getIDsOfNames returns null when a name cannot be resolved, so either missing
			// method aborts before StoreInGIT is invoked.
			if (storeIDs == null || removeIDs == null) {
				throw new Exception("this version of AME does not support API method StoreInGIT");
			}
			
			int storeInGitId = storeIDs[0];
			int removeFromGitId = removeIDs[0];
			
			Variant[] arguments = new Variant[1];
			arguments[0] = new Variant(ameSpeechControl);
			
			// Unlike connect, the argument is switched to the cookie before connect2 runs, so the
			// finally block can pass the same array straight to RemoveFromGIT.
			int cookie = ameSpeechControl.invoke(storeInGitId, arguments).getInt();
			arguments[0] = new Variant(cookie);
			
			try {
				connect2(recognizer, cookie);
			} finally {
				ameSpeechControl.invoke(removeFromGitId, arguments);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}	
	
    private native void connect2(IAsyncRecognizer recognizer, int cookie);

    private native void addListener_(RefObject observer);
    private native void removeListener_(RefObject observer);

    /**
     * Both fields are set together on the first addListener and are never reset, so addListener_
     * is called at most once per instance.
     */
    private AmeSpeechControlListenerJavaAdapter eventAdapter_;
    private JavaEventBridge eventBridge_;

    public synchronized void addListener(IAmeSpeechControlListener listener) {
        if(eventBridge_ == null){
            eventBridge_ = new JavaEventBridge();
            eventAdapter_ = new AmeSpeechControlListenerJavaAdapter(eventBridge_);
            addListener_(eventAdapter_);
        }
        eventBridge_.addListener(listener);
    }

    /**
     * Does nothing if no listener was ever added; otherwise only the bridge's list changes, and
     * the adapter stays registered with the native side.
     */
    public synchronized void removeListener(IAmeSpeechControlListener listener) {
        if(eventBridge_ == null)
            return;
        eventBridge_.removeListener(listener);
    }

    /**
     * Empties the bridge's listener list before the superclass finalizer runs.
     */
    @Override
    protected void finalize() throws Throwable {
        if(eventBridge_ != null)
            eventBridge_.removeAllListeners();

        super.finalize();
    }

    @Deprecated public void updateScreenContentGrammar() { }; // (does nothing)

    public native String getProperty(String pszPropertyName);

    public native void setProperty(String pszPropertyName, String pszPropertyValue);

    public native boolean getCaretBrowsingEnabled();

    public native void setCaretBrowsingEnabled(boolean caretBrowsingEnable);

    public native float getCommandConfidenceThreshold();

    public native void setCommandConfidenceThreshold(float confidence);

    public native boolean getCommandsEnabled();

    public native void setCommandsEnabled(boolean enableCommands);

    public native boolean getCorrectionCommandsEnabled();

    public native void setCorrectionCommandsEnabled(boolean enableCorrectionCommands);

    public native boolean getDictationEnabled();

    public native void setDictationEnabled(boolean enableDictation);

    public native int getMaxAsyncResults();

    public native void setMaxAsyncResults(int value);

    public native boolean getSqrListItemCreationEnabled();

    public native void setSqrListItemCreationEnabled(boolean enableSqrListCreation);

    public native void setDisableAlternativeMethodForStructureListCreation(boolean disable);

    public native boolean getDisableAlternativeMethodForStructureListCreation();

    public native void setAllCapsOnToCapslockKeyState(boolean allCapsOnToCapslockKeyState);

    public native boolean getAllCapsOnToCapslockKeyState();

    public native void setAudioReplacementEnabled(boolean audioReplacementEnabled);

    public native boolean getAudioReplacementEnabled();

    public native void setFormFillingFieldToolTipEnabled(boolean formFillingFieldToolTip);

    public native void setFormFillingFieldsEnabled(boolean formFillingFieldsEnabled);

    public native boolean getFormFillingFieldsEnabled();

    public native void initializeDocument(String applicationName);

    public native void finalizeDocument();

    public native void insertDictatedTextWithTimestamps(AsyncResult result, int cursorPositionAfterUpdate);

    public native void insertNormalWithTimestamps(String text, AsyncResult result, int cursorPositionAfterUpdate);

    public native void updateCaretPositionAfter(AsyncResult result);

    public native void execCommand(String command);

    public native void execCommand2(String command, int flags);

    // Rethrows any throwable without wrapping it, bypassing checked-exception declarations.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the original throwable propagates
        // as-is; the RuntimeException return type lets callers write throw rethrow(t), so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }
}
