/*
 * Runs a Swing desktop front end for a javax.speech recognizer. The constructor parses
 * command-line flags, picks and allocates an engine, loads optional background grammars, builds
 * the window and then wires a result listener and three state radio buttons. Results reach the
 * listener, which logs them and either routes them to the notepad and history table or, when they
 * come from the on or suspend grammar, clicks the matching state button on the event thread. Rule
 * grammars loaded from .gram files each live in a RuleGrammarView tab; the on handler reads each
 * tab's checkbox when it commits. Audio of finished results can be played back or saved as files
 * with a transcription line, and fields set during construction (recognizer_, onGrammar_,
 * suspendGrammar_, the flag fields) are read later by these handlers.
 */
package com.jalmevan.xcalibur.demo;

import com.jalmevan.xcalibur.audio.AdcUtt;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.base.TextWriter;
import com.jalmevan.xcalibur.gui.DictationPane;
import com.jalmevan.xcalibur.gui.LevelMeter;
import com.jalmevan.xcalibur.gui.RuleParseCellRenderer;
import com.jalmevan.xcalibur.gui.RuleParseTreeModel;
import com.jalmevan.xcalibur.jsapi.AudioClip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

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
import javax.speech.recognition.RuleParse;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**  Speech Demo Application.
 <BR><B> purpose :</B>
 An Application using the javax.speech API.
 <BR><B> category :</B>
 demo,recognizer,jsapi,gui
 **/
public class MTIspeech extends JFrame {

    Color background_ = new Color(128, 128, 192);
    Color foreground_ = Color.black;
    /**
     * audioStart_ and audioEnd_ are set by processAudio from the first and last best token times,
     * or both -1 when there are no tokens; they are only written into the transcription comment
     * line.
     */
    long audioStart_;
    long audioEnd_;
    /**
     * recoStart_ is stamped in resultCreated and recoEnd_ in resultAccepted or resultRejected,
     * both as System.currentTimeMillis wall-clock values; processAudio writes both to the
     * transcription file.
     */
    long recoStart_;
    long recoEnd_;
    /**
     * Used twice by processAudio: as the directory holding the .adc recordings and as the prefix
     * of the .trl transcription file beside it. The Config dialog rewrites it with spaces and tabs
     * turned into underscores.
     */
    String baseName_ = "newRecordings";
    boolean saveRecordings_ = false;
    /**
     * True only when -dictation was given and the engine returned a dictation grammar; it keeps
     * the on button usable without any rule grammar and stops Remove from forcing the off state.
     */
    boolean dictation_ = false;
    /**
     * Set from the Config dialog; when true processAudio plays each result's audio back.
     */
    boolean feedback_ = false;

    /**
     * These three buttons share one ButtonGroup and mirror the recognizer state. Their action
     * listeners perform the engine transitions, so other code changes state by calling doClick on
     * a button rather than driving the recognizer directly.
     */
    JRadioButton offState_ = new JRadioButton("off", true);
    JRadioButton suspendState_ = new JRadioButton("suspend", false);
    JRadioButton onState_ = new JRadioButton("on", false);
    /**
     * Receives every result that updateResultViews does not treat as a background command.
     */
    HistoryView history_ = new HistoryView();
    DictationPane notepad_ = new DictationPane();
    public JMenuBar menu_ = new JMenuBar();
    public JMenu fileMenu_ = new JMenu("File");
    JLabel status_ = new JLabel("Recognizer Paused");
    /**
     * Maps special %name% tokens to the text that replaces them; filled by initData and read by
     * tokenFilter, with String keys and values.
     */
    public HashMap mapping_ = new HashMap();
    /**
     * Loaded from -onGrammar. It is enabled only in the suspend state, so speaking it brings the
     * recognizer back on through processBackgroundGrammars.
     */
    RuleGrammar onGrammar_ = null;
    /**
     * Loaded from -suspendGrammar. It is enabled only in the on state, and a result from it clicks
     * the suspend button.
     */
    RuleGrammar suspendGrammar_ = null;

    // args
    URL grammarContextUrl_ = null;
    /**
     * One path per -grammar flag, in the order given; each is loaded with loadGrammar(File) after
     * the window is built.
     */
    ArrayList loadGramsArg_ = new ArrayList();
    String engineArg_ = null;
    String modeArg_ = null;
    String languageArg_ = null;
    String countryArg_ = null;
    String onGrammarArg_ = null;
    String suspendGrammarArg_ = null;
    /**
     * Applied to the status line, notepad, history and the Config basename field.
     */
    String fontNameArg_ = "ms mincho";
    /**
     * Starting point of the grammar file chooser; after each successful load it is replaced by the
     * file just loaded.
     */
    File grammarDirArg_ = new File("foobar.gram");
    boolean dictationArg_ = false;
    /**
     * Checked by checkArgError to be on, suspend or off; it is applied at startup only when an on
     * grammar was loaded.
     */
    String startStateArg_ = "suspend";
    String grammarContextUrlArg_ = null;
    int defaultSamplingRateArg_ = 16000;
    int defaultSampleBitsArg_ = 16;

    Recognizer recognizer_;
    /**
     * Every tab is a RuleGrammarView; the state handlers cast each tab to that type, so nothing
     * else may be added here.
     */
    JTabbedPane grammarTab_;
    JPanel grammarView_;
    JTabbedPane tabPane_;
    /**
     * Holds the engine's confidence level while the on state with dictation has forced it to 0.0;
     * the suspend handler writes it back.
     */
    float conf_;

