/*
 * A rule grammar whose native listImports returns its imported rule names as IRuleName nodes.
 */
package com.talmezo.grammar;

public class IRuleGrammarJsgf extends IRuleGrammar {

    protected IRuleGrammarJsgf(long objHandle) {
        super(objHandle);
    }

    public native IRuleName[] listImports();
}
