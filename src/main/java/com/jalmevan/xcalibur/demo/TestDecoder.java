/*
 * Runs a dictation window driven by a JSAPI speech recognizer. The constructor parses command-line
 * options, creates and allocates a recognizer with its dictation grammar enabled, lays out a Swing
 * frame around a DictationPane, and attaches a ResultDumper as result listener. The recognizer
 * pushes result events to ResultDumper, which turns tokens into text through filter, writes
 * hypotheses into the pane and, on acceptance, plays the audio and can save it with a transcript.
 * Button clicks reach actionPerformed, which pauses or resumes recognition, opens the engine's
 * property or speaker panels, clears the pane or saves its text. The outer object and the inner
 * listener share recognizer_ and dp_.
 */
package com.jalmevan.xcalibur.demo;

import com.jalmevan.xcalibur.base.LineParser;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.TextWriter;
import com.jalmevan.xcalibur.gui.DictationPane;
import com.jalmevan.xcalibur.jsapi.AudioClip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.speech.EngineEvent;
import javax.speech.EngineModeDesc;
import javax.speech.Central;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.SpeakerManager;
import javax.speech.recognition.SpeakerProfile;
import javax.speech.recognition.FinalResult;
import javax.speech.recognition.RecognizerAdapter;
import javax.speech.recognition.ResultAdapter;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Simple dictation demo application using a JSAPI recognizer.
 */
public class TestDecoder extends RecognizerAdapter implements ActionListener {

	/**
	 * Written by ResultDumper callbacks and read or emptied by the Save and Clear buttons.
	 */
	private DictationPane dp_;
	private JButton speech_; 
	private JButton config_;
	private JButton spkChange_;
	private JButton clear_;
	private JButton save_;
	private JButton calibrate_;
	/**
	 * Holds only the Speech button, placed at the top of the frame.
	 */
	public JPanel  buttonPanel_;
	private JPanel  optionPanel_;
	private JLabel label_;

	/**
	 * Index shared by beamValues_ and beamNames_; 2 selects 0.5f and its label "0.5 ".
	 */
	protected int defaultBeams_ = 2;
	protected float beamValues_[] =  {0.0f, 0.25f, 0.5f, 0.75f, 1.0f}; 
	/**
	 * Labels padded to four characters, matching beamValues_ position by position.
	 */
	protected String beamNames_[] =  {"0.0 ", "0.25", "0.5 ", "0.75", "1.0 "}; 

	/**
	 * Changed only by toggleRecording, which picks pause or resume from its current value.
	 */
	private boolean recording_ = false;
	protected Recognizer recognizer_;
	protected ResultDumper dumper_;

	/**
	 * Inner class, so it reaches the outer dp_, recognizer_ and filter directly.
	 */
	public class ResultDumper extends ResultAdapter {

		/**
		 * Numbers saved recordings from 1; reset by setAdcBasename and raised after each save
		 * attempt, successful or not.
		 */
		int cnt_ = 1;
		/**
		 * Directory for saved recordings; null turns saving off.
		 */
		String adcBaseName_ = null;

		/** Builds the written text of the tokens, adding the spoken form in
		 * brackets where it differs from the written form.
		 * 
		 * @param tokens
		 * @return
		 */
		protected String filterFur(ResultToken[] tokens) {
			StringBuffer buffer = new StringBuffer(256);
			for (int i = 0; i < tokens.length; i++) {
				String written = tokens[i].getWrittenText();
				String spoken  = tokens[i].getSpokenText();
				// Written "2" with spoken "two" gives "2[two] ", while matching forms give just
				// the word and a space.
				boolean isSame = written.equals(spoken);
				buffer.append(written);
				if (!isSame) {
					buffer.append("[");
					buffer.append(spoken);
					buffer.append("]");
				}
				buffer.append(" ");
			}
			// An empty token array yields an empty string.
			return new String(buffer);
		}

