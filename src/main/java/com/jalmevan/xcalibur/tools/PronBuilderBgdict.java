/*
 * Builds a pronunciation model from plain-text dictionary lines. The model lives in a native
 * object, and each public constructor gets its handle from a static native factory. readDict
 * parses each line into an internal form, a pronunciation and optional tagged fields, and gathers
 * the pronunciation variants of each form in a map. Only after the whole input is read does it
 * pass every gathered word to the native addWord. The nested Descriptor builds an instance from
 * XML attributes: it either wraps a default builder and reads text dictionaries, or it loads a
 * serialized model, and then it applies the separator and the spoken-first flag.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.LineParser;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.DictIterator;
import com.jalmevan.xcalibur.word.PronBuilder;
import com.jalmevan.xcalibur.word.WordInfo;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.recognition.IWord;
import com.talmezo.recognition.WordFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

public class PronBuilderBgdict extends PronBuilder
{
protected PronBuilderBgdict(long objHandle)
	{
	super(objHandle);
	}

private static native long PronBuilderBgdict_(ObjectInputStream stream);

public PronBuilderBgdict(ObjectInputStream stream)
	{
	super(PronBuilderBgdict_(stream));
	}

private static native long PronBuilderBgdict_(PronBuilder builder);

public PronBuilderBgdict(PronBuilder builder)
	{
	super(PronBuilderBgdict_(builder));
	}

private static native long PronBuilderBgdict_(PronBuilder builder, Dict dict);

public PronBuilderBgdict(PronBuilder builder, Dict dict)
	{
	super(PronBuilderBgdict_(builder, dict));
	}

public native void addSeparator(String sepChar);

public native void addWord(String internalForm, IWord word);

public native void addWord(String internalForm, String pronunciation);

/**
  * reads a bgdict file and adds its words to the model;
  * pronunciation variants of the same internal form are merged
  *
  * \param dict a Dict instance which will be queried for already
  *        defined words; entries found there are skipped
  *        (may be null)
  */
