/*
 * Draws each node of a JTree of speech grammar rules as a fresh JLabel whose text and color depend
 * on the rule's type. getTreeCellRendererComponent checks that the value is a Rule, then takes the
 * text from getDisplayLabel and, for unselected nodes, the color from getForegroundColor. Selected
 * nodes get fixed colors, and no state is kept between calls.
 */
package com.jalmevan.xcalibur.gui;

import java.awt.Color;
import java.awt.Component;

import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class RuleParseCellRenderer
    implements TreeCellRenderer {

    /**
     * Get the icon for this cell.
     */

    private Icon getDisplayIcon(Rule rule) {
        // No icon
        return null;
    }

    /**
     * Get the label for this cell.
     */

    private String getDisplayLabel(Rule rule)
    {
        // The first matching type decides the text: a token shows its words, references are
        // wrapped in angle brackets, tags in braces, and sequences and alternatives show only SEQ
        // or ALT.
        if (rule instanceof RuleToken) {
            return ((RuleToken)rule).getText();
        }
        else if (rule instanceof RuleParse) {
            // A parse is labelled with the name of the rule it matched, so a parse of a rule named
            // greeting reads <greeting>.
            return "<" + ((RuleParse)rule).getRuleName().getRuleName() + ">";
        }
        else if (rule instanceof RuleTag) {
            return "{" + ((RuleTag)rule).getTag() + "}";
        }
        else if (rule instanceof RuleSequence) {
            return "SEQ";
        }
        else if (rule instanceof RuleAlternatives) {
            return "ALT";
        }
        else if (rule instanceof RuleName) {
            return "<" + ((RuleName)rule).getRuleName() + ">";
        }
        else {
            return "???";
        }
    }

    /**
     * Get the foreground color for this cell.
     */

    private Color getForegroundColor(Rule rule)
    {
        // Tokens are blue, parses and rule names red, sequences and alternatives gray, and tags
        // and other types black.
        if (rule instanceof RuleToken) {
            return Color.blue;
        }
        else if (rule instanceof RuleParse) {
            return Color.red;
        }
        else if (rule instanceof RuleTag) {
            return Color.black;
        }
        else if (rule instanceof RuleSequence) {
            return Color.gray;
        }
        else if (rule instanceof RuleAlternatives) {
            return Color.gray;
        }
        else if (rule instanceof RuleName) {
            return Color.red;
        }
        else {
            return Color.black;
        }
    }

    /**
     * Get the label to display for a rule.
     */

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {
        // A new label is built on every call, so no settings carry over from one cell to the next;
        // a non-Rule value gets an empty label.
        JLabel label = new JLabel();
        if (!(value instanceof Rule)) {
            return label;
        }
        Rule rule = (Rule)value;

        Icon icon = getDisplayIcon(rule);
        if (icon != null) {
            label.setIcon(icon);
        }

        // A selected cell must be opaque for its highlight background to paint, while unselected
        // cells stay transparent and take their type color.
        if (selected) {
            label.setForeground(Color.white);
            label.setBackground(new Color(60, 100, 160));
            label.setOpaque(true);
        }
        else if (!selected) {
            label.setForeground(getForegroundColor(rule));
            label.setOpaque(false);
        }
        label.setText(getDisplayLabel(rule));

        return label;
    }
}
