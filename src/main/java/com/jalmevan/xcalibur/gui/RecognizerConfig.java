/*
 * Builds a Swing panel that shows and edits the settings of a javax.speech recognizer: sliders, a
 * combo box and check boxes laid out in a two-column grid, most of them bound to one
 * RecognizerProperties value. User edits reach the inner Listener, which calls
 * componentStateChanged to write the scaled value into the properties and, when a Recognizer was
 * supplied and is not suspended, commit it to the engine. Property changes from the engine travel
 * the other way through propertyChange, which moves onto the Swing event thread and updates the
 * matching widget with propagateChanges_ switched off so the update is not written back. Listeners
 * on the audio manager and properties are attached only while the panel is showing, driven by a
 * shared ancestor listener, and all visible text comes from a resource bundle keyed by the
 * constants below.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.base.Log;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.speech.AudioManager;
import javax.speech.EngineModeDesc;
import javax.speech.Central;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerProperties;
import javax.speech.recognition.RecognizerAudioListener;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Every constructor goes through init, which creates all widgets before any setter touches them,
 * so the widget fields are non-null for the life of the panel; the audio manager and properties
 * may be null, which leaves their widgets disabled.
 */
public class RecognizerConfig extends JPanel {

  /**
   * Resource keys are built as RESOURCE_PREFIX plus a category prefix plus a name, so this one is
   * "RecognizerConfig.Label.Accurate". The qualified RecognizerConfig.X form lets a constant refer
   * to a prefix declared further down; since all of these are compile-time constant expressions,
   * their values are fixed at compile time and declaration order does not matter.
   */
  public static final String ACCURATE_LABEL_RESOURCE =
    RecognizerConfig.LABEL_RESOURCE_PREFIX + "Accurate";

  public static final String AUDIO_TAB_RESOURCE =
    RecognizerConfig.TAB_RESOURCE_PREFIX + "Audio";

  public static final String COMPLETE_TIMEOUT_LABEL_RESOURCE =
    RecognizerConfig.LABEL_RESOURCE_PREFIX + "CompleteTimeout";

  public static final String CONFIDENCE_LEVEL_LABEL_RESOURCE =
    RecognizerConfig.LABEL_RESOURCE_PREFIX + "ConfidenceLevel";

  public static final String CONFIDENCE_LEVEL_MAX_LABEL_RESOURCE =
    RecognizerConfig.LABEL_RESOURCE_PREFIX + "ConfidenceLevelMax";

  public static final String CONFIDENCE_LEVEL_MIN_LABEL_RESOURCE =
    RecognizerConfig.LABEL_RESOURCE_PREFIX + "ConfidenceLevelMin";

  public static final String CONFIRM_TITLE_RESOURCE =
    RecognizerConfig.TITLE_RESOURCE_PREFIX + "Confirm";

  /**
   * Timeout limits are in slider units of tenths of a second, so the default range 0 to 50 covers
   * 0 to 5 seconds; setTimeoutRange can change them later.
   */
  public static final int DEFAULT_MAX_TIMEOUT = 50;

  public static final int DEFAULT_MIN_TIMEOUT = 0;

  public static final String ERROR_TITLE_RESOURCE =
    RecognizerConfig.TITLE_RESOURCE_PREFIX + "Error";

  public static final String FAST_LABEL_RESOURCE =
    RecognizerConfig.LABEL_RESOURCE_PREFIX + "Fast";

  public static final String INCOMPLETE_TIMEOUT_LABEL_RESOURCE =
    RecognizerConfig.LABEL_RESOURCE_PREFIX + "IncompleteTimeout";

  public static final String INFO_TITLE_RESOURCE =
    RecognizerConfig.TITLE_RESOURCE_PREFIX + "Info";

  public static final String LABEL_RESOURCE_PREFIX =
    RecognizerConfig.RESOURCE_PREFIX + "Label.";

  public static final String LEVEL_LABEL_RESOURCE =
    RecognizerConfig.LABEL_RESOURCE_PREFIX + "Level";

  public static final String MESSAGE_RESOURCE_PREFIX =
    RecognizerConfig.RESOURCE_PREFIX + "Message.";

  public static final String NOT_NUMBER_RESOURCE =
    MESSAGE_RESOURCE_PREFIX + "NotNumber";

  public static final String NUM_RESULT_ALTERNATIVES_LABEL_RESOURCE =
    LABEL_RESOURCE_PREFIX + "NumResultAlternatives";

  /**
   * Choices offered for the number of result alternatives; componentStateChanged parses the
   * selected string back to an int and updateComponents selects an entry by Integer.toString of
   * the engine value, so both sides rely on plain decimal text.
   */
  public static final String[] NUM_RESULT_ALTERNATIVES_LIST =
    new String[] {"0", "1", "2", "3", "4", "5"};

  public static final String RECOGNITION_TAB_RESOURCE =
    RecognizerConfig.TAB_RESOURCE_PREFIX + "Recognition";

  public static final String RESOURCE_PREFIX = "RecognizerConfig.";

  public static final String RESULT_AUDIO_PROVIDED_LABEL_RESOURCE =
    LABEL_RESOURCE_PREFIX + "ResultAudioProvided";

