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
	 * Values returned by getImportFormat.
	 */
	public static final int IMPORT_FORMAT_UNKNOWN = 0;
	public static final int IMPORT_FORMAT_XML = 1;
	public static final int IMPORT_FORMAT_ASCII = 2;

	private transient ChangeEvent changeEvent_;
	private Action deleteAction_;
	private Recognizer recognizer_;
	private WrittenWordTableModel removedWordsModel_;
	private JTable removedWordsTable_;
	private JButton removeButton_;
	private LookUpTableModel lookupModel_;
	private JTable lookupTable_;
	private JButton addButton_;
	private ActiveWordTableModel newWordsModel_;
	private JTable newWordsTable_;
	private JButton importButton_;
	private JButton exportButton_;
	public static final String BAD_IMPORT_HEADER_RESOURCE = "Msg.DictConfig.BadImportHeader";
	public static final String BAD_IMPORT_ENTRY_RESOURCE = "Msg.DictConfig.BadImportEntry";

	public DictConfig(Recognizer recognizer) {
		recognizer_ = recognizer;
		ActionListener actionListener;
		setLayout(new BorderLayout());
		JPanel jpanel = new JPanel();
		JTabbedPane jtabbedpane = new JTabbedPane();
		JPanel jpanel1 = new JPanel(new BorderLayout());
		jpanel1.add(jpanel, "South");
		add(jpanel1, "North");
		add(jtabbedpane, "Center");
		removedWordsModel_ = new WrittenWordTableModel();
		removedWordsTable_ = createTable(removedWordsModel_, 5);
		JPanel jpanel2 = new JPanel(new BorderLayout());
		jpanel2.add(createScrollPane(removedWordsTable_), "Center");
		jtabbedpane.addTab(
				GUIRes.getLocalizedString(REMOVED_WORDS_TITLE_RESOURCE),
				jpanel2);
		removeButton_ = new JButton("Remove");
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				transferWords(lookupTable_, removedWordsTable_, false);
			}
		};
		removeButton_.addActionListener(actionListener);
		removeButton_.setAlignmentX(Component.CENTER_ALIGNMENT);
		jpanel.add(removeButton_);
		lookupModel_ = new LookUpTableModel();
		lookupTable_ = createTable(lookupModel_, 2);
		JPanel jpanel3 = new JPanel(new BorderLayout());
		jpanel3.setBorder(BorderFactory
				.createTitledBorder(GUIRes.getLocalizedString("Title.DictConfig.LookUp")));
		jpanel3.add(createScrollPane(lookupTable_), "Center");
		jpanel3.setAlignmentX(Component.CENTER_ALIGNMENT);
		jpanel3.setMaximumSize(new Dimension(jpanel3.getPreferredSize()));
		jpanel1.add(jpanel3, "Center");
		addButton_ = new JButton("Add");
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				transferWords(lookupTable_, newWordsTable_, true);
			}
		};

		addButton_.addActionListener(actionListener);
		addButton_.setAlignmentX(Component.CENTER_ALIGNMENT);
		jpanel.add(addButton_);
		newWordsModel_ = new ActiveWordTableModel();
		newWordsTable_ = createTable(newWordsModel_, 5);
		// The Active checkbox column is fixed at its fitted width, but never narrower than 50
		// pixels.
		TableColumn tablecolumn = newWordsTable_.getColumnModel().getColumn(0);
		tablecolumn.sizeWidthToFit();
		int i = Math.max(tablecolumn.getWidth(), 50);
		tablecolumn.setMaxWidth(i);
		tablecolumn.setMinWidth(i);
		newWordsTable_.sizeColumnsToFit(0);
		JPanel jpanel4 = new JPanel(new BorderLayout());
		jpanel4.add(createScrollPane(newWordsTable_), "Center");
		jpanel4.setAlignmentX(Component.CENTER_ALIGNMENT);
		jtabbedpane
				.addTab(GUIRes.getLocalizedString("Title.DictConfig.NewWords"),
						jpanel4);
		importButton_ = new JButton(
				GUIRes.getLocalizedString("Button.DictConfig.Import"));
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				File file = GUIRes
						.getFileToOpen(DictConfig.this, null);
				if (file != null)
					importWords(file, newWordsModel_,
							removedWordsModel_);
			}
		};

		importButton_.addActionListener(actionListener);
		jpanel.add(importButton_);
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
		jpanel.add(exportButton_);
		// Everything starts disabled until init loads a profile.
		super.setEnabled(false);
		removedWordsTable_.setEnabled(false);
		lookupTable_.setEnabled(false);
		newWordsTable_.setEnabled(false);
		removeButton_.setEnabled(false);
		addButton_.setEnabled(false);
		importButton_.setEnabled(false);
		exportButton_.setEnabled(false);
		// Export is enabled when either the new or the removed list has rows.
		removedWordsModel_.addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent tablemodelevent) {
				DictConfig.this.fireStateChanged();
				exportButton_.setEnabled(newWordsModel_
						.getRowCount() > 0
						|| removedWordsModel_.getRowCount() > 0);
			}
		});
		// Remove needs a finished search that found variants; Add needs a finished search and a
		// spoken form in row 0. After a hit all rows are selected, and after a miss the selection
		// goes to the spoken-form cell of row 0.
		lookupModel_.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent tablemodelevent) {
				boolean flag = lookupModel_.isSearchDone();
				boolean flag1 = lookupModel_.isWordFound();
				removeButton_.setEnabled(flag && flag1);
				addButton_.setEnabled(flag
						&& lookupModel_.getWord(0).getSpokenForm()
								.length() != 0);
				if (flag)
					if (flag1) {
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
		initActions();
	}

	/**
	 * Matches the written form exactly; a null spoken form lets any spoken form match.
	 */
	private static boolean arrayContains(WordInfo awordinfo[],
			String s, String s1) {
		for (int i = 0; i < awordinfo.length; i++)
			if (awordinfo[i].getWrittenForm().equals(s)
					&& (s1 == null || awordinfo[i].getSpokenForm()
							.equals(s1)))
				return true;
		return false;
	}

	private static String escapeXml(String s) {
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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

	private static boolean arrayContains(String as[], String s) {
		for (int i = 0; i < as.length; i++)
			if (as[i].equals(s))
				return true;
		return false;
	}

	/**
	 * Stops at the first row with an empty written form or an invalid word, after showing an error
	 * for it.
	 */
	private boolean checkWords(DictConfig.WordTableModel wordtablemodel) {
		for (int i = 0; i < wordtablemodel.getRowCount(); i++) {
			IWord iword = wordtablemodel.getWord(i);
			String s = iword.getWrittenForm();
			if (s == null || s.length() == 0) {
				GUIRes.showError(this, GUIRes
						.formatLocalizedString(EMPTY_WRITTEN_TEXT_RESOURCE,
								new Object[] { s }));
				return false;
			}
			if (!validateWord(s, iword.getSpokenForm()))
				return false;
		}

		return true;
	}
		
	private JScrollPane createScrollPane(JTable jtable) {
		JScrollPane jscrollpane = new JScrollPane(jtable);
		jscrollpane.getViewport().setMinimumSize(
		new Dimension(jtable.
				getPreferredScrollableViewportSize()));
		return jscrollpane;
		}

	/**
	 * The viewport is 350 pixels wide and i rows tall; for example, 5 rows of 16 pixels give 80.
	 */
	private JTable createTable(TableModel tablemodel, int i) {
		JTable jtable = Util.createTable(tablemodel);
		int j = i * jtable.getRowHeight();
		jtable.setPreferredScrollableViewportSize(new Dimension(350, j));
		// Popup checks run on press, release and click because isPopupTrigger is true on different
		// events on different platforms.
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

	private void exportWords(File file,
			DictConfig.WordTableModel wordtablemodel,
			DictConfig.WrittenWordTableModel writtenwordtablemodel) {
		OutputStreamWriter outputstreamwriter = null;
		try {
			// Japanese locales are written as Shift_JIS and say so in the XML declaration; any
			// other locale uses the platform default encoding with no encoding declared.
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
			
			// New words carry spoken and written attributes and removed words only written,
			// matching the DOCTYPE above.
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
	 * Reads the first line as ASCII only to check the header, then reopens the file in the
	 * encoding named after "#Dict", or in the platform default when none is named. The caller owns
	 * and must close the returned reader; the probing reader is always closed here.
	 */
	static Reader getAsciiReader(File file) throws IOException {
		BufferedReader bufferedreader = null;
		try {
			bufferedreader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "ASCII"));
			String s = bufferedreader.readLine();
			if (s == null)
				throw new ImportException(BAD_IMPORT_HEADER_RESOURCE, "");
			// header line is "#Dict" or "# Dict", optionally followed by the file encoding
			StringTokenizer stringtokenizer = new StringTokenizer(s);
			if (stringtokenizer.hasMoreTokens()) {
				String s1 = stringtokenizer.nextToken();
				if (s1.equals("#") && stringtokenizer.hasMoreTokens())
					s1 = s1 + stringtokenizer.nextToken();
				if (s1.equals("#Dict")) {
					if (stringtokenizer.hasMoreTokens()) {
						FileInputStream fileinputstream = new FileInputStream(file);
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
			throw new ImportException(BAD_IMPORT_HEADER_RESOURCE, s);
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
	 * Returns IMPORT_FORMAT_XML for a first line starting with "<?xml" after trimming,
	 * IMPORT_FORMAT_ASCII for a "#Dict" or "# Dict" header, and IMPORT_FORMAT_UNKNOWN for anything
	 * else, including an empty or unreadable file. Every exception is caught here.
	 */
	public static int getImportFormat(File file) {
		try {
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ASCII"));
			String s = bufferedreader.readLine();
			bufferedreader.close();
			if (s == null)
				throw new ImportException(BAD_IMPORT_HEADER_RESOURCE, "");
			if (s.trim().startsWith("<?xml"))
				return IMPORT_FORMAT_XML;
			StringTokenizer stringtokenizer = new StringTokenizer(s);
			if (stringtokenizer.hasMoreTokens()) {
				String s1 = stringtokenizer.nextToken();
				if (s1.equals("#") && stringtokenizer.hasMoreTokens())
					s1 = s1 + stringtokenizer.nextToken();
				if (s1.equals("#Dict"))
					return IMPORT_FORMAT_ASCII;
			}
			throw new ImportException(BAD_IMPORT_HEADER_RESOURCE, s);
		} catch (Exception exception) {
			exception.printStackTrace();
			return IMPORT_FORMAT_UNKNOWN;
		}
	}

	/**
	 * Collects tokens, including the space tokens, up to the closing quote. A line that ends
	 * before a closing quote throws with the text gathered so far.
	 */
	static String getQuotedWord(StringTokenizer stringtokenizer)
			throws ImportException {
		StringBuffer stringbuffer;
		for (stringbuffer = new StringBuffer(); stringtokenizer.hasMoreTokens();) {
			String s = stringtokenizer.nextToken();
			if (s.equals("\""))
				return stringbuffer.toString();
			stringbuffer.append(s);
		}

		throw new ImportException(BAD_IMPORT_ENTRY_RESOURCE, stringbuffer
				.toString());
	}

	private void importAsciiWords(File file,
			DictConfig.WordTableModel wordtablemodel,
			DictConfig.WrittenWordTableModel writtenwordtablemodel) {
		BufferedReader bufferedreader;
		bufferedreader = null;
		try {
			bufferedreader = new BufferedReader(getAsciiReader(file));
				// getAsciiReader hands back a reader opened at the start of the file, so the
				// header line is read again here and discarded before the entries.
				bufferedreader.readLine();
				do {
				String s = bufferedreader.readLine();
				if (s == null)
					break;
				// An ImportException from an unclosed quote leaves this loop and ends the whole
				// import; rows added from earlier lines stay in the tables.
				String as[] = parseLine(s);
				// Two fields are the written and spoken form of a new word, and one field is a
				// removed written form. Any other count is warned about and skipped, and reading
				// goes on.
				if (as != null)
					switch (as.length) {
					case 2:
						wordtablemodel.addWord(as[0], as[1]);
						break;

					case 1:
						writtenwordtablemodel.addWord(as[0]);
						break;

					default:
						GUIRes.showWarning(this, GUIRes
								.formatLocalizedString(BAD_IMPORT_ENTRY_RESOURCE,
										new Object[] { s }));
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
		// Anything not recognized as XML, including an unknown format, takes the ASCII path, which
		// rereads the header and reports a bad one to the user.
		if (getImportFormat(file) == IMPORT_FORMAT_XML) {
			importXmlWords(file, wordtablemodel, writtenwordtablemodel);
		} else {
			importAsciiWords(file, wordtablemodel, writtenwordtablemodel);
		}
	}

	/**
	 * Looks only at word elements inside new and removed directly under a top-level dictconfig
	 * element; other elements are ignored. A null document after a parse error means nothing is
	 * imported.
	 */
	private void importXmlWords(File file,
			DictConfig.WordTableModel wordtablemodel,
			DictConfig.WrittenWordTableModel writtenwordtablemodel) {
		Document document = parseXml(file);
		if (document == null) return;

		NodeList nodelist = document.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++)
			if (nodelist.item(i) instanceof Descriptor) {
				Descriptor node = (Descriptor)nodelist.item(i);
	        	if (node.getName().equals("dictconfig")) {
	        		NodeList nodelist1 = node.getChildNodes();
	        		for (int j = 0; j < nodelist1.getLength(); j++)
	        			if (nodelist1.item(j) instanceof Descriptor) {
	        				node = (Descriptor)nodelist1.item(j);
	        	        	if (node.getName().equals("new")) {
		                		NodeList nodelist2 = node.getChildNodes();
		        	            for (int k = 0; k < nodelist2.getLength(); k++) 
		        	            	if (nodelist2.item(k) instanceof Descriptor){
		                    		node = (Descriptor)nodelist2.item(k);
		                    		if (node.getName().equals("word")) {
		                    			// Imported new words start active, and a null or empty
		                    			// spoken value falls back to the written form in addWord.
		                    			String spoken = node.getAttribute("spoken");
		                    			wordtablemodel.addWord(node.getAttribute("written"), spoken);
		                    		}
		        	            }

		        	        } else if (node.getName().equals("removed")) {
		                		NodeList nodelist2 = node.getChildNodes();
		        	            for (int k = 0; k < nodelist2.getLength(); k++)
		        	            	if (nodelist2.item(k) instanceof Descriptor){
		                    		node = (Descriptor)nodelist2.item(k);
		                    		if (node.getName().equals("word")) 
		                    			writtenwordtablemodel.addWord(node.getAttribute("written"));
		        	            }
		        	        }
		          		}
		          	}
	        }
	
	}

	/**
	 * Stand-alone start with a Japanese recognizer. Anything but an xcalibur Recognizer, or any
	 * failure, ends the process with status -1.
	 */
	public static void main(String as[]) {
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
	 * Splits a line on spaces and double quotes, and text between quotes becomes one field with
	 * its spaces kept. Only spaces separate fields, so a tab stays inside a field. Example: "New
	 * York" nyuyooku gives two fields, New York and nyuyooku. A blank line gives null rather than
	 * an empty array.
	 */
	static String[] parseLine(String s) throws ImportException {
		StringTokenizer stringtokenizer = new StringTokenizer(s, " \"", true);
		String as[] = null;
		ArrayList arraylist = null;
		while (stringtokenizer.hasMoreTokens()) {
			String s1 = stringtokenizer.nextToken();
			if (!s1.equals(" ")) {
				if (s1.equals("\""))
					s1 = getQuotedWord(stringtokenizer);
				if (arraylist == null)
					arraylist = new ArrayList();
				arraylist.add(s1);
			}
		}
		if (arraylist != null)
			as = (String[]) arraylist.toArray(new String[arraylist.size()]);
		return as;
	}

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
	 * The lookup table has no popup. A click on a row outside the current selection moves the
	 * selection there, so Delete acts on the clicked row; a click inside a multi-row selection
	 * keeps that selection.
	 */
	private void popupMenu(JTable jtable, Point point) {
		int i = jtable.rowAtPoint(point);
		if (jtable == lookupTable_)
			return;
		if (i < 0) {
			jtable.clearSelection();
		} else {
			if (!jtable.isRowSelected(i))
				jtable.setRowSelectionInterval(i, i);
			int j = jtable.columnAtPoint(point);
			if (j >= 0)
				jtable.setColumnSelectionInterval(j, j);
			JPopupMenu jpopupmenu = new JPopupMenu();
			Util.addMenuItem(jpopupmenu, deleteAction_);
			jpopupmenu.show(jtable, point.x, point.y);
		}
	}

	private void showDeleteDialog(JTable jtable, int ai[]) {
		String s;
		if (ai.length == 1) {
			String s1;
			if (jtable.getModel() instanceof DictConfig.WrittenWordTableModel) {
				DictConfig.WrittenWordTableModel writtenwordtablemodel = (DictConfig.WrittenWordTableModel) jtable
						.getModel();
				s1 = writtenwordtablemodel.getWord(ai[0]);
			} else {
				DictConfig.WordTableModel wordtablemodel = (DictConfig.WordTableModel) jtable
						.getModel();
				IWord iword = wordtablemodel.getWord(ai[0]);
				s1 = iword.getWrittenForm();
			}
			s = GUIRes.formatLocalizedString(DELETE_PROMPT_RESOURCE,
					new Object[] { s1 });
		} else {
			s = GUIRes.getLocalizedString(DELETE_ALL_PROMPT_RESOURCE);
		}
		if (GUIRes.askOKCancel(this, s) == JOptionPane.OK_OPTION) {
			// Rows are deleted from the highest index down, so each removal leaves the smaller
			// indices valid. Example: with rows 1 and 3 selected, deleting row 1 first would shift
			// row 3 to row 2.
			Arrays.sort(ai);
			if (jtable.getModel() instanceof DictConfig.WrittenWordTableModel) {
				DictConfig.WrittenWordTableModel writtenwordtablemodel1 = (DictConfig.WrittenWordTableModel) jtable
						.getModel();
				for (int i = ai.length - 1; i >= 0; i--)
					writtenwordtablemodel1.removeWord(ai[i]);

			} else {
				DictConfig.WordTableModel wordtablemodel1 = (DictConfig.WordTableModel) jtable
						.getModel();
				for (int j = ai.length - 1; j >= 0; j--)
					wordtablemodel1.removeWord(ai[j]);

			}
			jtable.clearSelection();
		}
	}

	private static boolean stopCellEditing(JTable jtable) {
		TableCellEditor tablecelleditor = jtable.getCellEditor();
		if (tablecelleditor != null)
			return tablecelleditor.stopCellEditing();
		else
			return true;
	}

	/**
	 * Commits any open edit in the source table first, then validates every row of it, even rows
	 * that are not moved. With flag true only row 0 is copied, which is the typed entry used by
	 * the Add button. With flag false every row is copied, the entry plus all variants, which the
	 * Remove button uses.
	 */
	private void transferWords(JTable jtable, JTable jtable1, boolean flag) {
		if (!stopCellEditing(jtable))
			return;
		DictConfig.WordTableModel wordtablemodel = (DictConfig.WordTableModel) jtable
				.getModel();
		if (!checkWords(wordtablemodel))
			return;
		// A removed-words target keeps only the written form; spoken forms are dropped.
		boolean flag1 = jtable1.getModel() instanceof DictConfig.WrittenWordTableModel;
	    
		TableModel tablemodel = jtable1.getModel();
	    if(flag1) {
	    	DictConfig.WrittenWordTableModel writtenwordtablemodel = (DictConfig.WrittenWordTableModel) tablemodel;
		int i = 0;
		for (; i < wordtablemodel.getRowCount(); i++) {
			IWord iword = wordtablemodel.getWord(i);
			writtenwordtablemodel.addWord(iword.getWrittenForm());
			if (flag)
				break;
		}

	    } else {
	    	DictConfig.WordTableModel wordtablemodel1 = (DictConfig.WordTableModel) tablemodel;
		int j = 0;
		for (; j < wordtablemodel.getRowCount(); j++) {
			IWord iword1 = wordtablemodel.getWord(j);
			wordtablemodel1.addWord(iword1.getWrittenForm(), iword1
					.getSpokenForm());
			if (flag)
				break;
		}

	    }
	}

	public void addChangeListener(ChangeListener changelistener) {
		listenerList.add(javax.swing.event.ChangeListener.class, changelistener);
	}

	/**
	 * Empties all tables and disables the panel until the next init.
	 */
	public void clear() {
		removedWordsModel_.reset();
		lookupModel_.reset();
		newWordsModel_.reset();
		setEnabled(false);
	}

	public JFrame createFrame() {
		JFrame jframe = new JFrame(GUIRes.getLocalizedString(TITLE_RESOURCE));
		jframe.setContentPane(this);
		jframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		return jframe;
	}

	/**
	 * Listeners are stored as class and listener pairs and notified last to first; one ChangeEvent
	 * is created lazily and reused.
	 */
	protected void fireStateChanged() {
		Object aobj[] = listenerList.getListenerList();
		for (int i = aobj.length - 2; i >= 0; i -= 2)
			if (aobj[i] == javax.swing.event.ChangeListener.class) {
				if (changeEvent_ == null)
					changeEvent_ = new ChangeEvent(this);
				((javax.swing.event.ChangeListener) aobj[i + 1]).stateChanged(changeEvent_);
			}

	}

	public Recognizer getRecognizer() {
		return recognizer_;
	}

	/**
	 * Open edits are committed before the models are cleared, so they land in the old rows, not in
	 * the freshly loaded ones. Removed words that are also the user's own new words are left out
	 * of the removed list. Each new word is marked active when the profile's added list names it.
	 */
	public void init(DbUserProfile dbuserprofile) {
		stopCellEditing(lookupTable_);
		stopCellEditing(newWordsTable_);
		removedWordsModel_.reset();
		lookupModel_.reset();
		newWordsModel_.reset();
		String as[] = dbuserprofile.getWordActivation(null)
				.getRemovedWords();
		String as1[] = dbuserprofile.getWordActivation(null)
				.getAddedWords();
		WordInfo awordinfo[] = dbuserprofile.getNewWords();
		int i = 0;
		for (; i < as.length; i++) {
			String s = as[i];
			if (!arrayContains(awordinfo, s, null))
				removedWordsModel_.addWord(s);
		}

		for (i = 0; i < awordinfo.length; i++) {
			String s1 = awordinfo[i].getWrittenForm();
			String s2 = awordinfo[i].getSpokenForm();
			boolean flag = arrayContains(as1, s1);
			newWordsModel_.addWord(flag, s1, s2);
		}

		setEnabled(true);
	}

	protected void initActions() {
		deleteAction_ = new RowAction(GUIRes
				.getLocalizedString(DELETE_ACTION_RESOURCE)) {

			public void doAction(JTable jtable, int ai[]) {
				showDeleteDialog(jtable, ai);
			}
		};
	}

	public void removeChangeListener(ChangeListener changelistener) {
		listenerList.remove(javax.swing.event.ChangeListener.class,
				changelistener);
	}

	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		removedWordsTable_.setEnabled(flag);
		lookupTable_.setEnabled(flag);
		newWordsTable_.setEnabled(flag);
		if (flag) {
			boolean flag2 = lookupModel_.isSearchDone();
			boolean flag3 = lookupModel_.isWordFound();
			removeButton_.setEnabled(flag2 && flag3);
			addButton_.setEnabled(flag2 && !flag3);
		} else {
			removeButton_.setEnabled(false);
			addButton_.setEnabled(false);
		}
		importButton_.setEnabled(flag);
		exportButton_.setEnabled(flag
				&& (newWordsModel_.getRowCount() > 0
						|| removedWordsModel_.getRowCount() > 0));
	}

	public void setRecognizer(Recognizer recognizer) {
		recognizer_ = recognizer;
	}

	/**
	 * Reads the profile's current lists first, undoes all of them, then writes the table contents
	 * back, so the tables replace, rather than add to, the profile's earlier lists.
	 */
	public void updateRecord(DbUserProfile dbuserprofile) {
		String as[] = dbuserprofile.getWordActivation(null)
				.getAddedWords();
		String as1[] = dbuserprofile.getWordActivation(null)
				.getRemovedWords();
		WordInfo awordinfo[] = dbuserprofile.getNewWords();
		int i = 0;
		for (; i < as.length; i++)
			dbuserprofile.getWordActivation(null).unAddWord(
					as[i]);

		for (i = 0; i < as1.length; i++)
			dbuserprofile.getWordActivation(null).unRemoveWord(
					as1[i]);


		for (i = 0; i < awordinfo.length; i++)
			dbuserprofile.removeNewWord(awordinfo[i]);

		for (i = 0; i < newWordsModel_.getRowCount(); i++) {
			IWord iword = newWordsModel_.getWord(i);
			String s = iword.getWrittenForm();
			String s1 = iword.getSpokenForm();
			dbuserprofile.newWord(new WordInfo(s, s1));
			// Every listed word is stored as a new word; only checked ones are also put on the
			// added list.
			if (newWordsModel_.isWordActive(i))
				dbuserprofile.getWordActivation(null).addWord(
						s);
		}

		for (i = 0; i < removedWordsModel_.getRowCount(); i++) {
			String s2 = removedWordsModel_.getWord(i);
			dbuserprofile.getWordActivation(null).removeWord(
					s2);
		}

	}

	/**
	 * Checks only when a spoken form is given and the vocabulary manager is non-null, and that
	 * manager must then be the xcalibur VocabManager subtype. The spoken form must not be null. On
	 * a rejected word it shows an error listing both forms and returns false.
	 */
	protected boolean validateWord(String s, String s1) {
		VocabManager vocabmanager = getRecognizer().getVocabManager();
		if (vocabmanager instanceof VocabManager && s1.length() > 0) {
			Word word = new Word();
			word.setWrittenForm(s);
			word.setSpokenForm(s1);
			if (!((com.jalmevan.xcalibur.jsapi.VocabManager) vocabmanager).isWordValid(word)) {
				GUIRes.showError(this, new String[] {
						GUIRes.getLocalizedString(INVALID_WORD_RESOURCE),
						GUIRes.getLocalizedString(WRITTEN_TEXT_COLUMN_RESOURCE)
								+ ": " + s,
						GUIRes.getLocalizedString(SPOKEN_TEXT_COLUMN_RESOURCE)
								+ ": " + s1 });
				return false;
			}
		}
		return true;
	}

	private class WrittenWordTableModel extends AbstractTableModel {
		
		public WrittenWordTableModel() {
			super();
			wordList_ = new ArrayList();
		}

		protected ArrayList wordList_;

		/**
		 * Exact, case-sensitive duplicates are ignored, unlike WordTableModel, which compares
		 * ignoring case.
		 */
		synchronized void addWord(String s) {
			if (wordList_.contains(s)) {
				return;
			} else {
				int i = wordList_.size();
				wordList_.add(s);
				fireTableRowsInserted(i, i);
				return;
			}
		}

		public Class getColumnClass(int i) {
			return String.class;
		}

		public int getColumnCount() {
			return 1;
		}

		public String getColumnName(int i) {
			if (i == 0)
				return GUIRes
						.getLocalizedString(WRITTEN_TEXT_COLUMN_RESOURCE);
			throw new IndexOutOfBoundsException("column " + i);
		}

		public synchronized int getRowCount() {
			return wordList_.size();
		}

		public synchronized Object getValueAt(int i, int j) {
			if (j == 0)
				return wordList_.get(i);
			else
				throw new IndexOutOfBoundsException("column " + j);
		}

		synchronized String getWord(int i) {
			return (String) getValueAt(i, 0);
		}

		synchronized void removeWord(int i) {
			wordList_.remove(i);
			fireTableRowsDeleted(i, i);
		}

		synchronized void reset() {
			wordList_.clear();
			fireTableDataChanged();
		}
	}

	private class WordTableModel extends AbstractTableModel {

		public WordTableModel() {
			super();
			wordList_ = new ArrayList();
		}

		/**
		 * A null or empty spoken form is replaced by the written form. A word whose written and
		 * spoken forms both match an existing row, ignoring case, is not added again.
		 */
		synchronized void addWord(String s, String s1) {
			if (s1 == null || s1.length() == 0)
				s1 = s;
			if (findWord(s, s1) < 0) {
				int i = wordList_.size();
				wordList_.add(new WordInfo(s, s1));
				fireTableRowsInserted(i, i);
			}
		}

		/**
		 * A null spoken form matches on the written form alone. Returns -1 when nothing matches.
		 */
		synchronized int findWord(String s, String s1) {
			for (int i = 0; i < wordList_.size(); i++) {
				IWord iword = (IWord) wordList_.get(i);
				if (iword.getWrittenForm().equalsIgnoreCase(s)
						&& (s1 == null || iword.getSpokenForm()
								.equalsIgnoreCase(s1)))
					return i;
			}

			return -1;
		}

		public Class getColumnClass(int i) {
			return String.class;
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int i) {
			String s;
			switch (i) {
			case 0:
				s = WRITTEN_TEXT_COLUMN_RESOURCE;
				break;

			case 1:
				s = SPOKEN_TEXT_COLUMN_RESOURCE;
				break;

			default:
				throw new IndexOutOfBoundsException("column " + i);
			}
			return GUIRes.getLocalizedString(s);
		}

		public synchronized int getRowCount() {
			return wordList_.size();
		}

		public synchronized Object getValueAt(int i, int j) {
			IWord iword = (IWord) wordList_.get(i);
			switch (j) {
			case 0:
				return iword.getWrittenForm();

			case 1:
				return iword.getSpokenForm();

			default:
				throw new IndexOutOfBoundsException("column " + j);
			}
		}

		synchronized IWord getWord(int i) {
			return (IWord) wordList_.get(i);
		}

		synchronized void removeWord(int i) {
			wordList_.remove(i);
			fireTableRowsDeleted(i, i);
		}

		synchronized void reset() {
			wordList_.clear();
			fireTableDataChanged();
		}

		protected ArrayList wordList_;
	}

	private class LookUpTableModel extends WordTableModel {

		public synchronized boolean isCellEditable(int i, int j) {
			return i == 0;
		}

		synchronized boolean isSearchDone() {
			return searchDone_;
		}

		synchronized boolean isWordFound() {
			return wordFound_;
		}

		/**
		 * Row 0 must always exist because the table listener reads getWord(0) and selects row 0,
		 * so reset keeps one blank entry instead of an empty list.
		 */
		synchronized void reset() {
			wordList_.clear();
			wordList_.add(new WordInfo("", ""));
			wordFound_ = false;
			searchDone_ = false;
			fireTableDataChanged();
		}

		/**
		 * Only row 0 is the entry row. A non-empty written form in column 0 starts a lookup: row 0
		 * becomes the typed text with an empty spoken form, followed by every variant the
		 * vocabulary returns. Blank text resets to the single empty row.
		 */
		public synchronized void setValueAt(Object obj, int i, int j) {
			if (i != 0)
				return;
			if (j == 0) {
				String s = obj.toString().trim();
				if (s.length() == 0) {
					reset();
				} else {
					searchDone_ = true;
					wordList_.clear();
					com.jalmevan.xcalibur.jsapi.VocabManager vocabmanager = recognizer_
							.getVocabManager();
					IWord aiword[] = vocabmanager.getWordVariants(s);
					if (aiword == null || aiword.length == 0) {
						wordFound_ = false;
						getToolkit().beep();
						wordList_.add(new WordInfo(s, ""));
					} else {
						wordFound_ = true;
						wordList_.add(new WordInfo(s, ""));
						for (int k = 0; k < aiword.length; k++)
							wordList_.add(aiword[k]);

					}
				}
			} else if (j == 1) {
				// Column 1 edits the spoken form of the entry row. Blank text is stored as is;
				// other text must pass validateWord, or the edit is dropped without an update
				// event.
				IWord iword = (IWord) wordList_.get(0);
				String s1 = obj.toString().trim();
				if (s1.length() == 0)
					;
				else if (!validateWord(iword.getWrittenForm(), s1))
					return;
				wordList_.set(0, new WordInfo(iword.getWrittenForm(), s1));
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
	 * Puts an Active checkbox column in front of the two word columns, so view column j maps to
	 * WordTableModel column j - 1. Flags are kept in activeList_ by row index.
	 */
	private class ActiveWordTableModel extends DictConfig.WordTableModel {

		/**
		 * Words added without a flag, as from import or the Add button, start active.
		 */
		synchronized void addWord(String s, String s1) {
			addWord(true, s, s1);
		}

		synchronized void addWord(boolean flag, String s, String s1) {
			int i = getRowCount();
			activeList_.add(flag ? Boolean.TRUE
					: Boolean.FALSE);
			super.addWord(s, s1);
			if (getRowCount() == i)
				activeList_.remove(i);
		}

		public Class getColumnClass(int i) {
			if (i == 0)
				return Boolean.class;
			else
				return super.getColumnClass(i - 1);
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int i) {
			if (i == 0)
				return GUIRes.getLocalizedString(ACTIVE_COLUMN_RESOURCE);
			else
				return super.getColumnName(i - 1);
		}

		public synchronized Object getValueAt(int i, int j) {
			if (j == 0)
				return activeList_.get(i);
			else
				return super.getValueAt(i, j - 1);
		}

		/**
		 * The checkbox and the spoken form can be edited; the written form cannot.
		 */
		public boolean isCellEditable(int i, int j) {
			return j == 0 || j == 2;
		}

		synchronized boolean isWordActive(int i) {
			return ((Boolean) activeList_.get(i)).booleanValue();
		}

		synchronized void removeWord(int i) {
			activeList_.remove(i);
			super.removeWord(i);
		}

		synchronized void reset() {
			activeList_.clear();
			super.reset();
		}

		public synchronized void setValueAt(Object obj, int i, int j) {
			switch (j) {
			case 0:
				activeList_.set(i, obj);
				break;

			// Unlike the entry row of the lookup table, a spoken form here may not be blank. A
			// rejected value returns before any update event, so the cell keeps its old word.
			case 2:
				IWord iword = (IWord) wordList_.get(i);
				String s = obj.toString().trim();
				if (s.length() == 0) {
					GUIRes.showError(DictConfig.this, GUIRes
							.formatLocalizedString(EMPTY_SPOKEN_TEXT_RESOURCE,
									new Object[] { s }));
					return;
				} else
				if (!validateWord(iword.getWrittenForm(), s))
					return;
				wordList_
						.set(i, new WordInfo(iword.getWrittenForm(), s));
				break;

			default:
				return;
			}
			fireTableRowsUpdated(i, i);
		}

		private ArrayList activeList_;

		private ActiveWordTableModel() {
			super();
			activeList_ = new ArrayList();
		}

	}

	/**
	 * Runs doAction on the rows selected in the table the event came from, and does nothing when
	 * no table is found.
	 */
	public abstract class RowAction extends AbstractAction
	{

		public void actionPerformed(ActionEvent actionevent)
		{
			JTable jtable = getTargetTable(actionevent);
			if(jtable != null)
			{
				int ai[] = jtable.getSelectedRows();
				if(ai != null)
					doAction(jtable, ai);
			}
		}

		public abstract void doAction(JTable table, int i[]);

		/**
		 * Walks up from the event source, stepping from a popup menu to its invoker, so a menu
		 * item in a table's popup resolves to that table. Returns null when no table is found.
		 */
		protected JTable getTargetTable(ActionEvent actionevent)
		{
			if(actionevent != null)
			{
				Object obj = actionevent.getSource();
				if(obj instanceof Component)
				{
					Component component;
					for(component = (Component)obj; component != null; component = component instanceof JPopupMenu ? ((JPopupMenu)component).getInvoker() : component.getParent())
						if(component instanceof JTable)
							return (JTable)component;

				}
			}
			return null;
		}

		public RowAction(String s)
		{
			super(s);
		}
	}

	/**
	 * key is both the message and a resource key, and arg fills its single placeholder when the
	 * error is shown.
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

		ImportException(String s, String s1)
		{
			super(s);
			key = s;
			arg = s1;
		}

		private String key;
		private String arg;
	}


}
