/*
 * Loads JSGF grammars into a GrammarSet from a Reader, from a binary object stream, or by name
 * from a URL context or the classpath. A lookup by name first tries a text file with the ".gram"
 * suffix, reads at most ten lines to parse the header for version, encoding and locale, and then
 * reads the whole file again with that encoding. If no text file is found, it falls back to a
 * binary file with the ".gram.xc" suffix. Each loaded grammar is put into the set, and loadImports
 * then keeps asking native resolveImports for names that are still unresolved and loads each one
 * recursively as a non top level grammar.
 */
package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ResourceLocator;
import com.jalmevan.xcalibur.base.StringReader;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleGrammar;

import com.talmezo.grammar.IRuleGrammarJsgf;
import com.talmezo.grammar.IRuleName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.GrammarSyntaxDetail;

/**
 * <p>
 * Implements a grammar that can be specified by a JSGF file or a JSGF String
 * object.
 * </p>
 */
public class RuleGrammarJsgf extends IRuleGrammarJsgf {
  /**
   * Compared with the first header word, and a mismatch only logs a warning without stopping the
   * load.
   */
  public static final String JSGF_VERSION = "V1.0";
  
  /**
   * Locale and encoding are set only when the grammar is loaded from a text file by name, and stay
   * null on the other paths.
   */
  private String locale_ = null;
  private String encoding_ = null;
  /**
   * Base URL that loadImports uses to find imported grammars, so they are looked up in the same
   * place as this grammar.
   */
  private URL context_ = null;
  
  protected RuleGrammarJsgf(long handle) {
    super(handle);
  }
  
  private static native long RuleGrammarJsgf_(String grammarName, CFGTokenVocab tokenVocab);
  private RuleGrammarJsgf(String grammarName, CFGTokenVocab tokenVocab) {
    super(RuleGrammarJsgf_(grammarName, tokenVocab));
  }
  
  private static native long RuleGrammarJsgf_(ObjectInputStream ois, CFGTokenVocab tokenVocab);
  private RuleGrammarJsgf(ObjectInputStream ois, CFGTokenVocab tokenVocab) {
    super(RuleGrammarJsgf_(ois, tokenVocab));
  }
  
  public static RuleGrammarJsgf loadJsgf(
    ObjectInputStream ois,
    boolean resolveImports, GrammarSet ruleGrammars)
  {
    // The binary grammar shares the set's token vocabulary and is registered as top level before
    // any imports are resolved.
    RuleGrammarJsgf ruleGrammar = new RuleGrammarJsgf(ois, ruleGrammars.getTokenVocab());
    ruleGrammars.putGrammar(ruleGrammar, true);
    if (resolveImports)
      ruleGrammar.loadImports(ruleGrammars);
    return ruleGrammar;
  }
  
  public static RuleGrammarJsgf loadJsgf(Reader reader, boolean resolveImports,
    GrammarSet ruleGrammars) throws IOException, GrammarException
  {
    return loadJsgf(null, reader, resolveImports, ruleGrammars);
  }
  
