/*
 * A Swing tool that walks the user through prompts read from a transcription file, records one
 * audio file per prompt, plays each take back and then moves on. The constructor parses options,
 * builds the window and loads a transcription, either from -trs or from a file chooser. loadTrs
 * fills two parallel lists: prompts in utterances_ and target audio files in files_. Pressing
 * Record toggles the recorder on and off. On stop, saveAudio writes the WAV file, plays it on a
 * background thread and then calls next(). uttID_ indexes both lists, and the cancelNext_ flag can
 * suppress one automatic advance.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.audio.AdcUtt;
import com.jalmevan.xcalibur.audio.SampleStream2AdcUtt;
import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.IOutputStream;
import com.jalmevan.xcalibur.base.StreamTools;
import com.jalmevan.xcalibur.base.StringTokenizer;
import com.jalmevan.xcalibur.base.SyntaxTable;
import com.jalmevan.xcalibur.base.Tokenizer;
import com.jalmevan.xcalibur.feature.Library;
import com.talmezo.audio.IPlayer;
import com.talmezo.audio.IRecorder;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.PlayerFactory;
import com.talmezo.audio.RecorderFactory;
import com.talmezo.audio.SampleStreamTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Options set by parseArg must be in place before the rest of the constructor runs, because the
 * recorder and the waveform panel read them only once there.
 */
public class MTIcollect extends JFrame {
    // global program flow
    boolean cancelNext_ = false;
    // command line parameters
    File trsFile_ = null;
    /**
     * Passed to RecorderFactory in the constructor, so a change after construction does not reach
     * the recorder.
     */
    int sampleRate_ = 16000;
    int sampleSize_ = 16;
    /**
     * Read in the constructor to decide whether audioScrollPanel_ is created; every later use of
     * that panel is guarded by this same flag.
     */
    boolean showWave_ = false; // supported by parseArg()
    /**
     * Base name for the output directory; loadTrs appends 1, 2, ... to it until it finds a name
     * that does not exist yet.
     */
    String recordingDir_ = "./Recording"; // supported by parseArg()
    /**
     * When null, both the transcription and its copy use the platform default charset. Otherwise
     * the named charset is used for both, and an unsupported name ends up in loadTrs's catch.
     */
    String encoding_ = null;
    // gui
    JMenuBar menu_ = new JMenuBar();
    JMenu fileMenu_ = new JMenu("File");
    JLabel status_ = new JLabel("");
    Color background_ = new Color(128,128,192);
    Color foreground_ = Color.black;
    // audio
    IRecorder recorder_ = null;
    IInputStream rInputStream_ = null;
    /**
     * Stream returned by recorder_.resume() when recording starts; saveAudio turns it into WAV
     * after suspend, so it only matters between a start and the following stop.
     */
    ISampleStream inStream_ = null;
    /**
     * Kept in a field so the anonymous playback thread in saveAudio can reach it.
     */
    ISampleStream outStream_ = null;
    JButton prev_ = new JButton("Previous");
    JButton play_ = new JButton("Play");
    JButton next_ = new JButton("Next");
    JButton record_ = new JButton("Record");
    JTextArea text_ = new JTextArea();
    JProgressBar progress_ = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
    /**
     * Index into both utterances_ and files_. It stays within 0..size-1 because enableButtons
     * disables Previous at 0 and Next at the last entry.
     */
    int uttID_ = 0;
    /**
     * Prompt texts taken from the third field of each transcription line; entry i here and entry i
     * of files_ describe the same utterance.
     */
    ArrayList utterances_ = new ArrayList();
    ArrayList files_  = new ArrayList();
    /**
     * Shared by the Play thread and the saveAudio thread; the Record handler checks isBusy and
     * cancels it.
     */
    IPlayer player_ = PlayerFactory.construct(-1);
    // audio features
    AudioScrollPanel audioScrollPanel_ = null;
    AudioPanel audioPanel_ = null;