  public static final String SENSITIVITY_LABEL_RESOURCE =
    LABEL_RESOURCE_PREFIX + "Sensitivity";

  public static final String SENSITIVITY_MAX_LABEL_RESOURCE =
    LABEL_RESOURCE_PREFIX + "SensitivityMax";

  public static final String SENSITIVITY_MIN_LABEL_RESOURCE =
    LABEL_RESOURCE_PREFIX + "SensitivityMin";

  public static final String SPEED_VS_ACCURACY_LABEL_RESOURCE =
    LABEL_RESOURCE_PREFIX + "SpeedVsAccuracy";

  public static final String TAB_RESOURCE_PREFIX = RESOURCE_PREFIX + "Tab.";

  public static final String TITLE_RESOURCE = RESOURCE_PREFIX + "Title";

  public static final String TITLE_RESOURCE_PREFIX =
    RESOURCE_PREFIX + "Title.";

  public static final String TRAINING_PROVIDED_LABEL_RESOURCE =
    LABEL_RESOURCE_PREFIX + "TrainingProvided";

  public static final String UPDATE_FAILED_RESOURCE =
    RecognizerConfig.MESSAGE_RESOURCE_PREFIX + "UpdateFailed";

  public static final String WARNING_TITLE_RESOURCE =
    TITLE_RESOURCE_PREFIX + "Warning";

  /**
   * One listener instance is shared by every panel and casts the event source back to
   * RecognizerConfig, so it must only be added to instances of this class. Showing or adding an
   * ancestor calls visibilityChanged(true) and removing it calls visibilityChanged(false), which
   * is how the engine listeners get attached and detached.
   */
  private static final AncestorListener visibilityMonitor_ = new AncestorListener() {
    public synchronized void ancestorAdded(AncestorEvent event) {
      ((RecognizerConfig)event.getSource()).visibilityChanged(true);
    }

    public void ancestorMoved(AncestorEvent event) {
      //no-op
    }

    public synchronized void ancestorRemoved(AncestorEvent event) {
      ((RecognizerConfig)event.getSource()).visibilityChanged(false);
    }
  };

  /**
   * Source of speech-start and speech-stop events; when null the level label and meter are
   * disabled.
   */
  private transient AudioManager audioManager_;

  private JCheckBox audioProvided_;

  private JPanel audioRecogTab_;

  private ResourceBundle bundle_;

  private JLabel completeTimeoutLabel_;

  private JSlider completeTimeout_;

  private JLabel confidenceLevelLabel_;

  private JSlider confidenceLevel_;

  private JLabel incompleteTimeoutLabel_;

  private JSlider incompleteTimeout_;

  private JLabel levelLabel_;

  private LevelMeter level_;

  private JLabel numResultAltsLabel_;

  private JComboBox numResultAlts_;

  /**
   * Settings being edited; null disables the setting widgets and makes componentStateChanged do
   * nothing.
   */
  private transient RecognizerProperties props_;

  private JLabel sensitivityLabel_;

  private JSlider sensitivity_;

  private JLabel speedVsAccuracyLabel_;

  private JSlider speedVsAccuracy_;

  private JCheckBox trainingProvided_;

  /**
   * Current lower and upper limits of both timeout sliders, in tenths of a second; setTimeoutRange
   * keeps the maximum above the minimum.
   */
  private int minTimeout_ = DEFAULT_MIN_TIMEOUT;

  private int maxTimeout_ = DEFAULT_MAX_TIMEOUT;

  /**
   * Single listener for every widget and engine source. Its propagateChanges_ flag is cleared
   * while this class writes into its own widgets, and the object also serves as the lock around
   * changes to that flag.
   */
  private transient Listener eventMonitor_ = new Listener();

  /**
   * Set only by the Recognizer constructor; when null, edits still go into props_ but nothing is
   * committed to an engine.
   */
  private transient Recognizer recognizer_;

  public RecognizerConfig() {
    init(null, null);
  }

  public RecognizerConfig(AudioManager manager) {
    init(manager, null);
  }

  public RecognizerConfig(AudioManager manager, RecognizerProperties rp) {
    init(manager, rp);
  }

  public RecognizerConfig(Recognizer recognizer) {
    // recognizer_ must be assigned before init, because createAudioRecogTab passes it to the
    // LevelMeter it creates.
    recognizer_ = recognizer;
    init(recognizer.getAudioManager(), recognizer.getRecognizerProperties());
  }

  public RecognizerConfig(RecognizerProperties rp) {
    init(null, rp);
  }

