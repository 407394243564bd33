package com.talmezo.mobile;

import java.util.ArrayList;
import java.util.Arrays;

/** This class represents the documentation of author commands:
  * spoken phrases and their replacements
  */
public class  MMHelp 
{
    /**
     * Raw list that holds only MMHelpEntry objects, since every add path takes that type and
     * entryAt casts back.
     */
    ArrayList helpItems = new ArrayList();

    /** Construct an empty set of author-command documentation from scratch */
    public MMHelp() {
    }

    /**Construct a set of author-command documentation from an array of entries */
    public MMHelp(MMHelpEntry[] entries) {
        // A null array throws, while null elements are kept.
        this.helpItems.addAll(Arrays.asList(entries));
    }

    public MMHelp(MMHelpEntry entry) {
        this.helpItems.add(entry);
    }

    /** Add an entry to the author-command documentation */
  public void addEntry(MMHelpEntry entry) {
      helpItems.add(entry);  
  }
  
    /** count of entries in the author-command documentation */
  public int count() {
    return this.helpItems.size();
  }

    /** return the entry found at a certain index */
  public MMHelpEntry entryAt(int index) {
    // The index must lie within 0..count()-1, or the list throws IndexOutOfBoundsException.
    return (MMHelpEntry) this.helpItems.get(index);
  }

}
