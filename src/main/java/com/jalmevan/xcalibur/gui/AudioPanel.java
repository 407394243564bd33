/*
 * Shows one digitized utterance as a scrollable waveform and lets the user mark a range, play,
 * save or close it. Mouse handlers turn pixel positions into sample indices with xToSample, keep
 * the mark as a sorted range in markX1_ and markX2_, and push scroll offsets to the owning
 * AudioScrollPanel's scroll bar, while adjustmentValueChanged reads the bar back into
 * scrollBarPos_. The zoom factor, the shared mouse position and the player live in the scroll
 * panel, so most state changes end with validate and repaint on it. The inner FeatureDisplay
 * paints everything from this state, and lazily built Actions fill the popup menu.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.audio.AdcUtt;
import com.jalmevan.xcalibur.audio.AdcUtt2SampleStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 *  Title: AudioPanel
 *
 *  Description: AudioPanel draws the waveform and serves as a player for an adcUtt,
 *  the digitized data of an utterance. It's member of an AudioScrollPanel.
 */
public class AudioPanel extends JPanel
	implements AdjustmentListener, MouseListener, MouseMotionListener
{
	/**
	 * Start location for the save dialog; saveAs replaces it with the absolute path of the last
	 * chosen file.
	 */
	String lastFileName_ = "./test.adc";

	AdcUtt adcUtt_ = null;

	int channelN_ = 0, sampleN_ = 0, sampleRate_ = 0;

	/**
	 * markX1_ and markX2_ are sample indices with markX1_ <= markX2_ after a drag; both 0 means no
	 * mark, and play then plays the whole utterance; tmpMarkX_ is the sample where the drag began.
	 */
	int markX1_ = 0, markX2_ = 0, tmpMarkX_ = 0;
	
	boolean isSelected_ = false;

	/**
	 * Pixel offset of the left edge, kept as the scroll bar value minus one (clamped at 0),
	 * matching the +1 used whenever this class sets the bar.
	 */
	int scrollBarPos_ = 0;

	boolean mouseDoubleClicked_ = false;

	FeatureDisplay featureDisplay_ = null;

	Action markAllAction_ = null, closeAction_ = null, playAction_ = null, removeMarkAction_ = null,
		saveAsAction_ = null, selectAction_ = null, stopAction_ = null,
		unselectAction_ = null;

	AudioScrollPanel scrollPanel_;

	public AudioPanel(AudioScrollPanel p, AdcUtt aDcUtt)
	{
		// Must be set before initAudioPanel, because setSelected calls validate and repaint on the
		// scroll panel.
		scrollPanel_ = p;
		adcUtt_ = aDcUtt;
		initAudioPanel();
	}

	private void initAudioPanel()
	{
		sampleRate_ = adcUtt_.getSmpRate();
		channelN_ = 1;
		try
		{
		  // If this throws, the message is printed and sampleN_ stays 0, so painting draws no
		  // waveform and xToSample clamps every position to 0.
		  sampleN_ = adcUtt_.getSampleN();
		}
		catch(Throwable e)
		{
		  System.err.println(e.getMessage());
		}
		addMouseListener(this);
		addMouseMotionListener(this);
		setLayout(new BorderLayout());
		featureDisplay_ = new FeatureDisplay();
		add(featureDisplay_, BorderLayout.CENTER);
		setSelected(true);
	}

	public void adjustmentValueChanged(AdjustmentEvent ev)
	{
		// Undoes the +1 offset used by setValue calls in this class.
		int val = ev.getValue() - 1;
		if (val < 0)
			val = 0;
		if (scrollBarPos_ != val)
		{
			scrollBarPos_ = val;
		}
		scrollPanel_.validate();
		scrollPanel_.repaint();
	}

  public void checkPopup(MouseEvent ev)
  {
		if (ev.isPopupTrigger())
			showContextMenu(ev.getX(), ev.getY());
  }
  
	public void close()
	{
	  removeMouseListener(this);
    removeMouseMotionListener(this);
    // The listeners are removed first so the panel stops reacting to the mouse before the scroll
    // panel drops it.
    scrollPanel_.closeAudioPanel(this);
	}

	public JPopupMenu createContextMenu()
	{
		JPopupMenu cm = new JPopupMenu();
		cm.add(getPlayAction());
		cm.add(getStopAction());
		cm.addSeparator();
	  cm.add(getMarkAllAction());
		cm.add(getRemoveMarkAction());
		return(cm);
	}

	public int getADCLength()
	{
		return(sampleN_);
	}

	public int getAdcSample(int x)
	{
		int sample = 0;
		// Positions outside 0..sampleN_ or a missing utterance read as silence (0); sampleN_
		// itself passes the bound check.
		if ((x <= sampleN_) && (x >= 0))
		{
		  AdcUtt utt = adcUtt_;
		  if (utt != null)
		  {
		    sample = utt.getSample(x);
		  }
		}
		return(sample);
	}

	public int getAdcSampleNum()
	{
		return(sampleN_);
	}

	public Action getCloseAction()
	{
		// Each Action is built once and cached; the icon loads from the classpath, and a text-only
		// Action is used if the image is not found.
		if (closeAction_ == null)
		{
			URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/close.gif");
			if (url != null)
				closeAction_ = new CloseAction("Stop", new ImageIcon(url));
			else
				closeAction_ = new CloseAction("Stop");
		}
		return(closeAction_);
	}

	public Action getMarkAllAction()
	{
		if (markAllAction_ == null)
		{
			URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/markAll.gif");
			if (url != null)
				markAllAction_ = new MarkAllAction("Clear", new ImageIcon(url));
			else
				markAllAction_ = new MarkAllAction("Mark");
		}
		return(markAllAction_);
	}

	public int getMarkX1()
	{
		return(markX1_);
	}

	public int getMarkX2()
	{
	  return(markX2_);
	}

	public int getMouseX()
	{
		return(scrollPanel_.mouseX_);
	}

	public Action getPlayAction()
	{
		if (playAction_ == null)
		{
			URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/play.gif");
			if (url != null)
				playAction_ = new PlayAction("Play", new ImageIcon(url));
			else
				playAction_ = new PlayAction("Play");
		}
		return(playAction_);
	}

	public Action getRemoveMarkAction()
	{
	  if (removeMarkAction_ == null)
	  {
			URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/removeMark.gif");
			if (url != null)
				removeMarkAction_ = new RemoveMarkAction("Remove Mark", new ImageIcon(url));
			else
				removeMarkAction_ = new RemoveMarkAction("Remove Mark");
	  }
		return(removeMarkAction_);
	}

	public Action getSaveAsAction()
	{
	  if (saveAsAction_ == null)
  	{
			URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/save.gif");
			if (url != null)
			{
				saveAsAction_ = new SaveAsAction("Save as", new ImageIcon(url));
			}
			else
				saveAsAction_ = new SaveAsAction("Save as");
  	}
		return(saveAsAction_);
	}

	public int getScale()
	{
		int scale = scrollPanel_.scale_;
		// Scales the panel zoom by the rate relative to 8000 Hz: at 16000 Hz f is 2, so scale 3
		// becomes 6 samples per pixel and scale -4 becomes -2, meaning 2 pixels per sample.
		int f = sampleRate_ / 8000;
		return((scale > 0) ? (scale * f) : (scale / f));
	}

	public Action getSelectAction()
	{
	  if (selectAction_ == null)
		{
			URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/select.gif");
			if (url != null)
				selectAction_ = new SelectAction("Select", new ImageIcon(url));
			else
				selectAction_ = new SelectAction("Select");
		}
		return(selectAction_);
	}

	public Action getStopAction()
	{
	  if (stopAction_ == null)
		{
			URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/stop.gif");
			if (url != null)
				stopAction_ = new StopAction("Stop", new ImageIcon(url));
			else
				stopAction_ = new StopAction("Stop");
		}
		return(stopAction_);
	}

	public Action getUnselectAction()
	{
	  if (unselectAction_ == null)
		{
			URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/unselect.gif");
			if (url != null)
				unselectAction_ = new UnselectAction("Unselect", new ImageIcon(url));
			else
				unselectAction_ = new UnselectAction("Unselect");
		}
		return(unselectAction_);
	}

	public boolean isSelected()
	{
		return(isSelected_);
	}

	public boolean isXVisible(int x)
	{
		// Both edges are excluded, so pixel 0 counts as not visible.
		return((x > 0) && (x < getWidth()));
	}

	public void mouseClicked(MouseEvent ev)
	{
		setOnlyThisSelected();
		checkPopup(ev);
		// Check for double click in waveform
	  int pos = xToSample(ev.getX());
		// Toggles only when the click falls inside the mark; a click outside resets the flag to
		// false.
		mouseDoubleClicked_ = ((markX1_ <= pos) && (markX2_ >= pos))? !mouseDoubleClicked_: false; // only mark or unmark if double clicked inside
	}

	public void mouseDragged(MouseEvent ev)
	{
	  // Orders the press anchor and the current point so markX1_ never exceeds markX2_, whichever
	  // direction the drag goes.
	  int newMarkX = xToSample(ev.getX());
	  if (tmpMarkX_ < newMarkX)
		{
			markX1_ = tmpMarkX_;
	 	  markX2_ = newMarkX;
		}
		else
		{
			markX1_ = newMarkX;
	 	  markX2_ = tmpMarkX_;
		}
		// Within 20 pixels of either edge the view scrolls by a quarter of the width per drag
		// event, clamped at 0 and at sampleN_.
		if (ev.getX() > getWidth() - 20)
		{
		  scrollBarPos_ += getWidth() / 4;
		  if (scrollBarPos_ > sampleN_)
				scrollBarPos_ = sampleN_;
	  	scrollPanel_.scrollBar_.setValue(scrollBarPos_ + 1);
		}
		else if (ev.getX() < 20)
		{
		  scrollBarPos_ -= getWidth() / 4;
		  if (scrollBarPos_ < 0)
				scrollBarPos_ = 0;
	  	scrollPanel_.scrollBar_.setValue(scrollBarPos_ + 1);
		}
		scrollPanel_.validate();
		scrollPanel_.repaint();
		checkPopup(ev);
	}
	
	public void mouseEntered(MouseEvent ev)
	{
	}

	public void mouseExited(MouseEvent ev)
	{
		scrollPanel_.mouseX_ = -1;
	}

	public void mouseMoved(MouseEvent ev)
	{
		scrollPanel_.mouseX_ = ev.getX();
		scrollPanel_.validate();
		scrollPanel_.repaint();
	}

	public void mousePressed(MouseEvent ev)
	{
		tmpMarkX_ = xToSample(ev.getX());
		checkPopup(ev);
	}

	public void mouseReleased(MouseEvent ev)
	{
  	checkPopup(ev);
	}

	public void play()
	{
		// Stops any other playback before starting this one.
		scrollPanel_.stopAll();
		try
	  {
	    if (adcUtt_ != null)
	    {
	    	// With no mark the whole utterance plays; otherwise only the samples extracted between
	    	// the two marks are played.
	    	if ((markX1_ == 0) && (markX2_ == 0))
				{
					scrollPanel_.player.play(new AdcUtt2SampleStream(adcUtt_));
				}
			  else
				{
					scrollPanel_.player.play(new AdcUtt2SampleStream(adcUtt_.extractSamples(markX1_, markX2_)));
				}
			}
		}
		catch(Throwable e)
		{
 			System.err.println(e.getMessage());
		}
	}

	public int sampleToX(int s)
	{
		// Inverse of xToSample: at scale 4 with scrollBarPos_ 100, sample 1000 maps to 1000/4 -
		// 100 = 150.
		int f = (getScale() >= 1) ? (s / getScale()) : (s * -getScale());
		return(f - scrollBarPos_);
	}

	public boolean saveAs()
	{
		JFileChooser chooser = new JFileChooser(lastFileName_);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			lastFileName_ =  chooser.getSelectedFile().getAbsolutePath();
			return(saveAs(lastFileName_));
		}
		return(false);
	}

	public boolean saveAs(String fileName)
	{
		// The stream is closed in the finally block even if save throws; the exception then
		// propagates and true is returned only after a completed save.
		ObjectOutputStream ostr = new ObjectOutputStream(new FileOutputStream(fileName, 1));
		try
		{
			adcUtt_.save(ostr);
		}
		finally
		{
			ostr.close();
		}
		return(true);
	}

	public void setMarks(int markX1, int markX2)
	{
	  setMarks(markX1, markX2, false);
	}

	public void setMarks(int markX1, int markX2, boolean scroll)
	{
		markX1_ = markX1;
		markX2_ = markX2;
	  // Scroll so that the new mark becomes visible.
		if (scroll)
		{
		  int pixelX1 = sampleToX(markX1_);
		  int pixelX2 = sampleToX(markX2_);
	  	// Scrolls only when both ends lie off screen; a mark that is partly visible is left alone.
	  	if (!isXVisible(pixelX1) && !isXVisible(pixelX2))
  		{
  			// markX1 / 2 is integer division before the float conversion; with markX1 8000 and
  			// scale_ 4 this gives 1000, minus the 2-pixel border gives 998, and the bar is set to
  			// 999.
  			float f = markX1 / 2;
  			int scrollBarPos = (int) ((scrollPanel_.scale_ > 0) ? f / ((float) scrollPanel_.scale_) : f * -scrollPanel_.scale_);
    		if (scrollBarPos > 2)
      		scrollBarPos -= 2; // keep a small border
				// This uses scrollPanel_.scale_ directly rather than getScale.
				scrollPanel_.getScrollbar().setValue(scrollBarPos + 1); // fires also AdjustmentEvents
			}
		}
	}

	public void setOnlyThisSelected()
	{
		scrollPanel_.setAllSelected(false);
		setSelected(true);
	}

	/**
	 * Set selected and update content pane
	 * @param selected
	 */
	public void setSelected(boolean selected)
	{
		isSelected_ = selected;
		scrollPanel_.validate();
		scrollPanel_.repaint();
	}

	public void showContextMenu(int x, int y)
	{
		JPopupMenu cm = createContextMenu();
		cm.show(this, x, y);
	}

	public int timeToSample(double t)
	{
		// Truncates toward zero; at 16000 Hz t = 0.5 gives sample 8000.
		int I = (int) (sampleRate_ * t);
		return(I);
	}

	public int timeToX(double t)
	{
		int s = timeToSample(t);
		int x = sampleToX(s);
		return(x);
	}

	public int xToSample(int x)
	{
		// Adds the scroll offset and the pixel offset, both converted to samples, then clamps to
		// 0..sampleN_: at scale 4, scrollBarPos_ 100 and x 150, the result is 400 + 600 = 1000.
		int s = ((getScale() >= 1) ? (scrollBarPos_ * getScale()) : (scrollBarPos_ / -getScale())) +
			((getScale() >= 1) ? (x * getScale()) : (x / -getScale()));
	  if (s < 0)
	  	s = 0;
		return((s <= sampleN_)? s: sampleN_);
	}
	
	class CloseAction extends AbstractAction
	{
		public CloseAction(String name)
		{
			super(name);
		}

		public CloseAction(String name, ImageIcon image)
		{
			super(name, image);
		}

		public void actionPerformed(ActionEvent ev)
		{
			close();
			// close runs first so the scroll panel has removed this panel before afterClose is
			// called.
			scrollPanel_.afterClose();
		}
	}
	
	class MarkAllAction extends AbstractAction
	{
		public MarkAllAction(String name)
		{
			super(name);
		}

		public MarkAllAction(String name, ImageIcon image)
		{
			super(name, image);
		}

		public void actionPerformed(ActionEvent ev)
		{
			markX1_ = 0;
			// Marks the full range 0..sampleN_, so play extracts every sample instead of taking
			// the no-mark path.
			markX2_ = sampleN_;
		}
	}

	class PlayAction extends AbstractAction
	{
		public PlayAction(String name)
		{
			super(name);
		}

		public PlayAction(String name, ImageIcon image)
		{
			super(name, image);
		}

		 public void actionPerformed(ActionEvent ev)
		 {
			 play();
		 }
	}
	
	class RemoveMarkAction extends AbstractAction
	{
		public RemoveMarkAction(String name)
		{
			super(name);
		}

		public RemoveMarkAction(String name, ImageIcon image)
		{
			super(name, image);
		}

		public void actionPerformed(ActionEvent ev)
		{
			markX1_ = markX2_ = 0;
		}
	}

	class SaveAsAction extends AbstractAction
	{
		public SaveAsAction(String name)
		{
			super(name);
		}

		public SaveAsAction(String name, ImageIcon image)
		{
			super(name, image);
		}

		public void actionPerformed(ActionEvent ev)
		{
			saveAs();
		}
	}
	
	class SelectAction extends AbstractAction
	{
		public SelectAction(String name)
		{
			super(name);
		}

		public SelectAction(String name, ImageIcon image)
		{
			super(name, image);
		}

		public void actionPerformed(ActionEvent ev)
		{
			setOnlyThisSelected();
		}
	}
	
	class StopAction extends AbstractAction
	{
		public StopAction(String name)
		{
			super(name);
		}

		public StopAction(String name, ImageIcon image)
		{
			super(name, image);
		}

		 public void actionPerformed(ActionEvent ev)
		 {
		   scrollPanel_.stopAll();
		 }
	}
	
  class UnselectAction extends AbstractAction
  {
    public UnselectAction(String name)
    {
      super(name);
    }

    public UnselectAction(String name, ImageIcon image)
    {
      super(name, image);
    }
    
     public void actionPerformed(ActionEvent ev)
     {
    		setSelected(false);
     }
  }

  /**
   * FeatureDisplay draws the waveform, marks, etc..
   * It's the center element of the AudioPanel.
   */
	public class FeatureDisplay extends JPanel
	{
		public FeatureDisplay()
		{
			validate();
			repaint();
		}

		public void paintComponent(Graphics g)
		{
			Color orange = Color.orange;
			Color black = Color.black;
			Graphics2D g2d = (Graphics2D) g;
		  // Selection is shown by the background colour only: black when selected, gray otherwise.
		  g2d.setColor(isSelected_? black: Color.gray);
		  g2d.fillRect(0, 0, getWidth(), getHeight());
		  int h = getHeight();
		  int c = h / 2;
		 	// Draw mark
	 	  g2d.setColor(Color.darkGray);
		 	int markX1 = sampleToX(markX1_);
		 	// The mark is filled as one dark-gray block, and its width becomes zero when no mark
		 	// is set.
		 	g2d.fillRect(markX1, 0, sampleToX(markX2_) - markX1, getHeight() - 1);
	    // Draw waveform
			double samplesPerPixel = getScale();
			// i is the number of samples advanced per step and j the number of pixels. At scale 6,
			// one pixel covers 6 samples; at scale -2, each sample spans 2 pixels.
			int i = getScale();
			int j = 1;
			// draw waveform with lines
  		if (getScale() < 1)
		  {
		  	samplesPerPixel = 1. / -getScale();
		  	j = -getScale();
		  	i = 1;
		  }
			g2d.setColor(orange);
			// The first sample drawn is the scroll offset converted from pixels; at scale -4,
			// scrollBarPos_ 100 gives 100 * 0.25 = 25.
			int x1 = (int) (scrollBarPos_ * samplesPerPixel);
			for (int x = 0; x < getWidth(); x += j)
			{
				int x2 = x1 + i;
				if (x2 >= sampleN_)
					break;
				int y0 = (x1 > (getAdcSampleNum() - 1))
					? 0
					: (getAdcSample(x1) / (32000 / c)) + c;
			  int y1 = (x2 > (getAdcSampleNum() - 1))
					? 0
					: (getAdcSample(x2) / (32000 / c)) + c;
				// When several samples share one pixel, a vertical min-to-max bar is drawn instead
				// of a single line between two samples, so peaks are not skipped.
				if (i > 1)
				{
					int[] minmax = adcUtt_.getMinMax(x1, i);
					int y0a = (minmax[0] / (32000 / c)) + c;
					int y1a = (minmax[1] / (32000 / c)) + c;
		  		g2d.setColor(orange);
					g2d.drawLine(x,  y0a, x, y1a);
			  }
			  else
			  {
			  	g2d.drawLine(x, y0, x + j, y1);
				}
				x1 += i;
			}
			g2d.setColor(new Color(128, 128, 192));
			int lastTextX = -100;
			// Ticks lie on a 160-sample grid; short ticks appear where s is also a multiple of 100
			// (every 800 samples), and a seconds label appears only where a grid point is an exact
			// multiple of sampleRate_ and at least 50 pixels from the previous label.
			for (int s = 0; s < sampleN_; s += 160)
			{
				int x = sampleToX(s);
				if (s % 100 == 0)
				{
					g2d.drawLine(x, h, x, h - 5);
				}
				int sec = s / sampleRate_;
				if (((sec * sampleRate_) == s) && (sampleToX(s) - lastTextX) >= 50)
				{
					g2d.drawString(sec + "s", sampleToX(s), h - 5);
					g2d.drawLine(sampleToX(s), h, sampleToX(s), h - 10);
					lastTextX = sampleToX(s);
				}
			}
			// A vertical line marks the end of the data.
			int x0 = sampleToX(sampleN_);
			g2d.drawLine(x0, h, sampleToX(sampleN_), 0);
			g2d.setColor(Color.red);
			int mouseX = scrollPanel_.mouseX_;
			// After mouseExited, mouseX_ is -1, so the cursor is drawn just outside the panel.
			g2d.drawLine(mouseX, 0, mouseX, getHeight());
			// The readout divides the sample by 160, truncates, then divides by 100: sample 24000
			// gives 150, shown as 1.5s.
			g2d.drawString((int) ((float) xToSample(scrollPanel_.mouseX_) / 160) / 100. + "s", scrollPanel_.mouseX_ + 2, 20);
		}
	}
}