  /**
   * Writes the value of the widget that fired into props_, then commits it to the engine. Nothing
   * happens until properties are set and the panel is on screen, and sliders are read only once
   * the user releases the knob, so a drag commits one value instead of every step.
   */
  private void componentStateChanged(Object source) {
    RecognizerProperties rp = getRecognizerProperties();

    if ((rp != null) && isShowing()) {
      boolean updateRecognizer = false;

      try {

        if (source == sensitivity_) {
          // Slider has values from 0 to 100.  Convert to a fraction.
          if (!sensitivity_.getValueIsAdjusting()) {
            // Example: a slider value of 75 becomes a sensitivity of 0.75.
            rp.setSensitivity(sensitivity_.getValue() / 100f);
            updateRecognizer = true;
          }
        } else if (source == completeTimeout_) {
          // Slider values are tenths of a second.
          if (!completeTimeout_.getValueIsAdjusting()) {
            int val = completeTimeout_.getValue();

            // A value of 0 is not written; the slider is moved to 1 instead, and because
            // propagateChanges_ is still true that move fires this method again and stores 0.1
            // seconds. Example: a value of 25 becomes a complete timeout of 2.5 seconds.
            if (val > 0) {
              rp.setCompleteTimeout(val / 10f);
              updateRecognizer = true;
            } else {

              // Can't set the timeout to zero.  Just push back up
              // to the minimum value.
              completeTimeout_.setValue(1);
            }
          }
        } else if (source == incompleteTimeout_) {
          // Slider values are tenths of a second.
          if (!incompleteTimeout_.getValueIsAdjusting()) {
            int val = incompleteTimeout_.getValue();

            if (val > 0) {
              // Example: 7 becomes an incomplete timeout of 0.7 seconds.
              rp.setIncompleteTimeout(val / 10f);
              updateRecognizer = true;
            } else {

              // Can't set the timeout to zero.  Just push back up
              // to the minimum value.
              incompleteTimeout_.setValue(1);
            }
          }
        } else if (source == confidenceLevel_) {
          // Slider has values from 0 to 100.  Convert to a fraction.
          if (!confidenceLevel_.getValueIsAdjusting()) {
            // Example: 40 becomes a confidence level of 0.4.
            rp.setConfidenceLevel(confidenceLevel_.getValue() / 100f);
            updateRecognizer = true;
          }
        } else if (source == speedVsAccuracy_) {
          // Slider has values from 0 to 100.  Convert to a fraction.
          if (!speedVsAccuracy_.getValueIsAdjusting()) {
            // The Fast end of the slider, 0, is stored as 0.0 and the Accurate end, 100, as 1.0.
            rp.setSpeedVsAccuracy(speedVsAccuracy_.getValue() / 100f);
            updateRecognizer = true;
          }
        } else if (source == numResultAlts_) {
          // The selected item is a string from NUM_RESULT_ALTERNATIVES_LIST; it is parsed and a
          // negative count is clamped to 0.
          Object item = numResultAlts_.getSelectedItem();

          if (item != null) {

            try {
              int count = Integer.parseInt(item.toString());

              if (count < 0) {
                count = 0;
              }

              rp.setNumResultAlternatives(count);
              updateRecognizer = true;
            } catch (NumberFormatException nfe) {
              // An unparsable entry is reported with the NotNumber message, with the item passed
              // as the first format argument.
              showError(formatLocalizedString(NOT_NUMBER_RESOURCE,
                  new Object[] {item}));
            }
          }
        } else if (source == audioProvided_) {
          rp.setResultAudioProvided(audioProvided_.isSelected());
          updateRecognizer = true;
        } else if (source == trainingProvided_) {
          rp.setTrainingProvided(trainingProvided_.isSelected());
          updateRecognizer = true;
        } else {
          // Any other source is only logged, so a widget wired to eventMonitor_ but not handled
          // here changes nothing.
          Log.getErr().writeln("*** WARNING: Unknown component: " + source);
        }

        if (updateRecognizer && (recognizer_ != null)) {
          // Push the changes into the engine right away, unless the
          // engine is in the state tested below.
          synchronized (recognizer_) {

            // Changes made while the engine is SUSPENDED stay in props_ uncommitted; holding the
            // recognizer's lock keeps the state test and the commit together with respect to other
            // code synchronized on it.
            if (!recognizer_.testEngineState(Recognizer.SUSPENDED)) {
              recognizer_.commitChanges();
            }
          }
        }
      } catch (Exception e) {
        // Any failure, such as a property setter throwing, is printed and shown as a two-line
        // warning: the localized UpdateFailed text followed by the exception's message.
        e.printStackTrace();
        this.showWarning(new String[] {this.getLocalizedString(
          UPDATE_FAILED_RESOURCE), e.getLocalizedMessage()});
      }
    }
  }

