package com.jalmevan.xcalibur.jsapi;

import com.talmezo.grammar.IRuleGrammar;

import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleToken;

/**
 * A rule grammar loaded into the recognizer from JSGF.
 */
public class RuleGrammar extends Grammar implements javax.speech.recognition.RuleGrammar {
    private final IRuleGrammar grammar_;

    protected RuleGrammar(IRuleGrammar grammar) {
        super(grammar.getGrammarName());
        grammar_ = grammar;
    }

    public IRuleGrammar getRuleGrammar() {
        return grammar_;
    }

    /**
     * The grammar's JSGF text, as the engine gives it back.
     */
    public String toString() {
        return grammar_.toString();
    }

    /**
     * The parse of the nBest-th guess of a result of this grammar: the named rule over the
     * result's tokens in their order.
     */
    public RuleParse parse(FinalRuleResult result, int nBest, String ruleName) {
        ResultToken[] guess = result.getAlternativeTokens(nBest);
        if (guess == null && nBest > 0) return null;
        Rule[] tokens = new Rule[guess == null ? 0 : guess.length];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = new RuleToken(guess[i].getWrittenText());
        }
        return new RuleParse(new RuleName(ruleName), new RuleSequence(tokens));
    }
}
