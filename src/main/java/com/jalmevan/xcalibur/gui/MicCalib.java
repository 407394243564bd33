/*
 * Builds a Swing panel that shows a speech recognizer's live input level and lets the user edit
 * its sensitivity and two speech-end timeouts. attachRecognizer stores the recognizer's audio
 * manager and properties, and the panel subscribes to audio events only while it is on screen,
 * driven by ancestorAdded and ancestorRemoved. Audio callbacks post their Swing work with
 * invokeLater to fill and recolor the level bar. Slider changes are written to the recognizer
 * properties once a drag ends. update copies the properties back onto the sliders when the panel
 * is shown and after a vetoed change.
 */
package com.jalmevan.xcalibur.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.Hashtable;
import java.util.Locale;

import javax.speech.AudioManager;
import javax.speech.EngineModeDesc;
import javax.speech.Central;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerProperties;
import javax.speech.recognition.RecognizerAudioListener;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MicCalib is a GUI component that does microphone calibration.  In
 * particular, it lets you input voice and see the input audio level.
 * You can adjust microphone sensitivity and speech end timeouts.
 */
public class MicCalib
    extends JComponent
    implements AncestorListener, ChangeListener, RecognizerAudioListener {

    /**
     * Timeout sliders count tenths of a second, so slider values are divided by 10 when written to
     * the recognizer and multiplied by 10 when read back.
     */
    public static final int MAX_TIMEOUT = 50;  // 5.0 seconds
    public static final int MIN_TIMEOUT = 0;

    /**
     * Both recognizer references are null until attachRecognizer and again after detachRecognizer;
     * the synchronized methods swap them together, and callers check for null before using them.
     */
    private AudioManager audioManager_;
    private RecognizerProperties props_;

    private JProgressBar level_;
    private JSlider sensitivity_;
    private JSlider completeTimeout_;
    private JSlider incompleteTimeout_;

    public MicCalib() {
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);

        JLabel levelLabel = new JLabel("Level");
        add(levelLabel);

        level_ = new JProgressBar(JProgressBar.VERTICAL);
        add(level_);

        JLabel sensitivityLabel = new JLabel("Sensitivity");
        add(sensitivityLabel);

        // The default JSlider range is 0 to 100, and recognizer sensitivity is mapped onto it in
        // hundredths.
        sensitivity_ = new JSlider(JSlider.VERTICAL);
        add(sensitivity_);

        JLabel completeTimeoutLabel = new JLabel("Complete timeout (sec)");
        add(completeTimeoutLabel);

        completeTimeout_ = new JSlider(MIN_TIMEOUT, MAX_TIMEOUT);
        add(completeTimeout_);

        JLabel incompleteTimeoutLabel = new JLabel("Incomplete timeout (sec)");
        add(incompleteTimeoutLabel);

        incompleteTimeout_ = new JSlider(MIN_TIMEOUT, MAX_TIMEOUT);
        add(incompleteTimeout_);

        // One constraints object is reused for every child; setConstraints stores a copy, so each
        // later change affects only components set after it. Row 0 holds the two labels, row 1 the
        // level bar and sensitivity slider stretched vertically, and rows 2 to 5 the timeout
        // labels and sliders spanning both columns and stretched horizontally.
        GridBagConstraints constr = new GridBagConstraints();
        constr.gridy = 0;
        constr.gridx = 0;
        constr.weightx = 0.5;
        constr.insets.right = 5;
        constr.insets.left = 5;
        constr.insets.top = 5;
        gridbag.setConstraints(levelLabel, constr);
        constr.gridx = 1;
        gridbag.setConstraints(sensitivityLabel, constr);
        constr.gridx = 0;
        constr.gridy = 1;
        constr.insets.top = 0;
        constr.insets.bottom = 10;
        constr.fill = GridBagConstraints.VERTICAL;
        gridbag.setConstraints(level_, constr);
        constr.gridx = 1;
        gridbag.setConstraints(sensitivity_, constr);
        constr.gridx = 0;
        constr.gridy = 2;
        constr.gridwidth = 2;
        constr.weightx = 1.0;
        constr.insets.top = 5;
        constr.insets.bottom = 0;
        constr.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(completeTimeoutLabel, constr);
        constr.gridy++;
        constr.insets.top = 0;
        constr.insets.bottom = 5;
        gridbag.setConstraints(completeTimeout_, constr);
        constr.gridy++;
        constr.insets.top = 5;
        constr.insets.bottom = 0;
        gridbag.setConstraints(incompleteTimeoutLabel, constr);
        constr.gridy++;
        constr.insets.top = 0;
        constr.insets.bottom = 5;
        gridbag.setConstraints(incompleteTimeout_, constr);

        // The white background is painted only while the bar is opaque, which speechStarted turns
        // on and speechStopped turns off, so the background marks detected speech.
        level_.setBackground(Color.white);
        level_.setOpaque(false);

        sensitivity_.setMajorTickSpacing(50);
        sensitivity_.setMinorTickSpacing(10);
        sensitivity_.setPaintTicks(true);
        sensitivity_.setPaintLabels(true);
        sensitivity_.setPaintTrack(true);
        sensitivity_.addChangeListener(this);

        // Set up timeout labels like this:  0 1 2 3 4 5
        Hashtable labels = new Hashtable();
        // Keys are slider values 0, 10, ..., 50 and the labels read 0 to 5, so each label sits on
        // a whole second; the one table is shared by both timeout sliders.
        for (int idx = 0; idx <= 5; ++idx) {
            labels.put(new Integer(idx*10), new JLabel(Integer.toString(idx)));
        }

        completeTimeout_.setLabelTable(labels);
        completeTimeout_.setMajorTickSpacing(10);
        completeTimeout_.setMinorTickSpacing(1);
        completeTimeout_.setPaintTicks(true);
        completeTimeout_.setPaintLabels(true);
        completeTimeout_.setPaintTrack(true);
        completeTimeout_.addChangeListener(this);

        incompleteTimeout_.setLabelTable(labels);
        incompleteTimeout_.setMajorTickSpacing(10);
        incompleteTimeout_.setMinorTickSpacing(1);
        incompleteTimeout_.setPaintTicks(true);
        incompleteTimeout_.setPaintLabels(true);
        incompleteTimeout_.setPaintTrack(true);
        incompleteTimeout_.addChangeListener(this);

        // Ancestor events are what tie the audio subscription to visibility; without this
        // registration ancestorAdded would never subscribe the panel.
        addAncestorListener(this);
    }

    /**
     * The panel is not showing yet here, so attachRecognizer only stores the references and
     * ancestorAdded adds the audio listener later.
     */
    public MicCalib(Recognizer rec) {
        this();
        attachRecognizer(rec);
    }

    /**
     * For testing purposes only.
     */

    public static void main(String[] args)
    {
        try {
            // A look-and-feel failure is only printed, and the demo carries on with the default
            // one.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A null result means no Japanese recognizer matched; it is turned into an exception
            // so the catch below exits with status -1.
            Recognizer eng = Central.createRecognizer(new EngineModeDesc(Locale.JAPAN));
            if (eng == null) {
                throw new RuntimeException("No recognizer available");
            }
            eng.allocate();

            MicCalib mc = new MicCalib(eng);

            JFrame f = new JFrame("MicCalib");
            f.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) { System.exit(0); }
            });
            f.setContentPane(mc);
            f.pack();
            f.setSize(400,450);
            f.show();
        }
        catch (Exception e) {
            System.exit(-1);
        }
    }

    /**
     * Copies the recognizer's settings onto the sliders, scaling sensitivity by 100 and timeouts
     * by 10; for example a complete timeout of 0.7 s becomes slider value 7. props must be
     * non-null.
     */
    private void update(RecognizerProperties props) {
        // Run the update on the event-dispatch thread
        if (!SwingUtilities.isEventDispatchThread()) {
            // Off the event thread the method re-enters itself later on that thread with the same
            // properties object, so Swing components are only touched there.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { update(props); }
            });
            return;
        }

        // Each setValue that changes a slider fires stateChanged, which writes the rounded value
        // back to the same properties.
        sensitivity_.setValue(Math.round(props.getSensitivity()*100));
        completeTimeout_.setValue(Math.round(props.getCompleteTimeout()*10));
        incompleteTimeout_.setValue(Math.round(props.getIncompleteTimeout()*10));
    }
    
    /**
     * Start listening for audio events only when visible.
     */

    public synchronized void ancestorAdded(AncestorEvent evt) {
        // Only events about this component itself are acted on, and nothing happens until a
        // recognizer is attached; refreshing the sliders on show picks up property changes made
        // while hidden.
        if (evt.getSource() == this && audioManager_ != null) {
            audioManager_.addAudioListener(this);
            update(props_);
        }
    }

    public void ancestorMoved(AncestorEvent evt) { }

    /**
     * Stop listening for audio events once not visible.
     */

    public synchronized void ancestorRemoved(AncestorEvent evt) {
        if (evt.getSource() == this && audioManager_ != null) {
            audioManager_.removeAudioListener(this);
        }
    }

    /**
     * eng must be non-null. The previous audio manager, if any, loses this listener first so the
     * panel never listens to two recognizers; the new one is subscribed at once only if the panel
     * is on screen, otherwise ancestorAdded does it.
     */
    public synchronized void attachRecognizer(Recognizer eng)
    {
        if (audioManager_ != null) {
            audioManager_.removeAudioListener(this);
        }

        audioManager_ = eng.getAudioManager();
        props_ = eng.getRecognizerProperties();

        if (isShowing()) {
            audioManager_.addAudioListener(this);
            update(props_);
        }
    }

    /**
     * Reset the level panel on each audio level event.
     */

    public void audioLevel(RecognizerAudioEvent evt) {
        // The level is scaled to 0 to 100, so 0.6 gives 60; the Swing update is posted to the
        // event thread because this callback may arrive on another thread.
        final int levelValue = Math.round(evt.getAudioLevel() * 100);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                level_.setValue(levelValue);
                // Below 25 the bar is blue, from 25 to 74 green and from 75 up red, so the value
                // 60 shows green.
                level_.setForeground(levelValue < 25
                    ? Color.blue
                    : levelValue < 75
                        ? Color.green
                        : Color.red);
            }
        });
    }

    /**
     * Afterwards stateChanged returns early and show or hide events do nothing until another
     * recognizer is attached.
     */
    public synchronized void detachRecognizer() {
        if (audioManager_ != null) {
            audioManager_.removeAudioListener(this);
        }

        audioManager_ = null;
        props_ = null;
    }

    public void speechStarted(RecognizerAudioEvent evt)  {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                level_.setOpaque(true);
            }
        });
    }

    public void speechStopped(RecognizerAudioEvent evt)  {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                level_.setOpaque(false);
            }
        });
    }

    /**
     * The user is changing fields that will affect microphone state.  These
     * fields are always updated when the sliders stop moving.
     */

    public void stateChanged(ChangeEvent evt) {
        // props_ is read once into a local so a detachRecognizer on another thread cannot null it
        // between the check and the set calls.
        RecognizerProperties props = props_;
        if (props == null) {
           return;
        }
        
        Object src = evt.getSource();

        PropertyVetoException vetoException = null;
        if (src == sensitivity_) {
            // While the knob is being dragged the value is still adjusting, so only the final
            // value is written and the recognizer sees one change per drag.
            if (sensitivity_.getValueIsAdjusting()) {
                return;  // wait for end
            }
            try {
                // Slider values 0 to 100 map back to 0.0 to 1.0, so 80 becomes 0.8.
                props.setSensitivity(sensitivity_.getValue()/100f);
            } catch (PropertyVetoException ex) {
                vetoException = ex;
            }
        }
        else if (src == completeTimeout_) {
            if (completeTimeout_.getValueIsAdjusting()) {
                return;  // wait for end
            }
            try {
                // Tenths turn back into seconds, so 15 becomes 1.5.
                props.setCompleteTimeout(completeTimeout_.getValue()/10f);
            } catch (PropertyVetoException ex) {
                vetoException = ex;
            }
        }
        else if (src == incompleteTimeout_) {
            if (incompleteTimeout_.getValueIsAdjusting()) {
                return;  // wait for end
            }
            try {
                props.setIncompleteTimeout(incompleteTimeout_.getValue()/10f);
            } catch (PropertyVetoException ex) {
                vetoException = ex;
            }
        }
        
        // A veto is printed and the sliders are reset to the values the recognizer holds.
        if (vetoException != null) {
            System.err.println(vetoException);
            update(props);
        }
    }
}
