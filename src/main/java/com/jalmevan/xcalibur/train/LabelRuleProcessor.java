package com.jalmevan.xcalibur.train;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.grammar.RuleCount;
import com.jalmevan.xcalibur.grammar.RuleName;
import com.jalmevan.xcalibur.grammar.RuleTag;
import com.jalmevan.xcalibur.grammar.RuleToken;
import com.jalmevan.xcalibur.inducer.Dict;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleAlternatives;
import com.talmezo.grammar.IRuleCount;
import com.talmezo.grammar.IRuleSequence;
import com.talmezo.grammar.IRuleTag;
import com.talmezo.grammar.IRuleToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

/**
 * Post-processes a grammar rule of a transcription written in Java Speech Grammar Format
 * according to the given dictionary. In the post-processing step, words without a dictionary
 * entry are mapped to a given <code>unkWord</code>, or marked as silent if none was given.
 *
 * <p> In addition, words may be added as optional or as silent, which is later translated
 * to repeat counts and instances of the <code>&lt;NULL&gt;</code> rule, respectively.
 */

public class LabelRuleProcessor {
    /**
     * Dictionary used both to test whether a word is known and to check the unknown-word
     * replacement.
     */
    Dict dict_;
    
    HashSet<String> optionalWords_ = new HashSet<String>();		// words that may be skipped
    HashSet<String> silentWords_ = new HashSet<String>();		// words replaced by the <NULL> rule
    String unkWord_ = null;
    
    public LabelRuleProcessor(Dict dict, String unkWord) {
        dict_ = dict;
        
        if((unkWord != null) && (unkWord.length() > 0))
            unkWord_ = unkWord;
        
        // The replacement word must have a dictionary entry itself, because tokens mapped to it
        // are not looked up again. A null or empty unkWord skips this check and leaves unknown
        // words to be marked silent.
        if((unkWord_ != null) && dict_.find(unkWord_).isNull()) {
            throw new IllegalArgumentException("Unknown word '" + unkWord_ + " has no dictionary entry");
        }
    }
    
    public void addOptionalWords(Collection<String> collection) {
        optionalWords_.addAll(collection);
    }

    public void addSilentWords(Collection<String> collection) {
        silentWords_.addAll(collection);
    }
    
    /** Post-process the JSGF transcription. */
    public IRule postprocessRule(IRule rule) {
        // Any other rule type, such as a rule name, is returned unchanged.
        if(rule instanceof IRuleToken)
            rule = postprocessRuleToken((IRuleToken)rule);
        else if(rule instanceof IRuleTag)
            rule = postprocessRuleTag((IRuleTag) rule);
        else if(rule instanceof IRuleCount)
            rule = postprocessRuleCount((IRuleCount) rule);
        else if(rule instanceof IRuleAlternatives)
            rule = postprocessRuleAlternatives((IRuleAlternatives) rule);
        else if(rule instanceof IRuleSequence)
            rule = postprocessRuleSequence((IRuleSequence) rule);
        
        return rule;
    }

    /** Post-processes each alternative in place. */
    protected IRule postprocessRuleAlternatives(IRuleAlternatives rule) {
        IRule[] rules = rule.getRules();
        for(int i = 0; i < rules.length; i++)
            rules[i] = postprocessRule(rules[i]);
        rule.setRules(rules);
        
        return rule;
    }

    /**
     * Count and tag rules are rebuilt around the processed child, since a token child may come
     * back as a different rule type.
     */
    protected IRule postprocessRuleCount(IRuleCount ruleCount) {
        return new RuleCount(postprocessRule(ruleCount.getRule()), ruleCount.getCount());
    }
    
    /** Post-processes each element of the sequence in place. */
    protected IRule postprocessRuleSequence(IRuleSequence rule) {
        IRule[] rules = rule.getRules();
        for(int i = 0; i < rules.length; i++)
            rules[i] = postprocessRule(rules[i]);
        rule.setRules(rules);
        
        return rule;
    }
    
    protected IRule postprocessRuleTag(IRuleTag ruleTag) {
        IRule rules = postprocessRule(ruleTag.getRule());
        return new RuleTag(rules, ruleTag.getTag());
    }

    /** Maps silent, unknown and optional words to their replacement rules. */
    protected IRule postprocessRuleToken(IRuleToken rule) {
        IRule retRule = rule;
        String word = rule.getText();
        // Silence is checked before the dictionary lookup, so a silent word needs no dictionary
        // entry and is never reported as unknown.
        if(silentWords_.contains(word)) {
            retRule = new RuleTag(new RuleName("<NULL>"), word);
        } else if(dict_.find(word).isNull()) {
            if(unkWord_ == null) {
                retRule = new RuleTag(new RuleName("<NULL>"), word);
                Log.getErr().write("WARNING: Unknown word '" + word + "' found in text, but no unknown mapping was specified.\n");
                Log.getErr().write("WARNING: Marking unknown word as silent");
            } else {
                retRule = new RuleToken(unkWord_);
                Log.getErr().write("MAPPED '" + word + "' to '" + unkWord_ + "'\n");
            }
        }
        
        // The optional test uses the original word, so an optional word is still wrapped after it
        // has been made silent or mapped to the unknown word.
        if(optionalWords_.contains(word))
            return new RuleCount(retRule, 2);
        else
            return retRule;
    }

    /**
     * One word per line marks it optional; "[] word" marks it optional and "{} word" marks it
     * silent. Other two-item lines are ignored, including a line with leading whitespace, whose
     * first item is empty. Lines with three or more items are only logged.
     */
    public void readOptionalWordsFile(String filename, String encoding) throws IOException {
        BufferedReader in = new TextReader(filename, encoding);
        String line;
        while((line = in.readLine()) != null) {
            String[] items = line.split("\\s+");
            
            if(items.length == 1)
                optionalWords_.add(items[0]);
            else if(items.length == 2) {
                if(items[0].equals("[]"))
                    optionalWords_.add(items[1]);
                if(items[0].equals("{}"))
                    silentWords_.add(items[1]);
            } else {
                Log.getErr().write("Labeler.readOptionalWordsFile: ERROR: line.split() has too many items: '" + line + "'\n");
            }
        }
        in.close();
    }
    
}