  /**
   * Creates every widget, places them in an eight-row grid with labels in column 0 and controls in
   * column 1, configures the slider scales and finally registers eventMonitor_. Components are
   * added before their constraints are set; setConstraints on the same GridBagLayout replaces the
   * defaults they were added with.
   */
  private JPanel createAudioRecogTab() {
    GridBagLayout layout = new GridBagLayout();
    JPanel panel = new JPanel(layout);
    GridBagConstraints constraints = new GridBagConstraints();

    panel.add(levelLabel_ = new JLabel(getLocalizedString(LEVEL_LABEL_RESOURCE)));
    // The meter is built with recognizer_, which is null unless the Recognizer constructor ran.
    panel.add(level_ = new LevelMeter(0, recognizer_));

    panel.add(sensitivityLabel_ = new JLabel(getLocalizedString(SENSITIVITY_LABEL_RESOURCE)));
    // The sensitivity, confidence and speed sliders keep JSlider's default range of 0 to 100,
    // matching the divide-by-100 conversion in componentStateChanged.
    panel.add(sensitivity_ = new JSlider(JSlider.HORIZONTAL));

    panel.add(completeTimeoutLabel_ = new JLabel(getLocalizedString(
          COMPLETE_TIMEOUT_LABEL_RESOURCE)));
    // Both timeout sliders start with the current timeout range and sit at its minimum.
    panel.add(completeTimeout_ = new JSlider(JSlider.HORIZONTAL, minTimeout_,
          maxTimeout_, minTimeout_));

    panel.add(incompleteTimeoutLabel_ = new JLabel(getLocalizedString(
          INCOMPLETE_TIMEOUT_LABEL_RESOURCE)));
    panel.add(incompleteTimeout_ = new JSlider(JSlider.HORIZONTAL, minTimeout_,
          maxTimeout_, minTimeout_));

    panel.add(confidenceLevelLabel_ = new JLabel(getLocalizedString(
          CONFIDENCE_LEVEL_LABEL_RESOURCE)));
    panel.add(confidenceLevel_ = new JSlider(JSlider.HORIZONTAL));

    panel.add(speedVsAccuracyLabel_ = new JLabel(getLocalizedString(
          SPEED_VS_ACCURACY_LABEL_RESOURCE)));
    panel.add(speedVsAccuracy_ = new JSlider(JSlider.HORIZONTAL));

    panel.add(numResultAltsLabel_ = new JLabel(getLocalizedString(
          NUM_RESULT_ALTERNATIVES_LABEL_RESOURCE)));
    panel.add(numResultAlts_ = new JComboBox(NUM_RESULT_ALTERNATIVES_LIST));

    panel.add(audioProvided_ = new JCheckBox(getLocalizedString(
          RESULT_AUDIO_PROVIDED_LABEL_RESOURCE)));
    panel.add(trainingProvided_ = new JCheckBox(getLocalizedString(
          TRAINING_PROVIDED_LABEL_RESOURCE)));

    // Settings shared by every cell: fill both ways, equal vertical weight and a 4-pixel inset on
    // each side. Column 0 gets weightx 0 and column 1 weightx 1, so extra width goes entirely to
    // the controls.
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weighty = 1.0;
    constraints.insets.top = 4;
    constraints.insets.bottom = 4;
    constraints.insets.left = 4;
    constraints.insets.right = 4;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 0.0;
    layout.setConstraints(levelLabel_, constraints);
    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.weightx = 1.0;
    layout.setConstraints(level_, constraints);
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.weightx = 0.0;
    layout.setConstraints(sensitivityLabel_, constraints);
    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.weightx = 1.0;
    layout.setConstraints(sensitivity_, constraints);
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.weightx = 0.0;
    layout.setConstraints(completeTimeoutLabel_, constraints);
    constraints.gridx = 1;
    constraints.gridy = 2;
    constraints.weightx = 1.0;
    layout.setConstraints(completeTimeout_, constraints);
    constraints.gridx = 0;
    constraints.gridy = 3;
    constraints.weightx = 0.0;
    layout.setConstraints(incompleteTimeoutLabel_, constraints);
    constraints.gridx = 1;
    constraints.gridy = 3;
    constraints.weightx = 1.0;
    layout.setConstraints(incompleteTimeout_, constraints);
    constraints.gridx = 0;
    constraints.gridy = 4;
    constraints.weightx = 0.0;
    layout.setConstraints(confidenceLevelLabel_, constraints);
    constraints.gridx = 1;
    constraints.gridy = 4;
    constraints.weightx = 1.0;
    layout.setConstraints(confidenceLevel_, constraints);
    constraints.gridx = 0;
    constraints.gridy = 5;
    constraints.weightx = 0.0;
    layout.setConstraints(speedVsAccuracyLabel_, constraints);
    constraints.gridx = 1;
    constraints.gridy = 5;
    constraints.weightx = 1.0;
    layout.setConstraints(speedVsAccuracy_, constraints);
    constraints.gridx = 0;
    constraints.gridy = 6;
    constraints.weightx = 0.0;
    layout.setConstraints(numResultAltsLabel_, constraints);
    constraints.gridx = 1;
    constraints.gridy = 6;
    constraints.weightx = 1.0;
    layout.setConstraints(numResultAlts_, constraints);
    constraints.gridx = 0;
    constraints.gridy = 7;
    constraints.weightx = 0.0;
    // Row 7 departs from the label/control pattern and places the two check boxes side by side.
    layout.setConstraints(audioProvided_, constraints);
    constraints.gridx = 1;
    constraints.gridy = 7;
    constraints.weightx = 1.0;
    layout.setConstraints(trainingProvided_, constraints);

    // Stuff which requires localization.
    Hashtable h = new Hashtable();

    // Only the two ends of the 0 to 100 scale get text labels; ticks are drawn every 10 with a
    // major tick at 50.
    h.put(new Integer(0),
      new JLabel(getLocalizedString(SENSITIVITY_MIN_LABEL_RESOURCE)));
    h.put(new Integer(100),
      new JLabel(getLocalizedString(SENSITIVITY_MAX_LABEL_RESOURCE)));
    sensitivity_.setLabelTable(h);
    sensitivity_.setMajorTickSpacing(50);
    sensitivity_.setMinorTickSpacing(10);
    sensitivity_.setPaintTicks(true);
    sensitivity_.setPaintLabels(true);
    sensitivity_.setPaintTrack(true);
    // Listeners are added after each slider is configured, so the setup calls above do not reach
    // componentStateChanged.
    sensitivity_.addChangeListener(eventMonitor_);
    h = new Hashtable();

    // One label per whole second, placed every 10 tenths. Example: with the range 0 to 50 the loop
    // runs ii = 0..5 and labels positions 0, 10, ..., 50 with the digits 0 to 5.
    for (int ii = (minTimeout_ / 10); ii <= (maxTimeout_ / 10); ii++) {
      h.put(new Integer(ii * 10), new JLabel(Integer.toString(ii)));
    }

    // Value 0 is set while no listener is attached, so the zero-to-one correction in
    // componentStateChanged is not triggered here.
    completeTimeout_.setValue(0);
    completeTimeout_.setLabelTable(h);
    completeTimeout_.setMajorTickSpacing(10);
    completeTimeout_.setMinorTickSpacing(1);
    completeTimeout_.setPaintTicks(true);
    completeTimeout_.setPaintLabels(true);
    completeTimeout_.setPaintTrack(true);
    completeTimeout_.addChangeListener(eventMonitor_);
    incompleteTimeout_.setValue(0);
    // Both timeout sliders share the same label table.
    incompleteTimeout_.setLabelTable(h);
    incompleteTimeout_.setMajorTickSpacing(10);
    incompleteTimeout_.setMinorTickSpacing(1);
    incompleteTimeout_.setPaintTicks(true);
    incompleteTimeout_.setPaintLabels(true);
    incompleteTimeout_.setPaintTrack(true);
    incompleteTimeout_.addChangeListener(eventMonitor_);
    h = new Hashtable();
    h.put(new Integer(0),
      new JLabel(getLocalizedString(CONFIDENCE_LEVEL_MIN_LABEL_RESOURCE)));
    h.put(new Integer(100),
      new JLabel(getLocalizedString(CONFIDENCE_LEVEL_MAX_LABEL_RESOURCE)));
    confidenceLevel_.setLabelTable(h);
    confidenceLevel_.setMajorTickSpacing(50);
    confidenceLevel_.setMinorTickSpacing(10);
    confidenceLevel_.setPaintTicks(true);
    confidenceLevel_.setPaintLabels(true);
    confidenceLevel_.setPaintTrack(true);
    confidenceLevel_.addChangeListener(eventMonitor_);
    h = new Hashtable();
    h.put(new Integer(0), new JLabel(getLocalizedString(FAST_LABEL_RESOURCE)));
    h.put(new Integer(100),
      new JLabel(getLocalizedString(ACCURATE_LABEL_RESOURCE)));
    speedVsAccuracy_.setLabelTable(h);
    speedVsAccuracy_.setMajorTickSpacing(50);
    speedVsAccuracy_.setMinorTickSpacing(10);
    speedVsAccuracy_.setPaintTicks(true);
    speedVsAccuracy_.setPaintLabels(true);
    speedVsAccuracy_.setPaintTrack(true);
    speedVsAccuracy_.addChangeListener(eventMonitor_);
    // The combo box and check boxes report through ActionListener and the sliders through
    // ChangeListener; all of them end in componentStateChanged.
    numResultAlts_.addActionListener(eventMonitor_);
    audioProvided_.addActionListener(eventMonitor_);
    trainingProvided_.addActionListener(eventMonitor_);

    return panel;
  }

