/*
 * Plots values as a polyline that spans the panel's current size and is redrawn on each paint. The
 * x axis spreads the indexes evenly; the y axis maps max to the top and min to the bottom.
 */
package com.talmezo.prosody;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Draws a sequence of values as a line graph between the given minimum and maximum.
 */
public class DoubleGraph extends JPanel {
  private final double[] vals_;
  private final double min_;
  private final double max_;

  public DoubleGraph(double[] vals, double min, double max) {
    vals_ = vals;
    min_ = min;
    max_ = max;
    setBackground(Color.white);
    setPreferredSize(new Dimension(600, 200));
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    int w = getWidth();
    int h = getHeight();
    // If max is not above min, the range of 1.0 avoids dividing by zero.
    double range = (max_ > min_) ? max_ - min_ : 1.0;
    g.setColor(Color.blue);
    for (int i = 1; i < vals_.length; ++i) {
      // The first index maps to 0 and the last to w-1. With 3 values and w=601, x is 0, 300 and
      // 600; fewer than 2 values draw nothing.
      int x0 = (i - 1) * (w - 1) / Math.max(1, vals_.length - 1);
      int x1 = i * (w - 1) / Math.max(1, vals_.length - 1);
      // y is inverted for screen coordinates. With h=201, min 0 and max 10, the value 5 gives
      // y=100. Values outside min..max land off the panel.
      int y0 = (int) ((h - 1) * (max_ - vals_[i - 1]) / range);
      int y1 = (int) ((h - 1) * (max_ - vals_[i]) / range);
      g.drawLine(x0, y0, x1, y1);
    }
  }

  /** Opens a window that shows the values. */
  public static void showFrame(double[] vals, double min, double max) {
    JFrame frame = new JFrame("min " + min + " max " + max);
    frame.getContentPane().add(new DoubleGraph(vals, min, max));
    frame.pack();
    frame.setVisible(true);
  }
}
