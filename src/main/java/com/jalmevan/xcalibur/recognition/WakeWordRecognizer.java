/*
 * Builds a wake-word detector on top of a full recognizer loaded from a file named in an XML
 * descriptor. The descriptor resolves "href" to a file, either deserializes or constructs the
 * recognizer, and wraps it in a native WakeWordRecognizer. If a prefix is given, it then walks the
 * dictionary of each recognizer context and adds every word that starts with that prefix as a wake
 * word.
 */
package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.inducer.DictIterator;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.base.IResourceManager;
import com.talmezo.base.ResourceManagerFactory;
import com.talmezo.recognition.IRecognizer;
import com.talmezo.recognition.IRecognizerContext;
import com.talmezo.recognition.RecognizerFactory;

import java.io.File;

public class WakeWordRecognizer extends IWakeWordDetector{
    protected WakeWordRecognizer(long cOA) {
        super(cOA);
    }

    public WakeWordRecognizer(IRecognizer mainRec) {
        super(WakeWordRecognizer_(mainRec));
    }

    private static native long WakeWordRecognizer_(IRecognizer mainRec);

    public static native WakeWordRecognizer loadObject(ObjectInputStream objectStream);

    public native void addWakeWord(String label);

    public native void saveObject(ObjectOutputStream objectStream);

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        private static final long serialVersionUID = 1L;

        public Descriptor(String name, Attributes atts, Node prev, Document doc) {
            super(name, atts, prev, doc);
        }

        public Object buildObject(boolean keepObject) {

            File recognizerFile = new File(href2fileName(getAttribute("href", true)));
            String wakeWordPrefix = getAttribute("wakeWordPrefix", true);

            IRecognizer recognizer;
            // The file extension selects how the recognizer is loaded: "models/rec.xc" is
            // deserialized, while "models/rec.xml" is constructed as "rec.xml" with a resource
            // manager rooted at "models".
            if (recognizerFile.getPath().endsWith(".xc")) {
                // Try-with-resources closes the stream once loadObject returns or throws.
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(recognizerFile.getPath()))) {
                    recognizer = RecognizerFactory.loadObject(in, ResourceManagerFactory.construct());
                }
            }
            else {
                // For a bare name such as "rec.xml", File.getParent() returns null, and that null
                // is what reaches the factory.
                IResourceManager resourceManager = ResourceManagerFactory.construct(
                        recognizerFile.getParent(), true);
                recognizer = RecognizerFactory.construct(
                        recognizerFile.getName(), resourceManager);
            }
            WakeWordRecognizer wakeWordRecognizer = new WakeWordRecognizer(recognizer);

            // When no prefix is returned, no wake words are added and the detector holds only the
            // recognizer.
            if (wakeWordPrefix != null) {
                for (IRecognizerContext recogContext : recognizer.getContexts()) {
                    // Each context's dictionary must be a Dictionary, or the cast throws
                    // ClassCastException.
                    DictIterator it = ((Dictionary) recogContext.getDictionary()).
                            getDict().begin();
                    while (!it.isNull()) {
                        String word = it.getWord();
                        // The match is case-sensitive, so prefix "WAKE_" accepts "WAKE_hello" but
                        // not "wake_hello". A word found in two contexts is passed to addWakeWord
                        // twice.
                        if (word.startsWith(wakeWordPrefix)) {
                            System.out.println("Adding wake-word " + word);
                            wakeWordRecognizer.addWakeWord(word);
                        }
                        // Without this advance the loop never reaches the null iterator and never
                        // ends.
                        it.next();
                    }
                }
            }
            if (keepObject) {
                setObject(wakeWordRecognizer);
            }
            return wakeWordRecognizer;
        }

        @Override
        public Class<?> getType() {
            return WakeWordRecognizer.class;
        }
    }
}