  /**
   * Order matters: the bundle is loaded before the widgets so their labels resolve, and the
   * widgets exist before setAudioManager and setRecognizerProperties enable or disable them. The
   * final block sets enabled states again on top of what setRecognizerProperties chose.
   */
  private void init(AudioManager am, RecognizerProperties rp) {
    setLayout(new BorderLayout());
    initResourceBundle();
    add(audioRecogTab_ = createAudioRecogTab(), BorderLayout.CENTER);
    addAncestorListener(visibilityMonitor_);
    setAudioManager(am);
    setRecognizerProperties(rp);

    completeTimeoutLabel_.setEnabled(rp != null);
    completeTimeout_.setEnabled(rp != null);
    confidenceLevelLabel_.setEnabled(rp != null);
    confidenceLevel_.setEnabled(rp != null);

    // The number of alternatives always stays disabled.
    numResultAltsLabel_.setEnabled(false);
    numResultAlts_.setEnabled(false);

    trainingProvided_.setEnabled(rp != null);
  }

  /**
   * On a missing bundle bundle_ stays null and getLocalizedString returns each key unchanged, so
   * the panel still opens with raw keys as its text.
   */
  private void initResourceBundle() {
    try {
      bundle_ = ResourceBundle.getBundle(
          "com.jalmevan.xcalibur.gui.RecognizerConfigRes");
    } catch (MissingResourceException mre) {
      Log.getErr().writeln(
        "*** WARNING: Can't find resource bundle com.jalmevan." +
        "xcalibur.gui.RecognizerConfigRes for locale " + Locale.getDefault());
      bundle_ = null;
    }
  }

  /**
   * Runs code at once on the Swing event thread, otherwise queues it there; either way it runs on
   * that thread, but only the first case finishes before this method returns.
   */
  private static void invokeSwingSafe(Runnable code) {

    if (SwingUtilities.isEventDispatchThread()) {
      code.run(); // Execute now
    } else {
      SwingUtilities.invokeLater(code); // queue for later
    }
  }

