/*
 * Shows a dialog in which a user marks token spans of documents with tags read from an XML spec,
 * then stores them back as token-index labels. createFrame must run loadLabelSpec before
 * setTextDocument for two reasons: loading the spec clears every tab, and each Doc sizes its
 * per-tag mark lists from the tag panel when it is built. When a Doc loads, it turns its
 * IDocument's labels into Marker character spans. The popup menu edits those spans at the caret or
 * selection of the selected tab, and save() turns them back into labels on Exit or window close.
 * The outer class keeps docs_ in tab order, and activeBox_ names the tag that marking, removing
 * and highlighting act on.
 */
package com.jalmevan.xcalibur.bwi;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Listens to every Doc's caret and mouse, so the last caret range and any popup trigger always
 * apply to whichever tab is selected.
 */
public class BwiMarker extends JDialog implements CaretListener, MouseListener {
	JPanel contentPane_;

	/**
	 * Set while setTextDocument builds a Doc; while it is set, mark() does not widen a selection
	 * to whole words.
	 */
	boolean isLoading_ = false;

	ButtonGroup buttonGroup_ = new ButtonGroup();

	/**
	 * Tag that mark, removeMark and the highlight colours act on; loadLabelSpec leaves it at the
	 * last tag, and Doc.load also steps it through every tag and leaves it on the last.
	 */
	TagBox activeBox_ = null;

	JLabel status_ = new JLabel();

	JPanel tagPanel_ = new JPanel();

	JPopupMenu contextMenu_ = new JPopupMenu();

	JMenuBar jMenuBar1_ = new JMenuBar();

	JMenu jMenuFile_ = new JMenu();

	JMenuItem jMenuFileExit_ = new JMenuItem();

	JMenu jMenuHelp_ = new JMenu();

	JMenuItem jMenuHelpAbout_ = new JMenuItem();

	JTabbedPane textTab_ = new JTabbedPane();

	/**
	 * One Doc per tab, in tab order: getActiveDoc reads entry i for tab i, so both must be added
	 * and cleared together.
	 */
	ArrayList docs_ = new ArrayList();

