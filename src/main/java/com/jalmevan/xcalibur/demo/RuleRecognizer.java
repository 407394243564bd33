/*
 * A Swing front end that drives a JSAPI speech recognizer. The constructor reads flag/value
 * arguments, allocates a matching recognizer, builds the tabbed window and registers one
 * ResultListener. Each final result then goes to updateGUI for the text fields and history,
 * through filter to the dictation pane, and to processAudio, which can play the audio or save it
 * with a transcript line. Grammar files enter through loadGrammar, and each one gets a
 * RuleGrammarView tab where its JSGF text can be edited, recommitted or removed. The listener
 * writes the timing fields that processAudio later reads, and the Configure dialog sets the flags
 * it checks.
 */
package com.jalmevan.xcalibur.demo;

import com.jalmevan.xcalibur.audio.AdcUtt;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.base.TextWriter;
import com.jalmevan.xcalibur.gui.DictationPane;
import com.jalmevan.xcalibur.jsapi.AudioClip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import javax.speech.EngineModeDesc;
import javax.speech.Central;
import javax.speech.SpeechException;
import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.Grammar;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerModeDesc;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.RuleGrammar;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
* simple demo application for RuleGrammar recognition.
*/
public class RuleRecognizer extends JFrame {
    /**
     * Maps a token's written form to the text filter emits in its place. It is filled by
     * initMapping and only read by filter.
     */
    protected HashMap mapping_ = new HashMap();

    /**
     * Wall-clock milliseconds stamped by resultCreated and by resultAccepted/resultRejected.
     * processAudio writes them into the transcript.
     */
    long recoStart_;
    long recoEnd_;
    /**
     * Copied from the first and last best token in processAudio, or both set to -1 when no tokens
     * can be read.
     */
    long audioStart_;
    long audioEnd_;
	  Recognizer recognizer_ = null;
    /**
     * Recording settings changed only by the Configure dialog. baseName_ names both the directory
     * for .adc files and the prefix of the .trl transcript.
     */
    String  baseName_   = "newRecordings";
    boolean saveRecordings_ = false;
    boolean feedback_       = false;
    /**
     * Default font family, replaced by the -font argument before any component uses it.
     */
    String  fontName_       = "ms mincho";

    AutoScrollTextArea history_  = new AutoScrollTextArea();
    AutoScrollTextArea notepad_  = new AutoScrollTextArea();
    DictationPane      dp_       = new DictationPane();

    JTextField recognizerText_   = new JTextField();
    JTextField writtenText_      = new JTextField();
    JTextField spokenText_       = new JTextField();
    JTextField grammarText_      = new JTextField();
    JTextField ruleText_         = new JTextField();
    JTextField tagsText_         = new JTextField();
    JLabel     status_           = new JLabel("Recognizer Paused");
    /**
     * Starting point for the grammar file chooser, moved to each file passed to loadGrammar.
     */
    File   lastGrammar_          = new File("./foobar.gram");
    JProgressBar audioLevel_     = new JProgressBar(JProgressBar.VERTICAL);

    public JPanel      buttons_;
    JTabbedPane        tabPane_;
    JTabbedPane        grammarTab_;
    JButton            pause_;

