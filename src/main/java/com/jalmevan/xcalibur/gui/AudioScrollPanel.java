/*
 * Shows a stack of audio panels that share one horizontal scroll bar and one zoom slider, and
 * offers actions that act on whichever panels are selected. Opening a file asks for format,
 * header, channel and sample-rate options, reads an utterance and wraps it in a new panel, which
 * becomes the only selected one. Each panel listens on the shared scroll bar, and the bar's
 * maximum is recomputed from the longest panel and the current scale whenever panels are added or
 * removed or the slider moves. Play, stop, mark, save, open and close are built lazily as Swing
 * actions and collected on a toolbar.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.audio.AdcFile;
import com.jalmevan.xcalibur.audio.AdcUtt;
import com.talmezo.audio.IPlayer;
import com.talmezo.audio.PlayerFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AudioScrollPanel extends JPanel implements ChangeListener
    {
    /**
     * Panels in display order; the grid in viewPanel_ is rebuilt from this list, and the actions
     * scan it for selected panels.
     */
    ArrayList audioPanels_ = null;

    Action doFileOpenAction_;
    Action closeAction;
    Action saveAsAction;
    Action markAllAction;
    Action removeMarkAction;
    Action playAction;
    Action stopAction;

    /**
     * One shared player; the stop action cancels it once rather than stopping each panel.
     */
    IPlayer player;

    /**
     * Null until setStatusTextComponent is called, so setStatusText needs that call first.
     */
    TextComponent statusTextComp_;

    JScrollBar    scrollBar_ = null;
    JSlider scaleSlide_;
    JPanel  viewPanel_ = null;

    JToolBar toolbar_ = new JToolBar();

    /**
     * Starting point for the file chooser, replaced by the absolute path of each approved choice.
     */
    String lastFileName_ = "./foo.adc";

    // max adc for all panels
    int lastAdcMax_ = 0;

    // scale factor
    int scale_ = 20;

    int mouseX_ = -1;

    Action featureAction;


    // Constructor            
    public AudioScrollPanel()
	{
	super( new BorderLayout() );
	player = PlayerFactory.construct( -1 );
	audioPanels_ = new ArrayList();
	// scrollBar_ must exist before the slider listener fires below, since stateChanged rescales
	// it.
	scrollBar_ = new JScrollBar( JScrollBar.HORIZONTAL, 1, 0, 1, 100 );
	scaleSlide_ = new JSlider( JSlider.VERTICAL, -40, 2000, 1 ); 

	scaleSlide_.setMajorTickSpacing( 10 );
	scaleSlide_.setMinorTickSpacing( 1 );
	// The listener is attached before setValue(scale_), so that call fires stateChanged and
	// rescales with lastAdcMax_ 0, leaving a maximum of 0.
	scaleSlide_.addChangeListener( this );
	scaleSlide_.setValue( scale_ );

	// Resets the range to 1..1 after that rescale, so the bar does not scroll until a panel
	// arrives.
	scrollBar_.setMinimum( 1 );
	scrollBar_.setMaximum( 1 );
	scrollBar_.setBlockIncrement( 100 );
	scrollBar_.setUnitIncrement( 10 );

	// The toolbar holds the same action instances the getters return, so enabling an action
	// affects every control bound to it.
	toolbar_.add( getPlayAction() );
	toolbar_.add( getStopAction() );
	toolbar_.addSeparator();
	toolbar_.add( getFileOpenAction() );
	toolbar_.add( getSaveAsAction() );
	toolbar_.addSeparator();
	toolbar_.add( getMarkAllAction() );
	toolbar_.add( getRemoveMarkAction() );
	toolbar_.addSeparator();                                                                                             
	toolbar_.add( getCloseAction() );
	toolbar_.addSeparator();                                                                                             
	
	viewPanel_ = new JPanel();
	
	this.add( viewPanel_, BorderLayout.CENTER );
	this.add( scaleSlide_, BorderLayout.EAST ); 
	this.add( scrollBar_, BorderLayout.SOUTH );
	}
    /**
     * Wraps an utterance in a new panel, makes it the only selected one, shows it and returns it.
     */
    public AudioPanel addAdcUtt( AdcUtt adcUtt )
        {
	AudioPanel pnl = new AudioPanel( this, adcUtt );

	// Higlight the new panel
	pnl.setSelected( true );

	// remove all other highlights
	this.setAllSelected( false );

	// The new panel is selected before setAllSelected(false) and survives it only because it is
	// not in audioPanels_ yet; adding it first would leave nothing selected.
	this.addAudioPanel( pnl );
	pnl.validate(); pnl.repaint();
	this.validate();
	this.repaint();

	return pnl;
        }
    /**
     * Registers the panel on the shared scroll bar so scrolling moves every panel together,
     * rescales to the longest panel, then rebuilds the grid with one row per panel and 4-pixel
     * gaps.
     */
    public void addAudioPanel( AudioPanel pnl )
        {
	this.scrollBar_.addAdjustmentListener( pnl );

	audioPanels_.add( pnl );
	scaleScrollBar();
	this.viewPanel_.removeAll();
	this.viewPanel_.setLayout( new GridLayout( audioPanels_.size(), 1, 4, 4 ) );
	// GridLayout ignores the BorderLayout constraint, so rows follow list order.
	for( int i=0; i<audioPanels_.size(); i++ )
	    this.viewPanel_.add( (AudioPanel)audioPanels_.get(i), BorderLayout.CENTER );
        }
    /**
     * Selects only the last remaining panel; with none left, the view is just refreshed.
     */
    public void afterClose()
	{
	// Try to set selection to something
	if( audioPanels_.size() > 0 )
	    {
	    AudioPanel pnl = (AudioPanel)audioPanels_.get( audioPanels_.size() - 1 );
	    pnl.setOnlyThisSelected();
	    }

	this.validate();
	this.repaint();
	}
    public void closeAll()
	{
	// Walks from the end so indices still point at unvisited panels if close() removes a panel
	// from audioPanels_.
	for( int i=audioPanels_.size()-1; i>=0; i-- )
	    {
	    AudioPanel pnl = (AudioPanel)audioPanels_.get( i );
	    pnl.close();
	    }

	afterClose();
	}
    /**
     * Undoes addAudioPanel: unregisters from the scroll bar, drops the panel, rescales to the
     * longest one left and rebuilds the grid. With no panels the grid gets 0 rows and 1 column,
     * which GridLayout accepts, and the maximum becomes 0.
     */
    public void closeAudioPanel( AudioPanel pnl )
        {
	this.scrollBar_.removeAdjustmentListener( pnl );

	audioPanels_.remove( pnl );
	scaleScrollBar();
	this.viewPanel_.removeAll();
	this.viewPanel_.setLayout( new GridLayout( audioPanels_.size(), 1, 4, 4 ) );
	for( int i=0; i<audioPanels_.size(); i++ )
	    this.viewPanel_.add( (AudioPanel)audioPanels_.get(i), BorderLayout.CENTER );
        }
    /**
     * Returns false when the chooser is cancelled; otherwise remembers the absolute path and goes
     * on to the options dialog.
     */
    public boolean doFileOpen()
	{
	JFileChooser fc = new JFileChooser( this.lastFileName_ );
	int result = fc.showOpenDialog( this );

	if( result == JFileChooser.APPROVE_OPTION )
	    {
	    this.lastFileName_ = fc.getSelectedFile().getAbsolutePath();
	    return doFileOpen( this.lastFileName_ );
	    }

	return false;
	}
    /**
     * Blocks on a modal options dialog, then loads the file with the values it holds; defaults are
     * msb format, header 0, 1 channel and sample rate 16000.
     */
    public boolean doFileOpen(String fileName)
	{
	//
	// Show the options dialog
	//
	JPanel cp = new JPanel( new GridLayout(7,2, 3, 3) );
	JComboBox formatCombo = new JComboBox();
	formatCombo.insertItemAt("lin", 0);
	formatCombo.insertItemAt("ulaw", 1);
	formatCombo.insertItemAt("alaw", 2);
	formatCombo.insertItemAt("msb", 3);
	formatCombo.insertItemAt("lsb", 4);
	formatCombo.setSelectedIndex(3);

	cp.add( new JLabel("Format") );
	cp.add( formatCombo );

	TextField headerTxField = new TextField("0");
	cp.add( new JLabel("Header") );
	cp.add( headerTxField);

	TextField channelsTxField = new TextField("1");
	cp.add( new JLabel("Channels") );
	cp.add( channelsTxField );

	TextField sampleRateTxField = new TextField("16000");
	cp.add( new JLabel("Sample Rate") );
	cp.add( sampleRateTxField );

	// Modal with no owner, so show() returns only after OK disposes the dialog or the window is
	// closed; the fields are read either way.
	final JDialog dlg = new JDialog( (Frame)null, "options", true );
	dlg.getContentPane().add( cp, BorderLayout.CENTER );
	JButton okButton = new JButton( "OK" );
	okButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent evt){ dlg.dispose(); } } );
	dlg.getContentPane().add( okButton, BorderLayout.SOUTH );

	dlg.setSize( 200, 200 );
	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	// Centres the 200x200 dialog: on a 1920x1080 screen it lands at (860, 440).
	dlg.setLocation( (dim.width - 200)/2, (dim.height - 200)/2 );
	dlg.show();
	//
	// End of options dialog
	//

	this.loadFile
	    ( fileName,
	      Integer.parseInt( headerTxField.getText() ),
	      Integer.parseInt( channelsTxField.getText() ),
	      Integer.parseInt( sampleRateTxField.getText() ),
	      (String)formatCombo.getSelectedItem() );

	// Reached only if every field parsed; non-numeric text makes Integer.parseInt throw
	// NumberFormatException out of this method.
	return true;
	}
    /**
     * Builds one CloseAction on first call and returns that instance afterwards; the icon comes
     * from the system class path, and if it is missing the action gets a text label instead. The
     * other action getters follow the same pattern.
     */
    public Action getCloseAction()
        {
        if( this.closeAction == null )
            {
            URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/close.gif");
            if( url == null )
                closeAction = new CloseAction("Close");
            else
                closeAction = new CloseAction("", new ImageIcon(url));
            }   

        return this.closeAction;
        }
    public Action getFileOpenAction()
        {
        if( this.doFileOpenAction_ == null )
            {
            URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/open.gif");
            if( url == null )
                doFileOpenAction_ = new FileOpenAction("Open");
            else
                doFileOpenAction_ = new FileOpenAction("", new ImageIcon(url));
            }   

        return this.doFileOpenAction_;
        }
    public Action getMarkAllAction()
        {
        if( this.markAllAction == null )
            {
            URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/markAll.gif");
            if( url == null )
                markAllAction = new MarkAllAction("mark all");
            else
                markAllAction = new MarkAllAction("", new ImageIcon(url));
            }   

        return this.markAllAction;
        }
    public Action getPlayAction()
        {
        if( this.playAction == null )
            {
            URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/play.gif");
            if( url == null )
                playAction = new PlayAction("Play");
            else
                playAction = new PlayAction("", new ImageIcon(url));
            }   

        return this.playAction;
        }
    public Action getRemoveMarkAction()
        {
        if( this.removeMarkAction == null )
            {
            URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/removeMark.gif");
            if( url == null )
                removeMarkAction = new RemoveMarkAction("remove mark");
            else
                removeMarkAction = new RemoveMarkAction("", new ImageIcon(url));
            }   

        return this.removeMarkAction;
        }
    public Action getSaveAsAction()
        {
        if( this.saveAsAction == null )
            {
            URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/save.gif");
            if( url == null )
                saveAsAction = new SaveAsAction("save as");
            else
                saveAsAction = new SaveAsAction("", new ImageIcon(url));
            }   

        return this.saveAsAction;
        }
    public JScrollBar getScrollbar()
	{
	return this.scrollBar_;
	}
    public Action getStopAction()
        {
        if( this.stopAction == null )
            {
            URL url = ClassLoader.getSystemResource("com/jalmevan/xcalibur/gui/stop.gif");
            if( url == null )
                stopAction = new StopAction("Stop");
            else
                stopAction = new StopAction("", new ImageIcon(url));
            }   

        return this.stopAction;
        }
    /**
     * True as soon as one panel is selected; false for an empty list.
     */
    public boolean hasSelected()
	{
	for( int i=0; i<audioPanels_.size(); i++ )
	    {
	    AudioPanel pnl = (AudioPanel)audioPanels_.get( i );
	    if( pnl.isSelected() )
		return true;
	    }
	return false;
	}
    /**
     * Opens the file with the given layout, reads it into an utterance and shows it in a new
     * selected panel; returns true whenever it returns normally.
     */
    public boolean loadFile( String fileName, int headerSize, int numChannels, int sampleRate, String format )
	{
	AdcFile af = new AdcFile();
	af.open( fileName, headerSize, numChannels, sampleRate, format );
	this.addAdcUtt( af.read( fileName ) );
	return true;
	}
    /**
     * Like scaleScrollBar but only grows the maximum, and lastAdcMax_ changes only when it grows.
     * With scale 20 and maximum 500, a length of 8000 gives 400 and changes nothing, while 12000
     * gives 600 and raises it. The value is reset to 1 either way.
     */
    public void scaleExpandScrollBar( int ctrlAdcMax )
	{
	// Start at base
	this.scrollBar_.setValue( 1 );

	if( scale_ > 0 )
	    {
	    if( scrollBar_.getMaximum() < ctrlAdcMax/this.scale_  )
		{
		lastAdcMax_ = ctrlAdcMax;
		scrollBar_.setMaximum( ctrlAdcMax/this.scale_ );
		}
	    }
	else
	    {
	    if( scrollBar_.getMaximum() < -this.scale_*ctrlAdcMax  )
		{
		scrollBar_.setMaximum( -this.scale_*ctrlAdcMax );
		lastAdcMax_ = ctrlAdcMax;
		}
	    }
	}
    /**
     * Finds the longest panel by getADCLength, 0 with no panels, and rescales to it.
     */
    public void scaleScrollBar()
	{
	int maxLen = 0;

	for( int i=0; i<audioPanels_.size(); i++ )
	    {
	    if( maxLen < ((AudioPanel)audioPanels_.get( i )).getADCLength() )
		maxLen = ((AudioPanel)audioPanels_.get( i )).getADCLength();
	    }

	scaleScrollBar( maxLen );
	}
    /**
     * Sets the range from a length and the scale: a positive scale divides, so 32000 at scale 20
     * gives 1600; a non-positive scale multiplies by its negation, so 1000 at -4 gives 4000.
     * Integer division drops the remainder.
     */
    public void scaleScrollBar( int ctrlAdcMax )
	{
	lastAdcMax_ = ctrlAdcMax;
	this.scrollBar_.setValue( 1 );

	if( this.scale_ > 0 )
	    this.scrollBar_.setMaximum( ctrlAdcMax/ this.scale_ );
	else
	    this.scrollBar_.setMaximum( -this.scale_ * ctrlAdcMax );
	}
    public void setAllSelected( boolean selected )
        {
        for( int i=0; i<audioPanels_.size(); i++ )
            ((AudioPanel)audioPanels_.get( i )).setSelected( selected );
        }

    public void setStatusText( String text )
        {
        this.statusTextComp_.setText( text );
        }
    public void setStatusTextComponent( TextComponent comp )
        {
        this.statusTextComp_ = comp;
        }
    /**
     * Slider values of zero or below are clamped to 1, so a scale set here is never negative and
     * never divides by zero; the remembered lastAdcMax_ avoids rescanning panels.
     */
    public void stateChanged( ChangeEvent e )
	{
	this.scale_ = ((JSlider)e.getSource()).getValue();
	if( this.scale_ <= 0 )
	    this.scale_ = 1;
	scaleScrollBar( this.lastAdcMax_ );
	}
    public void stopAll()
	{
	player.cancel();
	}

    // Actions ----------------------------------------------
    class CloseAction extends AbstractAction
        {
        public CloseAction(String name)
            {
            super(name);
            }
        public CloseAction(String name, ImageIcon icon)
            {
            super(name, icon);
            }

        /**
         * Closes selected panels from the end backwards, for the same index reason as closeAll,
         * then reselects the last remaining panel.
         */
        public void actionPerformed(ActionEvent e)
            {
            for( int i=audioPanels_.size()-1; i>=0; i-- )
                {
                AudioPanel pnl = (AudioPanel)audioPanels_.get( i );
                if( pnl.isSelected() )
                    pnl.close();
                }

	    afterClose();
            }
        }
    class FileOpenAction extends AbstractAction
        {
        public FileOpenAction(String name)
            {
            super(name);
            }
        public FileOpenAction(String name, ImageIcon icon)
            {
            super(name, icon);
            }

        public void actionPerformed(ActionEvent e)
            {
	    doFileOpen();
            }
        }
    class MarkAllAction extends AbstractAction
        {
        public MarkAllAction(String name)
            {
            super(name);
            }
        public MarkAllAction(String name, ImageIcon icon)
            {
            super(name, icon);
            }

        /**
         * Marks the whole length, 0 to getADCLength(), of each selected panel.
         */
        public void actionPerformed(ActionEvent e)
            {
            for( int i=0; i<audioPanels_.size(); i++ )
		{
		AudioPanel pnl = (AudioPanel)audioPanels_.get( i );
                if( pnl.isSelected() )
		    {
		    int len = pnl.getADCLength();
		    pnl.setMarks( 0, len );
		    }
		}
            }
        }
    class PlayAction extends AbstractAction
        {
        public PlayAction(String name)
            {
            super(name);
            }
        public PlayAction(String name, ImageIcon icon)
            {
            super(name, icon);
            }

        public void actionPerformed(ActionEvent e)
            {
            for( int i=0; i<audioPanels_.size(); i++ )
		{
		AudioPanel pnl = (AudioPanel)audioPanels_.get( i );
                if( pnl.isSelected() )
                    pnl.play();
		}
            }
        }
    class RemoveMarkAction extends AbstractAction
        {
        public RemoveMarkAction(String name)
            {
            super(name);
            }
        public RemoveMarkAction(String name, ImageIcon icon)
            {
            super(name, icon);
            }

        public void actionPerformed(ActionEvent e)
            {
            // A 0-to-0 range clears the marks.
            for( int i=0; i<audioPanels_.size(); i++ )
		{
		AudioPanel pnl = (AudioPanel)audioPanels_.get( i );
                if( pnl.isSelected() )
		    pnl.setMarks( 0, 0 );
		}
            }
        }
    class SaveAsAction extends AbstractAction
        {
        public SaveAsAction(String name)
            {
            super(name);
            }
        public SaveAsAction(String name, ImageIcon icon)
            {
            super(name, icon);
            }

        public void actionPerformed(ActionEvent e)
            {
            // Each selected panel is saved in list order.
            for( int i=0; i<audioPanels_.size(); i++ )
		{
		AudioPanel pnl = (AudioPanel)audioPanels_.get( i );
                if( pnl.isSelected() )
                    pnl.saveAs();
		}
            }
        }
    class StopAction extends AbstractAction
        {
        public StopAction(String name)
            {
            super(name);
            }
        public StopAction(String name, ImageIcon icon)
            {
            super(name, icon);
            }

        public void actionPerformed(ActionEvent e)
            {
            stopAll();
            }
        }
    }
