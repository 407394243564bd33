/*
 * Runs a Swing dictation demo on top of a JSAPI speech recognizer. The constructor reads the
 * command-line options, creates and allocates a recognizer for the requested engine, mode and
 * locale, loads two one-phrase command grammars and builds a window around a dictation pane. The
 * Speech button pauses and resumes listening, while the dictation button or the spoken commands
 * switch between command-only and dictation grammars. Accepted results go to the inner result
 * listener, which either flips the dictation mode or writes mapped text into the pane, and which
 * also saves audio and a transcript for each utterance when an audio path was given.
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
import java.io.StringReader;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.speech.EngineEvent;
import javax.speech.EngineModeDesc;
import javax.speech.Central;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.SpeakerManager;
import javax.speech.recognition.SpeakerProfile;
import javax.speech.recognition.FinalResult;
import javax.speech.recognition.RecognizerAdapter;
import javax.speech.recognition.ResultAdapter;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TestDecoder2 extends RecognizerAdapter implements ActionListener
{

	/**
	 * Confidence level saved by dictation(true) and restored by dictation(false); it holds a real
	 * value only after dictation has been turned on once.
	 */
	protected float conf_;

	// start at beam level 2 (0,25,50,75,100 range)
	protected int  defaultBeams_ = 2;
	/**
	 * Parallel arrays: beamNames_[i] labels beamValues_[i], so index 2 (defaultBeams_) is 0.5.
	 */
	protected float beamValues_[] = { 0.0f, 0.25f, 0.5f, 0.75f, 1.0f };
	protected String beamNames_[]  = { "0.0 ", "0.25", "0.5 ", "0.75", "1.0 " };

	/**
	 * Maps the written form of punctuation tokens to the text that filter inserts; initMapping
	 * fills it.
	 */
	protected HashMap mapping_ = new HashMap();

	protected Recognizer recognizer_;

	/**
	 * Matches "turn dictation off" and is enabled only while dictation is on.
	 */
	protected RuleGrammar  offGrammar_;
	/**
	 * Matches "turn dictation on" and is enabled only while dictation is off.
	 */
	protected RuleGrammar  onGrammar_;

	private JButton spkChange_;
	protected ResultDumper dumper_;

	private JButton calibrate_;

	private JButton config_;

	/**
	 * True while the recognizer is resumed; only toggleRecording changes it.
	 */
	private boolean recording_ = false;

	private DictationPane dp_;
	private JButton speech_;

	private JButton clear_;

	private JButton save_;

	public JPanel buttonPanel_;
	private JPanel optionPanel_;

	/**
	 * Its action command, "on" or "off", records which mode the next click switches to.
	 */
	private JButton dict_;

	/**
	 * Suspends the recognizer and waits for SUSPENDED so the confidence and grammar changes take
	 * effect together at commitChanges. Turning on saves the confidence and drops it to 0, then
	 * enables dictation and the off grammar; turning off restores the saved confidence. Exceptions
	 * are printed, not rethrown.
	 */
	private void dictation( boolean on ) {
		try {
			recognizer_.suspend();
			recognizer_.waitEngineState(Recognizer.SUSPENDED);

			if( on ) {
				conf_ = recognizer_.getRecognizerProperties().getConfidenceLevel();
				recognizer_.getRecognizerProperties().setConfidenceLevel( 0 );
			} else {
				recognizer_.getRecognizerProperties().setConfidenceLevel( conf_ );
			}

			onGrammar_.setEnabled(! on );
			offGrammar_.setEnabled( on );

			recognizer_.getDictationGrammar( null ).setEnabled( on );

			recognizer_.commitChanges();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public TestDecoder2( String[] args )
	{
		LineParser parser;
		// Each row gives an option name, its value type and its help text for LineParser.
		String usage[][] = {
			{ "-adcPath", "String", "if set adc-recordings will be written to this path, default: null" },
			{ "-mode", "String", "engine mode to use " },
			{ "-engine", "String", "engine name to use" },
			{ "-language", "String", "language to use (requires that country has value)" },
			{ "-country",  "String", "country to use (requires that language has value) " }
		};
		parser = new LineParser();

		try {
			parser.parse( usage, args );
		} catch ( ParseException e ) {
			System.err.println( e );
			System.err.println( "Usage: java TestDecoder2 " + parser.toString() );
			// On a parse error the message and usage are printed and the process ends.
			System.exit( 0 );
		}

		String modestr      = parser.isDefined( "-mode" ) ? parser.getStringValue( "-mode" ) : null;
		String enginestr    = parser.isDefined( "-engine" ) ? parser.getStringValue( "-engine" ) : null;
		String languagestr  = parser.isDefined( "-language" ) ? parser.getStringValue( "-language" ) : null;
		String countrystr   = parser.isDefined( "-country" ) ? parser.getStringValue( "-country" ) : null;
		String adcPathstr   = parser.isDefined( "-adcPath" ) ? parser.getStringValue( "-adcPath" ) : null;

		// Language and country must be given together; exactly one of them ends the process with
		// -1, and neither falls back to the default locale.
		if( languagestr == null && countrystr != null ) {
			System.err.println( "you have to set the language if you set the country" );
			System.exit( -1 );
		}
		if( countrystr == null && languagestr != null ) {
			System.err.println( "you have to set the country if you set the language" );
			System.exit( -1 );
		}
		if( countrystr == null && languagestr == null ) {
			// both not set
			countrystr = Locale.getDefault().getCountry();
			languagestr = Locale.getDefault().getLanguage();
		}

		System.err.println( "request mode = " + modestr );
		System.err.println( "request engine = " + enginestr );
		System.err.println( "request language = " + languagestr );
		System.err.println( "request country = " + countrystr );
		System.err.println( "request adcPath = " + adcPathstr );


		recognizer_ = null;

		try {
			// Registers the engine central by class name so that Central.createRecognizer can find
			// this engine.
			Central.registerEngineCentral("com.jalmevan.xcalibur.jsapi.EngineCentral" );

			EngineModeDesc desc = new EngineModeDesc();
			if ( enginestr != null ) desc.setEngineName( enginestr );
			if ( modestr != null ) desc.setModeName( modestr );
			// After the checks above, both strings are set here, so the locale is always applied.
			if ( languagestr != null && countrystr != null )
				desc.setLocale( new Locale( languagestr, countrystr ) );
			recognizer_ = Central.createRecognizer( desc );

			// Central.createRecognizer returns null when no engine matches; the exception is
			// caught below, which exits with -1.
			if ( recognizer_ == null ) {
				throw new IllegalArgumentException( "Couldn't create recognizer" );
			}
			// The listener is added before allocate so it can receive the allocation events.
			recognizer_.addEngineListener( this );
			recognizer_.allocate();

			// Starts in command mode, with dictation off and only the "on" command grammar
			// enabled.
			recognizer_.getDictationGrammar(null).setEnabled( false );
			offGrammar_  = recognizer_.loadJSGF( new StringReader(
					"#JSGF V1.0 Cp1252 en_US;\n" +
					"grammar offGrammar;\n" +
					"public<off> = turn dictation off\n"
				));
			offGrammar_.setEnabled( false );

			onGrammar_ = recognizer_.loadJSGF( new StringReader(
				"#JSGF V1.0 Cp1252 en_US;\n" +
				"grammar onGrammar;\n" +
				"public<on> = turn dictation on\n"
			));
			onGrammar_.setEnabled( true );

			// Results carry audio only when an adcPath was given, which the result dumper needs to
			// play and save recordings.
			recognizer_.getRecognizerProperties().setResultAudioProvided( adcPathstr != null );
			recognizer_.commitChanges();

			initMapping();

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}

		//Use native look-and-feel.
		try {
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		} catch (Exception e) {
			// If the look and feel fails, it is only logged and the default stays.
			Log.getErr().writeln("*** WARNING: Can't set look and feel:");
		}

		JFrame frame = new JFrame("JSAPI 1.0 Example Application");

		frame.addWindowListener(new WindowAdapter()
				{
					public void windowClosing( WindowEvent e )
					{
						System.exit( 0 );
					}
				}
		                       );

		dp_ = new DictationPane();

		speech_ = new JButton( "Speech" );
		speech_.setFont( new Font( "serif", Font.PLAIN, 20 ));

		spkChange_ = new JButton("Speaker Manager");
		config_ = new JButton("Config");
		clear_  = new JButton("Clear");
		save_   = new JButton("Save");

		buttonPanel_ = new JPanel();
		optionPanel_ = new JPanel();

		speech_.addActionListener( this );
		spkChange_.addActionListener(this);
		config_.addActionListener(this);
		clear_.addActionListener(this);
		save_.addActionListener(this);

		// The label and action command start in the "off" state, matching the grammars set up
		// above.
		dict_ = new JButton( "turn dictation on" );
		dict_.setActionCommand( "on" );
		dict_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The action command, not the label, picks the direction; both are flipped before
				// dictation runs so the next click goes the other way.
				if( e.getActionCommand().equals( "on" ) ) {
					dict_.setActionCommand( "off" );
					dict_.setText( "turn dictation off" );
					dictation( true );
				} else {
					dict_.setActionCommand( "on" );
					dict_.setText( "turn dictation on" );
					dictation( false );
				}
			}
		});

		Container cp = frame.getContentPane();
		cp.setLayout( new BorderLayout() );
		cp.add( buttonPanel_, BorderLayout.NORTH );
		cp.add( dp_, BorderLayout.CENTER );
		cp.add( optionPanel_, BorderLayout.SOUTH );
		buttonPanel_.add( speech_ );
		optionPanel_.add( spkChange_ );
		optionPanel_.add( dict_ );
		optionPanel_.add( config_ );
		optionPanel_.add( clear_ );
		optionPanel_.add( save_ );

		frame.setSize(800, 600);
		frame.setVisible(true);

		// Set main panel colors and fonts
		dp_.setTextBackground( Color.lightGray );
		dp_.setTextFont("ms mincho", 20 );
		dp_.setTextColor ( Color.red );

		// Registered after the pane and buttons exist, because the listener's callbacks write to
		// dp_ and click dict_.
		dumper_ = new ResultDumper();
		dumper_.setAdcBasename( adcPathstr );
		recognizer_.addResultListener( dumper_ );

		recognizer_.requestFocus();
		recognizer_.commitChanges();

		// One click on Speech goes through toggleRecording; since recording_ starts false, this
		// resumes the recognizer and turns the button red.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				speech_.doClick();
			}
		});
	}

	public static void main( String args[] )
	{
		new TestDecoder2( args );
	}

	/**
	 * Synchronized so that two quick clicks cannot interleave the flag flip and the pause or
	 * resume call. The button is red while listening and light gray while paused.
	 */
	private synchronized void toggleRecording()
	{
		try {
			if ( recording_ )
			{
				recording_ = false;
				recognizer_.pause();
				speech_.setBackground( Color.lightGray );
			} else {
				recording_ = true;
				recognizer_.resume();
				speech_.setBackground( Color.red );
			}
		} catch ( Exception exc ) {
			exc.printStackTrace( System.err );
		}
	}

	/**
	 * Dispatches on the source button; dict_ has its own listener.
	 */
	public void actionPerformed( ActionEvent ae )
	{
		if( ae.getSource() == speech_ ) {
			toggleRecording();
		} else if ( ae.getSource() == config_ ) {
			try {
				// A control component that is already a window is shown as is; otherwise it is
				// wrapped in a new frame. The empty windowClosing leaves the JFrame default, which
				// hides the frame.
				Component comp = recognizer_.getRecognizerProperties().getControlComponent();
				if( comp instanceof Window ) {
					((Window)comp).show();
				} else {
					JFrame config = new JFrame("Recognizer Properties");
					config.addWindowListener( new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
						}
					});
					config.getContentPane().add( comp );
					config.pack();
					config.show();
				}
			} catch (Exception e){
				e.printStackTrace( System.err );
			}
		} else if ( ae.getSource() == spkChange_ ) {
			// Same handling for the speaker manager's component; a null component does nothing.
			Component comp = recognizer_.getSpeakerManager().getControlComponent();
			if( comp != null ) {
				if( comp instanceof Window ) {
					((Window)comp).show();
				} else {
					JFrame config = new JFrame("Recognizer Properties");
					config.addWindowListener( new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
						}
					});
					config.getContentPane().add( comp );
					config.pack();
					config.show();
				}
			}
		} else if ( ae.getSource() == clear_ ) {
			dp_.clear();
		} else if ( ae.getSource() == save_ ) {
			// fileSelect returns null on cancel, in which case nothing is written.
			String fileName = fileSelect(".");
			if ( fileName != null ) {
				try {
					BufferedWriter writer = new TextWriter( fileName, "SJIS" );
					try {
						// The text is split on whitespace and each token is written on its own
						// line in SJIS, so "Hi, you." becomes "Hi," and "you." on two lines.
						StringTokenizer tok = new StringTokenizer( dp_.getText() );
						String newline = System.getProperty("line.separator");
						while ( tok.hasMoreTokens() ) {
							writer.write( tok.nextToken() + newline );
						}
					} finally {
						// The finally block closes the writer even when a write fails; the
						// IOException is then logged.
						writer.close();
					}
				} catch ( IOException exc ) {
					Log.getErr().writeln( "Can't write to file: " + fileName + "\n" + exc );
				}
			}
		}
	}

	public synchronized void engineAllocated( EngineEvent ee )
	{
	}


	/**
	 * Opens a modal AWT save dialog on a throwaway frame. It returns the directory and file joined
	 * into one path, or null on cancel, and disposes both windows either way.
	 */
	public String fileSelect( String curdir )
	{
		Frame frame = new Frame();
		FileDialog fdialog = new FileDialog( frame, "Save", FileDialog.SAVE );
		fdialog.setDirectory( curdir );
		fdialog.show();
		String file = fdialog.getFile();
		if (file == null) {
			fdialog.dispose();
			frame.dispose();
			return null;
		}
		String dir = fdialog.getDirectory();
		fdialog.dispose();
		frame.dispose();
		return ( new File( dir, file ) ).getPath();
	}

	/**
	 * Mapped tokens are appended without a leading space, all others after one space. For example,
	 * "hello", "%comma%", "world", "%period%" gives " hello,  world. ", with two spaces after the
	 * comma. Null tokens give "".
	 */
	public String filter( ResultToken[] tokens )
	{
		if ( tokens == null ) return "";

		StringBuffer buff = new StringBuffer(256);
		for (int i = 0; i < tokens.length; i++) {
			String str = tokens[i].getWrittenText();

			if ( mapping_.containsKey( str ) ) {
				buff.append( (String)mapping_.get( str ) );
			} else {
				buff.append(' ');
				buff.append( str );
			}
		}
		return new String(buff);
	}

	public void initMapping()
	{
		// Clearing first lets repeated calls replace entries instead of piling them up.
		mapping_.clear();

		mapping_.put( "%period%",           ". " );
		mapping_.put( "%dash%",             " - " );
		mapping_.put( "%comma%",            ", " );
		mapping_.put( "%exclamation_point%",  "! " );
		mapping_.put( "%question_mark%",    "? " );
		mapping_.put( "%colon%",            ": " );
		mapping_.put( "%semi_colon%",       "; " );
		// A new paragraph is two line breaks with no trailing space.
		mapping_.put( "%new_paragraph%",    "\n\n" );
		mapping_.put( "%percent%",          "% " );
		mapping_.put( "%point%",            "." );
		mapping_.put( "%at%",               "@" );
		mapping_.put( "%open_parenthesis%", " (" );
		mapping_.put( "%close_parenthesis%",") " );
		mapping_.put( "%doublequote%",      " \"" );
		mapping_.put( "%undoublequote%",    "\" " );
		mapping_.put( "%dot%",              "." );
		mapping_.put( "%dots%",             "... " );
		mapping_.put( "%slash%",            "/" );
		mapping_.put( "%quote%",            " '" );
		mapping_.put( "%unquote%",          "' " );
	}

	public void saveSpeakerProfile()
	{
		// Logs the profile id and asks the speaker manager to save the current profile.
		SpeakerProfile profile = recognizer_.getSpeakerManager().getCurrentSpeaker();
		// The profile is saved only when its getId() is not "<Unknown>".
		if ( !profile.getId().equals( "<Unknown>" ) ) {
			Log.getInfo().writeln( "Saving speaker profile:" + profile.getId() );
			recognizer_.getSpeakerManager().saveCurrentSpeakerProfile();
		}
	}

	/**
	 * Listens for results on the recognizer and keeps the counter used to number saved recordings.
	 */
	public class ResultDumper extends ResultAdapter {
		/**
		 * Recording number, starting at 1; setAdcBasename resets it.
		 */
		int cnt_ = 1;
		String adcBaseName_ = null;

		/**
		 * Writes each written token followed by a space, adding the spoken form in brackets when
		 * it differs, so written "2" spoken "two" gives "2[two] ".
		 */
		protected String filterFur( ResultToken[] tokens )
		{
			StringBuffer buff = new StringBuffer(256);
			for (int i = 0; i < tokens.length; i++) {
				String wtxt = tokens[i].getWrittenText();
				String ptxt = tokens[i].getSpokenText();
				boolean truth = wtxt.equals(ptxt);
				buff.append( wtxt );
				if( !truth ) {
					buff.append( "[" );
					buff.append( ptxt );
					buff.append( "]" );
				}
				buff.append( " " );
			}
			return new String(buff);
		}

		// Receives notification that recognition has finished.
		public void resultAccepted( ResultEvent e )
		{
			FinalResult res = (FinalResult)e.getSource();
			ResultToken tokens[] = res.getBestTokens();
			// Results from either command grammar only click dict_, whose listener flips the mode;
			// they are not added to the pane.
			if( res.getGrammar().getName().equals( onGrammar_.getName() ) ) {
				dict_.doClick();
			} else if( res.getGrammar().getName().equals( offGrammar_.getName() ) ) {
				dict_.doClick();
			} else {
				// Audio is played back whenever it is present, and saved only when a base name is
				// set.
				if ( res.isAudioAvailable() ) {
					res.getAudio().play();
					if ( adcBaseName_ != null ) {
						try {
							SpeakerManager spkmgr = recognizer_.getSpeakerManager();
							if ( spkmgr == null ) System.err.println("NO SPEAKER MANAGER");
							// The speaker name is "unk" when there is no speaker manager or no
							// current speaker.
							SpeakerProfile profile = spkmgr == null ? null : spkmgr.getCurrentSpeaker();
							String spkname;
							if( profile == null ) {
								spkname = "unk";
							} else {
								spkname = profile.getName();
							}
							// With base "out", speaker "spk" and cnt_ 3, audio goes to "out/spk.3"
							// and the transcript to "out/spk.3.trs".
							String basename = adcBaseName_ + "/" + spkname + "." + cnt_;
							Log.getInfo().writeln( "Saving adc to " + basename );
							((AudioClip)res.getAudio()).saveAdc( basename );

							// One EUC_JP line holding the speaker, the base name and the quoted
							// filterFur text.
							BufferedWriter writer = new TextWriter( basename + ".trs", "EUC_JP" );
							try {
								writer.write( spkname + " " + basename + " \"" + filterFur(tokens) + "\"\n" );
							} finally {
								writer.close();
							}
						} catch ( Exception exc ) {
							exc.printStackTrace( System.err );
						}
						// Incremented even if saving threw, so each attempt gets its own number.
						cnt_++;
					}
				}

				// The final text replaces the pending hypothesis and is committed, with one line
				// per utterance.
				dp_.setHypothesis( filter(tokens) + "\n", true );
				dp_.commitUtterance();
			}
		}

		// Receives updates to tokens that have not been finalized.
		public void resultUpdated( ResultEvent e )
		{
			// Shows the not-yet-final tokens as an uncommitted hypothesis, which the next update
			// or the accepted result replaces.
			Result res = (Result)e.getSource();
			ResultToken[] tokens = res.getUnfinalizedTokens();
			dp_.setHypothesis( filter( tokens ) + "\n", false );
		}

		/**
		 * A null base name turns saving off; any call restarts numbering at 1.
		 */
		public void setAdcBasename( String basename ) {
			adcBaseName_ = basename;
			cnt_ = 1;
		}

	}
}