public void readDict(Reader reader, Dict dict)
  	throws IOException
	{
  	// A reader that is already buffered is used as is. Closing in at the end also closes the
  	// caller's reader.
  	BufferedReader in = (reader instanceof BufferedReader) ?
  		(BufferedReader) reader :
  		new BufferedReader(reader);

  	LineParser parser = new LineParser();
  	// The apostrophe is made an ordinary character, so the parser treats it as a plain character
  	// inside tokens.
  	parser.getSyntaxTable().ordinaryChar('\'');

  	// Index 0 is the internal form and index 1 the pronunciation. The tagged fields follow, so
  	// -lmclass is index 6, which isDefined(6) and getStringValue(6) below rely on.
  	String[][] attrFormat = {
    	{"surface", "String"},
    	{"pron", "String"},
    	{"-read", "String"},
    	{"-tag", "String"},
    	{"-map", "String"},
    	{"-cost", "Float"},
    	{"-lmclass", "String"},
    	{"-classcost", "Float"}
  		};
	try
		{
  		parser.setFormat(attrFormat);
		}
		catch (Exception e)
		{
		e.printStackTrace();
		}

  	// Maps each internal form to the IWord built from its first accepted line, so it ends with one
  	// entry per distinct form. It is local to this call, so forms repeated across separate
  	// readDict calls are not merged.
  	HashMap      hmap    = new HashMap();
  	DictIterator iter    = null;
  	int          nentry  = 0;
  	int          nskipped = 0;
  	String       line    = null;
  	// The loop ends through the break on a null line, i.e. at end of input.
  	do
		{
      	line = in.readLine();
      	if (line == null)
			break;
      	line = line.trim();
      	// Blank lines are skipped without being counted.
      	if (line.length() == 0) continue;
      	// Comment lines are logged and are not counted as entries.
      	if (line.startsWith("#"))
			{
			Log.getInfo().write("Dict Comment: "+line+"\n");
			continue;
			}
      	try
			{
	  		parser.parseList(line);
			}
		catch (ParseException e)
			{
			// Unparsable lines are logged and skipped before nentry is incremented.
			Log.getErr().write("Can't parse line "+line+"\n");
			continue;
			}
	  	nentry++;
	  	// Prints a progress dot every 1000 parsed entries.
	  	if (nentry % 1000 == 0) Log.getInfo().write(".");
	  	String internalForm = parser.getStringValue(0);
	  	// With a dict, a form it already holds is skipped and counted in nskipped; nothing of that
	  	// line is kept.
	  	if (dict != null)
			{
			iter = dict.find(internalForm);
			// find may return null or an iterator that isNull. Only a non-null iterator that is
			// not null-positioned counts as a hit, and the iterator is disposed on both paths.
			if (iter != null && !iter.isNull())
		  		{
		  		iter.dispose();
		  		++nskipped;
		  		continue;
		  		}
	  		if (iter != null) iter.dispose();
			}
      	String pronunciation = parser.getStringValue(1);
	  	// Cost stays 0.0 unless -classcost is present. wordClass and read stay null when their
	  	// fields are missing.
	  	float cost = 0.0f;
	  	boolean defLMClass = parser.isDefined(6);
	  	String wordClass   = defLMClass ? parser.getStringValue(6) : null;
	  	String read        = parser.isDefined("-read") ?
	  		parser.getStringValue("-read") : null;
	  	boolean defClassCost = parser.isDefined("-classcost");
	  	if (defClassCost) cost = parser.getFloatValue("-classcost");

      	// A repeated form only gains a pronunciation. For example, a first line for form X gives
      	// [P1] and a second gives [P1, P2]. Class, cost and reading stay those of the first line;
      	// mismatches are only logged as warnings.
      	IWord word = (IWord) hmap.get(internalForm);
		if (word != null)
	  		{
	  		// entry found in map => update pronunciations and continue with next word
	  		String[] prons = word.getPronunciations();
	  		// Copies into an array one slot longer and puts the new pronunciation last, which
	  		// keeps the variants in file order.
	  		String[] newProns = new String[prons.length+1];
	  		for (int i=0; i<prons.length; ++i)
				newProns[i] = prons[i];
	  		newProns[newProns.length-1] = pronunciation;
	  		String oldClass = word.getWordClass();
	  		if (wordClass == null)
				{
				if (oldClass != null)
			  		{
			  		Log.getInfo().write(
			  			"WARN: pron variants of "+internalForm+" differ in -lmclass NULL != '"+
			  			word.getWordClass()+"'\n");
			  		}
				}
			  else if (!wordClass.equals(oldClass))
				{
				Log.getInfo().write(
			  		"WARN: pron variants of "+internalForm+" differ in -lmclass '"+
			  		wordClass+"' != '"+word.getWordClass()+"'\n");
				}
			// This is an exact float comparison, so a variant without -classcost (cost 0.0) warns
			// when the first line had a nonzero cost.
			if (cost != word.getWordCost())
				Log.getInfo().write(
			  		"WARN: pron variants of "+internalForm+" differ in -classcost\n");

	  		((WordInfo)word).setPronunciations(newProns);
	  		continue;
	  		}

	  	// A new word starts with a single pronunciation. Its reading is null when -read is absent.
	  	word = WordFactory.construct(
	    	parser.getStringValue(0),
	    	read,
	    	new String[] {parser.getStringValue(1)}
	    	);
	  	word.setWordClass(wordClass);
	  	word.setWordCost(cost);

	  	hmap.put(internalForm, word);
		} while (line != null);

      // The reader is closed only after the map is complete. Native addWord is called afterwards.
      in.close();

      // copy hmap into xcalibur
      Iterator it = hmap.values().iterator();
      Log.getInfo().write("PronBuilderBgdict.readDict read "+hmap.size()+" internal forms. Skipped "+nskipped+" entries that are present in main dictionary.\n");
      // Words reach the native model in HashMap iteration order, which does not follow the file
      // order.
      while (it.hasNext())
	  	{
	  	IWord word = (IWord) it.next();
	  	addWord(word.getInternalForm(), word);
			}
	}