  /**
   * Stand-alone entry point: builds a recognizer for Japanese, allocates it and shows a panel
   * bound to it in a frame; closing the frame exits with status 0, and any failure prints the
   * trace and exits with -1.
   */
  public static void main(String[] args) {

    try {
      // A look-and-feel failure is only logged; the panel still opens with the default one.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      Log.getErr().writeln("*** WARNING: Can't set look and feel: " + e);
    }

    try {
      Recognizer r = Central.createRecognizer(new EngineModeDesc(Locale.JAPAN));

      // A null result means no engine matched the mode; it is turned into an exception so the
      // catch below handles it.
      if (r == null) {
        throw new RuntimeException("No recognizer available");
      }

      // The engine is allocated before the panel is built and bound to it.
      r.allocate();

      RecognizerConfig rc = new RecognizerConfig(r);
      JFrame frame = new JFrame(rc.getLocalizedString(TITLE_RESOURCE));
      frame.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent ev) {
            System.exit(0);
          }
        });
      frame.setContentPane(rc);
      frame.pack();
      // setSize after pack replaces the packed size with a fixed 400 by 450 window.
      frame.setSize(400, 450);
      frame.show();
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(-1);
    }
  }

  /**
   * Copies one engine property into its widget, called on the Swing thread from
   * Listener.propertyChange. Propagation is switched off so the widget's own change event does not
   * write the value straight back into the properties, and the previous flag value is restored in
   * finally so nested calls keep the outer state.
   */
  private void recognizerPropertyChanged(PropertyChangeEvent pe) {

    synchronized (eventMonitor_) {
      boolean oldState = eventMonitor_.propagateChanges_;

      eventMonitor_.propagateChanges_ = false;

      try {
        String prop = pe.getPropertyName();

        // Scaling reverses componentStateChanged: a sensitivity of 0.75 gives 75 and a complete
        // timeout of 2.5 seconds gives 25. Property names not listed here are ignored.
        if (prop.equals("sensitivity")) {
          sensitivity_.setValue(Math.round(((Float)pe.getNewValue()).
              floatValue() * 100f));
        } else if (prop.equals("completeTimeout")) {
          completeTimeout_.setValue(Math.round(((Float)pe.getNewValue()).
              floatValue() * 10f));
        } else if (prop.equals("incompleteTimeout")) {
          incompleteTimeout_.setValue(Math.round(((Float)pe.getNewValue()).
              floatValue() * 10f));
        } else if (prop.equals("confidenceLevel")) {
          confidenceLevel_.setValue(Math.round(((Float)pe.getNewValue()).
              floatValue() * 100f));
        } else if (prop.equals("speedVsAccuracy")) {
          speedVsAccuracy_.setValue(Math.round(((Float)pe.getNewValue()).
              floatValue() * 100f));
        } else if (prop.equals("numResultAlternatives")) {
          // Selects the entry whose text equals the count, such as "3"; since the combo box is not
          // editable, a count outside 0 to 5 matches no entry and leaves the selection unchanged.
          numResultAlts_.setSelectedItem(((Integer)pe.getNewValue()).toString());
        } else if (prop.equals("resultAudioProvided")) {
          audioProvided_.setSelected(((Boolean)pe.getNewValue()).booleanValue());
        } else if (prop.equals("trainingProvided")) {
          trainingProvided_.setSelected(
            ((Boolean)pe.getNewValue()).booleanValue());
        }
      } finally {
        eventMonitor_.propagateChanges_ = oldState;
      }
    }
  }

  private float rescaleLevel(float old) {

    if (old <= 0.03f) {
      return (old / 0.03f) * 0.25f;
    } else if (old <= 0.3f) {
      return (((old - 0.03f) / 0.27f) * 0.5f) + 0.25f;
    }

    return (((old - 0.3f) / 0.7f) * 0.25f) + 0.75f;
  }

  private void speechDetected(boolean speaking) {
  }

  /**
   * Loads every setting from props into the widgets in one pass with propagation off, used when
   * the panel is shown or receives new properties. Rounding maps engine values onto slider steps,
   * e.g. a confidence level of 0.333 becomes 33.
   */
  private void updateComponents(RecognizerProperties props) {

    synchronized (eventMonitor_) {
      boolean oldState = eventMonitor_.propagateChanges_;

      eventMonitor_.propagateChanges_ = false;

      try {
        float maxSens = props.getSensitivity();

        sensitivity_.setValue(Math.round(maxSens * 100f));
        completeTimeout_.setValue(Math.round(props.
            getCompleteTimeout() * 10f));
        incompleteTimeout_.setValue(Math.round(props.getIncompleteTimeout() * 10f));
        confidenceLevel_.setValue(Math.round(props.getConfidenceLevel() *
            100f));
        speedVsAccuracy_.setValue(Math.round(props.getSpeedVsAccuracy() * 100f));
        numResultAlts_.setSelectedItem(Integer.toString(props.
            getNumResultAlternatives()));
        audioProvided_.setSelected(props.isResultAudioProvided());
        trainingProvided_.setSelected(props.isTrainingProvided());
      } finally {
        eventMonitor_.propagateChanges_ = oldState;
      }
    }
  }

  /**
   * Called from the shared ancestor listener. On show it attaches eventMonitor_ to the audio
   * manager and properties and refreshes the widgets, because property changes made while hidden
   * were not observed; on hide it detaches both so a hidden panel stops receiving engine events.
   */
  private synchronized void visibilityChanged(boolean showing) {

    if (showing) {

      if (audioManager_ != null) {
        audioManager_.addAudioListener(eventMonitor_);
      }

      if (props_ != null) {
        props_.addPropertyChangeListener(eventMonitor_);
        updateComponents(props_);
      }
    } else {

      if (audioManager_ != null) {
        audioManager_.removeAudioListener(eventMonitor_);
      }

      if (props_ != null) {
        props_.removePropertyChangeListener(eventMonitor_);
      }
    }
  }

  /**
   * Returns the JOptionPane option constant the user picked, or CLOSED_OPTION if the dialog was
   * closed.
   */
  public int askOKCancel(Object value) {
    return JOptionPane.showConfirmDialog(this, value,
        getLocalizedString(CONFIRM_TITLE_RESOURCE),
        JOptionPane.OK_CANCEL_OPTION);
  }

  public int askYesNoCancel(Object value) {
    return JOptionPane.showConfirmDialog(this, value,
        getLocalizedString(CONFIRM_TITLE_RESOURCE),
        JOptionPane.YES_NO_CANCEL_OPTION);
  }

  /**
   * Looks up the pattern by key and fills it with MessageFormat, so args[0] replaces {0} in the
   * localized text. With no bundle the key itself is the pattern.
   */
  public String formatLocalizedString(String key, Object[] args) {
    return MessageFormat.format(getLocalizedString(key), args);
  }

  public synchronized AudioManager getAudioManager() {
    return audioManager_;
  }

  /**
   * Returns the key itself when there is no bundle or the key is missing, the latter also logged;
   * e.g. without a bundle the frame in main is titled "RecognizerConfig.Title".
   */
  public String getLocalizedString(String key) {
    String value = key;

    if (bundle_ != null) {

      try {
        value = bundle_.getString(key);
      } catch (MissingResourceException mre) {
        Log.getErr().writeln("*** WARNING: Missing resource for: " + key);
      }
    }

    return value;
  }

  public int getMaxTimeout() {
    return maxTimeout_;
  }

  public int getMinTimeout() {
    return minTimeout_;
  }

  /**
   * Synchronized like the setter, so a caller on another thread sees the latest props_.
   */
  public synchronized RecognizerProperties getRecognizerProperties() {
    return props_;
  }

  /**
   * Always reports opaque, so Swing paints this panel's whole background.
   */
  public boolean isOpaque() {
    return true;
  }

  /**
   * Moves eventMonitor_ from the old manager to the new one. Registration happens here only when
   * the panel is showing; otherwise visibilityChanged registers it on the next show, which keeps
   * the listener from being added twice.
   */
  public synchronized void setAudioManager(AudioManager audioManager) {

    if (audioManager_ != null) {
      audioManager_.removeAudioListener(eventMonitor_);
    }

    audioManager_ = audioManager;

    if (audioManager_ == null) {
      levelLabel_.setEnabled(false);
      level_.setEnabled(false);
    } else {
      levelLabel_.setEnabled(true);
      level_.setEnabled(true);

      if (isShowing()) {
        audioManager_.addAudioListener(eventMonitor_);
      }
    }
  }

  public void setMaxTimeout(int max) {
    // Lowers the minimum when needed so it stays strictly below the new maximum. Example: with a
    // minimum of 20, setMaxTimeout(10) sets the range to 9..10.
    int min = (minTimeout_ <= (max - 1)) ? minTimeout_ : (max - 1);

    setTimeoutRange(min, max);
  }

  public void setMinTimeout(int min) {
    // Raises the maximum when needed so it stays above the new minimum. Example: with a maximum of
    // 50, setMinTimeout(60) sets the range to 60..61.
    int max = (maxTimeout_ >= (min + 1)) ? maxTimeout_ : (min + 1);

    setTimeoutRange(min, max);
  }

  /**
   * Swaps the edited properties: unhooks the old object, enables or disables the setting widgets,
   * and when the panel is showing hooks the new one and refreshes the widgets on the Swing thread.
   * When hidden, visibilityChanged does the hooking and refresh on the next show.
   */
  public synchronized void setRecognizerProperties(
    RecognizerProperties properties) {

    if (props_ != null) {
      props_.removePropertyChangeListener(eventMonitor_);
    }

    props_ = properties;

    if (props_ == null) {
      sensitivityLabel_.setEnabled(false);
      sensitivity_.setEnabled(false);
      completeTimeoutLabel_.setEnabled(false);
      completeTimeout_.setEnabled(false);
      incompleteTimeoutLabel_.setEnabled(false);
      incompleteTimeout_.setEnabled(false);
      confidenceLevelLabel_.setEnabled(false);
      confidenceLevel_.setEnabled(false);
      speedVsAccuracyLabel_.setEnabled(false);
      speedVsAccuracy_.setEnabled(false);
      numResultAltsLabel_.setEnabled(false);
      numResultAlts_.setEnabled(false);
      audioProvided_.setEnabled(false);
      trainingProvided_.setEnabled(false);
    } else {
      sensitivityLabel_.setEnabled(true);
      sensitivity_.setEnabled(true);
      completeTimeoutLabel_.setEnabled(true);
      completeTimeout_.setEnabled(true);
      incompleteTimeoutLabel_.setEnabled(true);
      incompleteTimeout_.setEnabled(true);
      confidenceLevelLabel_.setEnabled(true);
      confidenceLevel_.setEnabled(true);
      speedVsAccuracyLabel_.setEnabled(true);
      speedVsAccuracy_.setEnabled(true);
      audioProvided_.setEnabled(true);
      trainingProvided_.setEnabled(true);

      if (isShowing()) {
        props_.addPropertyChangeListener(eventMonitor_);
        invokeSwingSafe(new Runnable() {
            public void run() {
              updateComponents(props_);
            }
          });
      }
    }
  }

  /**
   * Applies a new timeout range to both sliders and reports changes as the bound properties
   * "minTimeout" and "maxTimeout". An empty or reversed range is widened to one step, e.g. (30,
   * 30) becomes 30..31.
   */
  public void setTimeoutRange(int min, int max) {

    if (max <= min) {
      max = min + 1;
    }

    int oldMin = minTimeout_;
    int oldMax = maxTimeout_;

    minTimeout_ = min;
    maxTimeout_ = max;

    // Whole-second labels use integer division, e.g. a range of 15..42 gives ii = 1..4 and labels
    // at 10, 20, 30 and 40.
    Hashtable h = new Hashtable();

    for (int ii = (min / 10); ii <= (max / 10); ii++) {
      h.put(new Integer(ii * 10), new JLabel(Integer.toString(ii)));
    }

    // Changing a slider's bounds can move its value into the new range and fire a change event;
    // propagation is off so that move is not written into the properties.
    synchronized (eventMonitor_) {
      boolean oldState = eventMonitor_.propagateChanges_;

      eventMonitor_.propagateChanges_ = false;

      try {
        completeTimeout_.setMinimum(min);
        completeTimeout_.setMaximum(max);
        completeTimeout_.setLabelTable(h);
        incompleteTimeout_.setMinimum(min);
        incompleteTimeout_.setMaximum(max);
        incompleteTimeout_.setLabelTable(h);
      } finally {
        eventMonitor_.propagateChanges_ = oldState;
      }
    }

    // Events fire only for limits that actually changed, after both sliders already hold the new
    // range.
    if (oldMin != min) {
      firePropertyChange("minTimeout", oldMin, min);
    }

    if (oldMax != max) {
      firePropertyChange("maxTimeout", oldMax, max);
    }
  }

  /**
   * True only when the user presses OK; Cancel or closing the dialog gives false.
   */
  public boolean showDialog(Object value, String title) {
    return JOptionPane.showConfirmDialog(this, value, title,
      JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) ==
    JOptionPane.OK_OPTION;
  }

  public void showError(Object value) {
    JOptionPane.showMessageDialog(this, value,
        getLocalizedString(ERROR_TITLE_RESOURCE), JOptionPane.ERROR_MESSAGE);
  }

  public void showInfo(Object value) {
    JOptionPane.showMessageDialog(this, value,
        getLocalizedString(INFO_TITLE_RESOURCE),
        JOptionPane.INFORMATION_MESSAGE);
  }

  public void showWarning(Object value) {
    JOptionPane.showMessageDialog(this, value,
        getLocalizedString(WARNING_TITLE_RESOURCE),
        JOptionPane.WARNING_MESSAGE);
  }

  // Receives UI, property change and audio events for this panel.
  private final class Listener implements ChangeListener, ActionListener,
    PropertyChangeListener, RecognizerAudioListener {

    /**
     * True while user edits should be written to the properties; the outer class clears it while
     * it sets widget values itself, so those changes are not echoed back.
     */
    boolean propagateChanges_ = true;

    /**
     * Fired by the combo box and the check boxes.
     */
    public void actionPerformed(ActionEvent e) {

      if (propagateChanges_) {
        componentStateChanged(e.getSource());
      }
    }

    public void audioLevel(RecognizerAudioEvent event) {
    }

    /**
     * Property events can arrive on an engine thread, so the widget update is moved onto the Swing
     * event thread.
     */
    public void propertyChange(final PropertyChangeEvent e) {
      invokeSwingSafe(new Runnable() {
          public void run() {
            recognizerPropertyChanged(e);
          }
        });
    }

    private void speechDetected(final boolean started) {
      invokeSwingSafe(new Runnable() {
          public void run() {
            RecognizerConfig.this.speechDetected(started);
          }
        });
    }

    public void speechStarted(RecognizerAudioEvent event) {
      speechDetected(true);
    }

    public void speechStopped(RecognizerAudioEvent event) {
      speechDetected(false);
    }

    /**
     * Fired by the sliders, including while dragging; componentStateChanged ignores those
     * intermediate values.
     */
    public void stateChanged(ChangeEvent e) {

      if (propagateChanges_) {
        componentStateChanged(e.getSource());
      }
    }
  }
}
