package com.jalmevan.xcalibur.jsapi;

import com.talmezo.recognition.IDictionary;
import com.talmezo.recognition.IUserProfile;
import com.talmezo.recognition.IWord;
import com.talmezo.recognition.WordFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.speech.Word;

/**
 * Queues vocabulary edits and applies them to every dictionary in dicts_. Lookups use only
 * dicts_[0], so at least one dictionary is required.
 */
public class VocabManager implements javax.speech.VocabManager
{
    /**
     *  Set of all problem-words, i.e. words that could not be added
     *  to a dictionary.
     */
    private HashSet problemWords_ = new HashSet();

    /**
     * Pending changes to the vocabulary. Both, addWord, and removeWord,
     * involve a boolean member to indicate whether the operation is
     * addWord or removeWord, respectively. Thus, for each entry in the
     * vector wordsPending_, wordsPendingOp_ indicates whether it is to be
     * added or removed. Finally, a pending setCost is represented by
     * an entry of type Float.
     */
    private Vector wordsPending_ = new Vector();
    /**
     * Runs in parallel with wordsPending_, index for index: Boolean true means add, false means
     * remove, and a Float is a cost. Each public edit appends to both vectors, so their sizes stay
     * equal.
     */
    private Vector wordsPendingOp_ = new Vector();

    /** Whenever commitChanges() is called, this variable denotes how
     * many elements in the vector were already _committed_ to the
     * underlying database. */
    private int wordsPendingCommitted_ = 0;

    private IDictionary[] dicts_;

    protected VocabManager( IDictionary[] dicts )
    {
        dicts_ = dicts;
    }

    protected static Word fromIWord( IWord pword )
    {
        Word word = new Word();

        word.setWrittenForm( pword.getWrittenForm() );
        word.setSpokenForm( pword.getSpokenForm() );

        String[] prons = pword.getPronunciations();
        // An empty pronunciation array is not passed on, so the Word keeps its default.
        if ( prons.length > 0 ) word.setPronunciations( prons );
        return word;
    }

    protected static IWord toIWord( Word juword )
    {
        // The factory overload depends on whether pronunciations are null.
        return juword.getPronunciations() == null ?
            WordFactory.construct
            ( juword.getWrittenForm(), juword.getSpokenForm() ) :
            WordFactory.construct
            ( juword.getWrittenForm(), juword.getSpokenForm(),
              juword.getPronunciations() );
    }

    protected synchronized void addProblemWord( IWord problemWord )
    {
        // Wrapped in WordXC so the set's equality check treats words with the same forms and
        // pronunciations as one. A word that fails in several dictionaries is then listed once.
        WordXC pristine = new WordXC( problemWord );
        problemWords_.add( pristine );
    }

    public synchronized void addWord( Word word )
    {
        IWord juWord = toIWord( word );
        wordsPending_.add( juWord );
        wordsPendingOp_.add( new Boolean( true ) );
    }

    public synchronized void addWords( Word[] words )
    {
        for (int i=0; i<words.length; i++)
        {
            this.addWord( words[i] );
        }
    }

    protected synchronized void commitChanges()
    {
        // Starts at the committed mark, so calling this again does not reapply earlier entries.
        for (int i=wordsPendingCommitted_; i<wordsPending_.size(); i++)
        {
            IWord juWord = (IWord)wordsPending_.get( i );

            if ( wordsPendingOp_.get( i ) instanceof Boolean )
            {
                boolean isAddition =
                    ((Boolean)wordsPendingOp_.get( i )).booleanValue();

                for (int k=0; k<dicts_.length; k++)
                {
                    try
                    {
                        if ( isAddition )
                            dicts_[k].addWord( juWord );
                        else
                            dicts_[k].removeWord(juWord.getWrittenForm(),
                                juWord.getSpokenForm()  );
                    }
                    catch (Exception e )
                    {
                        // Only failed additions are recorded. A failed removal is ignored and the
                        // remaining dictionaries are still tried.
                        if ( isAddition ) addProblemWord( juWord );
                    }
                }
            }
            else
            {
                float cost =
                    ((Float)wordsPendingOp_.get( i )).floatValue();

                for (int k=0; k<dicts_.length; k++)
                {
                    dicts_[k].setCost( juWord, cost );
                }
            }
        }

        // Marks everything queued so far as committed. updateUserProfile applies and releases up
        // to this mark.
        wordsPendingCommitted_ = wordsPending_.size();
    }

    /**
     * Returns the variants of the given form found in the first dictionary.
     */
    public IWord[] getWordVariants( String spokenForm )
    {
        return dicts_[0].getWordVariants(spokenForm);
    }

    public synchronized Word[] getWords( String writtenFormPrefix )
    {
        Vector subset = new Vector();
        Word words[];
        int i = 0;

        if ( writtenFormPrefix == null )
        {
            // A null prefix lists the words added to the first dictionary.
            IWord dicWords[] = dicts_[0].getAddedWords();

            for (i = 0; i < dicWords.length; i++)
            try { subset.add( fromIWord( dicWords[i] ) ); }
            catch ( NoSuchElementException noelm_ex ) { }
        }
        else
        {
            try
            {
                IWord writtenForms[] = dicts_[0].getWordVariants( writtenFormPrefix );
                for (i = 0; i < writtenForms.length; i++)
                subset.add( fromIWord( writtenForms[i] ) );
            }
            catch ( NoSuchElementException noelm_ex ) { }
        }

        // Returns null, not an empty array, when nothing matches.
        if ( subset.size() == 0 ) return null;

        words = new Word[subset.size()];
        for (i = 0; i<subset.size(); i++) words[i] = (Word)subset.get(i);

        return words;
    }