	// Construct the frame
	public BwiMarker() {
		// Window events must be enabled for processWindowEvent to see WINDOW_CLOSING and save
		// before the dialog goes away.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from press, release and click because which of them is the popup trigger depends on
	 * the platform; the menu opens over the selected tab's Doc.
	 */
	private void checkPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			contextMenu_.show(getActiveDoc(), e.getX(), e.getY());
		}
	}

	/**
	 * Builds the dialog centred on screen, reads the tag spec from r and adds one tab per
	 * document, named Document0, Document1 and so on; the spec comes first since loading it clears
	 * all tabs.
	 */
	public static BwiMarker createFrame(Reader r, IDocument[] docs) {
		BwiMarker ret = new BwiMarker();
		ret.validate();
		// Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = ret.getSize();
		// A frame larger than the screen is clamped so the centring offsets are not negative; e.g.
		// a frame 1024 wide on a screen 800 wide is placed at x 0.
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		ret.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		ret.loadLabelSpec(r);
		for (int i = 0; i < docs.length; i++) {
			ret.setTextDocument(docs[i], "Document" + i);
		}
		return ret;
	}

	/**
	 * Returns null when no tab exists; otherwise relies on docs_ being in tab order.
	 */
	private Doc getActiveDoc() {
		if (textTab_.getComponentCount() == 0) {
			return null;
		}
		return (Doc) docs_.get(textTab_.getSelectedIndex());
	}

	/**
	 * Writes each Doc's marks back into its IDocument before closing; also run on window close.
	 */
	private void jMenuFileExit_actionPerformed(ActionEvent e) {
		for (int i = 0; i < textTab_.getComponentCount(); i++) {
			((Doc) docs_.get(i)).save();
		}
		dispose();
	}

	private void jMenuHelpAbout_actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(this, "(C)2004 Example Corp.");
	}

	private void jbInit() {
		Library.init();
		contentPane_ = (JPanel) this.getContentPane();
		contentPane_.setLayout(new BorderLayout());
		contentPane_.add(textTab_, BorderLayout.CENTER);
		contentPane_.add(status_, BorderLayout.SOUTH);
		JPanel prop = new JPanel(new BorderLayout());
		prop.add(tagPanel_, BorderLayout.NORTH);
		contentPane_.add(new JScrollPane(prop), BorderLayout.WEST);
		this.setSize(new Dimension(1024, 640));
		this.setTitle("BwiMarker");
		jMenuFile_.setText("File");
		jMenuFileExit_.setText("Exit");
		jMenuFileExit_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMenuFileExit_actionPerformed(e);
			}
		});
		jMenuHelp_.setText("Help");
		jMenuHelpAbout_.setText("About");
		jMenuHelpAbout_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMenuHelpAbout_actionPerformed(e);
			}
		});
		jMenuFile_.add(jMenuFileExit_);
		jMenuHelp_.add(jMenuHelpAbout_);
		jMenuBar1_.add(jMenuFile_);
		jMenuBar1_.add(jMenuHelp_);
		this.setJMenuBar(jMenuBar1_);
		// All popup actions act on the selected tab's Doc; mark exact keeps the selection as it is
		// instead of widening it to word boundaries or, for a cue click, moving past a following
		// colon.
		JMenuItem mark = new JMenuItem("mark");
		mark.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				getActiveDoc().mark(false);
			}
		});
		JMenuItem markExact = new JMenuItem("mark exact");
		markExact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				getActiveDoc().mark(true);
			}
		});
		JMenuItem removeMark = new JMenuItem("remove mark");
		removeMark.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				getActiveDoc().removeMark();
			}
		});
		JMenuItem drop = new JMenuItem("Drop doc");
		drop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				getActiveDoc().drop();
			}
		});
		JMenuItem undrop = new JMenuItem("Undrop doc");
		undrop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				getActiveDoc().undrop();
			}
		});
		contextMenu_.add(mark);
		contextMenu_.add(markExact);
		contextMenu_.add(removeMark);
		contextMenu_.add(drop);
		contextMenu_.add(undrop);
		// Switching tabs repaints the newly selected Doc so it shows the active tag's highlights.
		textTab_.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				getActiveDoc().updateView();
			}
		});
	}

	/**
	 * Rebuilds the tag radio buttons from the spec's tag elements and drops all open documents,
	 * whose mark arrays are sized by the old tag count.
	 */
	private void loadLabelSpec(Reader r) {
		textTab_.removeAll();
		docs_.clear();
		tagPanel_.removeAll();
		buttonGroup_ = new ButtonGroup();
		DOMParser parser = new DOMParser();
		Element el;
		try {
			parser.parse(new InputSource(r));
			NodeList nl = parser.getDocument().getElementsByTagName("tag");
			tagPanel_.setLayout(new GridLayout(nl.getLength(), 1));
			for (int i = 0; i < nl.getLength(); i++) {
				el = (Element) nl.item(i);
				// The second to fourth space-separated fields give red, green and blue, and the
				// first is not read; too few fields or a non-number throws out of this method.
				String colorTmp[] = el.getAttribute("color").split(" +");
				Color color_ = new Color(new Integer(colorTmp[1]).intValue(), new Integer(colorTmp[2]).intValue(),
						new Integer(colorTmp[3]).intValue());
				final TagBox box;
				// cueMark and mark take their start label from beginTag and any number of end
				// labels from the space-separated endTag; only cueMark has a cue label.
				if (el.getAttribute("type").equals("cueMark")) {
					String endTagTmp[] = el.getAttribute("endTag").split(" +");
					box = new TagBox(el.getAttribute("name"), el.getAttribute("type"), el.getAttribute("comment"),
							el.getAttribute("beginTag"), endTagTmp, el.getAttribute("cueTag"));
				}
				else if (el.getAttribute("type").equals("mark")) {
					String endTagTmp[] = el.getAttribute("endTag").split(" +");
					box = new TagBox(el.getAttribute("name"), el.getAttribute("type"), el.getAttribute("comment"),
							el.getAttribute("beginTag"), endTagTmp, "");

				}
				else {
					// Any other type is a point tag: the tag attribute serves as both its start
					// label and its end label list, so a tag with one name has start and end
					// equal, which save checks by list identity.
					String tag[] = el.getAttribute("tag").split(" +");
					box = new TagBox(el.getAttribute("name"), el.getAttribute("type"), el.getAttribute("comment"),
							el.getAttribute("tag"), tag, "");
				}
				box.color_ = color_;
				buttonGroup_.add(box);
				box.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						if (box.isSelected()) {
							activeBox_ = box;
							getActiveDoc().updateView();
						}
					}
				});
				// Selecting each box in turn leaves the last one selected in the group and active.
				box.setSelected(true);
				activeBox_ = box;
				tagPanel_.add(box);
			}
			this.validate();
			this.repaint();
		}
		catch (SAXException e) {
			System.err.println(e);
			// Parse and read errors are rethrown unchecked, so createFrame fails rather than
			// showing a dialog without tags.
			throw new RuntimeException(e);
		}
		catch (IOException e) {
			System.err.println(e);
			throw new RuntimeException(e);
		}
	}

	private void setTextDocument(IDocument d, String name) {
		try {
			isLoading_ = true;
			Doc doc = new Doc(new MyDocument());
			doc.load(d, name);
			doc.addCaretListener(this);
			doc.addMouseListener(this);
			// docs_ must get the Doc before its tab is added, because adding or selecting a tab
			// fires the change listener, which looks the Doc up by tab index and repaints it.
			docs_.add(doc);
			textTab_.add(new JScrollPane(doc), name);
			// Now that we are active, force the update
			textTab_.setSelectedIndex(textTab_.getComponentCount() - 1);
			isLoading_ = false;
		}
		catch (Exception e) {
			e.printStackTrace();
			isLoading_ = false;
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores the selected tab's caret range ordered so from_ <= to_; a caret with no selection
	 * gives from_ == to_. Every selection change overwrites these values, including the ones
	 * updateView makes while painting.
	 */
	public void caretUpdate(CaretEvent evt) {
		Doc d = getActiveDoc();
		d.from_ = evt.getDot();
		d.to_ = evt.getMark();
		if (d.from_ > d.to_) {
			d.to_ = d.from_;
			d.from_ = evt.getMark();
		}
	}

	public class MyDocument extends DefaultStyledDocument {
		// this is just our own sub-class that we can turn
		// on and off to prevent editing
		public boolean editable_ = true;

		/**
		 * A refused insertion beeps instead of changing the text; load sets the flag true around
		 * setText and false afterwards, while attribute changes still go through.
		 */
		public void insertString(int offset, String text, AttributeSet attribute) throws BadLocationException {
			if (editable_) {
				super.insertString(offset, text, attribute);
			}
			else {
				Toolkit.getDefaultToolkit().beep();
			}
		}

	}

	/**
	 * Text pane for one document: holds its IDocument, its marks per tag as character spans, the
	 * last caret range and a dropped flag.
	 */
	class Doc extends JTextPane {
		private IDocument d_;

		/**
		 * Entry i holds the Marker objects for tag box i and is created on first use; the array
		 * length is the tag count at the time the Doc is built.
		 */
		private ArrayList[] marks_ = new ArrayList[tagPanel_.getComponentCount()];

		/**
		 * -1 until the first caret event; mark and removeMark do nothing while either bound is -1.
		 */
		private int from_ = -1;

		private int to_ = -1;

		/**
		 * A dropped Doc is painted grey and getDocuments returns null for it; its marks are kept.
		 */
		private boolean dropped_ = false;

		Doc(MyDocument doc) {
			super(doc);
		}

		private void drop() {
			dropped_ = true;
			updateView();
		}

		/**
		 * Rebuilds marks from d's labels, which hold token indices, and converts them to character
		 * offsets using the token start chars and token lengths.
		 */
		private void load(IDocument d, String name) {
			((MyDocument) this.getDocument()).editable_ = true;
			d_ = d;
			setText(d_.toString(false));
			setCaretPosition(0);
			int startChar[] = d.getTokenStartChar();
			String token[] = d.getTokens();
			for (int i = 0; i < tagPanel_.getComponentCount(); i++) {
				activeBox_ = (TagBox) tagPanel_.getComponent(i);
				// For each end label name of this tag, endTagIndex[j] is a cursor into its label
				// array that only moves forward, so the arrays must be sorted ascending, as save
				// writes them.
				int endTag[][] = new int[activeBox_.endTags_.length][];
				int endTagIndex[] = new int[endTag.length];
				Arrays.fill(endTagIndex, 0);
				for (int j = 0; j < activeBox_.endTags_.length; j++) {
					if (d.hasLabel(activeBox_.endTags_[j])) {
						endTag[j] = d.getLabels(activeBox_.endTags_[j]);
					}
					else {
						endTag[j] = new int[0];
					}
				}
				int sTag[] = new int[0];
				int cTag[] = new int[0];
				// A cueMark's start label holds the cue positions of cued sections and the starts
				// of uncued ones, while its cue label holds the starts of cued sections, mirroring
				// what save writes.
				if (activeBox_.type_.equals("cueMark")) {
					if (d.hasLabel(activeBox_.startTag_)) {
						sTag = d.getLabels(activeBox_.startTag_);
					}
					if (d.hasLabel(activeBox_.cueTag_)) {
						cTag = d.getLabels(activeBox_.cueTag_);
					}
				}
				else if (d.hasLabel(activeBox_.startTag_)) {
					// without cues the start tags are walked as section starts
					cTag = d.getLabels(activeBox_.startTag_);
				}
				int sTagIndex = 0;
				int cTagIndex = 0;
				// Merges both sorted lists: the smaller next value opens a section, and a start
				// label below the next cue label opens an uncued section.
				while ((sTagIndex < sTag.length) || (cTagIndex < cTag.length)) {
					int cueS;
					int sT;
					if (sTagIndex < sTag.length) {
						sT = sTag[sTagIndex];
					}
					else {
						sT = -1;
					}
					if (cTagIndex < cTag.length) {
						cueS = cTag[cTagIndex];
					}
					else {
						cueS = -1;
					}
					int startTag;
					if ((sT != -1) && ((cueS == -1) || (cueS > sT))) {
						startTag = sT;
						sTagIndex++;
						cueS = -1;
					}
					else {
						// A cue label opens a cued section, and its cue is the next start label at
						// or after it; with no start label left, cueS stays -1. E.g. start labels
						// [2, 7] and cue labels [5] give an uncued section at 2, then a section at
						// 5 with cue 7.
						startTag = cueS;
						cTagIndex++;
						// the cue is the first start tag after the section start
						cueS = -1;
						while (sTagIndex < sTag.length) {
							if (cueS < startTag) {
								cueS = sTag[sTagIndex];
								sTagIndex++;
							}
							else {
								break;
							}
						}
					}
					// The section end is the smallest, over all end label names, of the first
					// label not below the start; each end cursor consumes the labels it passes.
					int endT = -1;
					for (int j = 0; j < endTag.length; j++) {
						int aET = -1;
						while ((endTagIndex[j] < endTag[j].length) && (aET < startTag)) {
							aET = endTag[j][endTagIndex[j]];
							endTagIndex[j]++;
						}
						if (aET != -1) {
							if ((endT == -1) || (aET < endT)) {
								endT = aET;
							}
						}
					}
					if (endT != -1) {
						if ((cTagIndex + 1 < cTag.length) && (cTag[cTagIndex + 1] < endT)) {
						}
						else {
							// The cue is kept only for cueMark tags and only when it lies before
							// the end label.
							if ((cueS < endT) && (activeBox_.type_.equals("cueMark"))) {
							}
							else {
								cueS = -1;
							}
							int to = -1;
							if (cueS != -1) {
								// Cue labels are exclusive token indices like end labels, so the
								// cue's character offset is the end of the token just before it: a
								// cue label 4 gives the end of token 3.
								cueS -= 1;
								to = startChar[cueS] + token[cueS].length();
							}
							// End labels are exclusive token indices. With the tokens above, start
							// 1 and end 3 give Marker(6, 16). Equal values would give an empty
							// section, which is not recorded, except for a point tag (neither mark
							// nor cueMark), whose one label is both: it is a point at its token.
							boolean point = !activeBox_.type_.equals("mark") && !activeBox_.type_.equals("cueMark");
							if (startTag != endT || point) {
								Marker aMark = new Marker(startChar[startTag], point ? startChar[startTag] : startChar[endT - 1]
										+ token[endT - 1].length(), to);
								if (marks_[i] == null) {
									marks_[i] = new ArrayList();
								}
								marks_[i].add(aMark);
							}
						}
					}
				}
			}
			// Paints the loaded marks, then blocks further typing.
			updateView();
			((MyDocument) this.getDocument()).editable_ = false;
		}

		/**
		 * Adds a Marker for the active tag from the current caret range or, for a cueMark click,
		 * sets a cue inside an existing section.
		 */
		private void mark(boolean exact) {
			if ((from_ != -1) && (to_ != -1)) {
			}
			else {
				System.err.println(" not time found");
				return; // no selection yet
			}
			if (activeBox_ == null) {
				System.err.println("no active box");
				return;
			}
			int index = 0;
			// Finds the active box's position in the tag panel, which is also its index into
			// marks_; it defaults to 0.
			for (int i = 0; i < tagPanel_.getComponentCount(); i++) {
				if (tagPanel_.getComponent(i) == activeBox_) {
					index = i;
					break;
				}
			}
			if (marks_[index] == null) {
				marks_[index] = new ArrayList();
			}
			if (from_ == to_ && activeBox_.type_.equals("cueMark")) {
				// possible click, adjust to end of word, then check if a previous char or next is a :
				String s = getText();
				int l = s.length();
				// Moves right to the whitespace ending the clicked word, then back over whitespace
				// to the word's end; e.g. in "Name : John" a click at 1 stops at 4, and unless
				// exact the colon step below moves it to 6, just past the colon.
				while ((from_ < l - 1) && !Character.isWhitespace(s.charAt(from_))) {
					from_++;
					to_++;
				}
				while ((from_ > 0) && Character.isWhitespace(s.charAt(from_ - 1))) {
					from_--;
					to_--;
				}
				boolean colon = false;
				if ((from_ > 0) && (s.charAt(from_ - 1) == ':')) {
					colon = true; // previous char is :
				}
				if (!colon && !exact) {
					int i = from_;
					while ((i < l - 1) && Character.isWhitespace(s.charAt(i))) {
						i++;
					}
					if ((i < l) && (s.charAt(i) == ':')) {
						i++;
						from_ = i;
						to_ = i + 0;
					}
				}
			}
			if (activeBox_.type_.equals("mark") || activeBox_.type_.equals("cueMark")) {
				if (from_ == to_) {
					if (activeBox_.type_.equals("cueMark")) {
						// The cue goes into the first section of this tag whose span holds the
						// point, ends included, and replaces any earlier cue.
						for (int i = 0; i < marks_[index].size(); i++) {
							Marker aMark = (Marker) marks_[index].get(i);
							if (from_ >= aMark.sectionStart_ && from_ <= aMark.sectionEnd_) {
								aMark.cue_ = from_;
								updateView();
								setSelectionStart(to_);
								setSelectionEnd(to_);
								return;
							}
						}
						JOptionPane.showMessageDialog(this, "You can only set cues in previous marked areas");
						return;
					}
					else {
						JOptionPane.showMessageDialog(this, "You must select an area for this tag");
						return;
					}
				}
				// Trims surrounding whitespace from the selection, so " John " becomes "John".
				while (from_ < to_ && Character.isWhitespace(getText().charAt(from_))) {
					from_++;
				}
				while (to_ > from_ && Character.isWhitespace(getText().charAt(to_ - 1))) {
					to_--;
				}
				// Unless loading or exact, the span widens outward over letters and digits, so
				// selecting "oh" in "John" marks "John".
				if (isLoading_ || exact) {
				}
				else {
					while ((from_ > 0) && Character.isLetterOrDigit(getText().charAt(from_ - 1))) {
						from_--;
					}
					while (to_ < getText().length() && Character.isLetterOrDigit(getText().charAt(to_))) {
						to_++;
					}
				}
			}
			else {
				// Point tags take only a caret position, which becomes a zero-width Marker.
				if (from_ != to_) {
					JOptionPane.showMessageDialog(this, "You can't select an area for this tag");
					return;
				}
			}
			int tF = from_;
			int tT = to_;
			// Point tags reach this line with an empty span, their point; an empty span of a mark
			// or cueMark adds no marker.
			if (tF >= tT && (activeBox_.type_.equals("mark") || activeBox_.type_.equals("cueMark"))) {
				return;
			}
			Marker aMark = new Marker(tF, tT, -1);
			marks_[index].add(aMark);
			updateView();
			// Collapses the selection at the span end, which through caretUpdate leaves from_
			// equal to to_.
			setSelectionStart(to_);
			setSelectionEnd(to_);
		}

		/**
		 * Maps a character offset to the token whose start is at or before it and whose next token
		 * starts after it; offsets past the last start map to the last token. Used for section
		 * starts.
		 */
		private int p2indexA(int ptr) {
			for (int i = 0; i < d_.getTokenN() - 1; i++) {
				if (ptr >= d_.getTokenStartChar()[i] && ptr < d_.getTokenStartChar()[i + 1]) {
					return i;
				}
			}
			return d_.getTokenN() - 1; // default to last one
		}

		/**
		 * Like p2indexA, but an offset equal to the next token's start stays with the earlier
		 * token, so an end offset touching the next token maps to the token it closes; e.g. with
		 * token starts 0, 5, 9, the offset 9 gives 1 here and 2 in p2indexA.
		 */
		private int p2indexB(int ptr) {
			for (int i = 0; i < d_.getTokenN() - 1; i++) {
				if (ptr >= d_.getTokenStartChar()[i] && ptr <= d_.getTokenStartChar()[i + 1]) {
					return i;
				}
			}
			return d_.getTokenN() - 1; // default to last one
		}

		/**
		 * Removes the first marker of the active tag whose span holds the caret, ends included; a
		 * selection is refused.
		 */
		private void removeMark() {
			if ((from_ == -1) || (to_ == -1)) {
				return;
			}
			if (from_ != to_) {
				JOptionPane.showMessageDialog(this, "No selection allowd for remove, position cursor in area to remove");
				return;
			}
			if (activeBox_ == null) {
				return;
			}
			int index = 0;
			for (int i = 0; i < tagPanel_.getComponentCount(); i++) {
				if (tagPanel_.getComponent(i) == activeBox_) {
					index = i;
					break;
				}
			}
			if (marks_[index] == null) {
				return;
			}
			for (int i = 0; i < marks_[index].size(); i++) {
				Marker aMark = (Marker) marks_[index].get(i);
				if (from_ >= aMark.sectionStart_ && from_ <= aMark.sectionEnd_) {
					marks_[index].remove(aMark);
					break;
				}
			}
			updateView();
		}

		/**
		 * Replaces all labels of the IDocument with this Doc's marks, as sorted token-index arrays
		 * per label name.
		 */
		private void save() {
			String names[] = d_.getLabelNames();
			for (int i = 0; i < names.length; i++) {
				d_.removeLabel(names[i]);
			}
			// Maps each label name to its collected indices; tags that share a label name share
			// one list, and every label a tag names is written even when it gets no value.
			HashMap vect = new HashMap();
			for (int i = 0; i < tagPanel_.getComponentCount(); i++) {
				TagBox tBox = (TagBox) tagPanel_.getComponent(i);
				if (!vect.containsKey(tBox.startTag_)) {
					vect.put(tBox.startTag_, new ArrayList());
				}
				ArrayList startTag = (ArrayList) vect.get(tBox.startTag_);
				if (!vect.containsKey(tBox.cueTag_)) {
					vect.put(tBox.cueTag_, new ArrayList());
				}
				ArrayList cueTag = (ArrayList) vect.get(tBox.cueTag_);
				ArrayList endTag[] = new ArrayList[tBox.endTags_.length];
				for (int j = 0; j < tBox.endTags_.length; j++) {
					if (!vect.containsKey(tBox.endTags_[j])) {
						vect.put(tBox.endTags_[j], new ArrayList());
					}
					endTag[j] = (ArrayList) vect.get(tBox.endTags_[j]);
				}
				if (marks_[i] == null) {
					continue;
				}
				for (int j = 0; j < marks_[i].size(); j++) {
					Marker aMark = (Marker) marks_[i].get(j);
					// Ends and cues become exclusive token indices and starts inclusive ones; e.g.
					// a span of characters 5 to 9 over tokens starting at 0, 5, 9 gives s 1 and e
					// 2.
					int e = p2indexB(aMark.sectionEnd_) + 1;
					int s = p2indexA(aMark.sectionStart_);
					int cue = aMark.cue_;
					if (cue != -1) {
						cue = p2indexB(cue) + 1;
					}
					for (int k = 0; k < tBox.endTags_.length; k++) {
						// a point tag's one label is its start and its end: written once, as start
						if (endTag[k] != startTag) {
							endTag[k].add(new Integer(e));
						}
					}
					// For a cued section the start label gets the cue and the cue label gets the
					// section start, which is the order load reads them back in.
					if (cue != -1) {
						startTag.add(new Integer(cue));
						cueTag.add(new Integer(s));
					}
					else {
						startTag.add(new Integer(s));
					}
				}
			}
			Iterator ti = vect.keySet().iterator();
			while (ti.hasNext()) {
				String tag = (String) ti.next();
				ArrayList a = (ArrayList) vect.get(tag);
				int t[] = new int[a.size()];
				for (int i = 0; i < a.size(); i++) {
					t[i] = ((Integer) a.get(i)).intValue();
				}
				// Sorted because load walks each label array with forward-only cursors.
				Arrays.sort(t);
				d_.setLabels(tag, t);
			}
		}

		/**
		 * Styles the current selection, replacing its attributes: grey text when dropped, orange
		 * or blue for the active tag, otherwise the tag colour, darker for cues.
		 */
		private void setAttr(boolean a, boolean cue, Color color_) {
			SimpleAttributeSet attr = new SimpleAttributeSet();
			if (dropped_) {
				StyleConstants.setForeground(attr, Color.gray);
			}
			else if (a) {
				if (cue) {
					StyleConstants.setForeground(attr, Color.white);
					StyleConstants.setBackground(attr, Color.blue);
				}
				else {
					StyleConstants.setForeground(attr, Color.black);
					StyleConstants.setBackground(attr, Color.orange);
				}
			}
			else {
				if (!cue) {
					StyleConstants.setForeground(attr, Color.black);
					StyleConstants.setBackground(attr, color_);
				}
				else {
					StyleConstants.setForeground(attr, Color.white);
					StyleConstants.setBackground(attr, color_.darker());
				}
			}
			setCharacterAttributes(attr, true);
		}

		/**
		 * Selects and styles each marker span of one tag; a zero-width point is shown as the
		 * characters on both sides of it, and a cue as the two characters around its offset.
		 */
		private void setAttrForBox(int index, boolean active) {
			if (marks_[index] == null) {
				return;
			}
			TagBox aBox = (TagBox) tagPanel_.getComponent(index);
			Color c = aBox.color_;
			for (int i = 0; i < marks_[index].size(); i++) {
				Marker aMark = (Marker) marks_[index].get(i);
				int tmp = aMark.sectionStart_;
				if (aMark.sectionStart_ == aMark.sectionEnd_) {
					setSelectionStart(tmp - 1);
					setSelectionEnd(aMark.sectionStart_ + 1);
				}
				else {
					setSelectionStart(tmp);
					setSelectionEnd(aMark.sectionEnd_);
				}
				setAttr(active, false, c);
				if (aMark.cue_ != -1) {
					setSelectionStart(aMark.cue_ - 1);
					setSelectionEnd(aMark.cue_ + 1);
					setAttr(active, true, c);
				}
			}
		}

		private void undrop() {
			dropped_ = false;
			updateView();
		}

		/**
		 * Resets the whole text, then paints the other tags before the active one so the active
		 * tag's colours win where spans overlap; the selections made here move the caret and so
		 * change from_ and to_.
		 */
		private void updateView() {
			selectAll();
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setForeground(attr, Color.black);
			StyleConstants.setBackground(attr, dropped_ ? Color.lightGray : Color.white);
			setCharacterAttributes(attr, true);
			int index = 0;
			for (int i = 0; i < tagPanel_.getComponentCount(); i++) {
				if (tagPanel_.getComponent(i) == activeBox_) {
					index = i;
				}
				else {
					setAttrForBox(i, false);
				}
			}
			setAttrForBox(index, true);
		}
	}

	/**
	 * Returns the IDocuments in tab order, with null for dropped ones; their labels hold the marks
	 * only after save, which runs on Exit or window close.
	 */
	public IDocument[] getDocuments() {
		IDocument ret[] = new IDocument[docs_.size()];
		for (int i = 0; i < docs_.size(); i++) {
			if (!((Doc) docs_.get(i)).dropped_) {
				ret[i] = ((Doc) docs_.get(i)).d_;
			}
			else {
				ret[i] = null;
			}
		}
		return ret;
	}

	public void mouseClicked(MouseEvent e) {
		checkPopup(e);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		checkPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		checkPopup(e);
	}

	// Overridden so we can exit when window is closed
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// WINDOW_CLOSING saves every document and disposes the dialog, just as Exit does.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			jMenuFileExit_actionPerformed(null);
		}
	}

	/**
	 * Radio button for one tag from the spec, holding its colour, type and label names.
	 */
	class TagBox extends JRadioButton {
		Color color_;

		String type_;

		String startTag_;

		String endTags_[];

		String cueTag_;

		public TagBox(String name, String type, String comment, String tag, String[] endTag, String cueTag) {
			super(name);
			type_ = type;
			startTag_ = tag;
			// A null end list becomes empty, so loops over endTags_ need no check.
			if (endTag == null) {
				endTags_ = new String[0];
			}
			else {
				endTags_ = endTag;
			}
			cueTag_ = cueTag;
			this.setToolTipText(comment);
		}
	}

	/**
	 * A marked span in character offsets: the start is inclusive, the end exclusive and equal to
	 * the start for a point; cue_ is a character offset or -1.
	 */
	class Marker {
		int sectionStart_;

		int sectionEnd_;

		int cue_;

		public Marker(int start, int end, int cue) {
			sectionStart_ = start;
			sectionEnd_ = end;
			cue_ = cue;
		}
	}
}