    public MTIcollect(String[] args) {
        // setup icon(s)
        ImageIcon icon16 = new ImageIcon(
            ClassLoader.getSystemResource("com/jalmevan/xcalibur/demo/MTI16.gif"));
        ImageIcon icon60 = new ImageIcon(
            ClassLoader.getSystemResource("com/jalmevan/xcalibur/demo/MTI60.gif"));
        setIconImage(icon16.getImage());
        // parse command line
        for (int i = 0; i < args.length;) {
            int ret = parseArg(args, i);
            if (ret == 0) {
                JOptionPane.showMessageDialog(this,
                    "unknown parameter " + args[i] + "\n" +
                    "supported parameters are " + getArgString(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
            }
            i += ret;
        }
        // setup recorder
        recorder_ = RecorderFactory.construct(sampleRate_, false);
        // setup framework
        JLabel label = new JLabel("Multimodal Technologies Data Collection Tool");
        label.setBackground(background_);
        label.setForeground(Color.white);
        label.setFont(new Font("SERIF", Font.PLAIN, 25));
        JPanel header = new JPanel(new BorderLayout());
        header.setBackground(background_);
        header.setForeground(foreground_);
        header.add(label, BorderLayout.NORTH);
        header.add(new JLabel("(C)1998-2002"), BorderLayout.SOUTH);
        
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBackground(background_);
        topPanel.setForeground(foreground_);
        topPanel.add(header,BorderLayout.CENTER);
        topPanel.add(new JLabel(icon60), BorderLayout.EAST);
        
        // setup menu
        menu_.add(fileMenu_);
        JMenuItem mi0 = new JMenuItem(new AbstractAction("Load TRS File") {
            public void actionPerformed(ActionEvent e) { loadTrs(); }
        });
        fileMenu_.add(mi0);
        JMenuItem mi1 = new JMenuItem(new AbstractAction("Exit") {
            public void actionPerformed(ActionEvent e) { System.exit(0); }
        });
        fileMenu_.add(mi1);
        // setup actions
        prev_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // There is no bound check here; the handler relies on Previous being disabled when
                // uttID_ is 0.
                uttID_--;
                updateUttView();
                enableButtons(true);
                progress_.setValue(uttID_);
            }
        });
        next_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
		
		
        play_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The buttons stay disabled while the file plays, and the thread re-enables them
                // once waitUntilFinished returns.
                enableButtons(false);
                new Thread(new Runnable() {
					public void run() {
						// Play is only enabled when this file exists, so the current utterance
						// always has a recording at this point.
						java.io.File file = (java.io.File)files_.get(uttID_);
						player_.play(
							SampleStreamTools.fromWavFormat(
								FileInputStream.construct(
									file.getAbsolutePath()),0));
						player_.waitUntilFinished();
						enableButtons(true);
					}
				}).start();
            }
        });
        


        // The action command serves as a two-state toggle between "start" and "stop"; next() and
        // the error path in saveAudio reset it to "start".
        record_.setActionCommand("start");
        record_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {		
				if (record_.getActionCommand().equals("start")) {
					// If a playback is running, such as the automatic replay after a save, it is
					// cancelled, and cancelNext_ makes the next() that follows it return without
					// advancing. The user can then re-record the same utterance.
					if (player_.isBusy()) {
						cancelNext_ = true;
						player_.cancel();
					}
					record_.setActionCommand("stop");
					// enableButtons(false) also disables Record, so it is re-enabled right after
					// to let the user press Stop.
					enableButtons(false);
					record_.setText("Stop");
					record_.setEnabled(true);
					record_.requestFocus();
					inStream_ = recorder_.resume();
				}
				else {
					// Stays disabled until the playback started by saveAudio, followed by next(),
					// re-enables the buttons; this prevents a second Stop.
					record_.setEnabled(false);
					recorder_.suspend();
					saveAudio();
                }
            }
        });
        
        text_.setFont(new Font("SERIF",Font.PLAIN,24)); // font size
        text_.setLineWrap(true);
        text_.setWrapStyleWord(true);
        text_.setEditable(false);
        
        if(showWave_) {
			audioScrollPanel_ = new AudioScrollPanel();
		}
		
        JPanel southPanel = new JPanel();
        southPanel.add(prev_);
        southPanel.add(record_);
        southPanel.add(play_);
        southPanel.add(next_);
        
        
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(new JScrollPane(text_), BorderLayout.CENTER);
        centerPanel.add(southPanel, BorderLayout.SOUTH);
        
        
        // Enter presses Record, so the user can start and stop recording from the keyboard.
        getRootPane().setDefaultButton(record_);
        
        JPanel nhf_ = new JPanel(new BorderLayout());
        nhf_.add(menu_,BorderLayout.SOUTH);
        nhf_.add(topPanel, BorderLayout.CENTER);
		if(showWave_) {
			nhf_.add(audioScrollPanel_, BorderLayout.NORTH);
		}
        
        JPanel jp = new JPanel(new BorderLayout());
        jp.add(progress_, BorderLayout.NORTH);
        jp.add(status_, BorderLayout.SOUTH);
        
        getContentPane().add(nhf_, BorderLayout.NORTH);
        getContentPane().add(centerPanel,BorderLayout.CENTER);
        getContentPane().add(jp,BorderLayout.SOUTH);
        
        // A -trs path that does not exist falls back to the file chooser.
        if (trsFile_ != null && trsFile_.exists()) {
            loadTrs(trsFile_);
        }
        else {
            loadTrs();
        }
        enableButtons(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("MTI Data Collection");
        setSize(640,480);
        record_.requestFocus();
    }
    private void enableButtons(boolean enabled) {
        // With no utterances loaded, every button stays off, which also keeps files_.get(uttID_)
        // from being called on an empty list.
        if (enabled == false || utterances_.size() <= 0) {
            prev_.setEnabled(false);
            play_.setEnabled(false);
            next_.setEnabled(false);
            record_.setEnabled(false);
        }
        else {
            prev_.setEnabled(uttID_ > 0);
            // Play is offered only when a recording for the current utterance already exists.
            play_.setEnabled(((File)files_.get(uttID_)).exists());
            next_.setEnabled(uttID_ < utterances_.size()-1);
            record_.setEnabled(true);
            record_.requestFocus();
        }
    }
    private String getArgString() {
        return
            "-trs string " +
            "-sampleRate integer " +
            "-sampleSize integer " +
            "-encoding string " +
            "-recordingDir string " +
            "-showWave";
    }
    private void loadTrs() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Select Transcription File");
        fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
            public boolean accept(java.io.File file) {
                return (file.getAbsolutePath().endsWith(".trs") ||
                    file.getAbsolutePath().endsWith(".trl")||
                    file.isDirectory());
            }
            public String getDescription() {
                return "*.{trs|trl} (Transcription Files)";
            }
        });
        fc.setSelectedFile(trsFile_ == null ?
            new File("./foo.trs") :
            trsFile_);
        // Cancelling the dialog leaves the current lists and index unchanged.
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
        loadTrs(fc.getSelectedFile());
    }
    private void loadTrs(File trsFile) {
        // All state is reset before reading. If reading fails partway, the lists keep the lines
        // parsed before the error.
        enableButtons(false);
        trsFile_ = trsFile;
        utterances_.clear();
        files_.clear();
        uttID_ = 0;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            SyntaxTable syntax = new SyntaxTable();
            syntax.plainSyntax();
            syntax.commentChar('#');
            syntax.quoteChar('"');
            // determine output directory: first of recordingDir_, recordingDir_1, recordingDir_2, ... not yet existing
            String recordingDir = recordingDir_;
            File file = new File(recordingDir);
            int recNum = 0;
	        // For example, if ./Recording and ./Recording1 exist, recNum ends at 2 and
	        // ./Recording2 is created. Each load therefore starts a new directory and leaves
	        // earlier takes alone.
	        while (file.exists()) {
		        recNum++;
		        recordingDir = recordingDir_ + recNum;
		        file = new File(recordingDir);
	        }
	        file.mkdir();
			
            if(encoding_ == null) {
                reader = new BufferedReader(new
                    InputStreamReader(
                        new java.io.FileInputStream(trsFile_)));
                writer = new BufferedWriter(new
                    OutputStreamWriter(
                        new FileOutputStream(new File(recordingDir, "recording.trs"))));
            }
            else {
                reader = new BufferedReader(new
                    InputStreamReader(
                        new java.io.FileInputStream(trsFile_),encoding_));
                writer = new BufferedWriter(new
                    OutputStreamWriter(
                        new FileOutputStream(new File(recordingDir, "recording.trs")),encoding_));
            }
            String line = reader.readLine();
            System.err.print("reading trl file: ");
            while(line != null) {
                // Every line, including comments and blank lines, is copied to recording.trs, so
                // the new directory holds the transcription next to its audio.
                writer.write(line + "\n");
                // Lines starting with # and blank lines yield no utterance. For other lines, the
                // first field is read and dropped, the second names the audio file inside the
                // recording directory, and the third is the prompt text.
                if (!line.startsWith("#") && line.trim().length() > 0) {
                    Tokenizer st = new StringTokenizer(line,syntax);
                    st.nextToken(); // read first field
                    st.getSval(); // get first field
                    st.nextToken(); // read second field
                    files_.add(new File(recordingDir, st.getSval()));
                    st.nextToken(); // read third field
                    utterances_.add(st.getSval());
                }
                System.err.print(".");
                line = reader.readLine();
            }
            // Closed here on success; the finally block closes again so that the error path also
            // releases both files.
            writer.close();
            reader.close();
            System.err.println("done");
        }
        catch (Exception e) {
            // The message is shown, and loading continues with whatever was parsed so far.
            JOptionPane.showMessageDialog(this,e.getMessage());
        }
        finally {
            try { if (writer != null) writer.close(); } catch (Exception ex) {}
            try { if (reader != null) reader.close(); } catch (Exception ex) {}
        }
        // This guard covers an empty list, which happens after an early failure or with a file
        // that has only comments.
        if (utterances_.size() > 0) {
            text_.setText((String)utterances_.get(uttID_));
        }
        // The bar's range matches the indices, so its value can simply be uttID_; three utterances
        // give a range of 0..2.
        progress_.setMaximum(utterances_.size()-1);
        progress_.setValue(0);
        enableButtons(true);
    }
    public static void main(java.lang.String[] args) {
        // Tries a third-party look and feel first, then the system look and feel, and otherwise
        // keeps the default.
        try { UIManager.setLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel"); }
        catch (Exception e) {
            try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
            catch (Exception e_) {}
        }
	Library.init();
        new MTIcollect(args).show();
    }
    private void next() {
        // Consumes the flag set by the Record handler and returns without touching the index or
        // the buttons, so the handler's "stop" state stays in place.
        if(cancelNext_) { cancelNext_ = false; return; }
        // Advances unless it is at the last utterance. At the last one it offers Exit; on Cancel,
        // or if the dialog is closed, the index stays put but the Record button is still reset.
        if (uttID_ < files_.size()-1) {
            uttID_++;
        }
        else {
            Object[] options = {"Exit","Cancel"};
            int ret = JOptionPane.showOptionDialog(null,
                "You have reached the end of your files. If you are " +
                "done, please press Exit to close the application.",
                "Reached end of files",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
            // Option index 0 is "Exit"; any other return value, including a closed dialog,
            // continues.
            if(ret == 0) { System.exit(0); }
        }
        // Resets the toggle after a save so the next press starts a new recording.
        record_.setActionCommand("start");
        record_.setText("Record");
        enableButtons(true);
        updateUttView();
        progress_.setValue(uttID_);
    }
    /**
     * Returns the number of entries used: 2 for an option with a value, 1 for -showWave, and 0 for
     * anything else. A non-numeric rate or size throws NumberFormatException out of the
     * constructor.
     */
    private int parseArg(String[] v, int i) {
        if (v[i].equals("-trs")) {
            trsFile_ = new File(v[i+1]);
            return 2;
        }
        else if(v[i].equals("-sampleRate")) {
            sampleRate_ = Integer.parseInt(v[i+1]);
            return 2;
        }
        else if(v[i].equals("-sampleSize")) {
            sampleSize_ = Integer.parseInt(v[i+1]);
            return 2;
        }
        else if(v[i].equals("-encoding")) {
            encoding_ = v[i+1];
            return 2;
        }
        else if (v[i].equals("-recordingDir")) {
            recordingDir_ = v[i+1];
            return 2;
        }
        else if (v[i].equals("-showWave")) {
            showWave_ = true;
            return 1;
        }
        return 0;
    }
    /**
     * Shows the current prompt. When waveforms are on, it clears the panel and adds the saved
     * recording, but only if it exists.
     */
    private void updateUttView() {
        text_.setText((String)utterances_.get(uttID_));
        if(showWave_) {
            audioScrollPanel_.closeAll();
            java.io.File file = (java.io.File)files_.get(uttID_);
            if(file.exists()) {
                AdcUtt adcUtt =
                    SampleStream2AdcUtt.getCompleteAdcUtt(SampleStreamTools.fromWavFormat(
                    FileInputStream.construct(file.getAbsolutePath()),0));
                audioScrollPanel_.addAdcUtt(adcUtt);
            }
        }
    }
    /**
     * Called by the Record handler after recorder_.suspend(). It writes inStream_ as WAV to the
     * current utterance's file, replacing any earlier take, redraws the waveform, plays the file
     * back on a new thread and calls next() afterwards. That call may be swallowed by cancelNext_.
     */
    public void saveAudio() {
        java.io.File file = (java.io.File)files_.get(uttID_);        
        enableButtons(false);
		
        try {
			// The inner finally closes the output even if feeding fails, before the outer catch
			// runs.
			IOutputStream outstream = new com.jalmevan.xcalibur.base.FileOutputStream(file.getCanonicalPath());
			try {
				StreamTools.feed(SampleStreamTools.toWavFormat(inStream_),outstream);
			}
			finally {
				outstream.close();
			}
			
            if(showWave_) updateUttView();
						
            // Reads back the file just written, so the user hears exactly what was saved.
            outStream_ = SampleStreamTools.fromWavFormat(FileInputStream.construct(file.getAbsolutePath()),0);
            enableButtons(false);
            // Playback runs off the event thread, and next() is called from this thread once
            // waitUntilFinished returns.
            new Thread() {
                public void run() {
                    player_.play(outStream_);
                    player_.waitUntilFinished();
                    MTIcollect.this.next();
                }
            }.start();
        }
        catch (Exception e) {
            // On failure the index is unchanged, and the Record button is restored so the same
            // utterance can be recorded again.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage());
            record_.setActionCommand("start");
            record_.setText("Record");
            enableButtons(true);
        }
    }
}
