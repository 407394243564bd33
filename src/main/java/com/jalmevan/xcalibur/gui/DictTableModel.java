/*
 * Presents the entries of a UserDict as an editable table: column 0 is the word, the next columns
 * are the language-info fields, and the last is the pronunciation. View rows reach dictionary
 * entries through indexMap_, so sorting only reorders that array and leaves the dictionary
 * untouched. Adds, inserts and deletes change the dictionary and the map together and fire the
 * matching row events; edits the dictionary rejects with IllegalArgumentException are shown in a
 * message dialog instead of thrown.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.word.Vocab;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class DictTableModel extends AbstractTableModel
{
    /**
     * Starts from the identity map, then sorts it by word, so rows first appear in word order.
     */
    public DictTableModel(Vocab vocab, LangInfo langInfo, Dict d, Locale locale)
    {
        locale_=locale;
        userDict_=new UserDict(vocab, langInfo, d);
        indexMap_=new int[userDict_.getDictSize()];
        for (int i=0; i<indexMap_.length; i++)
            indexMap_[i]=i;

        sortIndexMapByColumn(0);
    }

    public DictTableModel(Vocab vocab, Dict d, Locale locale)
    {
        this(vocab, null, d, locale);
    }

    /**
     * Lets Arrays.sort order Keys with a column-specific comparator that only sees the cell
     * values.
     */
    private static final class KeyComparator implements Comparator
    {
        private Comparator comp;

        KeyComparator(Comparator comp)
        {
            this.comp=comp;
        }

        public int compare(Object o1, Object o2)
        {
            return comp.compare(((Key)o1).value, ((Key)o2).value);
        }
    }

    /**
     * Pairs a cell value with the dictionary index it came from, so the sorted order can be
     * written back to indexMap_; natural ordering needs a non-null Comparable value.
     */
    private static final class Key implements Comparable
    {
        int index;
        Object value;

        Key(int index, Object value)
        {
            this.index=index;
            this.value=value;
        }

        public int compareTo(Object o)
        {
            return ((Comparable)value).compareTo(((Key)o).value);
        }
    }

    /**
     * Reads each row's value through the current map, sorts, and stores the indexes in the new
     * order. Language-info columns use the locale-aware comparator; word and pronunciation use
     * natural order. Arrays.sort on objects is stable, so equal values keep their previous
     * relative order.
     */
    private void sortIndexMapByColumn(int column)
    {
        int size=indexMap_.length;
        Key[] keys=new Key[size];

        for (int i=0; i<size; i++)
            keys[i]=new Key(indexMap_[i], getValueAt(i, column));

        Comparator comp;
        int langInfoCol=column-1;
        if (langInfoCol>=0 && langInfoCol<userDict_.getLangInfoColumnCount())
        {
            comp=new KeyComparator(userDict_.getLangInfoComparator(langInfoCol, locale_));
            Arrays.sort(keys, comp);
        }
        else
        {
            Arrays.sort(keys);
        }

        for (int i=0; i<size; i++)
            indexMap_[i]=keys[i].index;
    }

    /**
     * Appends at the bottom of the view, not at the sorted place: with 5 rows the entry goes to
     * row 5 and 5 is returned. Returns -1 after showing the message if the dictionary rejects the
     * entry.
     */
    public int addRow(String word, Object[] langInfo, String pron)
    {
        try
        {
            int index=userDict_.add(word, langInfo, pron);
            int oldLen=indexMap_.length;
            int[] newMap=new int[oldLen+1];
            System.arraycopy(indexMap_, 0, newMap, 0, oldLen);
            newMap[oldLen]=index;
            indexMap_=newMap;

            fireTableRowsInserted(oldLen, oldLen);

            return oldLen;
        }
        catch (IllegalArgumentException e)
        {
            // It would be nicer to pass errors up to the caller
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage());
            return -1;
        }
    }

    /**
     * Deletes the entry behind a view row and closes the gap: removing row 2 of 5 copies map
     * positions 0-1, then 3-4 into 2-3.
     */
    public void deleteRow(int row)
    {
        userDict_.delete(indexMap_[row]);

        int[] newMap=new int[indexMap_.length-1];
        if (row>0)
        {
            System.arraycopy(indexMap_, 0, newMap, 0, row);
        }
        if (row<newMap.length)
        {
            System.arraycopy(indexMap_, row+1, newMap, row, newMap.length-row);
        }
        indexMap_=newMap;

        fireTableRowsDeleted(row, row);
    }

    /**
     * Language-info columns report their own class; word and pronunciation are strings.
     */
    public Class getColumnClass(int col)
    {
        if (col>0)
        {
            col--;
            if (col<userDict_.getLangInfoColumnCount())
                return userDict_.getLangInfoColumnClass(col);
        }
        return String.class;
    }

    public int getColumnCount()
    {
        // Word, Pron, and extras
        return 2+userDict_.getLangInfoColumnCount();
    }

    public String getColumnName(int col)
    {
        if (col==0)
            return "Word";
        col--;
        if (col<userDict_.getLangInfoColumnCount())
            return userDict_.getLangInfoColumnName(col);
        return "Pronunciation";
    }

    public int getRowCount()
    {
        return userDict_.getDictSize();
    }

    public UserDict getUserDict()
    {
        return userDict_;
    }

    /**
     * Translates the view row to a dictionary index first, so row must be within indexMap_.
     */
    public Object getValueAt(int row, int col)
    {
        row=indexMap_[row];
        if (col==0)
            return userDict_.getWord(row);
        col--;
        if (col<userDict_.getLangInfoColumnCount())
            return userDict_.getLangInfoAt(row, col);
        return userDict_.getPron(row);
    }

    /**
     * Places the entry at view row, which may be 0 up to the row count: inserting at 1 of 3 keeps
     * map[0], writes the new index at 1 and shifts old 1-2 to 2-3. A rejected entry leaves the map
     * unchanged.
     */
    public void insertRow(String word, Object[] langInfo, String pron, int row)
    {
        try
        {
            int index=userDict_.add(word, langInfo, pron);
            int[] newMap=new int[indexMap_.length+1];
            if (row>0)
            {
                System.arraycopy(indexMap_, 0, newMap, 0, row);
            }
            newMap[row]=index;
            System.arraycopy(indexMap_, row, newMap, row+1, indexMap_.length-row);
            indexMap_=newMap;

            fireTableRowsInserted(row, row);
        }
        catch (IllegalArgumentException e)
        {
            // It would be nicer to pass errors up to the caller
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }

    public boolean isCellEditable(int row, int col)
    {
        return true;
    }

    /**
     * Does nothing for the same dictionary; otherwise rebuilds the map in word order and signals a
     * structure change.
     */
    public void setUserDict(UserDict userDict)
    {
        if (userDict!=userDict_)
        {
            userDict_=userDict;
            indexMap_=new int[userDict_.getDictSize()];
            for (int i=0; i<indexMap_.length; i++)
                indexMap_[i]=i;

            sortIndexMapByColumn(0);

            fireTableStructureChanged();
        }
    }

    /**
     * Word and pronunciation are stored via value.toString(), so a null value there throws
     * NullPointerException, which is not caught.
     */
    public void setValueAt(Object value, int row, int col)
    {
        int index=indexMap_[row];
        try
        {
            if (col==0)
                userDict_.setWord(value.toString(), index);
            else
            {
                col--;
                if (col<userDict_.getLangInfoColumnCount())
                    userDict_.setLangInfoAt(value, index, col);
                else
                    userDict_.setPron(value.toString(), index);
            }

            fireTableRowsUpdated(row, row);
        }
        catch (IllegalArgumentException e)
        {
            // It would be nicer to pass errors up to the caller
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }

    public void sortByColumn(int column)
    {
        sortIndexMapByColumn(column);
        fireTableStructureChanged();
    }

    public void update(Vocab vocab, LangInfo langInfo, Dict d)
    {
        setUserDict(new UserDict(vocab, langInfo, d));
    }

    public void validateEntry(String word, Object[] langInfo, String pron)
    {
        userDict_.validate(word, langInfo, pron);
    }

    private Locale locale_;
    private UserDict userDict_;
    private int[] indexMap_;
}
