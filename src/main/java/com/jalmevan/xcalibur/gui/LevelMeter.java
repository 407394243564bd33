package com.jalmevan.xcalibur.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerAudioListener;
import javax.swing.JProgressBar;

/**
 * This class implements a simple meter that displays the volume level of
 * incoming speech.  This is implemented as a
 * <code>JProgressBar</code> whose value is the audio volume of
 * the incoming speech, from zero to one hundred.
 */
public class LevelMeter
  extends JProgressBar
  implements RecognizerAudioListener, PropertyChangeListener {

  /**
   * The volume level below which the low-level color is used.
   */
  int lowLevelThreshold_ = 25;

  /**
   * The volume level at or above which the high-level color is used.
   */
  int highLevelThreshold_ = 75;

  /**
   * The bar color for low-level noises.
   */
  private Color lowLevelColor_ = Color.blue;

  /**
   * The bar color for nominal noise levels.
   */
  private Color normalLevelColor_ = Color.green;

  /**
   * The bar color for high-level (clipped) noises.
   */
  private Color highLevelColor_ = Color.red;

  private Recognizer recognizer_;

  /**
   * Create a horizontal audio level meter connected to the given recognizer.
   */
  public LevelMeter(Recognizer r) {
    super(JProgressBar.HORIZONTAL, 0, 100);
    init(r);
  }

  /**
   * Create an audio level meter with the given orientation, connected to the given recognizer.
   */
  public LevelMeter(int orientation, Recognizer r) {
    super(orientation, 0, 100);
    init(r);
  }

  private void init(Recognizer r) {
    setBackground(Color.white);
    // The bar stays transparent until speechStarted.
    setOpaque(false); // until speech starts
    recognizer_ = r;
    recognizer_.getRecognizerProperties().addPropertyChangeListener(this);
    recognizer_.getAudioManager().addAudioListener(this);
    // The recognizer must be a com.jalmevan.xcalibur.jsapi.Recognizer, or setThreshold
    // throws ClassCastException.
    setThreshold();
  }

  /**
   * A negative value means no threshold marker is drawn.
   */
  private float threshold_ = -1;
  /**
   * The pieces meet at 0.03 -> 0.25 and 0.3 -> 0.75. An input of 0.01 gives about 0.083. Inputs
   * outside 0 to 1 extrapolate past that range.
   */
  public static float rescaleLevel(float level) {
    // piecewise-linear rescale: [0 .. 0.03] -> [0 .. 0.25],
    // (0.03 .. 0.3] -> (0.25 .. 0.75], (0.3 .. 1] -> (0.75 .. 1]
    if (level <= 0.03f) {
      level = 0.25f * level / 0.03f;
    } else if (level <= 0.3f) {
      level = 0.25f + 0.5f * (level - 0.03f) / (0.3f - 0.03f);
    } else {
      level = 0.75f + 0.25f * (level - 0.3f) / (1.0f - 0.3f);
    }
    return level;
  }

  /**
   * Update the volume level.
   * This implements the method required by
   * the audio listener interface.
   */
  public void audioLevel(RecognizerAudioEvent audioEvent) {
    setValue(audioEvent.getAudioLevel());
  }

  /**
   * Return the color used when the level is at or above the high threshold.
   */
  public Color getHighLevelColor() {
    return highLevelColor_;
  }

  /**
   * Return the level at or above which the high-level color is used.
   */
  public int getHighLevelThreshold() {
    return highLevelThreshold_;
  }

  /**
   * Return the color used when the level is below the low threshold.
   */
  public Color getLowLevelColor() {
    return lowLevelColor_;
  }

  /**
   * Return the level below which the low-level color is used.
   */
  public int getLowLevelThreshold() {
    return lowLevelThreshold_;
  }

  /**
   * Return the color used when the level is normal.
   */
  public Color getNormalLevelColor() {
    return normalLevelColor_;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    // draw a marker line at the sensitivity threshold
    if (threshold_ >= 0) {
      Insets insets = getInsets();
      // A higher threshold puts the marker nearer the top. With height 100, no insets and
      // threshold 0.75, top is 25.
      int top = insets.top +
        Math.round((getHeight() - insets.top - insets.bottom) * (1 - threshold_));

      int left = insets.left +
        Math.round((getWidth() - insets.left - insets.right) * (1 - threshold_));

      // The color is restored so later painting with this Graphics is unaffected.
      Color saveColor = g.getColor();
      g.setColor(Color.black);
      if (getOrientation() == HORIZONTAL) {
        // With width 200, no insets and threshold 0.25, left is 150 and the line is drawn at x =
        // 50.
        g.drawLine(getWidth() - left, 0, getWidth() - left, getHeight() - 1);
      } else {
        g.drawLine(0, top, getWidth() - 1, top);
      }
      g.setColor(saveColor);
    }
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Only sensitivity changes move the marker.
    if (e.getPropertyName().equals("sensitivity")) {
      setThreshold();
    }
  }

  /**
   * Set the colors used to indicate different volume levels.
   *
   * @param lowLevel    the color used when the level is below the low threshold
   * @param normalLevel the color used when the level is between the high and low thresholds
   * @param highLevel   the color used when the level is at or above the high threshold
   */
  public void setColors(Color lowLevel, Color normalLevel, Color highLevel) {
    lowLevelColor_ = lowLevel;
    normalLevelColor_ = normalLevel;
    highLevelColor_ = highLevel;
  }

  /**
   * Set the color used when the level is at or above the high threshold.
   */
  public void setHighLevelColor(Color color) {
    highLevelColor_ = color;
  }

  /**
   * Set the level at or above which the high-level color is used.
   */
  public void setHighLevelThreshold(int threshold) {
    // The low threshold is pulled down if needed. With low 25, setting high to 10 gives (10, 10).
    setLevelThresholds(Math.min(lowLevelThreshold_, threshold), threshold);
  }

  /**
   * Set both low and high level thresholds at once.
   */
  public void setLevelThresholds(int lowLevel, int highLevel) {
    // Both values are clamped to 0 to 100 and swapped if inverted, so (80, 20) becomes low 20 and
    // high 80.
    if (lowLevel < 0) {
      lowLevel = 0;
    } else if (lowLevel > 100) {
      lowLevel = 100;
    }

    if (highLevel < 0) {
      highLevel = 0;
    } else if (highLevel > 100) {
      highLevel = 100;
    }

    if (highLevel < lowLevel) {
      int temp = highLevel;
      highLevel = lowLevel;
      lowLevel = temp;
    }

    lowLevelThreshold_ = lowLevel;
    highLevelThreshold_ = highLevel;
  }

  /**
   * Set the color used when the level is below the low threshold.
   */
  public void setLowLevelColor(Color color) {
    lowLevelColor_ = color;
  }

  /**
   * Set the level below which the low-level color is used.
   */
  public void setLowLevelThreshold(int threshold) {
    // The high threshold is raised if needed, keeping low no greater than high.
    setLevelThresholds(threshold, Math.max(highLevelThreshold_, threshold));
  }

  /**
   * Set the color to use when the level is normal.
   */
  public void setNormalLevelColor(Color color) {
    normalLevelColor_ = color;
  }

  public void setThreshold() {
    if (recognizer_ != null) {
      setThreshold((
        (com.jalmevan.xcalibur.jsapi.Recognizer) recognizer_).getThresholdForSensitivity(recognizer_.getRecognizerProperties().getSensitivity()));
    }
  }

  public void setThreshold(float sensitivityThreshold) {
    // The threshold is rescaled like the levels, so the marker lines up with bar values.
    threshold_ = rescaleLevel(sensitivityThreshold);
    validate();
    repaint();
  }

  /**
   * Set the level used by the meter.
   *
   * @param level must be between 0.0 and 1.0.
   */
  public void setValue(float level) {

    // The value is truncated. A level of 0.03 gives 25 and the normal color, and 0.3 gives 75 and
    // the high color. The progress bar model clamps values outside 0 to 100.
    int value = (int) (rescaleLevel(level) * 100);

    super.setValue(value);
    // Below the low threshold the low color is used, below the high threshold the normal color,
    // and otherwise the high color.
    setForeground(
      (value < getLowLevelThreshold()) ? getLowLevelColor() :
        ((value < getHighLevelThreshold()) ? getNormalLevelColor() :
          getHighLevelColor()));

    validate();
    repaint();
  }

  /**
   * Takes note that speech has started and makes the bar opaque.
   */
  public void speechStarted(RecognizerAudioEvent e) {
    setOpaque(true);
  }

  /**
   * Takes note that speech has stopped and makes the bar transparent.
   */
  public void speechStopped(RecognizerAudioEvent e) {
    setOpaque(false);
  }
}