		/** Plays the accepted result, optionally saves its audio and transcript,
		 * and commits it to the dictation pane.
		 */
		public void resultAccepted(ResultEvent e) {
			// Accepted events come from finalized results, which is why the source is cast to
			// FinalResult.
			FinalResult result = (FinalResult) e.getSource();
			ResultToken tokens[] = result.getBestTokens();
			if (result.isAudioAvailable()) {
				result.getAudio().play();
				if (adcBaseName_ != null) {
					try {
						SpeakerManager spm = recognizer_.getSpeakerManager();
						// A missing manager or profile falls back to the speaker id "unk".
						if (spm == null) { System.err.println("NO SPEAKER MANAGER"); } 
						SpeakerProfile prf = (spm == null) ? null : spm.getCurrentSpeaker();
						String spkId = null;
						if (prf == null) { 
							spkId = "unk";
						} else {
							spkId = prf.getName();
						}
						// With base "rec", speaker "spk1" and count 3 this gives "rec/spk1.3", and
						// the transcript goes to "rec/spk1.3.trs".
						String fn = adcBaseName_ + "/" + spkId + "." + cnt_;
						Log.getInfo().writeln("Saving adc to " + fn);
						((AudioClip)result.getAudio()).saveAdc(fn);
						// Transcript line holds the speaker id, the recording path and the quoted
						// text from filterFur, encoded as EUC_JP.
						BufferedWriter bw = new TextWriter(fn + ".trs", "EUC_JP");
						try {
							bw.write(spkId + " " + fn + " " + "\"" + filterFur(tokens) + "\"\n");
						} finally {
							bw.close();
						}
					} catch (Exception ex) {
						// Any save failure is printed and dropped so the result still reaches the
						// pane below.
						ex.printStackTrace(System.err);
					}
					// Raised even after a failure, so a failed save leaves a gap in the numbering.
					++cnt_;
				}
			}
			// Accepted results are passed as final, and updates in resultUpdated as non-final. Both get a
			// trailing newline.
			dp_.setHypothesis(filter(tokens) + "\n", true);
			// Called after the final setHypothesis, so the text committed is that of the accepted
			// tokens.
			dp_.commitUtterance();
		}

		/** Shows the unfinalized tokens of an updated result as a hypothesis.
		 */
		public void resultUpdated(ResultEvent e) {
			Result result = (Result)e.getSource();
			ResultToken unfinalized[] = result.getUnfinalizedTokens();
			// filter returns "" for a null array, so an update without unfinalized tokens still
			// sets a lone newline.
			dp_.setHypothesis(filter(unfinalized) + "\n", false);
		}

		/**
		 * Called once from the constructor; a null path disables saving.
		 */
		public void setAdcBasename(String adcPath) {
			adcBaseName_ = adcPath;
			cnt_ = 1;
		}
	}

