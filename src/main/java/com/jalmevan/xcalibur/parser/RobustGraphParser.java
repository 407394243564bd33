package com.jalmevan.xcalibur.parser;

import com.jalmevan.xcalibur.fsm.FsmGraph;
import com.jalmevan.xcalibur.word.Vocab;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.nlp.IParser;

/**
 * Java handle to a native parser that finds the best parse of a word graph, allowing insertions
 * and deletions.
 */
public class RobustGraphParser extends IParser {

    protected RobustGraphParser(long proxy) {
        super(proxy);
    }

    public native Vocab getVocab();

    /**
     * The best parse of the graph, or null when no path fits the grammar.
     */
    public native IRuleParse parse(FsmGraph graph);
}
