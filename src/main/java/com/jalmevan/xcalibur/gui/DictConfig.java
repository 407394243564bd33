/*
 * Lets the user edit the vocabulary changes stored in a DbUserProfile: words added with a spoken
 * form, each flagged active or not, and written forms marked as removed. The user types a written
 * form into a lookup table, which asks the recognizer's VocabManager for known variants; the Add
 * and Remove buttons then copy rows into the new-words or removed-words table. init fills the
 * tables from a profile and enables the panel, and updateRecord writes the tables back by first
 * undoing the profile's previous additions, removals and new words, then replaying the table
 * contents. Import and export move both lists through an XML file or a line-based "#Dict" text
 * file. Table edits notify registered ChangeListeners through fireStateChanged.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.jsapi.Recognizer;
import com.jalmevan.xcalibur.recognition.DbUserProfile;
import com.jalmevan.xcalibur.word.WordInfo;
import com.jalmevan.xcalibur.xml.Descriptor;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.NodeList;
import com.jalmevan.xcalibur.xml.Parser;
import com.talmezo.recognition.IWord;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.speech.EngineModeDesc;
import javax.speech.VocabManager;
import javax.speech.Word;
import javax.speech.Central;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class DictConfig extends JPanel {
	/**
	 * Keys and key prefixes passed to GUIRes to fetch localized labels, prompts and messages.
	 */
	public static final String BUTTON_RESOURCE_PREFIX = "Button.DictConfig.";
	public static final String COLUMN_RESOURCE_PREFIX = "Title.DictConfig.Column.";
	public static final String DELETE_PROMPT_RESOURCE = "Prompt.DictConfig.Delete";
	public static final String DELETE_ALL_PROMPT_RESOURCE = "Prompt.DictConfig.DeleteAll";
	public static final String MESSAGE_RESOURCE_PREFIX = "Msg.DictConfig.";
	public static final String MENU_RESOURCE_PREFIX = "Menu.DictConfig.";
	public static final String PROMPT_RESOURCE_PREFIX = "Prompt.DictConfig.";
	public static final String RESOURCE_PREFIX = "DictConfig.";
	public static final String TITLE_RESOURCE_PREFIX = "Title.DictConfig.";
	public static final String ACTIVE_COLUMN_RESOURCE = COLUMN_RESOURCE_PREFIX
			+ "Active";
	public static final String DELETE_ACTION_RESOURCE = MENU_RESOURCE_PREFIX
			+ "Delete";
	public static final String EMPTY_SPOKEN_TEXT_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "EmptySpokenText";
	public static final String EMPTY_WRITTEN_TEXT_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "EmptyWrittenText";
	public static final String EXPORT_BUTTON_RESOURCE = BUTTON_RESOURCE_PREFIX
			+ "Export";
	public static final String IMPORT_BUTTON_RESOURCE = BUTTON_RESOURCE_PREFIX
			+ "Import";
	public static final String LOOK_UP_TITLE_RESOURCE = TITLE_RESOURCE_PREFIX
			+ "LookUp";
	public static final String NEW_WORDS_TITLE_RESOURCE = TITLE_RESOURCE_PREFIX
			+ "NewWords";
	public static final String REMOVED_WORDS_TITLE_RESOURCE = TITLE_RESOURCE_PREFIX
			+ "RemovedWords";
	public static final String SPOKEN_TEXT_COLUMN_RESOURCE = COLUMN_RESOURCE_PREFIX
			+ "SpokenText";
	public static final String TITLE_RESOURCE = TITLE_RESOURCE_PREFIX + "App";
	public static final String WRITTEN_TEXT_COLUMN_RESOURCE = COLUMN_RESOURCE_PREFIX
			+ "WrittenText";
	public static final String INVALID_WORD_RESOURCE = "Msg.DictConfig.InvalidWord";

	/**
	 * Values returned by getImportFormat; UNKNOWN covers unreadable files and any first line that
	 * is neither an XML declaration nor a "#Dict" header.
	 */
	public static final int IMPORT_FORMAT_UNKNOWN = 0;
	public static final int IMPORT_FORMAT_XML = 1;
	public static final int IMPORT_FORMAT_ASCII = 2;

	/**
	 * Created on the first fireStateChanged that finds a listener, then reused for every later
	 * notification.
	 */
	private transient ChangeEvent changeEvent_;
	private Action deleteAction_;
	private Recognizer recognizer_;
	/**
	 * Written forms the profile should mark as removed; one column, no exact duplicates.
	 */
	private WrittenWordTableModel removedWordsModel_;
	private JTable removedWordsTable_;
	private JButton removeButton_;
	/**
	 * Row 0 is the entry the user types, and any further rows are variants the VocabManager knows
	 * for that written form.
	 */
	private LookUpTableModel lookupModel_;
	private JTable lookupTable_;
	private JButton addButton_;
	/**
	 * Words to store as new profile words, each with an active flag that decides whether
	 * updateRecord also adds it to the word activation.
	 */
	private ActiveWordTableModel newWordsModel_;
	private JTable newWordsTable_;
	private JButton importButton_;
	private JButton exportButton_;
	public static final String BAD_IMPORT_HEADER_RESOURCE = "Msg.DictConfig.BadImportHeader";
	public static final String BAD_IMPORT_ENTRY_RESOURCE = "Msg.DictConfig.BadImportEntry";

	/**
	 * Builds the panel with the lookup table and the button row at the top and the removed-words
	 * and new-words tabs below, then wires the buttons to transferWords, importWords and
	 * exportWords, and ties the button states to the table models.
	 */
	public DictConfig(Recognizer recognizer) {
		recognizer_ = recognizer;
		ActionListener actionListener;
		setLayout(new BorderLayout());
		JPanel buttonPanel = new JPanel();
		JTabbedPane tabbedPane = new JTabbedPane();
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(buttonPanel, "South");
		add(topPanel, "North");
		add(tabbedPane, "Center");
		removedWordsModel_ = new WrittenWordTableModel();
		// Row counts set the tables' viewport heights through createTable: 5 rows for the two
		// lists and 2 rows for the lookup table.
		removedWordsTable_ = createTable(removedWordsModel_, 5);
		JPanel removedWordsPanel = new JPanel(new BorderLayout());
		removedWordsPanel.add(createScrollPane(removedWordsTable_), "Center");
		tabbedPane.addTab(
				GUIRes.getLocalizedString(REMOVED_WORDS_TITLE_RESOURCE),
				removedWordsPanel);
		removeButton_ = new JButton("Remove");
		// Remove passes firstRowOnly as false, so the written form of every lookup row goes to the
		// removed list, the typed entry and each variant alike.
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				transferWords(lookupTable_, removedWordsTable_, false);
			}
		};
		removeButton_.addActionListener(actionListener);
		removeButton_.setAlignmentX(Component.CENTER_ALIGNMENT);
		buttonPanel.add(removeButton_);
		lookupModel_ = new LookUpTableModel();
		lookupTable_ = createTable(lookupModel_, 2);
		JPanel lookupPanel = new JPanel(new BorderLayout());
		lookupPanel.setBorder(BorderFactory
				.createTitledBorder(GUIRes.getLocalizedString("Title.DictConfig.LookUp")));
		lookupPanel.add(createScrollPane(lookupTable_), "Center");
		lookupPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		lookupPanel.setMaximumSize(new Dimension(lookupPanel.getPreferredSize()));
		topPanel.add(lookupPanel, "Center");
		addButton_ = new JButton("Add");
		// Add passes firstRowOnly as true, so only row 0, the typed written form with its spoken
		// form, goes to the new-words list.
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				transferWords(lookupTable_, newWordsTable_, true);
			}
		};

		addButton_.addActionListener(actionListener);
		addButton_.setAlignmentX(Component.CENTER_ALIGNMENT);
		buttonPanel.add(addButton_);
		newWordsModel_ = new ActiveWordTableModel();
		newWordsTable_ = createTable(newWordsModel_, 5);
		// Fixes the Active checkbox column at its fitted width, at least 50 pixels, by making its
		// minimum and maximum equal, so resizing only widens or narrows the text columns.
		TableColumn activeColumn = newWordsTable_.getColumnModel().getColumn(0);
		activeColumn.sizeWidthToFit();
		int activeWidth = Math.max(activeColumn.getWidth(), 50);
		activeColumn.setMaxWidth(activeWidth);
		activeColumn.setMinWidth(activeWidth);
		newWordsTable_.sizeColumnsToFit(0);
		JPanel newWordsPanel = new JPanel(new BorderLayout());
		newWordsPanel.add(createScrollPane(newWordsTable_), "Center");
		newWordsPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		tabbedPane
				.addTab(GUIRes.getLocalizedString("Title.DictConfig.NewWords"),
						newWordsPanel);
		importButton_ = new JButton(
				GUIRes.getLocalizedString("Button.DictConfig.Import"));
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				File file = GUIRes
						.getFileToOpen(DictConfig.this, null);
				// A null file ends the action with the tables unchanged; the same holds for export
				// below.
				if (file != null)
					importWords(file, newWordsModel_,
							removedWordsModel_);
			}
		};

		importButton_.addActionListener(actionListener);
		buttonPanel.add(importButton_);
		exportButton_ = new JButton(
				GUIRes.getLocalizedString("Button.DictConfig.Export"));
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				File file = GUIRes
						.getFileToSave(DictConfig.this, null);
				if (file != null)
					exportWords(file, newWordsModel_,
							removedWordsModel_);
			}
		};

		exportButton_.addActionListener(actionListener);
		buttonPanel.add(exportButton_);
		// Everything starts disabled; init(DbUserProfile) enables the panel once the tables hold a
		// profile's data.
		super.setEnabled(false);
		removedWordsTable_.setEnabled(false);
		lookupTable_.setEnabled(false);
		newWordsTable_.setEnabled(false);
		removeButton_.setEnabled(false);
		addButton_.setEnabled(false);
		importButton_.setEnabled(false);
		exportButton_.setEnabled(false);
		// A change to either list notifies the change listeners and enables Export only while at
		// least one list has rows; the listener on newWordsModel_ below does the same.
		removedWordsModel_.addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent tablemodelevent) {
				DictConfig.this.fireStateChanged();
				exportButton_.setEnabled(newWordsModel_
						.getRowCount() > 0
						|| removedWordsModel_.getRowCount() > 0);
			}
		});
		// Every path through LookUpTableModel.reset and setValueAt leaves a row 0, so getWord(0)
		// has a row to read. After a search that finds variants, all rows are selected, ready for
		// Remove; after a search that finds none, the spoken-form cell of row 0 is selected so the
		// user can type it before Add.
		lookupModel_.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent tablemodelevent) {
				boolean searchDone = lookupModel_.isSearchDone();
				boolean wordFound = lookupModel_.isWordFound();
				removeButton_.setEnabled(searchDone && wordFound);
				addButton_.setEnabled(searchDone
						&& lookupModel_.getWord(0).getSpokenForm()
								.length() != 0);
				if (searchDone)
					if (wordFound) {
						lookupTable_.selectAll();
					} else {
						lookupTable_.setRowSelectionInterval(0, 0);
						lookupTable_.setColumnSelectionInterval(1, 1);
					}
			}
		});
		newWordsModel_.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent tablemodelevent) {
				DictConfig.this.fireStateChanged();
				exportButton_.setEnabled(newWordsModel_
						.getRowCount() > 0
						|| removedWordsModel_.getRowCount() > 0);
			}
		});
		// Creates deleteAction_, which popupMenu puts into its menu.
		initActions();
	}

	/**
	 * Compares written forms exactly and case-sensitively. A null spokenForm matches any spoken
	 * form, which init uses to match on the written form alone.
	 */
	private static boolean arrayContains(WordInfo words[],
			String writtenForm, String spokenForm) {
		for (int i = 0; i < words.length; i++)
			if (words[i].getWrittenForm().equals(writtenForm)
					&& (spokenForm == null || words[i].getSpokenForm()
							.equals(spokenForm)))
				return true;
		return false;
	}

	/**
	 * Replaces the five XML special characters with entities so any text can sit inside
	 * exportWords' single-quoted attributes. For example, "R&D's" becomes "R&amp;D&apos;s".
	 */
	private static String escapeXml(String text) {
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&')
				stringbuffer.append("&amp;");
			else if (c == '<')
				stringbuffer.append("&lt;");
			else if (c == '>')
				stringbuffer.append("&gt;");
			else if (c == '\'')
				stringbuffer.append("&apos;");
			else if (c == '"')
				stringbuffer.append("&quot;");
			else
				stringbuffer.append(c);
		}
		return stringbuffer.toString();
	}

	/**
	 * Exact, case-sensitive match, unlike WordTableModel.findWord, which ignores case.
	 */
	private static boolean arrayContains(String words[], String word) {
		for (int i = 0; i < words.length; i++)
			if (words[i].equals(word))
				return true;
		return false;
	}

	/**
	 * Stops at the first bad row and reports it. An empty written form is rejected here, and the
	 * spoken form is checked by validateWord, which lets an empty spoken form pass.
	 */
	private boolean checkWords(DictConfig.WordTableModel wordtablemodel) {
		for (int i = 0; i < wordtablemodel.getRowCount(); i++) {
			IWord iword = wordtablemodel.getWord(i);
			String writtenForm = iword.getWrittenForm();
			if (writtenForm == null || writtenForm.length() == 0) {
				GUIRes.showError(this, GUIRes
						.formatLocalizedString(EMPTY_WRITTEN_TEXT_RESOURCE,
								new Object[] { writtenForm }));
				return false;
			}
			if (!validateWord(writtenForm, iword.getSpokenForm()))
				return false;
		}

		return true;
	}
		
	private JScrollPane createScrollPane(JTable jtable) {
		// Keeps the viewport at least as large as the preferred viewport size that createTable
		// gave the table.
		JScrollPane jscrollpane = new JScrollPane(jtable);
		jscrollpane.getViewport().setMinimumSize(
		new Dimension(jtable.
				getPreferredScrollableViewportSize()));
		return jscrollpane;
		}

	/**
	 * The viewport is 350 pixels wide and the given number of rows tall; for example, 5 rows of 16 pixels give 80.
	 */
	private JTable createTable(TableModel tablemodel, int rows) {
		JTable jtable = Util.createTable(tablemodel);
		int height = rows * jtable.getRowHeight();
		jtable.setPreferredScrollableViewportSize(new Dimension(350, height));
		// The popup trigger is checked on press, release and click, because platforms differ in
		// which mouse event carries it.
		jtable.addMouseListener(new MouseAdapter() {
			private void checkPopup(MouseEvent mouseevent) {
				if (mouseevent.isPopupTrigger())
					DictConfig.this.popupMenu((JTable) mouseevent
							.getSource(), mouseevent.getPoint());
			}

			public void mouseClicked(MouseEvent mouseevent) {
				checkPopup(mouseevent);
			}

			public void mousePressed(MouseEvent mouseevent) {
				checkPopup(mouseevent);
			}

			public void mouseReleased(MouseEvent mouseevent) {
				checkPopup(mouseevent);
			}
		});
		return jtable;
	}

	/**
	 * Writes an XML file with an inline DTD, new words with spoken and written attributes under
	 * "new", and removed words with only a written attribute under "removed". importXmlWords reads
	 * this layout back. An IOException is printed and shown to the user, and the finally block
	 * closes the writer even when writing fails.
	 */
	private void exportWords(File file,
			DictConfig.WordTableModel wordtablemodel,
			DictConfig.WrittenWordTableModel writtenwordtablemodel) {
		OutputStreamWriter outputstreamwriter = null;
		try {
			// A Japanese locale, ja_JP or plain ja, writes Shift_JIS bytes with a matching
			// encoding declaration. Any other locale writes with the platform default charset and
			// declares no encoding.
			if (recognizer_.getEngineModeDesc().getLocale().equals(Locale.JAPAN) 
					|| recognizer_.getEngineModeDesc().getLocale().equals(Locale.JAPANESE)) {
				outputstreamwriter = new OutputStreamWriter(
		                  new FileOutputStream(file), "SJIS");
		           outputstreamwriter.write("<?xml version='1.0' encoding='Shift_JIS' ?>\n");
			} else {
				outputstreamwriter = new OutputStreamWriter(new FileOutputStream(
						file));
				outputstreamwriter.write("<?xml version='1.0'?>\n");			
			}
			outputstreamwriter.write("\n");
			outputstreamwriter.write("<!DOCTYPE dictconfig [\n");
			outputstreamwriter
					.write("  <!ELEMENT dictconfig (new,removed)>\n");
			outputstreamwriter.write("  <!ATTLIST dictconfig version (0.1) #REQUIRED>\n");
			outputstreamwriter.write("  <!ELEMENT new (word*)>\n");
			outputstreamwriter.write("  <!ELEMENT removed (word*)>\n");
			outputstreamwriter.write("  <!ELEMENT word EMPTY>\n");
			outputstreamwriter.write("  <!ATTLIST word spoken CDATA #IMPLIED>\n");
			outputstreamwriter.write("  <!ATTLIST word written CDATA #REQUIRED>\n");
			outputstreamwriter.write("]>\n");
			outputstreamwriter.write("\n");
			
			outputstreamwriter.write("<dictconfig version='0.1'>\n");

			outputstreamwriter.write("  <new>\n");
			int i = 0;
			for (; i < wordtablemodel.getRowCount(); i++) {
				IWord iword = wordtablemodel.getWord(i);
				outputstreamwriter.write(
                        "    <word spoken='" + escapeXml(iword.getSpokenForm()) + 
                        "' written='" + escapeXml(iword.getWrittenForm()) + "'/>\n");
			}

			outputstreamwriter.write("  </new>\n");
			outputstreamwriter.write("  <removed>\n");
			for (i = 0; i < writtenwordtablemodel.getRowCount(); i++) {
				outputstreamwriter.write(
                        "    <word written='" + escapeXml(writtenwordtablemodel.getWord(i)) + "'/>\n");
			}

			outputstreamwriter.write("  </removed>\n");
			outputstreamwriter.write("</dictconfig>\n");
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			GUIRes.showError(this, ioexception.toString());
		} finally {
			if (outputstreamwriter != null)
				try {
					outputstreamwriter.close();
				} catch (IOException ioexception1) {
					ioexception1.printStackTrace();
					GUIRes.showError(this, ioexception1.toString());
				}
		}
	}

	/**
	 * Checks the first line, read as ASCII, for a "#Dict" header and returns a new Reader that
	 * starts at the beginning of the file, so the caller must skip the header line itself. For
	 * example, "# Dict UTF-8" gives the tokens "#", "Dict" and "UTF-8": the first two join into
	 * "#Dict", and "UTF-8" becomes the reader's charset. A header with no third token gets a
	 * FileReader in the platform default charset.
	 */
	static Reader getAsciiReader(File file) throws IOException {
		BufferedReader bufferedreader = null;
		try {
			bufferedreader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "ASCII"));
			String header = bufferedreader.readLine();
			if (header == null)
				throw new ImportException(BAD_IMPORT_HEADER_RESOURCE, "");
			// header line is "#Dict" or "# Dict", optionally followed by the file encoding
			StringTokenizer stringtokenizer = new StringTokenizer(header);
			if (stringtokenizer.hasMoreTokens()) {
				String firstToken = stringtokenizer.nextToken();
				if (firstToken.equals("#") && stringtokenizer.hasMoreTokens())
					firstToken = firstToken + stringtokenizer.nextToken();
				if (firstToken.equals("#Dict")) {
					if (stringtokenizer.hasMoreTokens()) {
						FileInputStream fileinputstream = new FileInputStream(file);
						// An unsupported charset name makes InputStreamReader throw an
						// IOException, so the stream opened for it is closed before the exception
						// is rethrown.
						try {
							return new InputStreamReader(fileinputstream,
									stringtokenizer.nextToken());
						} catch (IOException ioexception1) {
							fileinputstream.close();
							throw ioexception1;
						}
					}
					return new FileReader(file);
				}
			}
			// Any other first line, including a blank one, fails with the line itself as the
			// message argument.
			throw new ImportException(BAD_IMPORT_HEADER_RESOURCE, header);
		} finally {
			if (bufferedreader != null)
				try {
					bufferedreader.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
		}
	}

	/**
	 * Decides the format from the first line only: "<?xml" after trimming means XML, and a "#Dict"
	 * header, matched as in getAsciiReader, means ASCII. Every failure, including the
	 * ImportExceptions thrown here, is caught and turns into IMPORT_FORMAT_UNKNOWN.
	 */
	public static int getImportFormat(File file) {
		try {
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ASCII"));
			String header = bufferedreader.readLine();
			bufferedreader.close();
			if (header == null)
				throw new ImportException(BAD_IMPORT_HEADER_RESOURCE, "");
			if (header.trim().startsWith("<?xml"))
				return IMPORT_FORMAT_XML;
			StringTokenizer stringtokenizer = new StringTokenizer(header);
			if (stringtokenizer.hasMoreTokens()) {
				String firstToken = stringtokenizer.nextToken();
				if (firstToken.equals("#") && stringtokenizer.hasMoreTokens())
					firstToken = firstToken + stringtokenizer.nextToken();
				if (firstToken.equals("#Dict"))
					return IMPORT_FORMAT_ASCII;
			}
			throw new ImportException(BAD_IMPORT_HEADER_RESOURCE, header);
		} catch (Exception exception) {
			exception.printStackTrace();
			return IMPORT_FORMAT_UNKNOWN;
		}
	}

	/**
	 * Called by parseLine after an opening quote. Because parseLine's tokenizer returns spaces as
	 * tokens, they are appended too, and words inside the quotes keep their spacing. Running out
	 * of tokens before the closing quote throws BAD_IMPORT_ENTRY with the text gathered so far.
	 */
	static String getQuotedWord(StringTokenizer stringtokenizer)
			throws ImportException {
		StringBuffer stringbuffer;
		for (stringbuffer = new StringBuffer(); stringtokenizer.hasMoreTokens();) {
			String token = stringtokenizer.nextToken();
			if (token.equals("\""))
				return stringbuffer.toString();
			stringbuffer.append(token);
		}

		throw new ImportException(BAD_IMPORT_ENTRY_RESOURCE, stringbuffer
				.toString());
	}

	/**
	 * Skips the header line that getAsciiReader left in place, then reads one entry per line: two
	 * fields are a written and a spoken form for the new words, one field is a removed written
	 * form, and a blank line is skipped. A line with three or more fields only raises a warning,
	 * and the import continues.
	 */
	private void importAsciiWords(File file,
			DictConfig.WordTableModel wordtablemodel,
			DictConfig.WrittenWordTableModel writtenwordtablemodel) {
		BufferedReader bufferedreader;
		bufferedreader = null;
		try {
			bufferedreader = new BufferedReader(getAsciiReader(file));
				bufferedreader.readLine();
				do {
				String line = bufferedreader.readLine();
				if (line == null)
					break;
				String fields[] = parseLine(line);
				if (fields != null)
					switch (fields.length) {
					case 2:
						// The model passed in at runtime is newWordsModel_, whose two-argument
						// addWord marks the imported word active.
						wordtablemodel.addWord(fields[0], fields[1]);
						break;

					case 1:
						writtenwordtablemodel.addWord(fields[0]);
						break;

					default:
						GUIRes.showWarning(this, GUIRes
								.formatLocalizedString(BAD_IMPORT_ENTRY_RESOURCE,
										new Object[] { line }));
						break;
					}
			} while (true);
		} catch (ImportException importexception) {
			importexception.printStackTrace();
			GUIRes.showError(this, GUIRes.formatLocalizedString(
					importexception.getKey(), new Object[] { importexception
							.getArg() }));
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			GUIRes.showError(this, ioexception.toString());
		} finally {
			if (bufferedreader != null)
				try {
					bufferedreader.close();
				} catch (IOException ioexception1) {
					ioexception1.printStackTrace();
				}
		}
	}

	private void importWords(File file,
			DictConfig.WordTableModel wordtablemodel,
			DictConfig.WrittenWordTableModel writtenwordtablemodel) {
		// IMPORT_FORMAT_UNKNOWN also takes the ASCII path, where getAsciiReader reports the bad
		// header to the user.
		if (getImportFormat(file) == IMPORT_FORMAT_XML) {
			importXmlWords(file, wordtablemodel, writtenwordtablemodel);
		} else {
			importAsciiWords(file, wordtablemodel, writtenwordtablemodel);
		}
	}

	/**
	 * Walks the parsed tree: Descriptor nodes named "dictconfig" at the top level, their "new" and
	 * "removed" children, and the "word" elements inside those. Nodes that are not Descriptors,
	 * such as text between elements, are skipped. Several dictconfig or section elements all merge
	 * into the tables, and duplicates are dropped by the models' addWord.
	 */
	private void importXmlWords(File file,
			DictConfig.WordTableModel wordtablemodel,
			DictConfig.WrittenWordTableModel writtenwordtablemodel) {
		Document document = parseXml(file);
		if (document == null) return;

		NodeList topNodes = document.getChildNodes();
		for (int i = 0; i < topNodes.getLength(); i++)
			if (topNodes.item(i) instanceof Descriptor) {
				Descriptor node = (Descriptor)topNodes.item(i);
	        	if (node.getName().equals("dictconfig")) {
	        		NodeList sectionNodes = node.getChildNodes();
	        		for (int j = 0; j < sectionNodes.getLength(); j++)
	        			if (sectionNodes.item(j) instanceof Descriptor) {
	        				node = (Descriptor)sectionNodes.item(j);
	        	        	if (node.getName().equals("new")) {
		                		NodeList wordNodes = node.getChildNodes();
		        	            for (int k = 0; k < wordNodes.getLength(); k++) 
		        	            	if (wordNodes.item(k) instanceof Descriptor){
		                    		node = (Descriptor)wordNodes.item(k);
		                    		if (node.getName().equals("word")) {
		                    			// A null or empty spoken attribute leads
		                    			// WordTableModel.addWord to use the written form as the
		                    			// spoken form.
		                    			String spoken = node.getAttribute("spoken");
		                    			wordtablemodel.addWord(node.getAttribute("written"), spoken);
		                    		}
		        	            }

		        	        } else if (node.getName().equals("removed")) {
		                		NodeList wordNodes = node.getChildNodes();
		        	            for (int k = 0; k < wordNodes.getLength(); k++)
		        	            	if (wordNodes.item(k) instanceof Descriptor){
		                    		node = (Descriptor)wordNodes.item(k);
		                    		if (node.getName().equals("word")) 
		                    			writtenwordtablemodel.addWord(node.getAttribute("written"));
		        	            }
		        	        }
		          		}
		          	}
	        }
	
	}

	/**
	 * Starts a recognizer for the Japanese locale through JSAPI's Central and shows its speaker
	 * manager's control component, which must be a JFrame. Any failure prints the stack trace and
	 * exits with status -1.
	 */
	public static void main(String args[]) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exception) {
			Log.getErr().writeln(
					"*** WARNING: Can't set look and feel: " + exception);
		}
		try {
			javax.speech.recognition.Recognizer recognizer = Central
					.createRecognizer(new EngineModeDesc(Locale.JAPAN));
			if (recognizer == null)
				throw new RuntimeException("No recognizer available");
			// The recognizer must be this package's Recognizer type; any other JSAPI engine is
			// rejected.
			if (!(recognizer instanceof Recognizer))
				throw new RuntimeException("XCalibur recognizer required");
			recognizer.allocate();
			JFrame jframe = (JFrame) recognizer.getSpeakerManager()
					.getControlComponent();
			jframe.show();
		} catch (Exception exception1) {
			exception1.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Splits a line on spaces while a double-quoted span stays one field. For example, hello "heh
	 * loh" gives ["hello", "heh loh"]. A line that is empty or holds only spaces returns null, and
	 * importAsciiWords skips it. Tabs are not delimiters, so they stay inside a field.
	 */
	static String[] parseLine(String line) throws ImportException {
		StringTokenizer stringtokenizer = new StringTokenizer(line, " \"", true);
		String fields[] = null;
		ArrayList arraylist = null;
		while (stringtokenizer.hasMoreTokens()) {
			String token = stringtokenizer.nextToken();
			if (!token.equals(" ")) {
				if (token.equals("\""))
					token = getQuotedWord(stringtokenizer);
				if (arraylist == null)
					arraylist = new ArrayList();
				arraylist.add(token);
			}
		}
		if (arraylist != null)
			fields = (String[]) arraylist.toArray(new String[arraylist.size()]);
		return fields;
	}

	/**
	 * Any exception from the parser is shown to the user and turns into null, which importXmlWords
	 * treats as nothing to import.
	 */
	private Document parseXml(File file) {
		try {
			Document document = new Document();
			Parser parser = new Parser(document);
			parser.parse(file.getAbsolutePath());
			return document;
		} catch (Exception exception) {
			exception.printStackTrace();
			GUIRes.showError(this, "Parsing of XML Document failed " + exception.getMessage());
			return null;
		}
	}

	/**
	 * The lookup table gets no menu. A click below the last row clears the selection. A click on
	 * an unselected row selects that row alone, while a click inside an existing multi-row
	 * selection keeps it, so Delete applies to all the selected rows.
	 */
	private void popupMenu(JTable jtable, Point point) {
		int row = jtable.rowAtPoint(point);
		if (jtable == lookupTable_)
			return;
		if (row < 0) {
			jtable.clearSelection();
		} else {
			if (!jtable.isRowSelected(row))
				jtable.setRowSelectionInterval(row, row);
			int column = jtable.columnAtPoint(point);
			if (column >= 0)
				jtable.setColumnSelectionInterval(column, column);
			JPopupMenu jpopupmenu = new JPopupMenu();
			Util.addMenuItem(jpopupmenu, deleteAction_);
			jpopupmenu.show(jtable, point.x, point.y);
		}
	}

	/**
	 * A single row is named in the prompt by its written form; more rows get a general prompt.
	 */
	private void showDeleteDialog(JTable jtable, int rows[]) {
		String prompt;
		if (rows.length == 1) {
			String writtenForm;
			if (jtable.getModel() instanceof DictConfig.WrittenWordTableModel) {
				DictConfig.WrittenWordTableModel writtenwordtablemodel = (DictConfig.WrittenWordTableModel) jtable
						.getModel();
				writtenForm = writtenwordtablemodel.getWord(rows[0]);
			} else {
				DictConfig.WordTableModel wordtablemodel = (DictConfig.WordTableModel) jtable
						.getModel();
				IWord iword = wordtablemodel.getWord(rows[0]);
				writtenForm = iword.getWrittenForm();
			}
			prompt = GUIRes.formatLocalizedString(DELETE_PROMPT_RESOURCE,
					new Object[] { writtenForm });
		} else {
			prompt = GUIRes.getLocalizedString(DELETE_ALL_PROMPT_RESOURCE);
		}
		if (GUIRes.askOKCancel(this, prompt) == JOptionPane.OK_OPTION) {
			// Rows are removed from the highest index down so each removal leaves the lower
			// indices valid. With rows {1, 3}, row 3 goes first and then row 1; ascending order
			// would shift old row 3 to index 2 before its turn came.
			Arrays.sort(rows);
			if (jtable.getModel() instanceof DictConfig.WrittenWordTableModel) {
				DictConfig.WrittenWordTableModel writtenwordtablemodel1 = (DictConfig.WrittenWordTableModel) jtable
						.getModel();
				for (int i = rows.length - 1; i >= 0; i--)
					writtenwordtablemodel1.removeWord(rows[i]);

			} else {
				DictConfig.WordTableModel wordtablemodel1 = (DictConfig.WordTableModel) jtable
						.getModel();
				for (int j = rows.length - 1; j >= 0; j--)
					wordtablemodel1.removeWord(rows[j]);

			}
			jtable.clearSelection();
		}
	}

	/**
	 * Commits an edit in progress. Returns false when the editor refuses its current value, and
	 * true when nothing is being edited.
	 */
	private static boolean stopCellEditing(JTable jtable) {
		TableCellEditor tablecelleditor = jtable.getCellEditor();
		if (tablecelleditor != null)
			return tablecelleditor.stopCellEditing();
		else
			return true;
	}

	/**
	 * Commits any open edit in the source table first, then validates every row of it, even rows
	 * that are not moved. With firstRowOnly true only row 0 is copied, which is the typed entry used by
	 * the Add button. With firstRowOnly false every row is copied, the entry plus all variants, which the
	 * Remove button uses.
	 */
	private void transferWords(JTable source, JTable target, boolean firstRowOnly) {
		if (!stopCellEditing(source))
			return;
		DictConfig.WordTableModel wordtablemodel = (DictConfig.WordTableModel) source
				.getModel();
		if (!checkWords(wordtablemodel))
			return;
		// The target's model type decides what is copied: the removed list takes only written
		// forms, and a word model takes both forms. Both models skip entries they already hold.
		boolean writtenOnly = target.getModel() instanceof DictConfig.WrittenWordTableModel;
	    
		TableModel tablemodel = target.getModel();
	    if(writtenOnly) {
	    	DictConfig.WrittenWordTableModel writtenwordtablemodel = (DictConfig.WrittenWordTableModel) tablemodel;
		int i = 0;
		for (; i < wordtablemodel.getRowCount(); i++) {
			IWord iword = wordtablemodel.getWord(i);
			writtenwordtablemodel.addWord(iword.getWrittenForm());
			if (firstRowOnly)
				break;
		}

	    } else {
	    	DictConfig.WordTableModel wordtablemodel1 = (DictConfig.WordTableModel) tablemodel;
		int j = 0;
		for (; j < wordtablemodel.getRowCount(); j++) {
			IWord iword1 = wordtablemodel.getWord(j);
			wordtablemodel1.addWord(iword1.getWrittenForm(), iword1
					.getSpokenForm());
			if (firstRowOnly)
				break;
		}

	    }
	}

	public void addChangeListener(ChangeListener changelistener) {
		// Change listeners share JComponent's listenerList with other listener types;
		// fireStateChanged picks them out by class.
		listenerList.add(javax.swing.event.ChangeListener.class, changelistener);
	}

	/**
	 * Leaves the lookup table with one blank row and disables the panel until init is called
	 * again.
	 */
	public void clear() {
		removedWordsModel_.reset();
		lookupModel_.reset();
		newWordsModel_.reset();
		setEnabled(false);
	}

	public JFrame createFrame() {
		JFrame jframe = new JFrame(GUIRes.getLocalizedString(TITLE_RESOURCE));
		// The panel becomes the frame's content pane, and closing the frame disposes it.
		jframe.setContentPane(this);
		jframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		return jframe;
	}

	/**
	 * listenerList holds pairs of class and listener, so the loop steps by two from the end, which
	 * calls the most recently added listeners first, and sends them all the same ChangeEvent.
	 */
	protected void fireStateChanged() {
		Object listeners[] = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == javax.swing.event.ChangeListener.class) {
				if (changeEvent_ == null)
					changeEvent_ = new ChangeEvent(this);
				((javax.swing.event.ChangeListener) listeners[i + 1]).stateChanged(changeEvent_);
			}

	}

	public Recognizer getRecognizer() {
		return recognizer_;
	}

	/**
	 * Ends any open edits before the models are cleared, then fills the tables from the profile. A
	 * removed word whose written form is also a new word is left out of the removed list. A new
	 * word is marked active when its written form appears among the activation's added words.
	 */
	public void init(DbUserProfile dbuserprofile) {
		stopCellEditing(lookupTable_);
		stopCellEditing(newWordsTable_);
		removedWordsModel_.reset();
		lookupModel_.reset();
		newWordsModel_.reset();
		String removedWords[] = dbuserprofile.getWordActivation(null)
				.getRemovedWords();
		String addedWords[] = dbuserprofile.getWordActivation(null)
				.getAddedWords();
		WordInfo newWords[] = dbuserprofile.getNewWords();
		int i = 0;
		for (; i < removedWords.length; i++) {
			String removedWord = removedWords[i];
			if (!arrayContains(newWords, removedWord, null))
				removedWordsModel_.addWord(removedWord);
		}

		for (i = 0; i < newWords.length; i++) {
			String writtenForm = newWords[i].getWrittenForm();
			String spokenForm = newWords[i].getSpokenForm();
			boolean active = arrayContains(addedWords, writtenForm);
			newWordsModel_.addWord(active, writtenForm, spokenForm);
		}

		setEnabled(true);
	}

	protected void initActions() {
		// The action finds its table from the event source, so one action serves every table that
		// shows the popup menu.
		deleteAction_ = new RowAction(GUIRes
				.getLocalizedString(DELETE_ACTION_RESOURCE)) {

			public void doAction(JTable jtable, int rows[]) {
				showDeleteDialog(jtable, rows);
			}
		};
	}

	public void removeChangeListener(ChangeListener changelistener) {
		listenerList.remove(javax.swing.event.ChangeListener.class,
				changelistener);
	}

	/**
	 * Button states follow the lookup state while the panel is enabled: Remove needs a search that
	 * found variants and Add needs a search that found none. Export also needs at least one row in
	 * either list.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		removedWordsTable_.setEnabled(enabled);
		lookupTable_.setEnabled(enabled);
		newWordsTable_.setEnabled(enabled);
		if (enabled) {
			boolean searchDone = lookupModel_.isSearchDone();
			boolean wordFound = lookupModel_.isWordFound();
			removeButton_.setEnabled(searchDone && wordFound);
			addButton_.setEnabled(searchDone && !wordFound);
		} else {
			removeButton_.setEnabled(false);
			addButton_.setEnabled(false);
		}
		importButton_.setEnabled(enabled);
		exportButton_.setEnabled(enabled
				&& (newWordsModel_.getRowCount() > 0
						|| removedWordsModel_.getRowCount() > 0));
	}

	public void setRecognizer(Recognizer recognizer) {
		recognizer_ = recognizer;
	}

	/**
	 * Mirrors init in reverse. First it undoes everything the profile recorded before, unadding
	 * each added word, unremoving each removed word and removing each new word, all from arrays
	 * read before any change. It then replays the tables, storing each new word and adding it to
	 * the activation only when its flag is set, and marking each removed written form as removed.
	 */
	public void updateRecord(DbUserProfile dbuserprofile) {
		String addedWords[] = dbuserprofile.getWordActivation(null)
				.getAddedWords();
		String removedWords[] = dbuserprofile.getWordActivation(null)
				.getRemovedWords();
		WordInfo newWords[] = dbuserprofile.getNewWords();
		int i = 0;
		for (; i < addedWords.length; i++)
			dbuserprofile.getWordActivation(null).unAddWord(
					addedWords[i]);

		for (i = 0; i < removedWords.length; i++)
			dbuserprofile.getWordActivation(null).unRemoveWord(
					removedWords[i]);


		for (i = 0; i < newWords.length; i++)
			dbuserprofile.removeNewWord(newWords[i]);

		for (i = 0; i < newWordsModel_.getRowCount(); i++) {
			IWord iword = newWordsModel_.getWord(i);
			String writtenForm = iword.getWrittenForm();
			String spokenForm = iword.getSpokenForm();
			dbuserprofile.newWord(new WordInfo(writtenForm, spokenForm));
			if (newWordsModel_.isWordActive(i))
				dbuserprofile.getWordActivation(null).addWord(
						writtenForm);
		}

		for (i = 0; i < removedWordsModel_.getRowCount(); i++) {
			String removedWord = removedWordsModel_.getWord(i);
			dbuserprofile.getWordActivation(null).removeWord(
					removedWord);
		}

	}

	/**
	 * Validation happens only when the recognizer has a VocabManager (null fails the instanceof
	 * test) and the spoken form is not empty. An invalid pair shows both forms in the error and
	 * returns false so the caller keeps its old value.
	 */
	protected boolean validateWord(String writtenForm, String spokenForm) {
		VocabManager vocabmanager = getRecognizer().getVocabManager();
		if (vocabmanager instanceof VocabManager && spokenForm.length() > 0) {
			Word word = new Word();
			word.setWrittenForm(writtenForm);
			word.setSpokenForm(spokenForm);
			if (!((com.jalmevan.xcalibur.jsapi.VocabManager) vocabmanager).isWordValid(word)) {
				GUIRes.showError(this, new String[] {
						GUIRes.getLocalizedString(INVALID_WORD_RESOURCE),
						GUIRes.getLocalizedString(WRITTEN_TEXT_COLUMN_RESOURCE)
								+ ": " + writtenForm,
						GUIRes.getLocalizedString(SPOKEN_TEXT_COLUMN_RESOURCE)
								+ ": " + spokenForm });
				return false;
			}
		}
		return true;
	}

	/**
	 * Backs the removed-words table with a list of written forms; its methods synchronize on the
	 * model.
	 */
	private class WrittenWordTableModel extends AbstractTableModel {
		
		public WrittenWordTableModel() {
			super();
			wordList_ = new ArrayList();
		}

		protected ArrayList wordList_;

		synchronized void addWord(String word) {
			// ArrayList.contains uses equals, so duplicates are exact and case-sensitive; "Paris"
			// and "paris" can both be listed.
			if (wordList_.contains(word)) {
				return;
			} else {
				int row = wordList_.size();
				wordList_.add(word);
				fireTableRowsInserted(row, row);
				return;
			}
		}

		public Class getColumnClass(int column) {
			return String.class;
		}

		public int getColumnCount() {
			return 1;
		}

		public String getColumnName(int column) {
			if (column == 0)
				return GUIRes
						.getLocalizedString(WRITTEN_TEXT_COLUMN_RESOURCE);
			throw new IndexOutOfBoundsException("column " + column);
		}

		public synchronized int getRowCount() {
			return wordList_.size();
		}

		public synchronized Object getValueAt(int row, int column) {
			if (column == 0)
				return wordList_.get(row);
			else
				throw new IndexOutOfBoundsException("column " + column);
		}

		synchronized String getWord(int row) {
			return (String) getValueAt(row, 0);
		}

		synchronized void removeWord(int row) {
			wordList_.remove(row);
			fireTableRowsDeleted(row, row);
		}

		synchronized void reset() {
			wordList_.clear();
			fireTableDataChanged();
		}
	}

	/**
	 * Backs a two-column table of IWord rows, written form then spoken form, and is extended by
	 * the lookup and new-words models.
	 */
	private class WordTableModel extends AbstractTableModel {

		public WordTableModel() {
			super();
			wordList_ = new ArrayList();
		}

		/**
		 * An empty or null spoken form is replaced by the written form, and a row that findWord
		 * already matches is skipped. For example, addWord("Paris", "") stores ("Paris", "Paris"),
		 * and a later addWord("paris", "PARIS") adds nothing.
		 */
		synchronized void addWord(String writtenForm, String spokenForm) {
			if (spokenForm == null || spokenForm.length() == 0)
				spokenForm = writtenForm;
			if (findWord(writtenForm, spokenForm) < 0) {
				int row = wordList_.size();
				wordList_.add(new WordInfo(writtenForm, spokenForm));
				fireTableRowsInserted(row, row);
			}
		}

		/**
		 * Compares both forms without regard to case. A null spokenForm matches on the written
		 * form alone. Returns -1 when no row matches.
		 */
		synchronized int findWord(String writtenForm, String spokenForm) {
			for (int i = 0; i < wordList_.size(); i++) {
				IWord iword = (IWord) wordList_.get(i);
				if (iword.getWrittenForm().equalsIgnoreCase(writtenForm)
						&& (spokenForm == null || iword.getSpokenForm()
								.equalsIgnoreCase(spokenForm)))
					return i;
			}

			return -1;
		}

		public Class getColumnClass(int column) {
			return String.class;
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			String key;
			switch (column) {
			case 0:
				key = WRITTEN_TEXT_COLUMN_RESOURCE;
				break;

			case 1:
				key = SPOKEN_TEXT_COLUMN_RESOURCE;
				break;

			default:
				throw new IndexOutOfBoundsException("column " + column);
			}
			return GUIRes.getLocalizedString(key);
		}

		public synchronized int getRowCount() {
			return wordList_.size();
		}

		public synchronized Object getValueAt(int row, int column) {
			IWord iword = (IWord) wordList_.get(row);
			switch (column) {
			case 0:
				return iword.getWrittenForm();

			case 1:
				return iword.getSpokenForm();

			default:
				throw new IndexOutOfBoundsException("column " + column);
			}
		}

		synchronized IWord getWord(int row) {
			return (IWord) wordList_.get(row);
		}

		synchronized void removeWord(int row) {
			wordList_.remove(row);
			fireTableRowsDeleted(row, row);
		}

		synchronized void reset() {
			wordList_.clear();
			fireTableDataChanged();
		}

		protected ArrayList wordList_;
	}

	/**
	 * Only row 0, the typed entry, is editable. The rows below it are read-only variants.
	 * searchDone_ and wordFound_ record the last search, and the DictConfig listener reads them to
	 * set the buttons and the selection.
	 */
	private class LookUpTableModel extends WordTableModel {

		public synchronized boolean isCellEditable(int row, int column) {
			return row == 0;
		}

		synchronized boolean isSearchDone() {
			return searchDone_;
		}

		synchronized boolean isWordFound() {
			return wordFound_;
		}

		/**
		 * Back to one blank entry and no search, which disables both Add and Remove.
		 */
		synchronized void reset() {
			wordList_.clear();
			wordList_.add(new WordInfo("", ""));
			wordFound_ = false;
			searchDone_ = false;
			fireTableDataChanged();
		}

		/**
		 * Editing the written form runs a new search: a blank value resets the model, no variants
		 * give a beep and a lone row 0 with an empty spoken form, and found variants follow row 0.
		 * Editing the spoken form replaces row 0 only when the value is empty or passes
		 * validateWord, so an empty value clears it. Each accepted edit fires
		 * fireTableDataChanged, which updates the buttons and the selection through the DictConfig
		 * listener.
		 */
		public synchronized void setValueAt(Object value, int row, int column) {
			if (row != 0)
				return;
			if (column == 0) {
				String writtenForm = value.toString().trim();
				if (writtenForm.length() == 0) {
					reset();
				} else {
					searchDone_ = true;
					wordList_.clear();
					com.jalmevan.xcalibur.jsapi.VocabManager vocabmanager = recognizer_
							.getVocabManager();
					IWord variants[] = vocabmanager.getWordVariants(writtenForm);
					if (variants == null || variants.length == 0) {
						wordFound_ = false;
						getToolkit().beep();
						wordList_.add(new WordInfo(writtenForm, ""));
					} else {
						wordFound_ = true;
						wordList_.add(new WordInfo(writtenForm, ""));
						for (int k = 0; k < variants.length; k++)
							wordList_.add(variants[k]);

					}
				}
			} else if (column == 1) {
				IWord iword = (IWord) wordList_.get(0);
				String spokenForm = value.toString().trim();
				if (spokenForm.length() == 0)
					;
				else if (!validateWord(iword.getWrittenForm(), spokenForm))
					return;
				wordList_.set(0, new WordInfo(iword.getWrittenForm(), spokenForm));
			}
			fireTableDataChanged();
		}

		private boolean searchDone_;

		private boolean wordFound_;

		LookUpTableModel() {
			super();
			reset();
		}
	}

	/**
	 * Adds a leading Boolean Active column and shifts the inherited columns right by one.
	 * activeList_ runs parallel to wordList_ by index, so every add, remove and reset changes both
	 * lists.
	 */
	private class ActiveWordTableModel extends DictConfig.WordTableModel {

		synchronized void addWord(String writtenForm, String spokenForm) {
			addWord(true, writtenForm, spokenForm);
		}

		/**
		 * The flag is appended before super.addWord fires rowsInserted, so a listener reading
		 * column 0 of the new row finds it. When super.addWord skips a duplicate, the row count is
		 * unchanged and the flag is taken back; with 3 rows, activeList_ briefly holds 4 entries
		 * and then 3 again.
		 */
		synchronized void addWord(boolean active, String writtenForm, String spokenForm) {
			int rowCount = getRowCount();
			activeList_.add(active ? Boolean.TRUE
					: Boolean.FALSE);
			super.addWord(writtenForm, spokenForm);
			if (getRowCount() == rowCount)
				activeList_.remove(rowCount);
		}

		public Class getColumnClass(int column) {
			// JTable shows a Boolean column as checkboxes.
			if (column == 0)
				return Boolean.class;
			else
				return super.getColumnClass(column - 1);
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int column) {
			if (column == 0)
				return GUIRes.getLocalizedString(ACTIVE_COLUMN_RESOURCE);
			else
				return super.getColumnName(column - 1);
		}

		public synchronized Object getValueAt(int row, int column) {
			if (column == 0)
				return activeList_.get(row);
			else
				return super.getValueAt(row, column - 1);
		}

		public boolean isCellEditable(int row, int column) {
			// The Active flag and the spoken form can be edited, but the written form in column 1
			// cannot.
			return column == 0 || column == 2;
		}

		synchronized boolean isWordActive(int row) {
			return ((Boolean) activeList_.get(row)).booleanValue();
		}

		synchronized void removeWord(int row) {
			// The flag goes first so both lists have the same length when super.removeWord fires
			// rowsDeleted.
			activeList_.remove(row);
			super.removeWord(row);
		}

		synchronized void reset() {
			activeList_.clear();
			super.reset();
		}

		public synchronized void setValueAt(Object value, int row, int column) {
			switch (column) {
			case 0:
				// Stores the value as the editor gives it. For a Boolean column that is a Boolean,
				// which isWordActive casts back.
				activeList_.set(row, value);
				break;

			case 2:
				IWord iword = (IWord) wordList_.get(row);
				String spokenForm = value.toString().trim();
				// Unlike the lookup table, a new word may not have an empty spoken form; such an
				// edit is refused with an error.
				if (spokenForm.length() == 0) {
					GUIRes.showError(DictConfig.this, GUIRes
							.formatLocalizedString(EMPTY_SPOKEN_TEXT_RESOURCE,
									new Object[] { spokenForm }));
					return;
				} else
				if (!validateWord(iword.getWrittenForm(), spokenForm))
					return;
				wordList_
						.set(row, new WordInfo(iword.getWrittenForm(), spokenForm));
				break;

			default:
				return;
			}
			fireTableRowsUpdated(row, row);
		}

		private ArrayList activeList_;

		private ActiveWordTableModel() {
			super();
			activeList_ = new ArrayList();
		}

	}

	/**
	 * An Action applied to the selected rows of the table the event came from. getTargetTable
	 * climbs from the source component through its parents and jumps from a popup menu to its
	 * invoker, so a menu item reaches its table: menu item, then JPopupMenu, then its invoker, the
	 * JTable. An event with no table ends the action without calling doAction.
	 */
	public abstract class RowAction extends AbstractAction
	{

		public void actionPerformed(ActionEvent actionevent)
		{
			JTable jtable = getTargetTable(actionevent);
			if(jtable != null)
			{
				int rows[] = jtable.getSelectedRows();
				if(rows != null)
					doAction(jtable, rows);
			}
		}

		public abstract void doAction(JTable table, int rows[]);

		protected JTable getTargetTable(ActionEvent actionevent)
		{
			if(actionevent != null)
			{
				Object source = actionevent.getSource();
				if(source instanceof Component)
				{
					Component component;
					for(component = (Component)source; component != null; component = component instanceof JPopupMenu ? ((JPopupMenu)component).getInvoker() : component.getParent())
						if(component instanceof JTable)
							return (JTable)component;

				}
			}
			return null;
		}

		public RowAction(String name)
		{
			super(name);
		}
	}

	/**
	 * Carries a resource key and an argument; importAsciiWords formats the key with the argument
	 * for its error dialog. The key also serves as the exception message.
	 */
	static class ImportException extends IOException
	{

		String getArg()
		{
			return arg;
		}

		String getKey()
		{
			return key;
		}

		ImportException(String key, String arg)
		{
			super(key);
			this.key = key;
			this.arg = arg;
		}

		private String key;
		private String arg;
	}


}