  public static RuleGrammarJsgf loadJsgf(URL context, Reader reader, boolean resolveImports,
    GrammarSet ruleGrammars) throws IOException, GrammarException
  {
    StringWriter stringWriter = new StringWriter();
    // An existing BufferedReader is used directly, and any other Reader is wrapped so that
    // readLine is available.
    BufferedReader bufferedReader = reader instanceof BufferedReader ? (BufferedReader)reader :
      new BufferedReader(reader);
    // Copies the input line by line, ending each line with "\n". So "a\r\nb" becomes "a\nb\n"
    // before the native reader sees it.
    while (true) {
      String line = bufferedReader.readLine();
      if (line == null)
        break;
      stringWriter.write(line);
      stringWriter.write("\n");
    }
    StringReader stringReader = new StringReader(stringWriter.toString());
    
    JsgfReader chars = new JsgfReader(stringReader, 1);
    try {
      // Any exception from reading the header is swallowed, so input without a header still goes
      // on to the grammar name.
      chars.readHeader();
    }
    catch (Exception exception) {}
    
    String grammarName = chars.readGrammarName();
    RuleGrammarJsgf ruleGrammar = new RuleGrammarJsgf(grammarName, ruleGrammars.getTokenVocab());
    // Runs its body exactly once, and sets the doc comment only when the reader has one after the
    // grammar name.
    do {
      String docComment = chars.getLastDocComment();
      if (docComment != null)
        ruleGrammar.setGrammarDocComment(docComment);
    } while (false);
    
    try {
      // Native parsing can throw GrammarException even though no exception is declared, so the
      // catch below has to test its type at runtime.
      ruleGrammar.loadJsgfBody(chars);
    }
    catch (Exception exception) {
      // the native parser throws GrammarException without declaring it
      if (exception instanceof GrammarException) {
        GrammarException grammarException = (GrammarException)exception;
        // Adds the grammar name, the context, and the reader's line and character at the point of
        // failure, so the error points into the source text.
        GrammarSyntaxDetail detail = new GrammarSyntaxDetail(ruleGrammar.getGrammarName(), context,
          null, null, chars.getLineNumber(), chars.getLineCharacter(), grammarException.getMessage());
        grammarException.addDetail(detail);
        throw grammarException;
      }
      throw exception;
    }
    
    // The grammar is registered only after its body has parsed, so a parse failure here never adds
    // it to the set.
    ruleGrammars.putGrammar(ruleGrammar, true);
    
    ruleGrammar.setContext(context);
    
    if (resolveImports)
      ruleGrammar.loadImports(ruleGrammars);
    
    return ruleGrammar;
  }
  
  // loadJsgf : {{
  
  /**
   * Creates a RuleGrammarJsgf and loads the specified JSGF-file. All imported
   * grammars required by this file are searched for in the directory that
   * contains the file that is currently processed.
   * 
   * @param context URL context specifying where to look for JSGF-file
   * @param grammarName the name of the grammar to load without the '.gram'
   *          suffix e.g "demo.grammar"
   * @param resolveImports if true all required imports in this Rule Grammar
   *          will be satisfied by loading the required Rule Grammars and adding
   *          them as imported Grammars
   * @param ruleGrammars the lookup table of RuleGrammars into which the grammar
   *          word will be loaded
   * @return RuleGrammar the RuleGrammar created
   */
  public static RuleGrammarJsgf loadJsgf(URL context, String grammarName,
    boolean resolveImports, GrammarSet ruleGrammars)
    throws IOException, GrammarException
  {
    // Public loads by name are always top level, while loadImports calls the private overload with
    // false.
    return loadJsgf(context, grammarName, resolveImports, ruleGrammars, /* topLevel=*/true);
  } // loadJsgf()

  private static RuleGrammarJsgf loadJsgf(URL context, String grammarName,
    boolean resolveImports, GrammarSet ruleGrammars, boolean isTopLevel)
    throws IOException, GrammarException
  {
    // Dotted names become relative paths. For example, "demo.grammar" becomes "demo/grammar.gram".
    String textFileName = grammarName.replace('.', '/') + ".gram";
    
    // The grammar file is opened twice: one stream is used to read the header,
    // the other to read the whole grammar with the declared encoding.
    InputStream inputTextStream =  context != null ? new URL(context, textFileName).openStream() :
                                                     null;
    InputStream inputEncodeStream = context != null ? new URL(context, textFileName).openStream() :
                                                      null;
    // With a null context both streams are still null, so both are then taken from the system
    // class loader.
    if (inputTextStream == null) {
      inputTextStream = ClassLoader.getSystemResourceAsStream(textFileName);
      inputEncodeStream = ClassLoader.getSystemResourceAsStream(textFileName);
    }
    
    String encoding = null;
    String locale = null;
    RuleGrammarJsgf ruleGrammar;
    if (inputTextStream != null) {
      Log.getInfo().writeln("Loading grammar '" + grammarName + "' from text file '" +
        textFileName + "'\n");
      
      StringWriter stringWriter = new StringWriter();
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputTextStream));
      