    /** Creates a new instance of MTIspeech
     **/
    public MTIspeech(String[] args) throws InterruptedException, SpeechException {

        // Both icons are read through the system class loader from the classpath; the small one
        // becomes the frame icon, the large one sits in the header.
        ImageIcon smallIcon = new ImageIcon(ClassLoader.getSystemResource("com/jalmevan/xcalibur/demo/MTI16.gif"));
        ImageIcon largeIcon = new ImageIcon(ClassLoader.getSystemResource("com/jalmevan/xcalibur/demo/MTI60.gif"));
        setIconImage(smallIcon.getImage());
        // Registers the engine central before any Central query, so printRecognizers and the
        // selection below can see this engine.
        Central.registerEngineCentral("com.jalmevan.xcalibur.jsapi.EngineCentral");
        printRecognizers();
        {
            // parseArg returns how many words it used and 0 for an unknown flag, which ends the
            // program with a help dialog. For "-engine X -dictation", i goes 0, then 2, then 3,
            // where the loop stops.
            int i = 0;
            int consumedParameters;
            while (i < args.length) {
                consumedParameters = parseArg(args, i);
                if (consumedParameters == 0) {
                    JOptionPane.showMessageDialog(this, "unknown parameter " + args[i] + "\nsupported parameters are:\n\n" + getArgString(), "Error", JOptionPane.ERROR_MESSAGE);
                    System.exit(-1);
                }
                i += consumedParameters;
            }
        }
        // Runs before any flag value is used: it turns the context argument into
        // grammarContextUrl_ and exits on an invalid state name or on unpaired grammar or locale
        // flags.
        checkArgError();
        // init values
        initData();
        // After checkArgError language and country are either both set or both null; a null locale
        // leaves the locale open when matching engines.
        Locale le = null;
        if (countryArg_ != null && countryArg_ != null) {
            le = new Locale(languageArg_, countryArg_);
        }
        // first of all let us select our recognizer
        RecognizerModeDesc mode =
                new RecognizerModeDesc(
                        engineArg_,
                        modeArg_,
                        le,
                        null,
                        null,
                        null);
        // Exits when no engine matches and lets the user choose when several do, so a descriptor
        // is always returned here.
        EngineModeDesc selModeDesc = selectRecognzier(mode);
        recognizer_ = Central.createRecognizer(selModeDesc);
        if (recognizer_ == null) {
            JOptionPane.showMessageDialog(this, "no matching recognzier found for \n" + selModeDesc.toString(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        // lets allocate the recognizer
        recognizer_.allocate();
        // Blocks until allocation completes, since grammars can only be fetched or loaded on an
        // allocated engine.
        recognizer_.waitEngineState(Recognizer.ALLOCATED);
        // The dictation grammar is enabled here but only takes effect with the commitChanges
        // below.
        if (dictationArg_) {
            Grammar g = recognizer_.getDictationGrammar(null);
            if (g != null) {
                g.setEnabled(true);
                dictation_ = true;
            } else {
                JOptionPane.showMessageDialog(this, "Engine does not support dictation", "Warning", JOptionPane.WARNING_MESSAGE);
            }
        }
        // load optional grammars on startup
        if (onGrammarArg_ != null) {
            // A failure to read either background grammar exits, because the suspend handler uses
            // both without null checks and checkArgError already demands they come as a pair.
            try {
                File onFile = new File(onGrammarArg_);
                FileReader onReader = new FileReader(onFile);
                onGrammar_ = recognizer_.loadJSGF(onReader);
                onReader.close();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "reading of onGrammar " + onGrammarArg_ + " failed:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
            }
        }
        if (suspendGrammarArg_ != null) {
            try {
                File suspendFile = new File(suspendGrammarArg_);
                FileReader suspendReader = new FileReader(suspendFile);
                suspendGrammar_ = recognizer_.loadJSGF(suspendReader);
                suspendReader.close();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "reading of suspendGrammar " + suspendGrammarArg_ + " failed:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
            }
        }
        // Asks for focus and commits, making the dictation enable and the loaded background
        // grammars live.
        recognizer_.requestFocus();
        recognizer_.commitChanges();
        // now let's create the Window
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("excorp:speechTK [Conversational Recognizer]");
        setLocation(0, 0);
        setSize(800, 600);
        menu_.add(fileMenu_);
        JLabel title = new JLabel("Example Corp Speech Application");
        title.setBackground(background_);
        title.setForeground(Color.white);
        title.setFont(new Font("SERIF", Font.PLAIN, 25));
        JPanel v = new JPanel(new BorderLayout());
        v.setBackground(background_);
        v.setForeground(foreground_);
        v.add(title, BorderLayout.NORTH);
        v.add(new JLabel("(C)1998-2002"), BorderLayout.SOUTH);
        JPanel head = new JPanel(new BorderLayout());
        head.setBackground(background_);
        head.setForeground(foreground_);
        head.add(v, BorderLayout.CENTER);
        head.add(new JLabel(largeIcon), BorderLayout.EAST);
        JPanel west = new JPanel(new FlowLayout(FlowLayout.LEFT));
        west.add(new JLabel("Recognizer status:"));
        ButtonGroup bg = new ButtonGroup();
        bg.add(offState_);
        west.add(offState_);
        west.add(suspendState_);
        bg.add(suspendState_);
        // The suspend handler enables onGrammar_ and disables suspendGrammar_ without checking
        // them, so suspend is only offered when both were loaded.
        suspendState_.setEnabled(onGrammar_ != null && suspendGrammar_ != null);
        // On is offered when dictation is active or at least one rule grammar is loaded, which
        // includes the background grammars; loadGrammar enables it later and Remove may disable it
        // again.
        onState_.setEnabled(dictation_ || recognizer_.listRuleGrammars() != null && recognizer_.listRuleGrammars().length > 0);
        west.add(onState_);
        bg.add(onState_);
        // Places a level meter bound to the recognizer on the west side of the window.
        LevelMeter tmpMeter = new LevelMeter(1, recognizer_);
        status_.setBorder(BorderFactory.createLoweredBevelBorder());
        status_.setFont(new Font(fontNameArg_, Font.PLAIN, 14));
        JLabel modeLabel = new JLabel("Mode: " + selModeDesc.toString());
        notepad_.setTextBackground(Color.white);
        notepad_.setTextFont(fontNameArg_, 20);
        notepad_.setTextColor(Color.black);
        grammarTab_ = new JTabbedPane();
        JButton loadButton = new JButton("Load Grammar");
        loadButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                loadGrammar();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(loadButton);
        grammarView_ = new JPanel(new BorderLayout());
        grammarView_.add(grammarTab_, BorderLayout.CENTER);
        grammarView_.add(buttonPanel, BorderLayout.SOUTH);
        history_.setFont(new Font(fontNameArg_, Font.PLAIN, 14));
        DetachablePanel speaker = null;
        {
            // A control component delivered as a JFrame is embedded through its content pane; with
            // no component the absence is logged and the tab is left out.
            Component s = recognizer_.getSpeakerManager().getControlComponent();
            if (s == null) {
                Log.getErr().writeln("no speaker manager available");
            } else {
                if (s instanceof JFrame) {
                    s = ((JFrame) s).getContentPane();
                }
                speaker = new DetachablePanel("Speaker Manager", s);
            }
        }
        DetachablePanel engineProperties = null;
        {
            // Same handling for the engine properties component; with none, no Engine Properties
            // tab is added.
            Component r = recognizer_.getEngineProperties().getControlComponent();
            if (r == null) {
                new JLabel("not available");
            } else {
                if (r instanceof JFrame) {
                    r = ((JFrame) r).getContentPane();
                }
                engineProperties = new DetachablePanel("Engine Properties", r);
            }
        }
        tabPane_ = new JTabbedPane(JTabbedPane.BOTTOM);
        tabPane_.addTab("NotePad", notepad_);
        tabPane_.addTab("History", history_);
        tabPane_.addTab("Grammar View", grammarView_);
        if (engineProperties != null)
            tabPane_.addTab("Engine Properties", engineProperties);
        if (speaker != null)
            tabPane_.addTab("Speaker Manager", speaker);
        // The notepad is the first tab shown.
        tabPane_.setSelectedIndex(0);
        JPanel north = new JPanel(new BorderLayout());
        north.add(menu_, BorderLayout.SOUTH);
        north.add(head, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(west, BorderLayout.NORTH);
        south.add(modeLabel, BorderLayout.CENTER);
        south.add(status_, BorderLayout.SOUTH);
        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(tabPane_, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        getContentPane().add(tmpMeter, BorderLayout.WEST);
        // add result listener
        recognizer_.addResultListener(new ResultListener() {
            public void audioReleased(ResultEvent re) {
            }

            public void grammarFinalized(ResultEvent re) {
            }

            // Stamps recoEnd_, then updates the views and handles the audio; the cast assumes
            // finished results implement FinalRuleResult.
            public void resultAccepted(ResultEvent re) {
                recoEnd_ = System.currentTimeMillis();
                Result r = (Result) re.getSource();
                updateResultViews(r);
                processAudio((FinalRuleResult) r);
            }

            public void resultCreated(ResultEvent re) {
                // recoStart_ marks when the engine began building this result, paired with
                // recoEnd_ in the transcription file.
                recoStart_ = System.currentTimeMillis();
                status_.setText("Result Created");
            }

            public void resultRejected(ResultEvent re) {
                recoEnd_ = System.currentTimeMillis();
                Result r = (Result) re.getSource();
                updateResultViews(r);
                processAudio((FinalRuleResult) r);
            }

            public void resultUpdated(ResultEvent re) {
                // Passing true adds the unfinalized tokens after the best ones, so the notepad
                // shows the growing guess; finished results are passed with true as the second
                // argument instead of false.
                String s = getWritten((Result) re.getSource(), true) + "\n";
                notepad_.setHypothesis(s, false);
                status_.setText("Result Updated ( " + s + ")");
            }

            public void trainingInfoReleased(ResultEvent re) {
            }
        });
        {
            // The menu entry and the Load Grammar button both go through the same chooser method.
            JMenuItem loadGram = new JMenuItem(new AbstractAction("Load Grammar ...") {
                public void actionPerformed(ActionEvent e) {
                    loadGrammar();
                }
            });
            fileMenu_.add(loadGram);
        }
        {
            JMenuItem pref = new JMenuItem(new AbstractAction("Config ...") {
                public void actionPerformed(ActionEvent ae) {
                    // The dialog is modal, so the values below are read only after it closes,
                    // however it was closed.
                    Box b = Box.createVerticalBox();
                    JCheckBox playback = new JCheckBox("Play Audio Feedback", feedback_);
                    b.add(playback);
                    JCheckBox saveRec = new JCheckBox("Save Recordings", saveRecordings_);
                    b.add(saveRec);
                    JTextField basename = new JTextField(100);
                    basename.setText(baseName_);
                    Component lc = createLabelComponent("Basename:", basename, fontNameArg_);
                    b.add(lc);
                    // createLabelComponent makes the field read-only, so editing must be switched
                    // back on after that call.
                    basename.setEditable(true);
                    JPanel content = new JPanel(new BorderLayout());
                    content.add(b, BorderLayout.NORTH);
                    content.setMinimumSize(new Dimension(400, 100));
                    content.setPreferredSize(new Dimension(400, 100));
                    content.setMaximumSize(new Dimension(400, 100));
                    JOptionPane.showMessageDialog(MTIspeech.this, content, "EXCORP:SPEECH Configuration", JOptionPane.QUESTION_MESSAGE);
                    saveRecordings_ = saveRec.isSelected();
                    // Spaces and tabs become underscores, so "my recs" turns into "my_recs" for
                    // both the directory and the .trl name.
                    baseName_ = basename.getText().replace(' ', '_').replace('\t', '_');
                    feedback_ = playback.isSelected();
                    // The directory is created when missing; mkdir creates only the last path
                    // level.
                    File di = new File(baseName_);
                    if (!di.exists())
                        di.mkdir();
                    // processAudio finds audio only when the engine provides it, so result audio
                    // is requested once either option is on; turning both off leaves the property
                    // as it was.
                    if (feedback_ || saveRecordings_) {
                        try {
                            recognizer_.getRecognizerProperties().setResultAudioProvided(true);
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(MTIspeech.this, ex.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                }
            });
            fileMenu_.add(pref);
        }
        {
            JMenuItem exit = new JMenuItem(new AbstractAction("Exit") {
                public void actionPerformed(ActionEvent ae) {
                    // Exits the whole process with status -1.
                    System.exit(-1);
                }
            });
            fileMenu_.add(exit);
        }
        // set a inital grammar
        for (int i = 0; i < loadGramsArg_.size(); i++) {
            // Each startup grammar goes through loadGrammar(File), which reports a failure in a
            // dialog but does not stop startup.
            loadGrammar(new File((String) loadGramsArg_.get(i)));
        }
        // update pause and resume buttons
        offState_.addActionListener(new ActionListener() {
            // doClick also fires on an already selected button, so each handler checks selection
            // before acting.
            public void actionPerformed(ActionEvent ae) {
                try {
                    if (offState_.isSelected()) {
                        // Off pauses the engine with a wait cursor around the call; grammars are
                        // left as they are.
                        Log.getInfo().writeln(">> pausing recognizer...");
                        //set WAITCURSOR
                        setBusy(true);
                        recognizer_.pause();
                        //~WAITCURSOR
                        setBusy(false);
                        Log.getInfo().writeln(">> pausing recognizer done");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        suspendState_.addActionListener(new ActionListener() {
            // Suspend listens only for the on word: a paused engine is resumed first, then
            // suspended so grammar changes can be committed together.
            public void actionPerformed(ActionEvent ae) {
                try {
                    if (suspendState_.isSelected()) {
                        Log.getInfo().writeln(">> suspending recognizer...");
                        //set WAITCURSOR
                        setBusy(true);
                        // Resuming first lets the closing wait for LISTENING finish instead of
                        // staying paused.
                        if (recognizer_.testEngineState(Recognizer.PAUSED)) {
                            Log.getInfo().writeln(">>>> resuming recognizer");
                            recognizer_.resume();
                            recognizer_.waitEngineState(Recognizer.RESUMED);
                        }
                        Log.getInfo().writeln(">>>> suspending recognizer");
                        recognizer_.suspend();
                        recognizer_.waitEngineState(Recognizer.SUSPENDED);
                        // disable all grammars
                        for (int i = 0; i < grammarTab_.getComponentCount(); i++) {
                            // Every user grammar tab is disabled regardless of its checkbox; the
                            // checkbox is reapplied when on is selected again.
                            RuleGrammarView g = (RuleGrammarView) grammarTab_.getComponentAt(i);
                            Log.getInfo().writeln(">>> disabling grammar " + g.getRuleGrammar().getName());
                            g.getRuleGrammar().setEnabled(false);
                        }
                        // Only the on word stays active among background grammars, so speaking it
                        // returns to the on state through processBackgroundGrammars.
                        onGrammar_.setEnabled(true);
                        suspendGrammar_.setEnabled(false);
                        Grammar g = recognizer_.getDictationGrammar(null);
                        if (dictationArg_ && g != null) {
                            g.setEnabled(false);
                            // Dictation is switched off and the confidence level saved by the on
                            // handler is restored.
                            recognizer_.getRecognizerProperties().setConfidenceLevel(conf_);
                        }
                        Log.getInfo().writeln(">>>> commiting changes");
                        recognizer_.commitChanges();
                        Log.getInfo().writeln(">>>> waiting for recognizer to listen");
                        // Waits until the committed changes are live before clearing the busy
                        // cursor.
                        recognizer_.waitEngineState(Recognizer.LISTENING);
                        //~WAITCURSOR
                        setBusy(false);
                        Log.getInfo().writeln(">> suspending recognizer done");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        onState_.addActionListener(new ActionListener() {
            // On follows the same resume, suspend, change, commit, wait order as suspend, but
            // enables user grammars by their checkboxes.
            public void actionPerformed(ActionEvent ae) {
                try {
                    if (onState_.isSelected()) {
                        Log.getInfo().writeln(">> recognizer on");
                        //set WAITCURSOR
                        setBusy(true);
                        if (recognizer_.testEngineState(Recognizer.PAUSED)) {
                            Log.getInfo().writeln(">>>> resuming recognizer");
                            recognizer_.resume();
                            recognizer_.waitEngineState(Recognizer.RESUMED);
                        }
                        Log.getInfo().writeln(">>>> suspending recognizer");
                        recognizer_.suspend();
                        recognizer_.waitEngineState(Recognizer.SUSPENDED);
                        // enable or disable each grammar as checked in its view
                        for (int i = 0; i < grammarTab_.getComponentCount(); i++) {
                            RuleGrammarView g = (RuleGrammarView) grammarTab_.getComponentAt(i);
                            if (g.isGrammarEnabled())
                                Log.getInfo().writeln(">>>> enabling grammar " + g.getRuleGrammar().getName());
                            else
                                Log.getInfo().writeln(">>>> disabling grammar " + g.getRuleGrammar().getName());
                            // Each tab grammar follows its own enable checkbox.
                            g.getRuleGrammar().setEnabled(g.isGrammarEnabled());
                        }
                        // The background grammars swap roles: the on word is dropped and the
                        // suspend word is made live.
                        if (onGrammar_ != null) onGrammar_.setEnabled(false);
                        if (suspendGrammar_ != null) suspendGrammar_.setEnabled(true);
                        Grammar g = recognizer_.getDictationGrammar(null);
                        if (dictationArg_ && g != null) {
                            g.setEnabled(true);
                            // While dictating, the current confidence level is kept in conf_ and
                            // the engine level is set to 0.0; the suspend handler puts it back.
                            conf_ = recognizer_.getRecognizerProperties().getConfidenceLevel();
                            recognizer_.getRecognizerProperties().setConfidenceLevel(0.0f);
                        }
                        Log.getInfo().writeln(">>>> commiting changes");
                        recognizer_.commitChanges();
                        Log.getInfo().writeln(">>>> waiting for recognzier to listen");
                        recognizer_.waitEngineState(Recognizer.LISTENING);
                        //~WAITCURSOR
                        setBusy(false);
                        Log.getInfo().writeln(">> recognizer on done");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // An initial snapshot so the suspend handler has a confidence value even if on was never
        // selected.
        conf_ = recognizer_.getRecognizerProperties().getConfidenceLevel();
        // The start state is applied only when an on grammar was loaded; the click is queued on
        // the event dispatch thread rather than run during construction.
        if (onGrammar_ != null) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    AbstractButton but = null;
                    // A requested state whose button is disabled falls back to off; for example
                    // "-state on" with on disabled clicks off.
                    if (startStateArg_.equals("suspend") && suspendState_.isEnabled()) but = suspendState_;
                    else if (startStateArg_.equals("on") && onState_.isEnabled())
                        but = onState_;
                    else but = offState_;
                    but.doClick();
                }
            });
        }
    }

    /**
     * Lays out a fixed 100 by 16 label to the west and the field in the center, then makes the
     * field read-only with the given font at size 14; callers that want editing turn it back on
     * afterwards.
     */
    private Component createLabelComponent(String title, JTextField basename, String font) {
        JPanel p = new JPanel(new BorderLayout());
        JLabel l = new JLabel(title);
        Dimension d = new Dimension(100, 16);
        l.setMinimumSize(d);
        l.setPreferredSize(d);
        l.setMaximumSize(d);
        p.add(l, BorderLayout.WEST);
        p.add(basename, BorderLayout.CENTER);
        basename.setEditable(false);
        basename.setFont(new Font(font, Font.PLAIN, 14));
        return p;
    }

    /** show a openFileDialog for a Rule Grammar and load it
     **/
    private void loadGrammar() {
        // The chooser opens at grammarDirArg_, which after a load is the last loaded file, so it
        // starts in that file's directory.
        JFileChooser fc = new JFileChooser(grammarDirArg_);
        fc.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                // Directories are accepted so the user can navigate; other files must end in
                // .gram.
                return f.getAbsolutePath().endsWith(".gram") || f.isDirectory();
            }

            public String getDescription() {
                return "JSGF Grammar File (*.gram)";
            }
        });
        // Only an approved choice loads; the view then switches to the grammar tabs to show the
        // new one.
        int d = fc.showOpenDialog(MTIspeech.this);
        if (d == JFileChooser.APPROVE_OPTION) {
            loadGrammar(fc.getSelectedFile());
            tabPane_.setSelectedComponent(grammarView_);
        }
    }

    private void loadGrammar(File gf) {
        try {
            // The engine is suspended so the new grammar and its enable state can be committed
            // together at the end.
            recognizer_.suspend();
            // Path separators become dots so the path can be compared with the context name, for
            // example "C:\g\sub\foo.gram" gives "C:.g.sub.foo.gram".
            String grammarname = gf.getAbsolutePath().replace('\\', '.').replace('/', '.');
            RuleGrammar gram = null;
            String ctxname = null;
            if (grammarContextUrl_ != null)
                ctxname = grammarContextUrl_.getFile().replace('\\', '.').replace('/', '.').substring(1);
            URL loadAs = null;
            String loadName = null;
            // A file under the context is loaded relative to it under a dotted name without the
            // ".gram" suffix: "C:.g.sub.foo.gram" with context "C:.g." gives "sub.foo". Other
            // files are loaded from their own URL.
            if (grammarContextUrl_ != null && grammarname.toLowerCase().startsWith(ctxname.toLowerCase())) {
                loadAs = grammarContextUrl_;
                loadName = grammarname.substring(ctxname.length(), grammarname.length() - 5);
            } else {
                loadAs = gf.toURL();
                String tmp = gf.getAbsolutePath();
                tmp = tmp.substring(0, tmp.lastIndexOf("."));
                // "C:\g\foo.gram" and "/g/foo.gram" both give "foo". A name without any dot
                // throws here and ends in the warning dialog.
                loadName = tmp.substring(Math.max(tmp.lastIndexOf("\\"), tmp.lastIndexOf("/")) + 1);
            }
            // Logs the URL and grammar name handed to the engine.
            Log.getInfo().writeln("loadJSGF(" + loadAs.toExternalForm() + "," + loadName + ")");
            gram = recognizer_.loadJSGF(loadAs, loadName);
            // The grammar is enabled here only in the on state; in other states the on handler
            // sets it from its checkbox later.
            if (onState_.isSelected()) gram.setEnabled(true);
            // A rule grammar now exists, so on becomes selectable.
            onState_.setEnabled(true);
            grammarTab_.addTab(gram.getName(), new RuleGrammarView(gram, gf));
            // Selects the newly added tab, which is always the last one.
            grammarTab_.setSelectedIndex(grammarTab_.getComponentCount() - 1);
            recognizer_.commitChanges();
            // The next chooser opens from this file.
            grammarDirArg_ = gf;
        } catch (Exception ex) {
            // Any failure while loading, including naming problems, ends in this dialog and a
            // stack trace rather than an exit.
            JOptionPane.showMessageDialog(MTIspeech.this, "Load grammar " + gf.getAbsolutePath() + " failed", "Warning", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /** main
     @param args arguments
     @throws InterruptedException
     @throws SpeechException
     **/
    public static void main(String[] args) throws InterruptedException, SpeechException {
        try {
            // Tries a third-party look and feel first and falls back to the system one; if both
            // fail the default look stays and nothing is reported.
            UIManager.setLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
        } catch (Exception e) {
            // fall back to the system look and feel
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ex) {
            }
        }
        // The constructor may end the process itself on bad flags, missing engines or unreadable
        // background grammars.
        MTIspeech m = new MTIspeech(args);
        m.show();
    }

    /** processAudio.
     <BR>
     Takes the audio timing from the best tokens, plays the audio as
     feedback if wanted and, if recordings are saved, stores the audio as
     <BR>base/grammarname + millis + .adc
     <BR>and appends a transcription line to
     <BR>base.trl
     @param result result to process
     **/
    private void processAudio(FinalRuleResult result) {
        // Any exception from getBestTokens is swallowed, leaving tok null so the timings fall back
        // to -1.
        ResultToken[] tok = null;
        try {
            tok = result.getBestTokens();
        } catch (Exception e) {
        }
        if (tok != null && tok.length > 0) {
            // The span runs from the first token's start to the last token's end; tokens spanning
            // 1200 to 2750 give audioStart_ 1200 and audioEnd_ 2750, in the engine's units.
            audioStart_ = tok[0].getStartTime();
            audioEnd_ = tok[tok.length - 1].getEndTime();
        } else {
            audioStart_ = -1;
            audioEnd_ = -1;
        }
        // Audio is present only when result audio was requested, which the Config dialog does.
        if (result.isAudioAvailable()) {
            // The cast assumes the engine returns its own AudioClip, which also exposes the
            // utterance used for saving.
            AudioClip c = (AudioClip) result.getAudio();
            AdcUtt u = c.getAdcUtt();
            if (feedback_)
                c.play();
            if (saveRecordings_) {
                try {
                    // The label is the speaker id, then "_name" and "_variant" when those exist;
                    // id "s1" with name "alpha" and no variant gives "s1_alpha". It stays
                    // "unknown" without a current speaker.
                    String speaker = "unknown";
                    if (recognizer_.getSpeakerManager().getCurrentSpeaker() != null) {
                        speaker = recognizer_.getSpeakerManager().getCurrentSpeaker().getId();
                        String tmp = recognizer_.getSpeakerManager().getCurrentSpeaker().getName();
                        if (tmp != null) speaker += "_" + tmp;
                        tmp = recognizer_.getSpeakerManager().getCurrentSpeaker().getVariant();
                        if (tmp != null) speaker += "_" + tmp;
                    }
                    speaker = speaker.replace(' ', '_').replace('\t', '_');
                    // The recording is named from the grammar name and the current milliseconds,
                    // for example grammar "cmds" at 1000 gives "cmds1000.adc" inside the baseName_
                    // directory.
                    String n = result.getGrammar().getName() + System.currentTimeMillis() + ".adc";
                    File autosave = new File(baseName_, n);
                    u.save(new ObjectOutputStream(new FileOutputStream(autosave.getCanonicalPath(), 1)));
                    File trl = new File(baseName_ + ".trl");
                    // The transcription file sits next to the recording directory and is written
                    // in the SJIS encoding.
                    BufferedWriter bw = new TextWriter(trl.getAbsolutePath(), "SJIS", true);
                    // Each entry starts on a new line: speaker, relative path, quoted written
                    // text, sampling rate, format and type, followed by a "#" line with the four
                    // timing values.
                    bw.newLine();
                    bw.write(speaker);
                    bw.write(" " + baseName_ + "/" + n);
                    if (result.numTokens() > 0) {
                        bw.write(" \"");
                        // Written forms are joined with single spaces and no trailing space, as in
                        // "open file".
                        for (int i = 0; i < result.numTokens(); i++) {
                            bw.write(result.getBestToken(i).getWrittenText());
                            if (i != result.numTokens() - 1) bw.write(" ");
                        }
                        bw.write("\"");
                    } else {
                        // A result without tokens is recorded as "???".
                        bw.write(" \"???\"");
                    }
                    bw.write(" -hz " + u.getSmpRate());
                    bw.write(" -format msb");
                    // Any state other than ACCEPTED is recorded as rejected.
                    if (result.getResultState() == FinalRuleResult.ACCEPTED) {
                        bw.write(" -type accepted");
                    } else {
                        bw.write(" -type rejected");
                    }
                    bw.newLine();
                    bw.write("#");
                    bw.write(" -audioStart " + audioStart_);
                    bw.write(" -audioEnd " + audioEnd_);
                    bw.write(" -recognitionStart " + recoStart_);
                    bw.write(" -recognitionEnd " + recoEnd_);
                    bw.close();
                }// try
                catch (Exception ex) {
                    // Failures while saving are printed and do not reach the result listener.
                    ex.printStackTrace();
                }
            }// if
        }// if
    }// process

    private void setBusy(boolean busy) {
        // The cursor is changed on the whole frame.
        setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /**
     * Logs each result, then lets background grammar commands switch state; other results are
     * written to the notepad and added to the history.
     */
    private void updateResultViews(Result result) {
        try {
            Log.getInfo().writeln("**************************************************");
            Log.getInfo().writeln("new Result");
            Log.getInfo().writeln("--------------------------------------------------");
            Log.getInfo().writeln(getSpoken(result));
            // The grammar name is logged only when the result has one.
            if (result.getGrammar() != null)
                Log.getInfo().writeln(result.getGrammar().getName());
            if (result.getResultState() == Result.REJECTED)
                Log.getInfo().writeln("REJECTED");
            else if (result.getResultState() == Result.ACCEPTED)
                Log.getInfo().writeln("ACCEPTED");
            else if (result.getResultState() == Result.UNFINALIZED)
                Log.getInfo().writeln("UNFINALIZED");
            Log.getInfo().writeln("**************************************************");
            // A result without a grammar stops here, so later steps and processBackgroundGrammars
            // can rely on a non-null grammar.
            if (result.getGrammar() == null) {
                status_.setText("No Result Grammar");
                return;
            }
            // Background commands are consumed: they never reach the notepad or history.
            boolean bgProcessed = processBackgroundGrammars(result);
            if (bgProcessed == true) {
                status_.setText("Processed Command from Background Grammar");
                return;
            }
            // A rejection clears the guess; an acceptance replaces it with the final text and
            // commits it as an utterance.
            if (result.getResultState() == Result.REJECTED)
                notepad_.setHypothesis("", false);
            else {
                notepad_.setHypothesis(getNotepadResult(result), true);
                notepad_.commitUtterance();
            }
            // Both accepted and rejected results are added to the history.
            history_.append(result);
            if (result.getResultState() == Result.ACCEPTED)
                status_.setText("Result Accepted (" + getWritten(result) + ")");
            else
                status_.setText("Result Rejected (" + getWritten(result) + ")");
        } catch (Exception r) {
            // Any exception in this method ends up as the status text.
            status_.setText(r.getMessage());
        }
    }

    /** checkArgErrors.
     <P>check if any argument lead to an error
     **/
    public void checkArgError() {
        // The context argument is tried as a URL first; otherwise it must be an existing
        // directory, which becomes a URL of its canonical path. Anything else ends the program.
        if (grammarContextUrlArg_ != null) {
            try {
                grammarContextUrl_ = new URL(grammarContextUrlArg_);
            } catch (Exception ex) {
                try {
                    File tuberg = new File(grammarContextUrlArg_);
                    if (!tuberg.exists()) {
                        JOptionPane.showMessageDialog(this, "The URL Context does not exist (no URL and no Directory)", "Error", JOptionPane.ERROR_MESSAGE);
                        System.exit(-1);
                    }
                    if (!tuberg.isDirectory()) {
                        JOptionPane.showMessageDialog(this, "The URL Context has to be a URL or a Directory on you Filesystem", "Error", JOptionPane.ERROR_MESSAGE);
                        System.exit(-1);
                    }
                    grammarContextUrl_ = new File(tuberg.getCanonicalPath()).toURL();
                } catch (Exception exu) {
                    JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    System.exit(-1);
                }
            }
            Log.getInfo().writeln("context=" + grammarContextUrl_.toExternalForm());
        }
        // Each of these checks exits on failure, so after this method the state is valid and both
        // grammar flags and both locale flags come in pairs.
        if (!(startStateArg_.equals("on") || startStateArg_.equals("suspend") || startStateArg_.equals("off"))) {
            JOptionPane.showMessageDialog(this, "the state must be one of [on|suspend|off] ", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        if ((onGrammarArg_ != null) && (suspendGrammarArg_ == null)) {
            JOptionPane.showMessageDialog(this, "you have to define a suspendGrammar if you define a onGrammar", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        if ((suspendGrammarArg_ != null) && (onGrammarArg_ == null)) {
            JOptionPane.showMessageDialog(this, "you have to define a onGrammar if you define a suspendGrammar", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        if ((languageArg_ != null) && (countryArg_ == null)) {
            JOptionPane.showMessageDialog(this, "you have to define a country if you define a language", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        if ((countryArg_ != null) && (languageArg_ == null)) {
            JOptionPane.showMessageDialog(this, "you have to define a language if you define a country", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
    }

    /**
     @return helptext for parameters
     **/
    public String getArgString() {
        // This help text is shown with the unknown-parameter error.
        String res =
                "-engine * -mode * -language * -country *\n" +
                        "-grammarDir * -grammarContextUrl\n" +
                        "-grammar *.gram -onGrammar *.gram -suspendGrammar *.gram\n" +
                        "-dictation\n" +
                        "-state [on|suspend|off]\n" +
                        "-defaultSamplingRate -defaultSampleBits\n" +
                        "-font *\n";
        return res;
    }

    /** getNotepadResult.
     @return the formated string with spaces etc. for the  notepad
     @param r the result
     **/
    public String getNotepadResult(Result r) {
        // A recognized "hello world" gives " hello world\n", with a leading space from tokenFilter
        // and a closing newline.
        String written = getWritten(r);
        return written + "\n";
    }

    /** getSpoken.
     @return the spoken form of the best tokens
     @param r the result
     **/
    public String getSpoken(Result r) {
        // Tokens are concatenated through tokenFilter, so plain words come with a leading space:
        // "open", "file" gives " open file".
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < r.numTokens(); i++) {
            b.append(tokenFilter(r.getBestToken(i).getSpokenText()));
        }// for
        return b.toString();
    }

    /** getTags.
     @return the tags if available
     @param r the result
     **/
    public String getTags(Result r) {
        // Tags only make sense for a finalized rule result; dictation results, other results,
        // unfinalized ones and null tag arrays all give an empty string.
        if (r.getGrammar() instanceof DictationGrammar) return "";
        if (!(r instanceof FinalRuleResult)) return "";
        if (r.getResultState() == Result.UNFINALIZED) return "";
        StringBuffer tags = new StringBuffer();
        FinalRuleResult rr = (FinalRuleResult) r;
        if (rr.getTags() == null) return "";
        // Each tag is wrapped in braces and the tags are concatenated: ["a","b"] gives "{a}{b}".
        for (int i = 0; i < rr.getTags().length; i++) {
            tags.append("{");
            tags.append(rr.getTags()[i]);
            tags.append("}");
        }
        return tags.toString();
    }

    /** getWritten.
     @return the results written as it
     @param r the result
     **/
    public String getWritten(Result r) {
        // Only the best tokens are used; unfinalized ones are left out.
        return getWritten(r, false);
    }

    /** getWritten.
     @return the results written as it
     @param r            the result
     @param hypothethesis if true the unfinalized tokens are appended
     **/
    public String getWritten(Result r, boolean hypothethesis) {
        // With the flag set, the best tokens come first and the unfinalized tokens follow: best
        // "open" and unfinalized "the", "fi" give " open the fi". Null token arrays add nothing.
        StringBuffer b = new StringBuffer();
        ResultToken t[] = null;
        if (hypothethesis) {
            t = r.getBestTokens();
            if (t != null) {
                for (int i = 0; i < t.length; i++) {
                    b.append(tokenFilter(t[i].getWrittenText()));
                }// for
            }
            t = r.getUnfinalizedTokens();
        } else t = r.getBestTokens();
        if (t != null) {
            for (int i = 0; i < t.length; i++) {
                b.append(tokenFilter(t[i].getWrittenText()));
            }// for
        }
        return b.toString();
    }

    /** initData.
     <BR>fills the token mapping used by tokenFilter
     **/
    public void initData() {
        // The map is cleared first, so calling this again gives the same contents.
        mapping_.clear();
        // punctuation
        mapping_.put("%period%", ". ");
        mapping_.put("%dash%", " - ");
        mapping_.put("%comma%", ", ");
        mapping_.put("%exclamation_point%", "! ");
        mapping_.put("%question_mark%", "? ");
        mapping_.put("%colon%", ": ");
        mapping_.put("%semi_colon%", "; ");
        mapping_.put("%new_paragraph%", "\n\n");
        mapping_.put("%percent%", "% ");
        // technical symbols
        mapping_.put("%point%", ".");
        mapping_.put("%at%", "@");
        mapping_.put("%open_parenthesis%", " (");
        mapping_.put("%close_parenthesis%", ") ");
        mapping_.put("%doublequote%", " \"");
        mapping_.put("%undoublequote%", "\" ");
        mapping_.put("%dot%", ".");
        mapping_.put("%dots%", "... ");
        mapping_.put("%slash%", "/");
        mapping_.put("%quote%", " '");
        mapping_.put("%unquote%", "' ");
    }

    /** modeDescToString.
     @return the first matching enginemode as string
     @param mDesc the recognizermode
     **/
    public String modeDescToString(RecognizerModeDesc mDesc) {
        // Describes only the first engine matching mDesc, or a fixed message when none matches.
        String s;
        EngineModeDesc desc = null;
        Vector v = Central.availableRecognizers(mDesc);
        Enumeration enum_ = v.elements();
        if (enum_.hasMoreElements()) {
            desc = (EngineModeDesc) enum_.nextElement();
            String engine_name = desc.getEngineName();
            Locale l = desc.getLocale();
            String country = l.toString();
            s = " engine=" + engine_name + " mode=" + desc.getModeName() +
                    " locale=" + country;
        }
        else s = "no recognizer found";
        return s;
    }// modeDescToString

    /** parseArg.
     <BR>Here we have to define all supported parameters.
     Please set the settings to a default value!!! to make
     it easier on stand alone execution!
     @return the number of consumed arguments
     @param args the arguments
     @param i    start index of the arguments
     **/
    public int parseArg(String[] args, int i) {
        // Flags are matched exactly and case-sensitively. Each flag that takes a value reads
        // args[i + 1]; given last with no value, the index runs past the end and the exception
        // leaves the constructor. A repeated flag overwrites the earlier value, except -grammar,
        // which collects.
        if (args[i].equals("-engine")) {
            engineArg_ = args[i + 1];
            return 2;
        }// if
        if (args[i].equals("-mode")) {
            modeArg_ = args[i + 1];
            return 2;
        }// if
        if (args[i].equals("-country")) {
            countryArg_ = args[i + 1];
            return 2;
        }// if
        if (args[i].equals("-language")) {
            languageArg_ = args[i + 1];
            return 2;
        }// if
        if (args[i].equals("-onGrammar")) {
            onGrammarArg_ = args[i + 1];
            return 2;
        }// if
        if (args[i].equals("-suspendGrammar")) {
            suspendGrammarArg_ = args[i + 1];
            return 2;
        }// if
        if (args[i].equals("-font")) {
            fontNameArg_ = args[i + 1];
            return 2;
        }// if
        if (args[i].equals("-state")) {
            startStateArg_ = args[i + 1];
            return 2;
        }// if
        if (args[i].equals("-grammarContextUrl")) {
            grammarContextUrlArg_ = args[i + 1];
            return 2;
        }// if
        if (args[i].equals("-defaultSamplingRate")) {
            // A value that is not a whole number throws NumberFormatException out of the
            // constructor.
            defaultSamplingRateArg_ = new Integer(args[i + 1]).intValue();
            return 2;
        }// if
        if (args[i].equals("-defaultSampleBits")) {
            defaultSampleBitsArg_ = new Integer(args[i + 1]).intValue();
            return 2;
        }// if
        if (args[i].equals("-grammarDir")) {
            grammarDirArg_ = new File(args[i + 1]);
            return 2;
        }
        if (args[i].equals("-grammar")) {
            loadGramsArg_.add(args[i + 1]);
            return 2;
        }
        // The only flag without a value, so it consumes one word.
        if (args[i].equals("-dictation")) {
            dictationArg_ = true;
            return 1;
        }// if
        // 0 tells the caller the flag is unknown.
        return 0;
    }// parseArg

    /** printRecognizers.
     <BR>logs all installed recognizers
     **/
    public void printRecognizers() {
        // A descriptor with every field null matches each installed engine.
        RecognizerModeDesc mode = new RecognizerModeDesc(null, null, null, null, null, null);
        Vector v = Central.availableRecognizers(mode);
        Enumeration enum_ = v.elements();
        EngineModeDesc desc = null;
        Log.getInfo().writeln("installed recognizers:");
        int count = 0;
        while (enum_.hasMoreElements()) {
            desc = (EngineModeDesc) enum_.nextElement();
            String engine_name = desc.getEngineName();
            Locale l = desc.getLocale();
            String mode_name = desc.getModeName();
            // Each line is indexed from 0 and echoes the command-line flags, so an engine's values
            // can be copied into -engine, -mode, -country and -language.
            Log.getInfo().writeln("[" + count + "] -engine " + engine_name +
                    " -mode " + mode_name +
                    " -country " + l.getCountry() +
                    " -language " + l.getLanguage());
            count++;
        }// while
        // An empty list is reported on the error log.
        if (count == 0) Log.getErr().writeln("no recognizers found");
    }// printRecognizers

    /** processBackgroundGrammars.
     <BR>Helper to decide ifs a One Word Background grammar was found.
     <BR>The On and Suspend grammars would switch the recognizer than.
     <BR>If such a grammar was found the corresponding Action on the
     EventDispatcher will be called (so there is a
     <BR> GUI aktuallization)
     @param r the result to check
     **/
    public boolean processBackgroundGrammars(Result r) {
        // Only accepted results can switch state; the grammar is matched by name against the two
        // background grammars.
        if (r.getResultState() != Result.ACCEPTED) return false;
        Runnable c = null;
        Grammar g = r.getGrammar();
        if (onGrammar_ != null && onGrammar_.getName().equals(g.getName())) {
            Log.getInfo().writeln(">>>> RECOGNIZED ENGINE ON (" + getWritten(r) + ")");
            c = new Runnable() {
                public void run() {
                    onState_.doClick();
                }
            };
        } else if (suspendGrammar_ != null && suspendGrammar_.getName().equals(g.getName())) {
            Log.getInfo().writeln(">>>> RECOGNIZED ENGINE OFF (" + getWritten(r) + ")");
            c = new Runnable() {
                public void run() {
                    suspendState_.doClick();
                }
            };
        } else {
            return false;
        }
        // The click is queued on the event dispatch thread instead of running in the listener, and
        // true tells updateResultViews to stop there.
        javax.swing.SwingUtilities.invokeLater(c);
        return true;
    }

    /** selectRecognzier.
     <BR>exits if there is no recognizer for this mode
     <BR>allows selection of recognizer in the case where more than one is available.
     @param mode a recognizermodedesc to search
     **/
    public EngineModeDesc selectRecognzier(RecognizerModeDesc mode) {
        // No match ends the program; one match is taken as it is.
        Vector matching = Central.availableRecognizers(mode);
        if (matching.size() == 0) {
            JOptionPane.showMessageDialog(this, "no matching recognzier found for \n" + mode.toString(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        EngineModeDesc selModeDesc = null;
        if (matching.size() == 1) {
            selModeDesc = (EngineModeDesc) matching.get(0);
        } else {
            Enumeration enum_ = matching.elements();
            JComboBox box = new JComboBox();
            while (enum_.hasMoreElements()) {
                box.addItem(enum_.nextElement());
            }
            box.setSelectedIndex(0);
            // With several matches a combo box starting on the first is shown in a modal dialog,
            // and whatever is selected when it closes is used.
            JOptionPane.showMessageDialog(this, box, "Found multiple matching recognizers, please select one:", JOptionPane.PLAIN_MESSAGE);
            selModeDesc = (EngineModeDesc) box.getSelectedItem();
        }
        return selModeDesc;
    }

    /** tokenFilter.
     <BR>Extend here any Filter for test
     <BR>Or to replace certain token sequences.
     @param token the token to check
     **/
    public String tokenFilter(String token) {
        // Mapped tokens are replaced by their text; any other token gets a leading space, so
        // "%comma%" gives ", " and "hello" gives " hello".
        if (mapping_.containsKey(token)) return (String) mapping_.get(token);
        return " " + token;
    }

    /**
     * Shows a component inside a scroll pane, and its button moves the component into its own
     * frame and back; frame_ is null exactly while the component is in the panel.
     */
    private class DetachablePanel extends JPanel {
        JFrame frame_;
        String title_;
        Component comp_;
        JButton detach_;
        JPanel main_;

        public DetachablePanel(String title, Component comp) {
            super(new BorderLayout());
            title_ = title;
            comp_ = comp;
            JPanel buts = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            detach_ = new JButton("Detach");
            detach_.setSize(new Dimension(200, 10));
            detach_.setFocusPainted(false);
            detach_.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // The button toggles between detaching and attaching, depending on whether a
                    // frame exists.
                    if (frame_ == null) detach();
                    else attach();
                }
            });
            buts.add(detach_);
            main_ = new JPanel();
            main_.add(comp_);
            add(new JScrollPane(main_), BorderLayout.CENTER);
            add(buts, BorderLayout.NORTH);
        }

        public void attach() {
            // Disposing the frame fires windowClosed, which puts the component back.
            frame_.dispose();
        }

        public void detach() {
            // Adding comp_ to the new frame's content pane takes it out of main_, because a Swing
            // component has only one parent.
            remove(comp_);
            frame_ = new JFrame(title_);
            frame_.getContentPane().add(comp_);
            frame_.setIconImage(MTIspeech.this.getIconImage());
            frame_.setLocation(50, 50);
            frame_.setSize(comp_.getPreferredSize());
            frame_.addWindowListener(new WindowAdapter() {
                // Runs after dispose, both from attach and from the frame's close button, and
                // resets the panel to its attached state.
                public void windowClosed(WindowEvent we) {
                    // put the component back into the panel
                    frame_ = null;
                    main_.add(comp_);
                    detach_.setText("Detach");
                }
            });
            frame_.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame_.show();
            // The panel is laid out and repainted now that its component has moved to the frame.
            validate();
            repaint();
            detach_.setText("Attach");
        }
    }

    /**
     * Shows results in a table above a parse tree; results_ backs the table model, and table rows
     * are indexes into it.
     */
    private class HistoryView extends JSplitPane {
        JTable resultTable_ = new JTable();
        JTree parseTree_ = new JTree();
        ArrayList results_ = new ArrayList();

        public HistoryView() {
            super(JSplitPane.VERTICAL_SPLIT);
            parseTree_.setCellRenderer(new RuleParseCellRenderer());
            parseTree_.setBackground(Color.white);
            parseTree_.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(), false));
            parseTree_.addMouseListener(new MouseAdapter() {
                // With true, each node is expanded before its children; with false, children are
                // collapsed first and the node last.
                private void expandPath(TreePath path, boolean expand) {
                    if (expand) parseTree_.expandPath(path);
                    Object leaf = path.getLastPathComponent();
                    for (int i = 0; i < parseTree_.getModel().getChildCount(leaf); i++) {
                        Object child = parseTree_.getModel().getChild(leaf, i);
                        expandPath(path.pathByAddingChild(child), expand);
                    }
                    if (!expand) parseTree_.collapsePath(path);
                }

                public void mouseReleased(MouseEvent mouseEvent) {
                    // The popup opens on release; the row under the mouse is selected first, and a
                    // click outside any row shows nothing.
                    if (mouseEvent.isPopupTrigger()) {
                        int selRow = parseTree_.getRowForLocation(mouseEvent.getX(), mouseEvent.getY());
                        parseTree_.setSelectionRow(selRow);
                        final TreePath path = parseTree_.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
                        if (path == null) return;
                        JPopupMenu pop = new JPopupMenu();
                        path.getLastPathComponent();
                        pop.add(new AbstractAction("expand") {
                            public void actionPerformed(ActionEvent actionEvent) {
                                parseTree_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                expandPath(path, true);
                                parseTree_.setCursor(Cursor.getDefaultCursor());
                            }
                        });
                        pop.show(parseTree_, mouseEvent.getX(), mouseEvent.getY());
                    }
                }
            });
            // The table is built around HistoryTableModel; rows cannot be reordered by column and
            // only row selection is allowed.
            resultTable_ = new JTable(new HistoryTableModel());
            resultTable_.getColumnModel().setColumnSelectionAllowed(false);
            resultTable_.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            resultTable_.setColumnSelectionAllowed(false);
            resultTable_.setRowSelectionAllowed(true);
            resultTable_.getTableHeader().setReorderingAllowed(false);
            // Keeps the Type column narrow.
            resultTable_.getColumnModel().getColumn(0).setMaxWidth(60);
            resultTable_.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent listSelectionEvent) {
                    int row = resultTable_.getSelectedRow();
                    // No selection, a dictation result or any parse failure leaves an empty tree.
                    if (row < 0) {
                        parseTree_.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(), false));
                        return;
                    }
                    Result r = (Result) results_.get(row);
                    if (r.getGrammar() instanceof DictationGrammar) {
                        parseTree_.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(), false));
                        return;
                    }
                    try {
                        FinalRuleResult rr = (FinalRuleResult) r;
                        RuleGrammar ruleGrammar = (RuleGrammar) rr.getGrammar();
                        // The best result (N-best index 0) is parsed against the rule named for
                        // its first token, and the parse becomes the tree model.
                        RuleParse cp = ruleGrammar.parse(rr, 0, rr.getRuleName(0));
                        parseTree_.setModel(new RuleParseTreeModel(cp));
                    } catch (Exception ex) {
                        parseTree_.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(), false));
                    }
                }
            });
            setDividerLocation(0.5);
            Dimension d = new Dimension(100, 100);
            JScrollPane resultScroll = new JScrollPane(resultTable_);
            resultScroll.setMinimumSize(d);
            resultScroll.setPreferredSize(d);
            resultScroll.setMaximumSize(d);
            JScrollPane resultTree = new JScrollPane(parseTree_);
            resultTree.setBackground(Color.white);
            resultTree.setMinimumSize(d);
            resultTree.setPreferredSize(d);
            resultTree.setMaximumSize(d);
            setTopComponent(resultScroll);
            // In a vertical split the right component is the bottom one, so the parse tree sits
            // below the table.
            setRightComponent(resultTree);
        }

        /**
         * Overridden to do nothing, so the font passed in the constructor has no effect on this
         * view.
         */
        public void setFont(Font font) {
            // font changes are ignored
        }

        public void append(Result result) {
            // The new result is always the last row; with three results the insert is reported for
            // row 2 only.
            results_.add(result);
            HistoryTableModel model = (HistoryTableModel) resultTable_.getModel();
            model.fireTableRowsInserted(results_.size() - 1, results_.size() - 1);
        }

        /**
         * A read-only view of results_ with six String columns; setValueAt ignores writes.
         */
        private class HistoryTableModel extends AbstractTableModel {
            public Class getColumnClass(int columnIndex) {
                return String.class;
            }

            public int getColumnCount() {
                return 6;
            }

            public String getColumnName(int column) {
                if (column == 0) return "Type";
                else if (column == 1) return "Written Form";
                else if (column == 2) return "Spoken Form";
                else if (column == 3) return "Tags";
                else if (column == 4) return "Grammar";
                else if (column == 5) return "Rule";
                return "?";
            }

            public int getRowCount() {
                return results_.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                Result r = (Result) results_.get(rowIndex);
                if (columnIndex == 0) {
                    // Dictation is reported before the state, so a rejected dictation result still
                    // shows as "Dictation".
                    if (r.getGrammar() instanceof DictationGrammar) return "Dictation";
                    if (r.getResultState() == Result.ACCEPTED) return "Accepted";
                    else return "Rejected";
                } else if (columnIndex == 1) return getWritten(r);
                else if (columnIndex == 2) return getSpoken(r);
                else if (columnIndex == 3) return getTags(r);
                else if (columnIndex == 4) {
                    if (r.getGrammar() == null) return "";
                    return r.getGrammar().getName();
                } else if (columnIndex == 5) {
                    // Shows the rule of the first token for final rule results; dictation results
                    // show a marker and any exception shows an empty cell.
                    if (r instanceof FinalRuleResult) {
                        try {
                            if (r.getGrammar() instanceof DictationGrammar) return "<dictation result>";
                            FinalRuleResult rr = (FinalRuleResult) r;
                            return rr.getRuleName(0);
                        } catch (Exception ex) {
                        }
                    }
                    return "";
                }
                return "?";
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            public void setValueAt(Object value, int rowIndex, int columnIndex) {
            }
        }
    }

    /**
     * Holds one grammar per tab with its source file, an enable checkbox and editable JSGF text;
     * the state handlers read getRuleGrammar and isGrammarEnabled.
     */
    private class RuleGrammarView extends JPanel {
        JTextArea jsgf_ = null;
        JCheckBox enable_ = new JCheckBox("enable grammar", true);
        RuleGrammar grammar_;
        File filename_;

        public RuleGrammarView(RuleGrammar grammar, File grammarFile) {
            super(new BorderLayout());
            grammar_ = grammar;
            filename_ = grammarFile;
            JPanel cb = new JPanel(new FlowLayout(FlowLayout.LEFT));
            jsgf_ = new JTextArea();
            try {
                StringBuffer buf = new StringBuffer();
                // The source file is read as SJIS; if reading fails, the grammar's own text form
                // is shown instead.
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(grammarFile), "SJIS"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    buf.append(line);
                    buf.append("\n");
                }
                reader.close();
                jsgf_.setText(buf.toString());
            } catch (Exception e) {
                jsgf_.setText(grammar_.toString());
            }
            jsgf_.setEditable(true);
            enable_.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // A checkbox change is applied and committed at once, whatever the current
                        // state; the on handler also reads it later.
                        grammar_.setEnabled(enable_.isSelected());
                        recognizer_.commitChanges();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            cb.add(enable_);
            JButton remove = new JButton("Remove");
            cb.add(remove);
            remove.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // The engine's delete may fail without effect on the rest; then the change
                        // is committed while suspended, and the code waits for listening unless
                        // the engine is paused.
                        if (grammar_ != null) {
                            try {
                                recognizer_.deleteRuleGrammar(grammar_);
                            } catch (Exception ex) {
                            }
                            recognizer_.suspend();
                            recognizer_.waitEngineState(Recognizer.SUSPENDED);
                            recognizer_.commitChanges();
                            if (!recognizer_.testEngineState(Recognizer.PAUSED))
                                recognizer_.waitEngineState(Recognizer.LISTENING);
                            // When neither dictation nor any rule grammar remains, on is disabled
                            // and off is clicked. The background grammars count as rule grammars
                            // here.
                            if (!dictation_ && (recognizer_.listRuleGrammars() == null ||
                                    recognizer_.listRuleGrammars().length == 0)) {
                                onState_.setEnabled(false);
                                offState_.doClick();
                            }
                        }
                        // The tab is removed even when the grammar was already null.
                        grammarTab_.remove(RuleGrammarView.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            JButton save = new JButton("Save");
            cb.add(save);
            save.setEnabled(false);
            save.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // Writes the edited text back to the source file as SJIS; only Save is
                        // disabled afterwards, and the red text stays until Commit.
                        BufferedWriter writer = new TextWriter(filename_.getAbsolutePath(), "SJIS");
                        writer.write(jsgf_.getText());
                        writer.close();
                        save.setEnabled(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            final JButton commit = new JButton("Commit");
            cb.add(commit);
            commit.setEnabled(false);
            commit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // drop the old grammar, then load the edited text
                        try {
                            // The old grammar is deleted in its own try so that a failed delete
                            // still lets the edited text load.
                            recognizer_.suspend();
                            recognizer_.waitEngineState(Recognizer.SUSPENDED);
                            recognizer_.deleteRuleGrammar(grammar_);
                            recognizer_.commitChanges();
                            if (!recognizer_.testEngineState(Recognizer.PAUSED))
                                recognizer_.waitEngineState(Recognizer.LISTENING);
                        } catch (Exception ex) {
                        }
                        recognizer_.suspend();
                        recognizer_.waitEngineState(Recognizer.SUSPENDED);
                        // The edited text is loaded as a new grammar and replaces grammar_, so
                        // later calls to getRuleGrammar return it.
                        grammar_ = recognizer_.loadJSGF(new StringReader(jsgf_.getText()));
                        // The grammar is enabled only when its checkbox is set and the on state is
                        // current.
                        grammar_.setEnabled(enable_.isSelected() && onState_.isSelected());
                        recognizer_.commitChanges();
                        if (!recognizer_.testEngineState(Recognizer.PAUSED))
                            recognizer_.waitEngineState(Recognizer.LISTENING);
                        // A successful commit disables Commit and turns the text back to black; on
                        // failure the dialog shows the engine's message and the text stays red.
                        commit.setEnabled(false);
                        jsgf_.setForeground(Color.black);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(MTIspeech.this, ex.getMessage(), "Grammar update failed", JOptionPane.ERROR_MESSAGE);
                        ex.printStackTrace();
                    }
                }
            });
            // Each kind of edit marks the text as changed: Commit is enabled, Save is enabled when
            // there is a source file, and the text turns red.
            jsgf_.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent documentEvent) {
                    commit.setEnabled(true);
                    save.setEnabled(filename_ != null);
                    jsgf_.setForeground(Color.red);
                }

                public void insertUpdate(DocumentEvent documentEvent) {
                    commit.setEnabled(true);
                    save.setEnabled(filename_ != null);
                    jsgf_.setForeground(Color.red);
                }

                public void removeUpdate(DocumentEvent documentEvent) {
                    commit.setEnabled(true);
                    save.setEnabled(filename_ != null);
                    jsgf_.setForeground(Color.red);
                }
            });
            add(new JScrollPane(jsgf_), BorderLayout.CENTER);
            add(cb, BorderLayout.SOUTH);
        }

        /**
         * The state handlers read this grammar, which Commit may have replaced.
         */
        public RuleGrammar getRuleGrammar() {
            return grammar_;
        }

        /**
         * Reports the checkbox, which the on handler applies to the grammar.
         */
        public boolean isGrammarEnabled() {
            return enable_.isSelected();
        }
    }
}
