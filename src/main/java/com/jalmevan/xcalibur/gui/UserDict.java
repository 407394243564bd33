/*
 * Presents a dictionary as an editable, ordered list of rows for a GUI, while the underlying Dict
 * only ever grows. Each edit appends a new Dict entry, and a doubly linked list of RangeMap
 * segments maps each visible row position (user index) to a Dict index. Entries that are deleted
 * or replaced stay in the Dict but are recorded in deleted_, so the visible size is the Dict size
 * minus that set's size. write compacts the visible rows into a fresh Dict and vocabulary, saves
 * them, and calls init again so that every mapping starts over. The public mutators and getters
 * are synchronized on the instance, because all of them read or change the shared list, set and
 * Dict.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.DictBase;
import com.jalmevan.xcalibur.inducer.DictExt;
import com.jalmevan.xcalibur.inducer.DictIterator;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.word.VocabBase;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class UserDict {
  // Linked list of ranges mapping user indices to contiguous dictionary indices
  private static final class RangeMap {
    /**
     * A segment covers Dict indices dictStart_ to dictStart_ + length - 1. Its user positions
     * begin after the summed lengths of all earlier segments.
     */
    RangeMap(int index, int length) {
      dictStart_ = index;
      length_ = length;
    }

    /**
     * Walks to the tail and adds each passed segment's length, so the result is the new row's user
     * index, the last position in the list.
     */
    int addIndex(int index) {
      if (next_ != null) {
        return length_ + next_.addIndex(index);
      }

      // A Dict index that directly follows the tail's range only lengthens it, which keeps the
      // list short when rows are added in sequence.
      if (index == dictStart_ + length_) {
        ++length_;
        return length_ - 1;
      }
      RangeMap rangeMap = new RangeMap(index, 1);
      rangeMap.prev_ = this;
      next_ = rangeMap;
      return length_;
    }

    /**
     * Returns the Dict index removed from user position index, splitting a segment when the row
     * lies inside it.
     */
    int deleteIndex(int index) {
      if (index == 0 && length_ > 0) {
        --length_;
        if (length_ == 0 && prev_ != null) {
          prev_.next_ = next_;
        }
        // Post-increment returns the old start. For segment (5,3), deleting position 0 returns 5
        // and leaves (6,2).
        return dictStart_++;
      } else if (index < length_) {
        int result = dictStart_ + index;
        int len = length_ - index - 1;
        length_ = index;
        if (len != 0) {
          RangeMap rangeMap = new RangeMap(1 + result, len);
          rangeMap.prev_ = this;
          rangeMap.next_ = next_;
          if (next_ != null) {
            next_.prev_ = rangeMap;
          }
          next_ = rangeMap;
        }
        return result;
      } else if (next_ != null) {
        return next_.deleteIndex(index - length_);
      } else {
        throw new IndexOutOfBoundsException(
          "Unexpected exception, must be a bug");
      }
    }

    /**
     * Puts dictIndex at user position index and moves the former occupant and all later rows down
     * one. Example: for (10,4), inserting 50 at position 1 gives (10,1), (50,1), (11,3).
     */
    void insertIndex(int index, int dictIndex) {
      if (index < length_) {
        int oldDictIndex = dictStart_ + index;
        if (oldDictIndex != dictIndex) {
          int len = length_ - index;
          RangeMap newSegment;
          // At position 0 this node is reused for the new single entry rather than linking a
          // segment in front of it, so rangeMap_ stays the head.
          if (index == 0) {
            dictStart_ = dictIndex;
            length_ = 1;
            newSegment = this;
          } else {
            length_ = index;
            newSegment = new RangeMap(dictIndex, 1);
            newSegment.prev_ = this;
            newSegment.next_ = next_;
            if (next_ != null) {
              next_.prev_ = newSegment;
            }
            next_ = newSegment;
          }

          // The remainder starts at the displaced entry oldDictIndex, so it keeps length_ - index
          // entries, one more than in replaceIndex.
          RangeMap restSegment = new RangeMap(oldDictIndex, len);
          restSegment.prev_ = newSegment;
          restSegment.next_ = newSegment.next_;
          if (newSegment.next_ != null) {
            newSegment.next_.prev_ = restSegment;
          }
          newSegment.next_ = restSegment;
        }
      } else if (next_ != null) {
        next_.insertIndex(index - length_, dictIndex);
      } else {
        // The target position must already hold a row, so insertIndex cannot append at the end;
        // add uses addIndex for that.
        throw new IndexOutOfBoundsException(
          "Unexpected exception, must be a bug");
      }
    }

    /**
     * Example: with segments (0,3) and (9,2), position 4 passes on as 4 - 3 = 1 and maps to 10.
     */
    int mapIndex(int index) {
      if (index < length_) {
        return dictStart_ + index;
      } else if (next_ != null) {
        return next_.mapIndex(index - length_);
      } else {
        throw new IndexOutOfBoundsException(
          "Unexpected exception, must be a bug");
      }
    }

    /**
     * Like insertIndex, except the current occupant is dropped instead of moved down. For (10,4),
     * replacing position 1 with 50 gives (10,1), (50,1), (12,2) and returns 11.
     */
    int replaceIndex(int index, int dictIndex) {
      if (index < length_) {
        int oldDictIndex = dictStart_ + index;
        if (oldDictIndex != dictIndex) {
          int len = length_ - index - 1;
          RangeMap newSegment;
          if (index == 0) {
            dictStart_ = dictIndex;
            length_ = 1;
            newSegment = this;
          } else {
            length_ = index;
            newSegment = new RangeMap(dictIndex, 1);
            newSegment.prev_ = this;
            newSegment.next_ = next_;
            if (next_ != null) {
              next_.prev_ = newSegment;
            }
            next_ = newSegment;
          }

          // len is zero when the last row of a segment is replaced, so no empty rest segment is
          // linked.
          if (len != 0) {
            RangeMap restSegment = new RangeMap(oldDictIndex + 1, len);
            restSegment.prev_ = newSegment;
            restSegment.next_ = newSegment.next_;
            if (newSegment.next_ != null) {
              newSegment.next_.prev_ = restSegment;
            }
            newSegment.next_ = restSegment;
          }
        }
        // The displaced Dict index is returned so the caller can count it as deleted.
        return oldDictIndex;
      } else if (next_ != null) {
        return next_.replaceIndex(index - length_, dictIndex);
      } else {
        throw new IndexOutOfBoundsException(
          "Unexpected exception, must be a bug");
      }
    }

    RangeMap prev_;
    RangeMap next_;
    int dictStart_;
    int length_;
  }

  /**
   * Null when the language has no extra columns; every language-info path then reports zero
   * columns.
   */
  private LangInfo info_;

  private Dict dict_;

  /**
   * Head of the segment list. Head edits are done in place, so this reference never needs to
   * change.
   */
  private RangeMap rangeMap_;

  /**
   * Dict indices that no row maps to any more. It holds Integer values, and its size is subtracted
   * in getDictSize.
   */
  private Set deleted_;

  private Vocab vocab_;

  public UserDict(Vocab vocab, LangInfo info, Dict dict) {
    init(vocab, info, dict);
  }

  /**
   * Validates one row's input in order: a non-blank word, one valid info value per column when
   * info_ exists, and then the pronunciation. It returns the pronunciation converted to phone
   * indices.
   */
  private int[] checkArgs(String word, Object[] infoVals, String pron) {
    if (word.trim().length() == 0) {
      throw new IllegalArgumentException("Empty word");
    }

    if (info_ != null) {
      if (infoVals == null) {
        throw new IllegalArgumentException("infoValues=null");
      }
      if (infoVals.length != info_.getLangInfoColumnCount()) {
        throw new IllegalArgumentException(
          "infoValues.length=" + infoVals.length);
      }
      for (int i = 0; i < infoVals.length; ++i) {
        info_.validateLangInfo(infoVals[i], i);
      }
    }

    // Any exception from the pronunciation parser becomes an IllegalArgumentException naming the
    // bad string.
    try {
      return dict_.getInstMap().getIndices(pron);
    } catch (Exception e) {
      throw new IllegalArgumentException("Bad pronunciation: " + pron);
    }
  }

  private void init(Vocab vocab, LangInfo info, Dict dict) {
    vocab_ = vocab;
    info_ = info;
    dict_ = dict;

    deleted_ = new HashSet();
    // A single segment maps user index i to Dict index i for every existing entry.
    rangeMap_ = new RangeMap(0, dict.getSize());
  }

  /**
   * The range check uses the visible size, so rows removed through delete cannot be reached.
   */
  private int mapIndex(int index) {
    if (index < 0 || index >= getDictSize()) {
      throw new IndexOutOfBoundsException("userIndex=" + index);
    }
    return rangeMap_.mapIndex(index);
  }

  /**
   * The Dict has just grown by one and the old index is marked deleted, so getDictSize stays the
   * same after a replace.
   */
  private void replaceIndex(int index, int dictIndex) {
    int oldDictIndex = rangeMap_.replaceIndex(index, dictIndex);
    deleted_.add(new Integer(oldDictIndex));
  }

  /**
   * The word is recorded in the vocabulary and appended to the Dict with cost 0. Language info is
   * stored under the new Dict index, and the returned value is the new last user index.
   */
  public synchronized int add(String word, Object[] infoVals, String pron) {
    int[] pronsIndices = checkArgs(word, infoVals, pron);
    vocab_.put(word);
    int dictIndex = dict_.append(word, pronsIndices, 0.0f);
    if (info_ != null) {
      info_.addLangInfo(dictIndex, infoVals);
    }
    return rangeMap_.addIndex(dictIndex);
  }

  /**
   * The Dict entry itself remains until write rebuilds the dictionary; only the mapping and the
   * deleted count change.
   */
  public synchronized void delete(int index) {
    int dictIndex = rangeMap_.deleteIndex(index);
    deleted_.add(new Integer(dictIndex));
  }

  /**
   * Example: 10 appended entries with 2 deleted or replaced give 8 visible rows.
   */
  public synchronized int getDictSize() {
    return dict_.getSize() - deleted_.size();
  }

  /**
   * Without info_ there are zero columns, so any col is out of range; the column accessors below
   * follow the same rule.
   */
  public synchronized Object getLangInfoAt(int index, int col) {
    if (info_ == null) {
      throw new IndexOutOfBoundsException("col=" + col);
    }

    return info_.getLangInfoAt(mapIndex(index), col);
  }

  public synchronized Class getLangInfoColumnClass(int col) {
    if (info_ == null) {
      throw new IndexOutOfBoundsException("col=" + col);
    }

    return info_.getLangInfoColumnClass(col);
  }

  public synchronized int getLangInfoColumnCount() {
    return info_ != null ? info_.getLangInfoColumnCount() : 0;
  }

  public synchronized String getLangInfoColumnName(int col) {
    if (info_ == null) {
      throw new IndexOutOfBoundsException("col=" + col);
    }

    return info_.getLangInfoColumnName(col);
  }

  public synchronized Comparator getLangInfoComparator(int col, Locale locale) {
    if (info_ == null) {
      throw new IndexOutOfBoundsException("col=" + col);
    }

    return info_.getLangInfoComparator(col, locale);
  }

  public synchronized String getPron(int index) {
    return dict_.getAt(mapIndex(index)).getPron();
  }

  public synchronized String getWord(int index) {
    return dict_.getWord(mapIndex(index));
  }

  /**
   * Appends the new entry as add does, but places it at user position index, shifting the existing
   * rows from there down by one.
   */
  public synchronized void insert(
    String word,
    Object[] infoVals,
    String pron,
    int index) {

    int[] pronsIndices = checkArgs(word, infoVals, pron);

    vocab_.put(word);
    int dictIndex = dict_.append(word, pronsIndices, 0.0f);
    if (info_ != null) {
      info_.addLangInfo(dictIndex, infoVals);
    }
    rangeMap_.insertIndex(index, dictIndex);
  }

  public synchronized void setLangInfoAt(Object value, int index, int col) {
    if (info_ == null) {
      throw new IndexOutOfBoundsException("col=" + col);
    }

    info_.setLangInfoAt(value, mapIndex(index), col);
  }

  /**
   * The pronunciation is parsed before anything changes, so a bad value leaves the dictionary
   * untouched.
   */
  public synchronized void setPron(String pron, int index) {
    int[] pronsIndices;
    try {
      pronsIndices = dict_.getInstMap().getIndices(pron);
    } catch (Exception e) {
      throw new IllegalArgumentException("Bad pronunciation: " + pron);
    }
    int oldDictIndex = mapIndex(index);
    DictIterator entry = dict_.getAt(oldDictIndex);

    // The changed entry is appended as a new dictionary entry
    int dictIndex =
      dict_.append(entry.getWord(), pronsIndices, entry.getCost());

    // Copies every language-info column from the old entry so that the replacement row keeps its
    // info.
    if (info_ != null) {
      Object[] infoVals = new Object[info_.getLangInfoColumnCount()];
      for (int i = 0; i < infoVals.length; ++i) {
        infoVals[i] = info_.getLangInfoAt(oldDictIndex, i);
      }
      info_.addLangInfo(dictIndex, infoVals);
    }

    replaceIndex(index, dictIndex);
  }

  /**
   * Builds a replacement entry that keeps the old entry's pronunciation array and cost, and copies
   * its language info.
   */
  public synchronized void setWord(String word, int index) {
    if (word.trim().length() == 0) {
      throw new IllegalArgumentException("Empty word");
    }
    int dictIndex = mapIndex(index);
    int prevVocabIndex = dict_.getVocabIndex(dictIndex);
    // put runs before the comparison, so the word is added to the vocabulary even when the call
    // then finds nothing to do.
    int vocabIndex = vocab_.put(word);
    // An equal vocabulary index means the entry already holds this word, so no new entry is
    // appended.
    if (prevVocabIndex == vocabIndex) {
      // Word unchanged
      return;
    }
    DictIterator entry = dict_.getAt(dictIndex);

    // The changed entry is appended as a new dictionary entry
    int newDictIndex = dict_.append(word, entry.getArray(), entry.getCost());

    if (info_ != null) {
      Object[] infoVals = new Object[info_.getLangInfoColumnCount()];
      for (int i = 0; i < infoVals.length; ++i) {
        infoVals[i] = info_.getLangInfoAt(dictIndex, i);
      }
      info_.addLangInfo(newDictIndex, infoVals);
    }

    replaceIndex(index, newDictIndex);
  }

  /**
   * Runs the same checks as add and insert without appending anything, letting a caller test input
   * first; unlike the other public methods it is not synchronized.
   */
  public void validate(String word, Object[] infoVals, String pron) {
    checkArgs(word, infoVals, pron);
  }

  /**
   * Strips ".gz", then ".xc", then one of ".isi" or ".ext" to get a base name. Example:
   * "words.isi.xc.gz" becomes "words".
   */
  public synchronized void write(String outputDictFilePathName) {
    if (outputDictFilePathName.endsWith(".gz")) {
      outputDictFilePathName =
        outputDictFilePathName.substring(
          0,
          outputDictFilePathName.length() - 3);
    }
    if (outputDictFilePathName.endsWith(".xc")) {
      outputDictFilePathName =
        outputDictFilePathName.substring(
          0,
          outputDictFilePathName.length() - 3);
    }
    if (outputDictFilePathName.endsWith(".isi")) {
      outputDictFilePathName = outputDictFilePathName.substring(0, outputDictFilePathName.length() - 4);
    } else if (outputDictFilePathName.endsWith(".ext")) {
      outputDictFilePathName = outputDictFilePathName.substring(0, outputDictFilePathName.length() - 4);
    }

    //
    // Write out dict while simultaneously writing out the minimal vocabulary
    //

    Dict dict = new DictBase(new VocabBase(true), dict_.getInstMap());
    // Collects the language info of the copied rows, keyed by their indices in the new Dict.
    DictExt extension = new DictExt(dict);
    // Rows are copied in user order, so the new Dict's indices follow row order. Only words still
    // in use enter the new vocabulary.
    for (int i = 0; i < getDictSize(); ++i) {
      int dictIndex = mapIndex(i);
      int vocabIndex = dict_.getVocabIndex(dictIndex);
      String word = vocab_.getWord(vocabIndex);
      DictIterator it = dict_.getAt(dictIndex);
      // An entry with a null iterator is logged and not copied, so that row is missing from the
      // saved dictionary.
      if (it.isNull()) {
        Log.getInfo().writeln(
          "\nNull iterator userIndex=" + i + " dictIndex=" + dictIndex);
      } else {
        int dictIndexNew = dict.append(word, it.getArray(), it.getCost());
        if (info_ != null) {
          info_.copyInfo(dictIndex, dictIndexNew, extension);
        }
      }
    }

    // The two files are named by adding ".ext.xc" and ".isi.xc" to the base name.
    extension.saveObject(outputDictFilePathName + ".ext.xc");
    dict.saveObject(outputDictFilePathName + ".isi.xc");

    if (info_ != null) {
      info_.setDictExt(extension);
    }
    // The compacted Dict becomes the live one, which clears deleted_ and restores the one-to-one
    // mapping of row i to Dict index i.
    init(dict.getVocab(), info_, dict);
  }

}
