package javax.speech.recognition;

import java.net.URL;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class GrammarSyntaxDetail {

    public String grammarName;
    public URL grammarLocation;
    public String ruleName;
    public String importName;
    public int lineNumber = -1;
    public int charNumber = -1;
    public String message;

    public GrammarSyntaxDetail() {
    }

    public GrammarSyntaxDetail(String grammarName, URL grammarLocation, String ruleName,
            String importName, int lineNumber, int charNumber, String message) {
        this.grammarName = grammarName;
        this.grammarLocation = grammarLocation;
        this.ruleName = ruleName;
        this.importName = importName;
        this.lineNumber = lineNumber;
        this.charNumber = charNumber;
        this.message = message;
    }
}
