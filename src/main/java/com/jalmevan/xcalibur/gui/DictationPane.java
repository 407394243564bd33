package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.base.Log;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * This class implements the <strong>Dictation</strong> GUI component of the
 * Xcalibur system.
 */
public class DictationPane extends JScrollPane implements Serializable {

  /**
   * Null until setTextColor or setTextFont is first called. Until then print passes a null style.
   */
  private Style printStyle;

  /** The name of the basic text style used. */
  public static final String TEXT_STYLE = "default";

  /** The name of the "partial hypothesis" style used. */
  public static final String PARTIAL_HYPO_STYLE = "PartialHypo";

  /** The name of the "final hypothesis" style used. */
  public static final String FINAL_HYPO_STYLE = "FinalHypo";

  /** The default color used for a partial hypothesis. */
  public static final Color DEFAULT_PARTIAL_HYPO_COLOR = new Color(0, 0, 200);

  /** The default color used for a final hypothesis. */
  public static final Color DEFAULT_FINAL_HYPO_COLOR = Color.black;

  protected JTextPane display = new JTextPane();

  public DictationPane() {

    setViewportView(display);
    getViewport().setBackingStoreEnabled(true);

    // createStyles is called from the constructor, so an override runs before a subclass's own
    // field initializers.
    createStyles();
  }