	/** Creates the recognizer and the GUI.
	 * 
	 * @param args command line options (-mode, -engine, -language, -country, -adcPath)
	 */
	public TestDecoder(String args[]) {
		// command line options
		String[][] params = {
				{"-adcPath", "String", "if set adc-recordings will be written to this path, default: null"},
				{"-mode", "String", "engine mode to use "},
				{"-engine", "String", "engine name to use"},
				{"-language", "String", "language to use (requires that country has value)"},
				{"-country", "String", "country to use (requires that language has value) "},
		};

		// A parse error prints usage and ends the process with status 0.
		LineParser cmdParser = new LineParser();
		try {
			cmdParser.parse(params, args);
		} catch (ParseException pe) {
			System.err.println(pe);
			System.err.println("Usage: java TestDecoder " + cmdParser.toString());
			System.exit(0);
		}

		String mode = null;
		if (cmdParser.isDefined("-mode"))  { mode = cmdParser.getStringValue("-mode"); }
		String engine = null;
		if (cmdParser.isDefined("-engine"))  { engine = cmdParser.getStringValue("-engine"); }
		String language = null;
		if (cmdParser.isDefined("-language")) { language = cmdParser.getStringValue("-language"); }
		String country = null;
		if (cmdParser.isDefined("-country")) { country = cmdParser.getStringValue("-country"); }
		String adcPath = null;
		if (cmdParser.isDefined("-adcPath")) { adcPath = cmdParser.getStringValue("-adcPath"); }

		// Language and country must be given together; either one alone exits with status -1.
		if ((language == null) && (country != null)) {
			System.err.println("you have to set the language if you set the country");
			System.exit(-1);
		}
		if ((language != null) && (country == null)) {
			System.err.println("you have to set the country if you set the language");
			System.exit(-1);
		}

		// With neither given, the default locale fills both, so the locale is always set below.
		if ((language == null) && (country == null)) {
			// Both values come from the default locale when neither option is given.
			country = Locale.getDefault().getCountry();
			language = Locale.getDefault().getLanguage();
		}
		System.err.println("request mode = " + mode);
		System.err.println("request engine = " + engine);
		System.err.println("request language = " + language);
		System.err.println("request country = " + country);
		System.err.println("request adcPath = " + adcPath);

		recognizer_ = null;
		try {
			// register the engine central
			Central.registerEngineCentral("com.jalmevan.xcalibur.jsapi.EngineCentral");

			// describe the requested engine
			EngineModeDesc desc = new EngineModeDesc();
			// Only options that were given are put into the description; unset fields leave the
			// choice to the engine central.
			if (null != engine)
				desc.setEngineName(engine);
			if (null != mode)
				desc.setModeName(mode);
			if (null != language && null != country)
				desc.setLocale(new Locale(language, country));
			// A null return means no engine matched and becomes an exception handled below.
			recognizer_ = Central.createRecognizer(desc);
			if (recognizer_ != null) {

				// callback functions for monitor
				recognizer_.addEngineListener(this);

				// allocate an engine
				recognizer_.allocate();

				// enable dictation
				recognizer_.getDictationGrammar(null).setEnabled(true);
				// Commits the enabled dictation grammar so it takes effect.
				recognizer_.commitChanges();
			} else {
				throw new IllegalArgumentException("Couldn't create recognizer");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any creation or allocation failure exits with status -1 before the GUI is built.
			System.exit(-1);
		}

		// Set up the GUI ...

		try {
			// A failure here only logs a warning and keeps the default look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Log.getErr().writeln("*** WARNING: Can't set look and feel:");
		}


		final JFrame frame = new JFrame("JSAPI 1.0 Example Application");
		frame.addWindowListener(new WindowAdapter() {
			// Closing the main window ends the whole process.
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});

		dp_ = new DictationPane();

		// Now layout the speech control button ...
		speech_ = new JButton("Speech");
		speech_.setFont(new Font("serif", Font.PLAIN,20));
		spkChange_ = new JButton("Speaker Manager");
		config_ = new JButton("Config");
		clear_ = new JButton("Clear");
		save_ = new JButton("Save");
		buttonPanel_ = new JPanel();
		optionPanel_ = new JPanel();

		speech_.addActionListener(this);
		spkChange_.addActionListener(this);
		config_.addActionListener(this);
		clear_.addActionListener(this);
		save_.addActionListener(this);
		// The run of spaces gives the empty label its width in the option panel.
		label_ = new JLabel("                                                  ", SwingConstants.RIGHT);


		// and put the button, label and text window in the frame ...
		Container contentPane = frame.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(buttonPanel_, "North");
		contentPane.add(dp_, "Center");
		contentPane.add(optionPanel_, "South");
		buttonPanel_.add(speech_);
		optionPanel_.add(spkChange_);
		optionPanel_.add(config_);
		optionPanel_.add(clear_);
		optionPanel_.add(save_);
		optionPanel_.add(label_);

		frame.setSize(800, 600);
		frame.setVisible(true);

		dp_.setTextBackground(Color.lightGray);
		dp_.setTextFont("ms mincho", 20);
		dp_.setTextColor(Color.red);

		// Attached only after dp_ exists, so result callbacks always have a pane to write into.
		dumper_ = new ResultDumper();
		dumper_.setAdcBasename(adcPath);
		recognizer_.addResultListener(dumper_);

		// Focus request followed by commitChanges so the request is applied.
		recognizer_.requestFocus();
		recognizer_.commitChanges();
	}

	/**
	 * Synchronized so concurrent clicks cannot flip the flag twice between pause and resume; the
	 * button turns red while listening and grey while paused.
	 */
	private synchronized void toggleRecording() {
		try {
			if (recording_) {
				recording_ = false;
				recognizer_.pause();	// Pause rather than stop...
				speech_.setBackground(Color.lightGray);
			} else {
				recording_ = true;
				recognizer_.resume();	// Unpause (resume)
				speech_.setBackground(Color.red);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Dispatches on the identity of the clicked button.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == speech_) {
			toggleRecording();
		} else if (ev.getSource() == config_) {
			try {
				// A control component that is already a Window is shown directly; any other
				// component is wrapped in a new frame.
				Component controlComp = recognizer_
				.getRecognizerProperties().getControlComponent();
				if (controlComp instanceof Window)
					((Window) controlComp).show();
				else {
					JFrame popupFrame = new JFrame("Recognizer Properties");
					// The empty handler keeps closing this popup from ending the process; the
					// frame's default close operation just hides it.
					popupFrame.addWindowListener(new WindowAdapter() {
						public void windowClosing(WindowEvent ev) {
						}
					});
					popupFrame.getContentPane().add(controlComp);
					popupFrame.pack();
					popupFrame.show();
				}
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}
		} else if (ev.getSource() == spkChange_) {
			SpeakerManager mgr = recognizer_.getSpeakerManager();

			Component controlComp = mgr.getControlComponent();
			// The speaker panel opens only when the manager supplies a control component.
			if (controlComp != null) {
				if (controlComp instanceof Window)
					((Window) controlComp).show();
				else {
					JFrame popupFrame = new JFrame("Recognizer Properties");
					popupFrame.addWindowListener(new WindowAdapter() {
						public void windowClosing(WindowEvent ev) {
						}
					});
					popupFrame.getContentPane().add(controlComp);
					popupFrame.pack();
					popupFrame.show();
				}
			}
		} else if (ev.getSource() == clear_) {
			dp_.clear();
		} else if (ev.getSource() == save_) {
			// A cancelled dialog returns null and skips saving.
			String fileName = fileSelect(".");

			if (fileName != null)
				try {
					// Writes each whitespace-separated token of the pane on its own line in SJIS,
					// so "a b\nc" becomes three lines.
					BufferedWriter writer = new TextWriter(fileName, "SJIS");
					StringTokenizer tokenizer = new StringTokenizer(dp_
							.getText());
					String sep = System.getProperty("line.separator");

					try {
						while (tokenizer.hasMoreTokens())
							writer.write(tokenizer.nextToken() + sep);
					} finally {
						writer.close();
					}
				} catch (IOException io) {
					// Write errors are logged, not rethrown.
					Log.getErr().writeln(
							"Can't write to file: " + fileName + "\n" + io);
				}
		}
	}

	public static void main(String args[]) {
		// All setup happens in the constructor; Swing's event thread keeps the program running
		// afterwards.
		new TestDecoder(args);
	}

	/**
	 * Appends each token's written text plus a space, so tokens "a" and "b" give "a b "; null
	 * gives "".
	 */
	public String filter(ResultToken token[]) {
		if (token == null)
			return "";

		StringBuffer buffer = new StringBuffer(256);

		for (int i = 0; i < token.length; i++) {
			buffer.append(token[i].getWrittenText());
			buffer.append(' ');
		}
		return new String(buffer);
	}

	public void saveSpeakerProfile() {
		// Reads the current profile from the recognizer's speaker manager before deciding whether
		// to save it.
		SpeakerProfile prf = recognizer_.getSpeakerManager()
		.getCurrentSpeaker();

		// A profile whose getId() is "<Unknown>" is not saved.
		if (!prf.getId().equals("<Unknown>")) {
			Log.getInfo().writeln("Saving speaker profile:" + prf.getId());
			recognizer_.getSpeakerManager().saveCurrentSpeakerProfile();
		}
	}

	/**
	 * Opens a modal save dialog on a hidden parent frame; show blocks until the user picks a file
	 * or cancels.
	 */
	public String fileSelect(String baseDir) {
		Frame top = new Frame();
		FileDialog openFile = new FileDialog(top, "Save", FileDialog.SAVE);

		openFile.setDirectory(baseDir);
		openFile.show();

		String inName = openFile.getFile();
		// Cancel leaves no file name; both windows are disposed on this path and the other.
		if (null == inName) {
			openFile.dispose();
			top.dispose();
			return null;
		}

		String inDir = openFile.getDirectory();

		openFile.dispose();
		top.dispose();

		// Joins directory and name, so "/tmp/" and "out.txt" give "/tmp/out.txt".
		return new File(inDir, inName).getPath();
	}

	/**
	 * Registered as engine listener in the constructor, so allocation events land here and are
	 * ignored.
	 */
	public synchronized void engineAllocated(EngineEvent ev) {
	}
}
