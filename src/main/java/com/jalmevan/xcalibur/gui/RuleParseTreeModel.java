package com.jalmevan.xcalibur.gui;

import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A JTree model for a RuleParse.
 */
public class RuleParseTreeModel
    implements TreeModel {
    
    /**
     * The model never notifies listeners, so the tree is not told if this parse changes.
     */
    RuleParse root_;

    public RuleParseTreeModel(RuleParse root)
    {
        root_ = root;
    }

    /**
     * Children are rebuilt on every call, nothing is cached. Types not listed are logged and
     * treated as leaves.
     */
    private Rule[] getChildRules(Rule rule)
    {
        if (rule instanceof RuleToken) {
            return new Rule[0];  // empty leaf
        }
        else if (rule instanceof RuleParse) {
            return new Rule[] { ((RuleParse)rule).getRule() };
        }
        else if (rule instanceof RuleTag) {
            return new Rule[] { ((RuleTag)rule).getRule() };
        }
        else if (rule instanceof RuleSequence) {
            return ((RuleSequence)rule).getRules();
        }
        else if (rule instanceof RuleAlternatives) {
            return ((RuleAlternatives)rule).getRules();
        }
        else {
            // this is a problem
            System.err.println(rule.getClass().getName()
                                + " is not a legal object in a RuleParse");
            return new Rule[0];
        }
    }

    /**
     * Add a tree model listener.
     */

    public void addTreeModelListener(TreeModelListener listener) {
        // not dynamic so nobody ever changes
    }

    /**
     * Get the specified child of the parent.
     */

    public Object getChild(Object parent, int index) {
        // index must be below getChildCount, or the array index throws.
        return getChildRules((Rule)parent)[index];
    }

    /**
     * Get the number of children in the specified tree.
     */

    public int getChildCount(Object parent) {
        return getChildRules((Rule)parent).length;
    }

    public int getIndexOfChild(Object parentObj, Object childObj) {
        Rule[] children = getChildRules((Rule)parentObj);
        for (int idx = 0; idx < children.length; ++idx)
        {
            // Matches by equals; -1 when the child is not among the parent's children.
            if (childObj.equals(children[idx])) {
                return idx;
            }
        }
        return -1;
    }

    public Object getRoot() {
        return root_;
    }

    public boolean isLeaf(Object node) {
        // RuleToken rules are always leaves; other types only when their child array is empty.
        return getChildCount(node) == 0;
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        // not dynamic so nobody ever changes
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        // not dynamic so nobody ever changes
    }

}