    public boolean isWordValid( IWord word )
    {
        return dicts_[0].checkWord( word );
    }

    public boolean isWordValid( Word word )
    {
        return isWordValid( toIWord( word ) );
    }

    /**
     * Retrieves an array containing words that could not added to the
     * vocabulary.
     *
     * @return array of problem words
     */
    public synchronized Word[] listProblemWords()
    {
        Word[] words = new Word[problemWords_.size()];
        Iterator iter = problemWords_.iterator();
        int i = 0;

        while (iter.hasNext())
        {
            words[i] = (Word)iter.next();
            i++;
        }

        return words;
    }

    /**
     * Removes from the member variable wordsPending_ all changes that
     * have been committed.
     */
    protected synchronized void releaseUserProfileData()
    {
        if ( wordsPendingCommitted_ > 0 )
        {
            // Update the vector wordsPending_, leaving the ones
            // that do not have yet been committed.

            Vector wordsPENDING = new Vector();
            Vector wordsPENDINGOP = new Vector();
            // Keeps only the uncommitted tail and rebases it to index 0, so both vectors stay
            // aligned and the mark restarts at 0.
            for (int i=wordsPendingCommitted_; i<wordsPending_.size(); i++)
            {
                wordsPENDING.add( wordsPending_.get( i ) );
                wordsPENDINGOP.add( wordsPendingOp_.get( i ) );
            }
            wordsPending_ = wordsPENDING;
            wordsPendingOp_ = wordsPENDINGOP;
            wordsPendingCommitted_ = 0;
        }
    }

    public synchronized void removeWord( Word word )
    {
        IWord juWord = toIWord( word );
        wordsPending_.add( juWord );
        wordsPendingOp_.add( new Boolean( false ) );
    }

    public synchronized void removeWords( Word[] words )
    {
        for (int i=0; i<words.length; i++)
        {
            this.removeWord( words[i] );
        }
    }

    /**
     * Queues a cost change for the provided word in the user's vocabulary.
     *
     * @param  word  the Word to set cost on
     * @param  cost  the cost for the given word
     */
    public synchronized void setCost( Word word, float cost )
    {
        IWord jusWord = toIWord( word );
        wordsPending_.add( jusWord );
        wordsPendingOp_.add( new Float( cost ) );
    }

    /**
     * Update a user-profile with the committed AddWord/RemoveWord changes.
     * Once the call returns, the committed changes are removed from
     * wordsPending_ and wordsPendingCommitted_ is set to 0.
     */
    protected synchronized void updateUserProfile( IUserProfile profile )
    {
        // Applies only committed add and remove entries. Cost entries are skipped here but are
        // still released with the rest. Call commitChanges first, or nothing is applied.
        for (int i=0; i<wordsPendingCommitted_; i++)
        {
            IWord jufirstVal = (IWord)wordsPending_.get(i);

            if (wordsPendingOp_.get(i) instanceof Boolean)
            {
                boolean isAddition =
                    ((Boolean)wordsPendingOp_.get(i)).booleanValue();

                if (isAddition)
                    profile.addWord(jufirstVal);
                else
                    profile.removeWord(jufirstVal);
            }
        }
        releaseUserProfileData();
    }
    
    /**
     * Gives Word value equality so that problemWords_ can remove duplicates.
     */
    private static class WordXC extends Word
    {
        public WordXC( IWord word )
        {
            super();
            setWrittenForm( word.getWrittenForm() );
            setSpokenForm( word.getSpokenForm() );
            String[] prons = word.getPronunciations();
            if ( prons.length > 0 ) setPronunciations( prons );
        }
        
        @Override
        public boolean equals( Object oo )
        {
            if ( oo == null || !(oo instanceof WordXC) ) return false;
            Word other = (WordXC) oo;
            
            String otherForm = other.getWrittenForm();
            String thisForm = this.getWrittenForm();
            
            // The two forms must be both null or both non-null, and equal when set.
            if ( otherForm == null ^ thisForm == null )
                return false;
            else if ( otherForm != null )
            {
                if ( !otherForm.equals( thisForm ) )
                    return false;
            }
            
            otherForm = other.getSpokenForm();
            thisForm = this.getSpokenForm();
            
            if ( otherForm == null ^ thisForm == null )
                return false;
            if ( otherForm != null )
            {
                if ( !otherForm.equals( thisForm ) )
                    return false;
            }
            
            //
            // Test two Word objects for category equality
            //
            if ( other.getCategories() != this.getCategories() )
                return false;
            
            //
            // Compare the pronunciations.
            //
            String[] prons0 = other.getPronunciations();
            String[] prons1 = this.getPronunciations();
            
            //
            // Do the pron arrays agree in null-ness?
            //
            if ( prons0 == null ^ prons1 == null )
                return false;
            else if ( prons0 != null )
            {
                if ( prons0.length != prons1.length )
                    return false;
                //
                // They are of the same size. Then compare the
                // prons pairwise, in order.
                //
                for (int i=0; i<prons0.length; i++)
                {
                    if ( !prons0[i].equals( prons1[i] ) )
                        return false;
                }
            }
            
            return true;
        }
        
        @Override
        public int hashCode()
        {
            // Uses only the written and spoken forms, which equals also requires to match, so
            // equal objects always hash the same.
            int hash = 0;
            if ( this.getWrittenForm() != null )
                hash = this.getWrittenForm().hashCode();
            if ( this.getSpokenForm() != null )
                hash ^= this.getSpokenForm().hashCode();
            return hash;
        }
    }
    
}