      // Only the first lines are copied into a separate reader to parse the header.
      int lineCount = 0;
      while (true) {
        String line = reader.readLine();
        // Stops after ten lines, because only the header needs to be parsed from this first
        // stream.
        if (line == null || lineCount >= 10)
          break;
        stringWriter.write(line);
        stringWriter.write("\n");
        ++lineCount;
      }
      // Closing the BufferedReader closes inputTextStream too. The second stream stays open for
      // the full read with the right encoding.
      reader.close();
      StringReader headerReader = new StringReader(stringWriter.toString());

      JsgfReader chars = new JsgfReader(headerReader, 1);
      
      try {
        String[] words = chars.readHeader();
        // An empty header is the only header failure that aborts the load here.
        if (words.length == 0)
          throw new GrammarException("RuleGrammarJsgf.loadJsgf: missing header");
        if (!words[0].equals(JSGF_VERSION))
          Log.getInfo().writeln("Warning: unsupported JSGF-version " + words[0] + "\n");
        if (words.length > 2)
          locale = words[2];

        InputStreamReader encodeLoader;
        // With fewer than two header words no encoding is declared, so the platform default
        // reported by InputStreamReader is used and recorded.
        if (words.length < 2) {
          encodeLoader = new InputStreamReader(inputEncodeStream);
          encoding = encodeLoader.getEncoding();
        }
        else {
          encodeLoader = new InputStreamReader(inputEncodeStream, words[1]);
          encoding = words[1];
        }
        // The full text is parsed without resolving imports. Imports are handled at the end of
        // this method, once the top level flag is settled.
        ruleGrammar = loadJsgf(context, encodeLoader, false, ruleGrammars);
        ruleGrammar.setLocale(locale);
        ruleGrammar.setEncoding(encoding);
      }
      finally {
        // Runs whether or not parsing throws, so the second stream is closed on every path that
        // opened it.
        inputEncodeStream.close();
      }
    }
    else {
      // Reached when neither the URL context nor the classpath gives a text file, and the lookup
      // then searches the class path for the binary form.
      String concreteFileName = ResourceLocator.locateResource("$(CLASSPATH)",
        grammarName, ".gram.xc");
      if (concreteFileName == null)
        throw new IOException("Can't locate grammar :" + grammarName);
      
      Log.getInfo().writeln("Loading grammar '" + grammarName + "' from binary file '" +
        concreteFileName + "'\n");
      
      ruleGrammar = loadJsgf(
        new ObjectInputStream(new FileInputStream(concreteFileName)),
        /* resolveImports=*/false, ruleGrammars);
    }
    
    ruleGrammar.setContext(context);
    
    // If a grammar of the same name is already in the set, the grammar stays
    // top level when either the loaded or the existing grammar is top level.
    // Otherwise the requested top level flag is preserved.
    //
    if (ruleGrammars.contains(ruleGrammar.getGrammarName())) {
      // For example, an import call passes false. If the set already marks that name as top level,
      // the result is true, so loading a grammar as an import never demotes a grammar that is
      // already top level.
      if (!isTopLevel && !ruleGrammars.isTopLevel(ruleGrammar.getGrammarName()))
        isTopLevel = false;
      else
        isTopLevel = true;
    }
    ruleGrammars.putGrammar(ruleGrammar, isTopLevel);
    
    if (resolveImports)
      ruleGrammar.loadImports(ruleGrammars);
    
    return ruleGrammar;
  }
  
  /**
   * Puts this grammar into the set first if it is missing, then repeats until resolveImports
   * returns an empty array. Each name is loaded with resolveImports true, so imports of imports
   * are loaded recursively before the next name is handled.
   */
  public void loadImports(GrammarSet ruleGrammars) {
    try {
      // add the base grammar to satisfy imports of this
      if (!ruleGrammars.contains(getGrammarName()))
        ruleGrammars.putGrammar(this, false);
      
      while (true) {
        String[] words = resolveImports(ruleGrammars);
        if (words.length <= 0)
          break;
        for (int i = 0; i < words.length; ++i ) {
          IRuleGrammar importedGrammar = null;
          try {
            // An IOException is wrapped in a GrammarException that carries a detail naming this
            // grammar, with -1 for line and character.
            importedGrammar = loadJsgf(context_, words[i], true, ruleGrammars, false);
          }
          catch (IOException ex) {
            GrammarException re = new GrammarException("Can't resolve import :" + words[i] +
              " error:" + ex);
            GrammarSyntaxDetail detail = new GrammarSyntaxDetail(getGrammarName(), context_, null, null, -1, -1,
              "Unresolved import of grammar " + words[i]);
            re.addDetail(detail);
            throw re;
          }
          // A file that declares a different grammar name than the import asked for is rejected.
          if (!importedGrammar.getGrammarName().equals(words[i]))
            throw new GrammarException("When loading imported grammar '" + words[i] +
              "' found grammar:'" + importedGrammar.getGrammarName() +
              "'. Wrong grammar respectively file name?");
          ruleGrammars.putGrammar(importedGrammar, false);
        }
      }
    }
    catch (Throwable throwable) {
      // GrammarException is passed on without being declared
      throw sneakyThrow(throwable);
    }
  } // loadImports()
  
  // loadJsgf : }}
  
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, and the cast is erased, so any
    // Throwable, checked or not, is rethrown unchanged without being declared. The return type
    // lets callers write "throw sneakyThrow(...)" so that flow analysis is satisfied.
    throw (T)thrown;
  }
  
  /**
   * A null context makes later imports fall back to classpath lookup.
   */
  public URL getContext() { return context_; }
  public void setContext(URL context) {
    context_ = context;
  }
  
  public String getLocale() { return locale_; }
  public void setLocale(String locale) {
    locale_ = locale;
  }
  
  public String getEncoding() { return encoding_; }
  public void setEncoding(String encoding) {
    encoding_ = encoding;
  }
  
  public static native String toString(IRule rule);
  public static native String toString(IRuleGrammar ruleGrammar);
  public static native IRule ruleForJsgf(String grammar);
  
  public native String toFormatedString();
  public native String toMsSapiString(int msSapiDialect);
  @Override
  public native String toString();
  public native String getPackageName();
  public native String getSimpleGrammarName();
  @Override
  public native IRuleName[] listImports();
  public native IRuleName[] listImplicitImports();
  public native String getImportDocComment(RuleName importName);
  public native CFGTagVocab getStringTable();
  public native CFGTokenVocab getTokenVocab();
  public native void addImport(RuleName grammarName);
  public native void setImportDocComment(RuleName importName, String docComment);
  public native void removeImport(RuleName importName);
  public native void setGrammarDocComment(String docComment);
  public native String getGrammarDocComment();
  public native void setRuleDocComment(RuleName ruleName, String docComment);
  public native void appendRuleDocComment(RuleName ruleName, String docComment);
  public native String getRuleDocComment(String ruleName);
  /**
   * loadImports treats the returned names as grammars still to be loaded, and an empty array ends
   * its loop.
   */
  public native String[] resolveImports(GrammarSet ruleGrammars);
  /**
   * Parses everything after the header and grammar name from a reader positioned by loadJsgf. A
   * failure is reported through the reader's current line and character.
   */
  public native void loadJsgfBody(JsgfReader chars);
  public native IRuleGrammar copy(CFGTokenVocab tokenVocab, boolean resolveImports);
}