  /**
   * Runs work on the event dispatching thread. This
   * convenience allows other threads to run work on the
   * thread that is dispatching Java SwingComponent
   * events.  This is often a necessary utility since
   * SwingComponent classes are not thread-safe.
   */
  protected static void invokeSwingSafe(Runnable r) {
    // On the dispatch thread the work runs before this returns. Otherwise it is queued and runs
    // later, in the order it was queued.
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  /**
   * Print text in the given style to the end of the scrolling text area.
   * This appends the text at the end.
   */
  private void print(final String t, final Style s) {
    invokeSwingSafe(new Runnable() {
      public void run() {
        printSwingSafe(t, s);
      }
    });
  }

  private void readObject(ObjectInputStream s)
    throws IOException, ClassNotFoundException {

    // perform the default de-serialization first
    s.defaultReadObject();

    // keep the restored listener list; create one only if none was restored
    if (listenerList == null) {
      listenerList = new EventListenerList();
    }
  }

  /**
   * Each call chains a new unnamed style under the previous print style, or under textStyle the
   * first time, so attributes build up and later ones override earlier ones. Unnamed styles are
   * not registered, so getStyle cannot find them.
   */
  private synchronized void updatePrintStyle(AttributeSet as) {
    printStyle = styleContext.addStyle(null,
      (printStyle != null) ? printStyle : textStyle);
    printStyle.addAttributes(as);
  }

  private void writeObject(ObjectOutputStream s)
    throws IOException {

    // perform the default serialization for all non-transient,
    // non-static fields
    s.defaultWriteObject();
  }

  /**
   * Associate the given attribute and value with the named style.
   */
  public void addStyleAttribute(String styleName, Object attributeName,
    Object attributeValue) {

    Style s = styleContext.getStyle(styleName);
    if (s != null) {
      s.addAttribute(attributeName, attributeValue);
    } else {
      Log.getInfo().writeln("DictationPane.addStyleAttribute: Unknown style: " + styleName);
    }
  }

  /**
   * Add the attributes in the given <code>AttributeSet</code> to the named style.
   */
  public void addStyleAttributes(String styleName, AttributeSet as) {
    Style s = styleContext.getStyle(styleName);
    if (s != null) {
      // Name and resolve parent are stripped so copying another Style's attributes cannot rename
      // this style or change its parent.
      AttributeSet stripped = styleContext.removeAttribute(as, AttributeSet.NameAttribute);
      stripped = styleContext.removeAttribute(stripped, AttributeSet.ResolveAttribute);
      s.addAttributes(stripped);
    } else {
      Log.getInfo().writeln("DictationPane.addStyleAttributes: Unknown style: " + styleName);
    }
  }

  /**
   * Clear the dictation area.  Any stored but not-yet-committed
   * interim-results ("partial hypotheses") are also discarded.
   */
  public void clear() {
    invokeSwingSafe(new Runnable() {
      @Override
      public void run() {
        clearSwingSafe();
      }
    });
  }

  /**
   * Internal routine to actually do the clear, called on the
   * Swing event dispatch thread.
   */
  void clearSwingSafe() {
    try {
      display.getDocument().remove(0, display.getDocument().getLength());
      currentHypoText = null;

      // does it matter that the caret is restored?
      currentHypoOffset = display.getCaret().getDot();
    } catch (BadLocationException e) {
      Log.getErr().writeln(e.toString());
    }
  }

  /**
   * Commit the most recent utterance as the final hypothesis.
   * This call is generally made when speech-end is detected.  If there
   * is no final hypothesis the call only logs a message.
   */
  public void commitUtterance() {
    invokeSwingSafe(new Runnable() {
      @Override
      public void run() {
        commitUtteranceSwingSafe();
      }
    });
  }

  /**
   * Internal routine to actually do the commit, called on the
   * Swing event dispatch thread.
   */
  void commitUtteranceSwingSafe() {
    // The utterance ends even when there is nothing to commit, so the next setHypothesis starts a
    // new one at the caret.
    currentHypoIsStarted = false;
    if (currentHypoText == null || !currentHypoIsFinal) {
      Log.getInfo().writeln("DictationPane.commitUtterace: No final hypothesis to commit");
      return;
    }
    // Passing true replaces the final-hypothesis attributes with textStyle. The range is valid
    // only while the text still sits at currentHypoOffset.
    display.getStyledDocument().setCharacterAttributes(
      currentHypoOffset, currentHypoText.length(), textStyle, true);
    // The text stays in the document but is no longer tracked, so later hypotheses will not remove
    // it.
    currentHypoText = null;
    currentHypoIsFinal = false;
  }

  /**
   * Create the styles used for this view.
   */
  protected void createStyles() {
    // default text style
    textStyle = styleContext.getStyle(TEXT_STYLE);

    // partial hypo style
    partialHypoStyle =
      styleContext.addStyle(PARTIAL_HYPO_STYLE, textStyle);
    // The hypothesis styles differ from textStyle only in color. They inherit font changes made to
    // it.
    StyleConstants.setForeground(partialHypoStyle,
      DEFAULT_PARTIAL_HYPO_COLOR);

    // final hypo style
    finalHypoStyle =
      styleContext.addStyle(FINAL_HYPO_STYLE, textStyle);
    StyleConstants.setForeground(finalHypoStyle,
      DEFAULT_FINAL_HYPO_COLOR);
  }

  /**
   * Get the named style from the scrolling text area's local
   * style context or <code>null</code> if it is not present.
   */
  public AttributeSet getStyle(String styleName) {
    return styleContext.getStyle(styleName);
  }

  /**
   * Return all displayed text.
   */
  public String getText() {
    String result = null;
    try {
      Document doc = display.getDocument();
      result = doc.getText(0, doc.getLength());
    } catch (BadLocationException e) {
      Log.getErr().writeln(e.toString());
    }

    // Null only when the document read fails.
    return result;
  }

  public final JTextPane getTextPane() {
    return display;
  }


  /**
   * Start a new utterance following the previous one.  A pending final
   * hypothesis is committed; a pending partial hypothesis is discarded.
   */
  public void newUtterance() {
    invokeSwingSafe(new Runnable() {
      @Override
      public void run() {
        newUtteranceSwingSafe();
      }
    });
  }

  /**
   * Internal routine to actually do the initialization, called on the
   * Swing event dispatch thread.
   */
  void newUtteranceSwingSafe() {
    // A pending hypothesis must be settled before the offset moves, because its removal or
    // restyling uses the old offset.
    if (currentHypoText != null) {
      if (currentHypoIsFinal) {
        commitUtteranceSwingSafe();
      } else {
        Log.getInfo().writeln("DictationPane.newUtterance: Unfinalized utterance discarded");
        rejectUtteranceSwingSafe();
      }
    }

    // the new utterance starts at the caret position
    currentHypoOffset = display.getCaret().getDot();
    currentHypoIsStarted = true;
  }


  /**
   * Output a string of text to the user in the current print style.
   */
  public void output(String s) {
    print(s);
  }

  /**
   * Print text in the current style to the end of the scrolling text area.
   * This only appends the text at the end.
   */
  public void print(final String s) {
    // printStyle is read now, on the calling thread, so text already queued keeps the style it was
    // printed with even if setTextColor runs before it is shown.
    Style style;
    synchronized (this) {
      style = printStyle;
    }
    print(s, style);
  }

  /**
   * Internal routine to actually do the printing, called on the
   * Swing event dispatch thread.
   */
  void printSwingSafe(String t, Style s) {
    try {
      Document doc = display.getDocument();
      // The end position is one past the last character, so subtracting one appends. For a
      // document "abc" the end offset is 4 and text goes in at 3.
      doc.insertString(doc.getEndPosition().getOffset() - 1, t, s);
    } catch (BadLocationException e) {
      Log.getErr().writeln("Can't print" + e);
    }
  }

  /**
   * Print text in the current style to the end of the scrolling text area,
   * followed by a newline.
   */
  public void println(String s) {
    print(s + "\n");
  }

  /**
   * Reject the active pending utterance, if any.
   */
  public void rejectUtterance() {
    invokeSwingSafe(new Runnable() {
      @Override
      public void run() {
        rejectUtteranceSwingSafe();
      }
    });
  }

  /**
   * Internal routine to actually do the rejection, called on the
   * Swing event dispatch thread.
   */
  void rejectUtteranceSwingSafe() {
    if (currentHypoText != null) {
      try {
        // currentHypoIsStarted is left as is, so the next hypothesis reuses the same offset.
        display.getDocument().remove(currentHypoOffset, currentHypoText.length());
      } catch (BadLocationException e) {
        // shouldn't ever get this, but could at some point
        // if allow editing
      }
      currentHypoText = null;
      currentHypoIsFinal = false;
    }
  }

  /**
   * Set the hypothesis to the given text and finalization status.
   * If the utterance had not been started, start it.  If
   * the utterance has already been finalized and the hypothesis
   * not final, it is ignored (logged).
   */
  public void setHypothesis(final String text, final boolean finalHypo) {
    invokeSwingSafe(new Runnable() {
      @Override
      public void run() {
        setHypothesisSwingSafe(text, finalHypo);
      }
    });
  }

  /**
   * Internal routine to actually do the hypothesis modification, called on the
   * Swing event dispatch thread.
   */
  void setHypothesisSwingSafe(String text, boolean finalHypo) {
    // Setting a hypothesis with no utterance started starts one at the caret.
    if (!currentHypoIsStarted) {
      newUtteranceSwingSafe();
    }

    // Once a final hypothesis is shown, partial ones are dropped until it is committed or
    // rejected. A final hypothesis may still replace a final one.
    if (!finalHypo && currentHypoText != null && currentHypoIsFinal) {
      Log.getInfo().writeln("DictationPane.setHypothesis: Extraneous partial hypo discarded");
      return;
    }

    Document doc = display.getDocument();
    try {
      int offset = currentHypoOffset;

      // Replaces the hypothesis in place. With offset 10, old "helo" and new "hello", characters
      // 10 to 13 are removed and "hello" is inserted at 10.
      if (currentHypoText != null) {
        String saveCurrentHypoText = currentHypoText;
        if (saveCurrentHypoText != null && saveCurrentHypoText.length() != 0) {
          doc.remove(offset, saveCurrentHypoText.length());
        }
      }
      // An empty string is stored rather than null, so it still counts as a pending hypothesis. A
      // null text means there is none.
      currentHypoText = text;
      currentHypoIsFinal = finalHypo;

      Style s = (finalHypo) ? finalHypoStyle : partialHypoStyle;

      // for an empty string, nothing is inserted
      if (text != null && text.length() != 0) {
        doc.insertString(offset, text, s);
      }
    } catch (BadLocationException e) {
      // The stored hypothesis range may no longer fit the document, for example after editing.
      Log.getErr().writeln("DictationPane.setHypothesis: " + e);
    }
  }

  /**
   * Replace the attributes of the named style with the given attributes,
   * keeping the style's name and its resolve parent.  This is in contrast
   * to the <code>addStyleAttributes</code> method which does not remove
   * existing attributes.  If the style has no resolve parent, any resolve
   * parent in the given attributes is dropped.  Unknown styles are logged.
   */
  public void setStyle(String styleName, AttributeSet as) {
    Style s = styleContext.getStyle(styleName);
    if (s != null) {
      // Any name in the given set is overwritten when the style's own name is re-added below.
      Object saveParent = s.getAttribute(AttributeSet.ResolveAttribute);

      // A style with no parent stays parentless.
      AttributeSet newSet = (saveParent == null) ? styleContext.removeAttribute(as,
        AttributeSet.ResolveAttribute) : as;

      s.removeAttributes(s.getAttributeNames());
      s.addAttributes(newSet);

      // attributes are lost by removeAttributes, so re-add the name as well
      s.addAttribute(AttributeSet.NameAttribute, styleName);

      // restore the parent attribute
      if (saveParent != null) {
        s.addAttribute(AttributeSet.ResolveAttribute, saveParent);
      }
    } else {
      Log.getInfo().writeln("DictationPane.setStyle: Unknown style: " + styleName);
    }
  }


  /**
   * Set the speaker's text background color.
   */
  public void setTextBackground(Color c) {
    display.setBackground(c);
  }


  /**
   * Set the speaker's text color.
   */
  public void setTextColor(Color c) {
    SimpleAttributeSet as = new SimpleAttributeSet();
    StyleConstants.setForeground(as, c);
    // Only the print style changes. Hypothesis text keeps its own colors.
    updatePrintStyle(as);
  }

  /**
   * Set the speaker's current font.
   */
  public void setTextFont(String family, int size) {

    // applied to both the print style and the basic text style
    SimpleAttributeSet sas = new SimpleAttributeSet();
    StyleConstants.setFontFamily(sas, family);
    StyleConstants.setFontSize(sas, size);
    updatePrintStyle(sas);
    // TEXT_STYLE names the StyleContext's default style, which both hypothesis styles resolve to,
    // so they pick up the font too.
    addStyleAttributes(TEXT_STYLE, sas);
  }

  /** The Style used for basic text. */
  protected Style textStyle;

  /** The Style used for partial hypotheses. */
  protected Style partialHypoStyle;

  /** The Style used for final hypotheses. */
  protected Style finalHypoStyle;

  /**
   * The offset into the document of the current hypothesis
   * start.  Calls to set the hypothesis will replace existing
   * text starting at this position.
   */
  protected int currentHypoOffset;

  /**
   * Styles are looked up here, not in the display's document.
   */
  protected StyleContext styleContext =
    new StyleContext();

  /**
   * With currentHypoOffset, this gives the document range that the pending hypothesis occupies.
   */
  protected String currentHypoText =
    null;

  /** The finalization status of the current hypothesis. */
  protected boolean currentHypoIsFinal =
    false;

  /**
   * True from newUtterance until the utterance is committed.
   */
  protected boolean currentHypoIsStarted =
    false;
}