public void saveObject(String fileName)
	{
	// Opens the file and delegates to the stream overload of saveObject. The finally block closes
	// the stream even if saving throws.
	ObjectOutputStream out = new ObjectOutputStream(
		new FileOutputStream(fileName));
	try
		{
		this.saveObject(out);
		}
	finally
		{
		out.close();
		}
	}

public native void setUseSpokenFirst(boolean flag);

// inner classes:

public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
{
public Descriptor(String classId, Attributes atts, Node parent, Document doc)
	{super(classId, atts, parent, doc);}
/**
 * With a default builder, it wraps that builder and reads each href file as text. Without one, it
 * loads a serialized builder from the required href. In both cases it then applies the separator
 * and the spoken-first flag, and it builds child nodes.
 */
public Object buildObject(PronBuilder defPronBuilder, Dict dict,
  	boolean hasParse) throws Throwable
	{
  	PronBuilderBgdict pronBuilder;

  	// When sep is absent, no separator is added.
  	String sep = getAttribute("sep");
  	boolean useSpokenFirst = getBooleanAttribute("useSpokenFirst", false);
  	boolean excludeDict = getBooleanAttribute("excludeDict", false);
  	if (defPronBuilder != null)
    	{
      	// The dict goes to the native constructor only when it exists and excludeDict is false.
      	if (dict != null && !excludeDict)
			pronBuilder = new PronBuilderBgdict(defPronBuilder, dict);
		  else
			pronBuilder = new PronBuilderBgdict(defPronBuilder);

      	String href = getAttribute("href");
		// The text files are decoded with MS932 unless an encoding attribute is given.
		String encoding = getAttribute("encoding", "MS932");

      	if (href != null)
		  	{
		  	Log.getInfo().write("<PronBuilderBgdict href=\""+href+"\" excludeDict=\""+
		    	excludeDict+"\"/>\n");
		  	String[] urls = getStringArrayAttribute("href");
		  	// After this line, readDict gets the dict only when excludeDict is true, and it then
		  	// skips lines whose form the dict holds. Otherwise the dict was handed to the
		  	// constructor, and every line is read.
		  	if (!excludeDict) dict = null;
		  	// Every entry of the href string array is read in turn into the same builder. Each
		  	// call has its own merge map, so duplicate forms in different files are added
		  	// separately.
		  	for (int i=0; i<urls.length; ++i)
			{
	      		Log.getInfo().write(urls[i]+"\n");
	    		pronBuilder.readDict(
					new TextReader(
						href2fileName(urls[i]), 
						encoding), dict);
			}
		  	}
		}
  	  else
	  	{
		// href is required here. The stream is closed even if the native constructor throws.
		String href = getAttribute("href", true);
	  	Log.getInfo().write("<PronBuilderBgdict href=\""+href+"\"/>\n");
	  	ObjectInputStream ois = new ObjectInputStream(
	    	new FileInputStream(href2fileName(href)));
	  	try
			{
	  		pronBuilder = new PronBuilderBgdict(ois);
			}
		finally
			{
			ois.close();
			}
		}

  	// This applies to both the wrapped and the deserialized builder.
  	if (sep != null) pronBuilder.addSeparator(sep);
  	pronBuilder.setUseSpokenFirst(useSpokenFirst);

  	// The builder is registered before buildNodes processes the child nodes.
  	if (hasParse) setObject(pronBuilder);
  	buildNodes(pronBuilder, hasParse);
  	return pronBuilder;
	}

public Class getType()
  	{return PronBuilderBgdict.class;}

}

}