    /**
     * Builds the whole application in a fixed order: parse arguments, create and allocate the
     * recognizer, build the panels, attach listeners and buttons, and finally load grammars named
     * on the command line. Any invalid argument combination ends the process with System.exit(-1).
     */
    public RuleRecognizer(String [] args) throws
        InterruptedException,
        SpeechException {

		  // Must run before Central.createRecognizer so that this engine central is among those
		  // searched.
		  Central.registerEngineCentral("com.jalmevan.xcalibur.jsapi.EngineCentral");

      // proceed parameters ...
      //
      String engine   = null;
      String mode     = null;
      String language = null;
      String country  = null;
      ArrayList grammarFiles = new ArrayList();
      Grammar   dictationGrammar = null;
      boolean dictationON = false;

      // Arguments are consumed as flag/value pairs, so each flag needs a following value. For
      // example, "-grammar a.gram -grammar b.gram" queues both files, while "-dictation yes"
      // leaves dictation off because only "on" enables it.
      for(int i = 0; i < args.length; i += 2) {
        if(args[i].equals("-engine")) {
          engine   = args[i+1];
        } else if(args[i].equals("-mode")) {
          mode     = args[i+1];
        } else if(args[i].equals("-country")) {
          country   = args[i+1];
        } else if(args[i].equals("-language")) {
          language   = args[i+1];
        } else if(args[i].equals("-grammar")) {
          grammarFiles.add(args[i+1]);
        } else if(args[i].equals("-dictation")) {
          dictationON = args[i+1].equals("on");
        } else if(args[i].equals("-font")) {
          fontName_ = args[i+1];
        } else {
          System.err.println("\n\n\nunknown parameter " + args[i]);
          System.err.println("supported parameters are -engine -mode -language -country -dictation -gammar");
          System.exit(-1);
        }
      }

      // Language and country must be given together or not at all. A half-specified locale is
      // refused rather than guessed.
      if(language != null && country == null) {
        System.err.println("you have to define a country if you define a language");
        System.exit(-1);
      }

      if(country != null && language == null) {
        System.err.println("you have to define a language if you define a country");
        System.exit(-1);
      }

      initMapping();

      // With no locale given, the mode descriptor carries null, which leaves the locale
      // unconstrained when a recognizer is chosen.
      Locale locale = (country != null && language != null)
        ? new Locale(language, country)
        : null;

      RecognizerModeDesc rmModeDesc = new RecognizerModeDesc(engine, mode, locale, null, null, null);
      System.err.println("ModeDesc="  +rmModeDesc);

	    recognizer_ = Central.createRecognizer(rmModeDesc);
	    if(recognizer_ == null) {
	      System.err.println("no matching recognizer found !!");
        System.exit(-1);
	    }

	    // waitEngineState blocks until allocation finishes, so grammar and property calls below
	    // act on a ready engine.
	    recognizer_.allocate();
      recognizer_.waitEngineState(Recognizer.ALLOCATED);
      System.err.println("DONE");

      // getDictationGrammar may yield null. Dictation is then simply skipped, and the null also
      // keeps the Record button disabled further down.
      if(dictationON) {

        dictationGrammar =recognizer_.getDictationGrammar(null);
        if(dictationGrammar != null)
          dictationGrammar.setEnabled(true);
      }

	    // Grammar changes take effect only after commitChanges, which here publishes the dictation
	    // grammar's enabled state.
	    recognizer_.requestFocus();
	    recognizer_.commitChanges();

      this.setTitle("mti:SpeechTk [Conversational Recognizer]");
      this.setLocation(0,0);
      this.setSize(640, 480);

      JPanel panel = new JPanel(new BorderLayout());
      this.getContentPane().add(panel);
      buttons_ = new JPanel();
      status_.setFont( new Font( fontName_, Font.PLAIN, 14));
      status_.setBorder(BorderFactory.createLoweredBevelBorder());

      JPanel south = new JPanel(new BorderLayout());
      south.add(buttons_, BorderLayout.NORTH);
      south.add(status_, BorderLayout.SOUTH);
      panel.add(south, BorderLayout.SOUTH);

      JPanel        center   = new JPanel(new BorderLayout());
      panel.add(center, BorderLayout.CENTER);

      Box box = Box.createVerticalBox();

      tabPane_ = new JTabbedPane();
      center.add(tabPane_, BorderLayout.CENTER);


      JPanel statusPanel = new JPanel(new BorderLayout());
      statusPanel.add(box, BorderLayout.NORTH);
      tabPane_.addTab("Status View", statusPanel);
      notepad_.setFont( new Font( "serif", Font.PLAIN, 30));
      notepad_.setLineWrap(true);

      dp_.setTextFont(fontName_, 20);
      dp_.setTextColor(Color.red);
      tabPane_.addTab("NotePad"    , dp_);
      grammarTab_ = new JTabbedPane();
      tabPane_.addTab("Grammars", grammarTab_);
      history_.setFont( new Font( fontName_, Font.PLAIN, 14));

      tabPane_.addTab("History", new JScrollPane(history_));

      // A control component that is a JFrame cannot be nested, so its content pane is moved into
      // the tab instead. Any other component is wrapped in a scroll pane.
      Component comp = recognizer_.getSpeakerManager().getControlComponent();
      if (comp instanceof JFrame) {
        JFrame frame = (JFrame) comp;
        tabPane_.add("Speaker Manager", frame.getContentPane());
      } else {
        tabPane_.add("Speaker Manager", new JScrollPane(comp));
      }

      comp = recognizer_.getEngineProperties().getControlComponent();
      if (comp instanceof JFrame) {
        JFrame frame = (JFrame) comp;
        tabPane_.add("Engine Properties", frame.getContentPane());
      } else {
        tabPane_.add("Engine Properties", new JScrollPane(comp));
      }

      tabPane_.setSelectedIndex(0);

      // Shows the first installed engine that matches the allocated recognizer's own mode
      // descriptor.
      recognizerText_.setText(RuleRecognizer.modeDescToString((RecognizerModeDesc) recognizer_.getEngineModeDesc()));
      box.add(createLabelComponent("Recognizer:"  , recognizerText_ , fontName_));
      box.add(createLabelComponent("Written Form:", writtenText_    , fontName_));
      box.add(createLabelComponent("Spoken Form:" , spokenText_     , fontName_));
      box.add(createLabelComponent("Grammar :"    , grammarText_    , fontName_));
      box.add(createLabelComponent("Rule :"       , ruleText_       , fontName_));
      box.add(createLabelComponent("Tags :"       , tagsText_       , fontName_));

      // Carries the per-utterance flow: resultCreated clears the fields and starts the clock,
      // resultUpdated shows partial text, and accepted or rejected results stop the clock and pass
      // the result on to updateGUI and processAudio.
      recognizer_.addResultListener(new ResultListener() {
          //*****************************
          // RuleResult listener
          //*****************************
          public void resultAccepted(ResultEvent e) {
            recoEnd_ = System.currentTimeMillis();
            Result result = (Result) e.getSource();
            ResultToken[] tokens = result.getBestTokens();
            // The true flag marks final text before commitUtterance. resultUpdated passes false
            // for the same call while the hypothesis is still changing.
            dp_.setHypothesis(RuleRecognizer.this.filter(tokens) + "\n", true);
            dp_.commitUtterance();
            updateGUI(result);
            processAudio((FinalRuleResult) result);
          }

          public void audioReleased(ResultEvent e) {
          }

          public void grammarFinalized(ResultEvent e) {
          }

          public void resultCreated(ResultEvent e) {
            recoStart_ = System.currentTimeMillis();
            writtenText_.setText("");
            spokenText_.setText("");
            tagsText_.setText("");
            grammarText_.setText("");
            ruleText_.setText("");
            status_.setText("Result Created");
          }

          public void resultRejected(ResultEvent e) {
            recoEnd_ = System.currentTimeMillis();
            Result result = (Result) e.getSource();
            updateGUI(result);
            processAudio((FinalRuleResult) result);
          }

          public void resultUpdated(ResultEvent e) {
            Result result = (Result) e.getSource();
            // getUnfinalizedTokens can be null. The loop guards for it, and filter returns an
            // empty string for it.
            ResultToken[] tokens = result.getUnfinalizedTokens();

            StringBuffer buffer = new StringBuffer();
            if(tokens != null) {
              for(int i = 0; i < tokens.length; i++) {
                buffer.append(tokens[i].getWrittenText());
                buffer.append(" ");
              }
            }
            writtenText_.setText("");
            spokenText_.setText("");
            tagsText_.setText("");
            grammarText_.setText("");
            ruleText_.setText("");
            status_.setText("Result Updated" + " ( " + buffer + ")");
            dp_.setHypothesis(RuleRecognizer.this.filter(tokens) + "\n", false);
          }

          public void trainingInfoReleased(ResultEvent e) {
          }
      });

      // The action command holds the state the button will move to next. It starts as "resume"
      // with the label "Record", and each click flips both the command and the label between pause
      // and resume.
      pause_ = new JButton("Record");
      pause_.setActionCommand("resume"); // normally pause
      pause_.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(pause_.getActionCommand().equals("pause")) {
            pause_.setActionCommand("resume");
            pause_.setText("Record");
            recognizer_.pause();
            status_.setText("Recognizer Paused");
          } else {
            pause_.setActionCommand("pause");
            pause_.setText("Pause");
            try {
              recognizer_.resume();
              status_.setText("Recognizer Resumed");
            } catch(Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      });
      buttons_.add(pause_);

      // Record is usable at start only when a dictation grammar was obtained. loadGrammar enables
      // it after a rule grammar loads successfully.
      pause_.setEnabled(dictationGrammar != null && dictationON);

      JButton addGrammar = new JButton("Add Grammar");
      addGrammar.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          JFileChooser chooser = new JFileChooser(lastGrammar_);
          chooser.addChoosableFileFilter(
            new FileFilter() {
              public String getDescription() {
                return "JSGF Grammar File (*.gram)";
              }

              // Directories stay visible so the user can navigate to a .gram file.
              public boolean accept(File f) {
                String name = f.getAbsolutePath();
                return name.endsWith(".gram")
                    || f.isDirectory();
              }});

          int returnVal = chooser.showOpenDialog(null);
          if(returnVal == JFileChooser.APPROVE_OPTION) {
            loadGrammar(chooser.getSelectedFile());
            tabPane_.setSelectedComponent(grammarTab_);
          }
        }
      });

      buttons_.add(addGrammar);

      JButton configure = new JButton("Configure");
      configure.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Box vb  = Box.createVerticalBox();

          final JCheckBox feedback = new JCheckBox("Play Audio Feedback", feedback_);
          vb.add(feedback);

          final JCheckBox saveRecordings = new JCheckBox("Save Recordings", saveRecordings_);
          vb.add(saveRecordings);

          final JTextField baseNameField = new JTextField(100);
          baseNameField.setText(baseName_);
          vb.add(createLabelComponent("Basename:", baseNameField, fontName_));
          baseNameField.setEditable(true);

          JPanel panel = new JPanel(new BorderLayout());
          panel.add(vb, BorderLayout.NORTH);
          panel.setMinimumSize(new Dimension(400, 100));
          panel.setPreferredSize(new Dimension(400, 100));
          panel.setMaximumSize(new Dimension(400, 100));

          // The message dialog is modal, so the fields are read only after the user closes it.
          JOptionPane.showMessageDialog(RuleRecognizer.this, panel, "RuleRecognizer Configuration", JOptionPane.QUESTION_MESSAGE);

          saveRecordings_ = saveRecordings.isSelected();
          // Spaces and tabs become underscores, so "my takes" turns into "my_takes". The directory
          // is created if it is missing, ready for processAudio to write into it.
          baseName_ = baseNameField.getText().replace(' ', '_').replace('\t', '_');
          feedback_ = feedback.isSelected();
          File f = new File(baseName_);
          if(!f.exists()) {
            f.mkdir();
          }
        }
      });
      buttons_.add(configure);

      JButton exit = new JButton("Exit");
      exit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.exit(-1);
        }
      });
      buttons_.add(exit);

      // Runs last because loadGrammar calls pause_.setEnabled, and pause_ is only assigned above.
      for(int i =0; i < grammarFiles.size(); i++) {
        loadGrammar(new File((String) grammarFiles.get(i)));
      }
  }

  /**
   * Produces a row with a fixed 100×16 label, so rows stacked in a vertical box keep their fields
   * aligned. It also forces the field to read-only, which is why the Configure dialog sets its own
   * field editable again afterwards.
   */
  private static Component createLabelComponent(final String title, final JTextField field, final String fontName) {
    JPanel panel = new JPanel(new BorderLayout());

    JLabel label = new JLabel(title);
    Dimension d = new Dimension(100, 16);
    label.setMinimumSize(d);
    label.setPreferredSize(d);
    label.setMaximumSize(d);
    panel.add(label, BorderLayout.WEST);
    panel.add(field, BorderLayout.CENTER);
    field.setEditable(false);
    field.setFont( new Font( fontName, Font.PLAIN, 14));

    return panel;
  }

  /**
   * One tab per loaded rule grammar. It shows the grammar's JSGF text, which can be edited, and
   * its buttons change the shared recognizer_ directly, ending each change with commitChanges.
   */
  private class RuleGrammarView extends JPanel {
    JTextArea jsgf_;
    RuleGrammar grammar_;

    public RuleGrammarView(RuleGrammar grammar, final String fontName) {
      super(new BorderLayout());
      jsgf_ = null;
      grammar_ = null;
      this.grammar_ = grammar;

      JPanel southPanel = new JPanel();

      jsgf_ = new JTextArea(grammar.toString());
      jsgf_.setFont( new Font(fontName , Font.PLAIN, 14));
      jsgf_.setEditable(true);

      final JCheckBox enable = new JCheckBox("enable grammar", true);
      enable.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            grammar_.setEnabled(enable.isSelected());
            recognizer_.commitChanges();
          } catch(Exception ex) {
            ex.printStackTrace();
          }
        }
      });
      southPanel.add(enable);

      JButton compile = new JButton("Commit");
      southPanel.add(compile);
      compile.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // The old grammar is deleted and committed while suspended, then the view waits for
            // LISTENING (skipped when paused) before suspending again to load the edited text. The
            // replacement is loaded with loadJSGF from the text area's contents.
            recognizer_.suspend();
            recognizer_.waitEngineState(Recognizer.SUSPENDED);
            recognizer_.deleteRuleGrammar(grammar_);
            // Cleared before reloading, so if loadJSGF throws, grammar_ stays null and Remove
            // skips deleting a grammar that is already gone.
            grammar_ = null;
            recognizer_.commitChanges();
            if(!recognizer_.testEngineState(Recognizer.PAUSED))
              recognizer_.waitEngineState(Recognizer.LISTENING);

            recognizer_.suspend();
            recognizer_.waitEngineState(Recognizer.SUSPENDED);

            // define the new grammar ...
            grammar_ = recognizer_.loadJSGF(new StringReader(jsgf_.getText()));
            grammar_.setEnabled(enable.isSelected());
            recognizer_.commitChanges();
            if(!recognizer_.testEngineState(Recognizer.PAUSED))
              recognizer_.waitEngineState(Recognizer.LISTENING);
          } catch(Exception ex) {
            ex.printStackTrace();
            // Committing even after a failure ends the suspension begun above, so recognition can
            // continue.
            try {
              recognizer_.commitChanges();
            } catch(Exception ex2) {
              ex2.printStackTrace();
            }
          }
        }
      });

      JButton delete = new JButton("Remove");
      southPanel.add(delete);
      delete.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // grammar_ can be null after a failed Commit. In that case only the tab is removed.
            if(grammar_ != null) {
              recognizer_.deleteRuleGrammar(grammar_);
              recognizer_.suspend();
              recognizer_.waitEngineState(Recognizer.SUSPENDED);
              recognizer_.commitChanges();
              if(!recognizer_.testEngineState(Recognizer.PAUSED))
                recognizer_.waitEngineState(Recognizer.LISTENING);
            }
            grammarTab_.remove(RuleGrammarView.this);
          } catch(Exception ex) {
            ex.printStackTrace();
          }
        }
      });

      add(new JScrollPane(jsgf_), BorderLayout.CENTER);
      add(southPanel, BorderLayout.SOUTH);
    }
  }

  /**
   * Loads one JSGF file between suspend and commitChanges and adds a RuleGrammarView tab for it.
   * Any failure is printed and followed by commitChanges to end the suspension, so nothing is
   * added and the Record button is left unchanged.
   */
  private void loadGrammar(File f) {
    try {
      recognizer_.suspend();
      URL url = f.toURL();

      // Updated before the name is derived, so even a file that fails to load becomes the
      // chooser's next starting point.
      lastGrammar_ = f;
      String name = f.getAbsolutePath();
      // This keeps the text before the last '.' and after the last '\\' or '/'. For example,
      // "C:\\gram\\cities.gram" becomes "cities". A path with no '.' throws
      // StringIndexOutOfBoundsException, which the catch below handles, so nothing is loaded.
      name = name.substring(0, name.lastIndexOf("."));
      name = name.substring(Math.max(name.lastIndexOf("\\"), name.lastIndexOf("/")) + 1);
      RuleGrammar g = recognizer_.loadJSGF(url, name);
      g.setEnabled(true);
      grammarTab_.addTab(g.getName(), new RuleGrammarView(g, fontName_));
      // The newly enabled grammar becomes active only with this commit. Record is enabled only
      // once the commit succeeds.
      recognizer_.commitChanges();
      pause_.setEnabled(true);
    } catch(Exception ex) {
      ex.printStackTrace();
      try {
        recognizer_.commitChanges();
      } catch(Exception ex2) {
        ex2.printStackTrace();
      }
    }
  }

  /**
   * Lists installed recognizers before the window opens, so the -engine/-mode values can be
   * chosen. A look-and-feel failure is only reported.
   */
  @SuppressWarnings("deprecation")
  public static void main(String [] args) throws
      InterruptedException,
      SpeechException
  {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      System.err.println("*** WARNING: Can't set look and feel: " + e);
    }

    // let's print the list ..
    RuleRecognizer.printRecognizers();
    new RuleRecognizer(args).show();
  }

  /**
   * returns a String representing the mode ...
   */
  public static String modeDescToString(RecognizerModeDesc mode) {
    // Only the first engine that matches is described. With no match, a fixed message is returned
    // instead.
    Enumeration engines = Central.availableRecognizers(mode).elements();
    String engineS;
    if (engines.hasMoreElements()) {
      EngineModeDesc desc = (EngineModeDesc) engines.nextElement();
      String engName = desc.getEngineName();
      Locale   locale = desc.getLocale();
      engineS = " engine="+engName + " mode=" + desc.getModeName() + " locale=" + locale.toString();
    } else {
      engineS =  "no recognizer found";
    }
    return engineS;
  }

  public static void printRecognizers() {
    // A descriptor with every field null places no constraint, so every installed recognizer is
    // listed.
    Enumeration engines = Central.availableRecognizers(new RecognizerModeDesc(null, null, null, null, null, null)).elements();

    // let's print the list ..
    System.err.println("");
    System.err.println("installed recognizers:");
    System.err.println("----------------------");
    int i = 0;
    while (engines.hasMoreElements()) {
      EngineModeDesc desc = (EngineModeDesc) engines.nextElement();
      String engName = desc.getEngineName();
      Locale   locale = desc.getLocale();
      String  modeName = desc.getModeName();
      // Each line is printed in the same flag syntax the constructor parses, ready to reuse as
      // command-line arguments.
      System.err.println("["+i + "] -engine " + engName + " -mode " + modeName + " -country " + locale.getCountry() + " -language " + locale.getLanguage());
      i++;
    }
    if(i == 0) {
      System.err.println("-->no recognizers found");
    }
    System.err.println("");
  }

  /**
   * Runs for accepted and rejected results alike. It records the audio span, optionally plays the
   * audio, and when saving is on writes an .adc file under baseName_ plus two lines appended to
   * baseName_.trl.
   */
  private void processAudio(FinalRuleResult result) {
    ResultToken [] tokens = null;
    try {
      // A failure to read tokens is swallowed, and the null that remains leads to the -1 span
      // below.
      tokens = result.getBestTokens();
    } catch(Exception ex) {

    }
    // The span runs from the first token's start time to the last token's end time. A result with
    // no tokens gets -1 for both.
    if(tokens !=null && tokens.length > 0) {
      audioStart_ = tokens[0].getStartTime();
      audioEnd_ = tokens[tokens.length - 1].getEndTime();
    } else {
      audioStart_ = audioEnd_ = -1;
    }
    if(result.isAudioAvailable()) {
      AudioClip audio = (AudioClip) result.getAudio();
      AdcUtt adcUtt = audio.getAdcUtt();

      if(feedback_) {
        audio.play();
      }
      if(saveRecordings_) {
	      try {
          String speaker = "unknown";
          // The speaker label is built as id, then _name and _variant when present, such as
          // "7_anna_headset", or "unknown" with no current speaker. Blanks are then replaced so
          // the label stays one field.
          if(recognizer_.getSpeakerManager().getCurrentSpeaker() != null) {
            speaker = recognizer_.getSpeakerManager().getCurrentSpeaker().getId();
            String account = recognizer_.getSpeakerManager().getCurrentSpeaker().getName();
            if(account != null) {
              speaker += "_" + account;
            }
            String variant = recognizer_.getSpeakerManager().getCurrentSpeaker().getVariant();
            if(variant != null) {
              speaker += "_" + variant;
            }
          }
          speaker = speaker.replace(' ', '_').replace('\t', '_');
          // The grammar name plus the current millisecond time keeps file names apart across
          // utterances. If getGrammar() returns null, this throws before anything is written, and
          // the catch reports it.
          String fileName = result.getGrammar().getName() + System.currentTimeMillis() + ".adc";

          // now wtite to disk ...
          File file = new File(baseName_, fileName);
          adcUtt.save(new ObjectOutputStream(new FileOutputStream(file.getCanonicalPath(), 1)));

          // we have to append a line to the trl file here ..
          boolean append = true;
          // The transcript sits beside the recording directory, and append=true adds to it instead
          // of overwriting it.
          File trlFile     = new File(baseName_ + ".trl");
          System.err.println("trl file is '" + trlFile.getAbsolutePath() + "'");
          BufferedWriter trlWriter = new TextWriter(trlFile.getAbsolutePath(), "SJIS", append);

          // now append this line ..
          trlWriter.newLine();
          trlWriter.write(speaker);
          trlWriter.write(" " + baseName_ + "/" + fileName);

          // The first line is: speaker, relative path, quoted written tokens or "???", sample
          // rate, byte order and accepted/rejected. The second line starts with # and holds the
          // four timing values.
          if(result.numTokens() > 0) {
            trlWriter.write(" ");
            trlWriter.write("\"");
            for(int i = 0; i < result.numTokens(); i++) {
              ResultToken token = result.getBestToken(i);
              String writtenText = token.getWrittenText();
              trlWriter.write(writtenText);
              if(i !=  result.numTokens() - 1)
                trlWriter.write(" ");
            }
            trlWriter.write("\"");
          } else {
            // we don't have a recognized text ...
            trlWriter.write(" " +  "\"???\"");
          }
          trlWriter.write(" -hz " + adcUtt.getSmpRate());
          trlWriter.write(" -format msb");
          trlWriter.write( result.getResultState() == Result.ACCEPTED ? " -type accepted" :  " -type rejected");
          trlWriter.newLine();
          trlWriter.write("#");
          trlWriter.write(" -audioStart ");
          trlWriter.write(String.valueOf(audioStart_));
          trlWriter.write(" -audioEnd ");
          trlWriter.write(String.valueOf(audioEnd_));
          trlWriter.write(" -recognitionStart ");
          trlWriter.write(String.valueOf(recoStart_));
          trlWriter.write(" -recognitionEnd ");
          trlWriter.write(String.valueOf(recoEnd_));

          trlWriter.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      System.err.println("*** no audio available ");
    }
  }

  /**
   * Shows a final result in the status tab and history. A result with no grammar is shown as "(?)"
   * with cleared fields, and any exception clears the fields and reports "Result Rejected"
   * instead.
   */
  private void updateGUI(Result result) {
    try {
      if(result.getGrammar() == null) {
        history_.append("(?)\n");
        writtenText_.setText("");
        spokenText_.setText("");
        tagsText_.setText("");
        grammarText_.setText("");
        ruleText_.setText("");
        status_.setText("Result Rejected");
        return;
      }

      String written;
      String prefix;
      boolean dictation = result.getGrammar() instanceof DictationGrammar;
      Grammar g = result.getGrammar();
      StringBuffer tags = new StringBuffer();

      // Tags exist only on rule results. Each one is wrapped in braces, so tags "a","b" show as
      // "{a}{b}".
      if(!dictation) {
        for(int i = 0; i < ((FinalRuleResult) result).getTags().length; i++) {
          tags.append("{");
          tags.append(((FinalRuleResult) result).getTags()[i]);
          tags.append("}");
        }
      }

      written = getWritten(result);
      StringBuffer spoken = new StringBuffer();
      for(int i = 0; i < result.numTokens(); i++){
        spoken.append(result.getBestToken(i).getSpokenText());
        spoken.append(" ");
      }

      if(dictation) {
        prefix = "<Dictation>: ";
      } else {
        prefix = "";
      }

      // Only accepted text reaches notepad_. Rejected text goes to the history wrapped in
      // parentheses.
      if(result.getResultState() == Result.ACCEPTED) {
        history_.append(prefix + written + "\n");
        notepad_.append(written + ". ");
      } else {
        history_.append(prefix + "( " + written + ")" + "\n");
      }
      writtenText_.setText(written);
      spokenText_.setText(spoken.toString());
      tagsText_.setText(tags.toString());
      grammarText_.setText(g.getName());
      // Shows the name of the first matched rule, from getRuleName(0).
      ruleText_.setText(dictation ? "#Dictation" : ((FinalRuleResult) result).getRuleName(0));
      status_.setText((result.getResultState() == Result.ACCEPTED) ? "Result Accepted" + " (" + written + ")" :
                                                                     "Result Rejected" + " (" + written + ")");


    } catch(Exception ex) {
      history_.append("");
      writtenText_.setText("");
      spokenText_.setText("");
      tagsText_.setText("");
      grammarText_.setText("");
      ruleText_.setText("");
      status_.setText("Result Rejected");
    }
  }

  /**
   * Joins tokens into display text. A token found in mapping_ is replaced by its mapped text with
   * no space added, and any other token gets a leading space. For example,
   * "hello","%comma%","world" gives " hello" + ", " + " world" = " hello,  world".
   */
  public String filter(ResultToken [] tokens) {
    // null tokens ?
    if(tokens == null) {
      return "";
    }

    StringBuffer sb = new StringBuffer(256);
    for(int i = 0; i < tokens.length; i++) {
      String token = tokens[i].getWrittenText();
      if(mapping_.containsKey(token)) {
        sb.append(mapping_.get(token));
      } else {
        sb.append(' ');
        sb.append(token);
      }
    }
    return new String(sb);
  }

  /**
   * Written forms of the best tokens, each followed by a space, so "call","home" gives "call home
   * ". A result with no tokens gives "".
   */
  public String getWritten(Result result){
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < result.numTokens(); i++) {
      ResultToken token = result.getBestToken(i);
      buffer.append(token.getWrittenText());
      buffer.append(" ");
    }

    return buffer.toString();
  }

	/**
	 * Clearing first makes repeated calls rebuild the same table. Each replacement carries its own
	 * spacing because filter adds no space before mapped tokens, such as ". " after a sentence or
	 * " (" before a parenthesis.
	 */
	public void initMapping() {
		mapping_.clear();
		mapping_.put("%period%",
				". ");
		mapping_.put("%dash%",
				" - ");
		mapping_.put("%comma%",
				", ");
		mapping_.put("%exclamation_point%",
				"! ");
		mapping_.put("%question_mark%",
				"? ");
		mapping_.put("%colon%",
				": ");
		mapping_.put("%semi_colon%",
				"; ");
		mapping_.put("%new_paragraph%",
				"\n\n");
		mapping_.put("%percent%",
				"% ");
		mapping_.put("%point%",
				".");
		mapping_.put("%at%",
				"@");
		mapping_.put("%open_parenthesis%",
				" (");
    mapping_.put("%close_parenthesis%",
				") ");
		mapping_.put("%doublequote%",
				" \"");
		mapping_.put("%undoublequote%",
				"\" ");
		mapping_.put("%dot%",
				".");
		mapping_.put("%dots%",
				"... ");
		mapping_.put("%slash%",
				"/");
		mapping_.put("%quote%",
				" '");
		mapping_.put("%unquote%",
				"' ");
	}

  /**
   * A text area that keeps its newest text in view after each append.
   */
  private class AutoScrollTextArea extends JTextArea {
    public AutoScrollTextArea() {
      super();
    }

    /**
     * Asks to show the area one visible height below the current view, so the viewport follows
     * text added at the end.
     */
    public void append(String str) {
      super.append(str);
      Rectangle r = this.getVisibleRect();
	    this.scrollRectToVisible(new Rectangle((int) r.getX(), (int) r.getY() + (int) r.getHeight(), (int) r.getWidth(), (int) r.getHeight()));
    }
  }
}
