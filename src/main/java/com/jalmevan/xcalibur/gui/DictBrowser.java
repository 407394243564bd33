/*
 * Shows a dictionary as a single-selection Swing table and lets the user find, add, insert and
 * delete entries, and open, save, import and close files, through menus, a right-click popup and
 * keyboard shortcuts. The constructor loads the resource bundle first, because every title, label
 * and column header comes from getLocalizedString. It then wraps a DictTableModel in a
 * LocalizedTableModel for the view, builds the actions, and builds the menus from the action
 * arrays. Each DictAction ends any open cell edit before it runs, and RowActions follow the table
 * selection. Open, Save As and Import start their work on a new thread, so the dialog, busy-cursor
 * and file-update helpers move themselves onto the event thread; beginBusy and endBusy keep a
 * nesting count shared between them.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.word.Vocab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.im.InputContext;
import java.io.File;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class DictBrowser extends JFrame {

	/**
	 * Key under which registerKeyboardAction stores an action's KeyStroke; addMenuItem reads it
	 * back so menu items show the shortcut.
	 */
	public static final String ACCELERATOR = "Accelerator";

	/**
	 * Resource keys are built from prefix constants, some declared further down. Every one is a
	 * compile-time constant string, so the order of declaration does not change the values; this
	 * one yields "DictBrowser.Action.".
	 */
	public static final String ACTION_RESOURCE_PREFIX = DictBrowser.RESOURCE_PREFIX + "Action.";

	public static final String ADD_ACTION_RESOURCE = DictBrowser.ACTION_RESOURCE_PREFIX + "AddEntry";

	public static final String BAD_IMPORT_ENTRY_RESOURCE = DictBrowser.MESSAGE_RESOURCE_PREFIX + "BadImportEntry";

	public static final String CLOSE_ACTION_RESOURCE = DictBrowser.ACTION_RESOURCE_PREFIX + "Close";

	public static final String CLOSE_PROMPT_RESOURCE = DictBrowser.MESSAGE_RESOURCE_PREFIX + "ClosePrompt";

	/**
	 * Column keys follow the form Column.<name>; LocalizedTableModel and getLangInfoPanels build
	 * keys the same way from model column names.
	 */
	public static final String COLUMN_RESOURCE_PREFIX = DictBrowser.RESOURCE_PREFIX + "Column.";

	public static final String CONFIRM_TITLE_RESOURCE = DictBrowser.TITLE_RESOURCE_PREFIX + "Confirm";

	public static final String DELETE_ACTION_RESOURCE = DictBrowser.ACTION_RESOURCE_PREFIX + "DeleteEntry";

	public static final String DELETE_PROMPT_RESOURCE = DictBrowser.MESSAGE_RESOURCE_PREFIX + "DeleteEntryPrompt";

	public static final String EDIT_MENU_RESOURCE = DictBrowser.MENU_RESOURCE_PREFIX + "Edit";

	public static final String ERROR_TITLE_RESOURCE = DictBrowser.TITLE_RESOURCE_PREFIX + "Error";

	public static final String FILE_MENU_RESOURCE = DictBrowser.MENU_RESOURCE_PREFIX + "File";

	public static final String FIND_ACTION_RESOURCE = DictBrowser.ACTION_RESOURCE_PREFIX + "Find";

	public static final String FIND_BACKWARD_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.Backward";

	public static final String FIND_DIRECTION_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.Direction";

	public static final String FIND_FORWARD_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.Forward";

	public static final String FIND_FROM_CURSOR_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.FromCursor";

	public static final String FIND_GLOBAL_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.Global";

	public static final String FIND_NEXT_ACTION_RESOURCE = DictBrowser.ACTION_RESOURCE_PREFIX + "FindNext";

	public static final String FIND_NOT_FOUND_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.NotFound";

	public static final String FIND_OPTIONS_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.Options";

	public static final String FIND_ORIGIN_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.Origin";

	public static final String FIND_TEXT_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.Text";

	public static final String FIND_TITLE_RESOURCE = DictBrowser.TITLE_RESOURCE_PREFIX + "Find";

	public static final String FIND_WHOLE_WORD_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.WholeWord";

	public static final String FIND_WRAP_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Find.WrapAround";

	public static final String IMPORT_ACTION_RESOURCE = DictBrowser.ACTION_RESOURCE_PREFIX + "Import";

	public static final String INFO_TITLE_RESOURCE = DictBrowser.TITLE_RESOURCE_PREFIX + "Info";

	public static final String INSERT_ACTION_RESOURCE = DictBrowser.ACTION_RESOURCE_PREFIX + "InsertEntry";

	public static final String MENU_RESOURCE_PREFIX = DictBrowser.RESOURCE_PREFIX + "Menu.";

	public static final String MESSAGE_RESOURCE_PREFIX = DictBrowser.RESOURCE_PREFIX + "Message.";

	public static final String NEW_ENTRY_TITLE_RESOURCE = DictBrowser.TITLE_RESOURCE_PREFIX + "NewEntry";

	public static final String OPEN_ACTION_RESOURCE = DictBrowser.ACTION_RESOURCE_PREFIX + "Open";

	public static final String PRONUNCIATION_COLUMN_RESOURCE = DictBrowser.COLUMN_RESOURCE_PREFIX + "Pronunciation";

	public static final String RESOURCE_PREFIX = "DictBrowser.";

	public static final String SAVE_ACTION_RESOURCE = DictBrowser.ACTION_RESOURCE_PREFIX + "Save";

	public static final String SAVE_AS_ACTION_RESOURCE = DictBrowser.ACTION_RESOURCE_PREFIX + "SaveAs";

	public static final String TITLE_RESOURCE = DictBrowser.RESOURCE_PREFIX + "Title";

	/**
	 * Title keys nest under the main title key, e.g. "DictBrowser.Title." plus "Warning" gives
	 * "DictBrowser.Title.Warning".
	 */
	public static final String TITLE_RESOURCE_PREFIX = DictBrowser.TITLE_RESOURCE + '.';

	public static final String WARNING_TITLE_RESOURCE = TITLE_RESOURCE_PREFIX + "Warning";

	public static final String WORD_COLUMN_RESOURCE = DictBrowser.COLUMN_RESOURCE_PREFIX + "Word";

	/**
	 * One shared listener that beginBusy adds to the glass pane and endBusy removes. While the app
	 * is busy, each click beeps and is consumed so it does not reach the table. The add and remove
	 * must use this same instance.
	 */
	protected static final MouseAdapter mouseInterceptor_ = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			((Component) e.getSource()).getToolkit().beep();
			e.consume();
		}
	};

	/**
	 * Labelled one-line field used in the find and new-entry dialogs. The label fills the centre
	 * and the field sits at the east, with a 4-pixel gap.
	 */
	public class TextPanel extends JPanel {
		public TextPanel(String label, int textFieldColumns) {
			super(new BorderLayout(4, 0));
			add(new JLabel(label), BorderLayout.CENTER);
			textField_ = new JTextField(textFieldColumns);
			add(textField_, BorderLayout.EAST);
		}

		/**
		 * Uses the frame's input context, so text typed here goes through the same input method as
		 * the rest of the window.
		 */
		public InputContext getInputContext() {
			return DictBrowser.this.getInputContext();
		}

		public JTextField getTextField() {
			return textField_;
		}

		private JTextField textField_;

	}

	/**
	 * Base for every menu and keyboard action. actionPerformed routes to actualActionPerformed
	 * only through doAction.
	 */
	public abstract class DictAction extends AbstractAction {

		public DictAction(String text) {
			this(text, true); // enabled
		}

		public DictAction(String text, boolean enabled) {
			super(text);
			setEnabled(enabled);
		}

		public abstract void actualActionPerformed(ActionEvent e);

		public void actionPerformed(final ActionEvent e) {
			// Events from a menu item are deferred with invokeLater, so the action runs after the
			// current event has been handled. Key bindings and direct calls with a null event run
			// at once.
			if (e != null && e.getSource() instanceof JMenuItem) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						doAction(e);
					}
				});
			} else {
				doAction(e);
			}
		}

		private void doAction(ActionEvent e) {
			// A pending cell edit is committed first, or cancelled if the editor rejects it, so
			// the action sees the model without a half-typed value.
			stopTableCellEditing();
			actualActionPerformed(e);
		}
	}

	/**
	 * Action that needs a selected row. It is enabled only while a valid row is selected and
	 * passes that row to the two-argument actualActionPerformed.
	 */
	public abstract class RowAction extends DictAction implements ListSelectionListener {

		public RowAction(String text) {
			this(text, true); // enabled
		}

		public RowAction(String text, boolean enabled) {
			super(text, enabled);

			// Selection is tracked only when the action is created enabled. One created disabled
			// (not editable) never registers and stays disabled.
			if (enabled) {
				int row = -1;

				if (getTable().getSelectedRowCount() != 0)
					row = getTable().getSelectedRow();
				setEnabled(row >= 0 && row < getTable().getRowCount());

				getTable().getSelectionModel().addListSelectionListener(this);
			}
		}

		public abstract void actualActionPerformed(ActionEvent e, int row);

		/**
		 * Nothing happens when no row is selected or the selection lies past the last row, e.g.
		 * after rows were removed.
		 */
		public void actualActionPerformed(ActionEvent e) {
			int row = -1;

			if (getTable().getSelectedRowCount() != 0)
				row = getTable().getSelectedRow();
			if (row >= 0 && row < getTable().getRowCount())
				actualActionPerformed(e, row);
		}

		public void valueChanged(ListSelectionEvent e) {
			// Adjusting events are skipped, so the enabled state is computed once the selection
			// has settled.
			if (!e.getValueIsAdjusting()) {
				int row = -1;

				if (getTable().getSelectedRowCount() != 0)
					row = getTable().getSelectedRow();
				setEnabled(row >= 0 && row < getTable().getRowCount());
			}
		}
	}

	public DictBrowser(Vocab vocab, Dict dict, Locale locale) {
		// Used when there is no LangInfo to pass on to the DictTableModel.
		this(vocab, null, dict, locale);
	}

	public DictBrowser(Vocab vocab, LangInfo langInfo, Dict dict, Locale locale) {
		// The bundle must load before the first getLocalizedString call, or every string falls
		// back to its raw key.
		initResourceBundle();
		setTitle(getLocalizedString(DictBrowser.TITLE_RESOURCE));

		dat_ = new DictTableModel(vocab, langInfo, dict, locale);
		// The view sees only the localizing wrapper. dat_ keeps direct access to the model, and
		// row indices match because the wrapper passes rows straight through.
		table_ = new Table(new LocalizedTableModel(dat_));
		table_.setPreferredScrollableViewportSize(new Dimension(600, 400));
		table_.getTableHeader().setReorderingAllowed(false);
		// Single selection means getSelectedRow is the one row that find, the row actions and
		// popupMenu work on.
		table_.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		initColumnHeaders(table_);

		// The scroll pane always reports itself as opaque.
		JScrollPane sp = new JScrollPane(table_) {
			public boolean isOpaque() {
				return true;
			}
		};
		// Scroll the viewport through a backing store.
		sp.getViewport().setBackingStoreEnabled(true);
		setContentPane(sp);

		// The popup trigger is checked on press, release and click because Swing platforms differ
		// in which mouse event carries it.
		table_.addMouseListener(new MouseAdapter() {
			private void checkPopup(MouseEvent e) {
				if (e.isPopupTrigger())
					popupMenu(e.getPoint());
			}

			public void mouseClicked(MouseEvent e) {
				checkPopup(e);
			}

			public void mousePressed(MouseEvent e) {
				checkPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				checkPopup(e);
			}
		});

		// Actions need table_ to exist, since RowAction constructors and registerKeyboardAction
		// use it; menus come after because they read the action fields.
		initActions();
		initMenuBar();

		// Closing from the window frame goes through the same OK/Cancel prompt as the Close
		// action; the frame is disposed only on OK.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				((DictBrowser) e.getSource()).showCloseDialog();
			}
		});
	}

	protected static JMenuItem addMenuItem(JMenu menu, Action action) {
		return DictBrowser.addMenuItem(menu.getPopupMenu(), action);
	}

	/**
	 * Adds the action as a menu item and copies any KeyStroke stored under ACCELERATOR onto it for
	 * display.
	 */
	protected static JMenuItem addMenuItem(JPopupMenu menu, Action action) {
		JMenuItem menuItem = menu.add(action);
		KeyStroke accelerator = (KeyStroke) action.getValue(ACCELERATOR);

		if (accelerator != null)
			menuItem.setAccelerator(accelerator);
		return menuItem;
	}

	/**
	 * Returns a JOptionPane option constant. When called off the event thread and the dialog
	 * cannot be run, CLOSED_OPTION comes back.
	 */
	public int askOKCancel(Object msg) {
		return showConfirmDialog(msg, getLocalizedString(CONFIRM_TITLE_RESOURCE), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
	}

	public int askYesNoCancel(Object msg) {
		return showConfirmDialog(msg, getLocalizedString(CONFIRM_TITLE_RESOURCE), JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
	}

	protected void beginBusy() {
		// Off the event thread, the call runs itself on the event thread and waits, so busyCnt_ is
		// only changed there. The check is also needed because invokeAndWait cannot be called from
		// the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						beginBusy();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// Busy calls nest; only the outermost one (count 0 to 1) saves the cursor, sets the wait
		// cursor and raises the glass pane. A nested call, as when fileImported runs inside other
		// busy work, only raises the count.
		if (++busyCnt_ == 1) {
			oldCursor_ = getCursor();

			Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
			setCursor(waitCursor);

			Component gp = getGlassPane();

			gp.setCursor(waitCursor);
			gp.setVisible(true);
			gp.addMouseListener(mouseInterceptor_);
		}
	}

	/**
	 * Throws the editor's value away without writing it to the model, unlike stopTableCellEditing.
	 */
	protected void cancelTableCellEditing() {
		TableCellEditor editor = table_.getCellEditor();

		if (editor != null)
			editor.cancelCellEditing();
	}

	protected Object createNewEntryMsg(TextPanel _wordPanel, JComponent[] _langInfoPanels,
			TextPanel _pronunciationPanel) {
		// The array holds the word panel, each lang info panel and the pronunciation panel, and
		// JOptionPane stacks the elements vertically. With two lang info panels the result is
		// [word, info0, info1, pronunciation], and i ends at 3.
		Object[] msg = new Object[_langInfoPanels.length + 2];
		int i = 0;

		msg[i++] = _wordPanel;
		for (int j = 0; j < _langInfoPanels.length; ++i, ++j)
			msg[i] = _langInfoPanels[j];
		msg[i] = _pronunciationPanel;
		return msg;
	}

	protected TextPanel createTextPanel(String label, int textFieldColumns) {
		TextPanel tp = new TextPanel(label, textFieldColumns);
		JTextField field = tp.getTextField();

		// The field uses the table font so entries look as they will in the table. Enter in the
		// field clicks the dialog's default button.
		field.setFont(table_.getFont());
		field.addActionListener(defaultButtonActivator_);
		return tp;
	}

	protected void endBusy() {
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						endBusy();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// Each endBusy must pair with a beginBusy. Only when the count returns to 0 is the glass
		// pane hidden and the saved cursor restored; one call too many drives the count below 0.
		if (--busyCnt_ == 0) {
			Component gp = getGlassPane();

			gp.removeMouseListener(mouseInterceptor_);
			gp.setVisible(false);
			setCursor(oldCursor_);
			oldCursor_ = null;
		}
	}

	private void fileImported(final Object[][] langInfoList) {
		// Calls from other threads are posted to the event thread, because the model and the table
		// are changed here.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fileImported(langInfoList);
				}

			});
			return;
		}

		beginBusy();

		try {
			int initialRow = dat_.getRowCount();

			// Rows are appended one by one. The first IllegalArgumentException, from
			// getWordFromLangInfo, getPronFromLangInfo or addRow, shows its message and stops the
			// import; rows added before it stay.
			for (int i = 0; i < langInfoList.length; ++i) {
				try {
					String word = getWordFromLangInfo(langInfoList[i]);

					dat_.addRow(word, langInfoList[i], getPronFromLangInfo(langInfoList[i]));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					showError(e.getLocalizedMessage());
					break;
				}
			}
			// Scrolls to the first new row only if the row count grew, e.g. 10 rows plus 3
			// imported gives showRow(10).
			if (initialRow < dat_.getRowCount())
				showRow(initialRow);
		} finally {
			endBusy();
		}
	}

	private void fileSaved(final File file) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fileSaved(file);
				}

			});
			return;
		}

		// The structure-changed event reaches the JTable through LocalizedTableModel and rebuilds
		// its columns before the title and widths are updated.
		dat_.fireTableStructureChanged();
		fileUpdated(file);
	}

	protected void fileUpdated(final File file) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fileUpdated(file);
				}
			});
			return;
		}

		// The file becomes dictFile_, which Save writes to and the file dialogs start from. The
		// frame title shows its path.
		dictFile_ = file;
		setTitle(file.getPath());

		getTable().sizeColumnsToFit(-1);
	}

	public int find(String text, boolean wholeWord, boolean forward, boolean fromCursor, boolean wrap) {
		// A new search replaces any earlier context, which findNext and the find dialog reuse.
		findContext_ = new FindContext(text, wholeWord, forward, fromCursor, wrap);

		int findRow = -1;

		// With fromCursor, the selected row is checked first. Otherwise, or with no selection, the
		// search starts at the first row going forward or the last row going backward. On an empty
		// table the start is 0 or -1, and findNext(int) reports not found.
		if (findContext_.fromCursor_ && table_.getSelectedRowCount() != 0)
			findRow = table_.getSelectedRow();
		if (findRow < 0)
			findRow = findContext_.forward_ ? 0 : dat_.getRowCount() - 1;
		return findNext(findRow);
	}

	public int findNext() {
		// Find Next before any Find has nothing to search for, so it only beeps.
		if (findContext_ == null) {
			getToolkit().beep();
			return -1;
		}

		int curRow = -1;

		if (table_.getSelectedRowCount() != 0)
			curRow = table_.getSelectedRow();

		// Steps one row past the selection in the search direction, wrapping only if wrap_ is set.
		// With 10 rows, row 9 selected and forward: wrap gives 0, and no wrap gives -1 (not
		// found). With no selection, curRow is -1, so forward starts at 0, and backward wraps to
		// the last row or reports not found.
		int findRow = findContext_.forward_ ?
		// Forward
				curRow + 1 >= dat_.getRowCount() ? // Beyond end?
						findContext_.wrap_ ? 0 // Wrap to top?
								: -1
						: curRow + 1
				:
				// Backward
				curRow - 1 < 0 ? // Before start?
						findContext_.wrap_ ? dat_.getRowCount() - 1 // Wrap to bottom?
								: -1
						:
						curRow - 1; // Default
		if (findRow < 0) {
			getToolkit().beep();
			showInfo(formatLocalizedString(DictBrowser.FIND_NOT_FOUND_RESOURCE, new Object[] { findContext_.text_ }));
			return -1;
		}
		return findNext(findRow);
	}

	@SuppressWarnings("hiding")
	public int findNext(final int startRow) {
		if (findContext_ == null) {
			getToolkit().beep();
			return -1;
		}
		// A start outside the table, which is possible on an empty table, is reported as not found
		// before any busy state begins.
		if (startRow < 0 || startRow >= dat_.getRowCount()) {
			getToolkit().beep();
			showInfo(formatLocalizedString(DictBrowser.FIND_NOT_FOUND_RESOURCE, new Object[] { findContext_.text_ }));
			return -1;
		}

		beginBusy();

		try {
			// Checks column 0 of each row, steps in the search direction and stops on returning to
			// startRow, so each row is checked at most once. With 4 rows, start 2, forward and
			// wrap, it checks 2, 3, 0, 1. Without wrap it checks 2, 3 and breaks at the end.
			for (int row = startRow;;) {
				String valueAt = dat_.getValueAt(row, 0).toString();

				if (findContext_.match(valueAt)) {
					// Matched row; it's selected in showRow().
					showRow(row);
					// Column 0 is selected so the matched cell becomes the lead cell. The row
					// selection itself comes later, from showRow's invokeLater.
					table_.setColumnSelectionInterval(0, 0);
					return row;
				}

				if (findContext_.forward_) {
					row++;
					if (row >= dat_.getRowCount()) {
						if (findContext_.wrap_)
							row = 0;
						else
							break;
					}
				} else {
					row--;
					if (row < 0) {
						if (findContext_.wrap_)
							row = dat_.getRowCount() - 1;
						else
							break;
					}
				}
				if (row == startRow)
					break;
			}
		} finally {
			// The finally block pairs the beginBusy above on every path, so the busy state ends
			// before the not-found message appears.
			endBusy();
		}
		getToolkit().beep();
		showInfo(formatLocalizedString(DictBrowser.FIND_NOT_FOUND_RESOURCE, new Object[] { findContext_.text_ }));
		return -1;
	}

	public String formatLocalizedString(String key, Object[] args) {
		// The localized string is a MessageFormat pattern, e.g. the not-found message gets the
		// search text as {0}.
		return MessageFormat.format(getLocalizedString(key), args);
	}

	public Action getCloseAction() {
		return closeAction_;
	}

	public Action[] getCommonActions() {
		// initMenuBar and popupMenu build their menus from these action arrays, in the order
		// given.
		return new Action[] { findAction_, findNextAction_ };
	}

	public DictTableModel getDictTableModel() {
		return dat_;
	}

	public Action[] getFileActions() {
		return new Action[] { openAction_, saveAction_, saveAsAction_, importAction_ };
	}

	protected JFileChooser getFileChooser() {
		// Created once and reused, so it remembers the last folder between dialogs. It starts in
		// the working directory.
		if (fileChooser_ == null) {
			fileChooser_ = new FileChooser();
			fileChooser_.setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		return fileChooser_;
	}

	protected JComponent[] getLangInfoPanels() {
		// One panel per lang info column of the user dictionary. Each label is looked up as
		// Column.<name> and falls back to the raw column name.
		UserDict ud = dat_.getUserDict();
		TextPanel[] langInfoPanels = new TextPanel[ud.getLangInfoColumnCount()];

		for (int i = 0; i < langInfoPanels.length; ++i) {
			String langInfoCol = ud.getLangInfoColumnName(i);
			String resID = COLUMN_RESOURCE_PREFIX + langInfoCol;

			langInfoPanels[i] = createTextPanel(getLocalizedString(resID, langInfoCol), 20);
		}
		return langInfoPanels;
	}

	protected Object[] getLangInfoValues(JComponent[] langInfoPanels) {
		// Expects the panels made by getLangInfoPanels, since each one is cast to TextPanel.
		// Values are returned in the same column order.
		Object[] values = new Object[langInfoPanels.length];

		for (int i = 0; i < values.length; ++i)
			values[i] = ((TextPanel) langInfoPanels[i]).getTextField().getText();
		return values;
	}

	public String getLocalizedString(String resID) {
		// With no bundle or a missing key, the key itself is returned, so the UI still shows
		// something; a missing key is also logged.
		if (bundle_ != null) {
			try {
				return bundle_.getString(resID);
			} catch (MissingResourceException e) {
				Log.getErr().writeln("*** WARNING: Missing resource for: " + resID);
			}
		}
		return resID;
	}

	public String getLocalizedString(String resID, String defaultValue) {
		// Same lookup, but a missing key or missing bundle yields defaultValue instead of the key.
		if (bundle_ != null) {
			try {
				return bundle_.getString(resID);
			} catch (MissingResourceException e) {
				Log.getErr().writeln("*** WARNING: Missing resource for: " + resID + ", using default=" + defaultValue);
			}
		}
		return defaultValue;
	}

	protected String getPronFromLangInfo(Object[] anInfo) {
		// Always throws here. fileImported catches IllegalArgumentException, shows its message and
		// stops the import.
		throw new IllegalArgumentException(
				"getPronFromLangInfo() must be implemented in subclass");
	}

	protected String getResourceBundleName() {
		// The bundle base name is the class name of DictBrowserRes; ResourceBundle picks the
		// locale variant.
		return DictBrowserRes.class.getName();
	}

	public Action[] getRowActions() {
		return new Action[] { deleteEntryAction_, insertEntryAction_, addEntryAction_ };
	}

	public JTable getTable() {
		return table_;
	}

	public Action[] getTableActions() {
		return new Action[] { addEntryAction_ };
	}

	protected String getWordFromLangInfo(Object[] anInfo) {
		throw new IllegalArgumentException(
				"getWordFromLangInfo() must be implemented in subclass");
	}

	public void importWords(File file) {
	}

	protected void initActions() {
		// Open, Save, Save As, Import and the row actions are enabled only when isEditable() is
		// true. Close, Find and Find Next are always enabled.
		openAction_ = new DictAction(getLocalizedString(OPEN_ACTION_RESOURCE), isEditable()) {
			public void actualActionPerformed(ActionEvent e) {
				showOpenDialog();
			}
		};

		saveAction_ = new DictAction(getLocalizedString(SAVE_ACTION_RESOURCE), isEditable()) {
			public void actualActionPerformed(ActionEvent e) {
				// dictFile_ stays null until a fileUpdated call. Save without a file falls through
				// to Save As; saveAsAction_ is assigned below but only read when the action runs.
				File file = dictFile_;

				if (file != null)
					save(file);
				else
					saveAsAction_.actionPerformed(e);
			}
		};

		saveAsAction_ = new DictAction(getLocalizedString(SAVE_AS_ACTION_RESOURCE), isEditable()) {
			public void actualActionPerformed(ActionEvent e) {
				showSaveAsDialog();
			}
		};

		closeAction_ = new DictAction(getLocalizedString(CLOSE_ACTION_RESOURCE)) {
			public void actualActionPerformed(ActionEvent e) {
				showCloseDialog();
			}
		};

		importAction_ = new DictAction(getLocalizedString(IMPORT_ACTION_RESOURCE), isEditable()) {
			public void actualActionPerformed(ActionEvent e) {
				showImportDialog();
			}
		};

		deleteEntryAction_ = new RowAction(getLocalizedString(DELETE_ACTION_RESOURCE), isEditable()) {
			public void actualActionPerformed(ActionEvent e, int row) {
				showDeleteEntryDialog(row);
			}
		};

		insertEntryAction_ = new RowAction(getLocalizedString(INSERT_ACTION_RESOURCE), isEditable()) {
			public void actualActionPerformed(ActionEvent e, int row) {
				showInsertEntryDialog(row);
			}
		};

		addEntryAction_ = new DictAction(getLocalizedString(ADD_ACTION_RESOURCE), isEditable()) {
			public void actualActionPerformed(ActionEvent e) {
				showAddEntryDialog();
			}
		};

		findAction_ = new DictAction(getLocalizedString(FIND_ACTION_RESOURCE)) {
			public void actualActionPerformed(ActionEvent e) {
				showFindDialog();
			}
		};

		findNextAction_ = new DictAction(getLocalizedString(FIND_NEXT_ACTION_RESOURCE)) {
			public void actualActionPerformed(ActionEvent e) {
				findNext();
			}
		};

		// Editing shortcuts are bound only for an editable browser; Ctrl+F and F3 work in any
		// browser.
		if (isEditable()) {
			registerKeyboardAction(openAction_, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
			registerKeyboardAction(saveAction_, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
			registerKeyboardAction(deleteEntryAction_, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK));
			registerKeyboardAction(addEntryAction_, KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));
		}
		registerKeyboardAction(findAction_, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));
		registerKeyboardAction(findNextAction_, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
	}

	protected void initMenuBar() {
		// File menu: file actions, a separator, then Close. Edit menu: row actions, a separator,
		// then common actions.
		menuBar_ = new JMenuBar();
		setJMenuBar(menuBar_);

		fileMenu_ = new JMenu(getLocalizedString(FILE_MENU_RESOURCE));
		menuBar_.add(fileMenu_);

		Action[] fileActions = getFileActions();

		for (int i = 0; i < fileActions.length; ++i) {
			addMenuItem(fileMenu_, fileActions[i]);
		}
		fileMenu_.addSeparator();
		addMenuItem(fileMenu_, getCloseAction());

		editMenu_ = new JMenu(getLocalizedString(EDIT_MENU_RESOURCE));
		menuBar_.add(editMenu_);

		Action[] rowActions = getRowActions();

		for (int i = 0; i < rowActions.length; ++i)
			addMenuItem(editMenu_, rowActions[i]);
		editMenu_.addSeparator();
		Action[] commonActions = getCommonActions();

		for (int i = 0; i < commonActions.length; ++i)
			addMenuItem(editMenu_, commonActions[i]);
	}

	protected void initResourceBundle() {
		initResourceBundle(Locale.getDefault());
	}

	protected void initResourceBundle(Locale locale) {
		String bName = getResourceBundleName();

		try {
			// If no bundle exists for the locale or its fallbacks, bundle_ is null and every
			// lookup returns its key or default.
			bundle_ = ResourceBundle.getBundle(bName, locale);
		} catch (MissingResourceException e) {
			Log.getErr().writeln("*** WARNING: Can't find resource bundle " + bName + " for locale "
					+ locale);
			bundle_ = null;
		}
	}

	protected boolean isEditable() {
		// Returning false here makes the browser read-only: editing actions are disabled, their
		// shortcuts are not bound and LocalizedTableModel refuses cell edits.
		return false;
	}

	public void open(File file) {
		// Always throws here; showOpenDialog calls it on a new thread, where the exception ends
		// that thread.
		throw new RuntimeException("open() must be implemented in a subclass");
	}

	public void popupMenu(Point p) {
		stopTableCellEditing();

		Action[] actions;
		// A click outside any row clears the selection and offers only the table actions. A click
		// on a row selects that row and cell first, which lets the RowActions enable themselves
		// before the menu is built from them.
		int row = table_.rowAtPoint(p);

		if (row < 0) {
			table_.clearSelection();
			actions = getTableActions();
		} else {
			table_.setRowSelectionInterval(row, row);

			int col = table_.columnAtPoint(p);

			if (col >= 0)
				table_.setColumnSelectionInterval(col, col);
			actions = getRowActions();
		}

		JPopupMenu menu = new JPopupMenu();

		for (int i = 0; i < actions.length; ++i)
			addMenuItem(menu, actions[i]);
		menu.addSeparator();

		Action[] commonActions = getCommonActions();

		for (int i = 0; i < commonActions.length; ++i)
			addMenuItem(menu, commonActions[i]);
		menu.show(table_, p.x, p.y);
	}

	protected void registerKeyboardAction(Action action, KeyStroke keys) {
		// WHEN_IN_FOCUSED_WINDOW lets the shortcut fire wherever the focus is inside the frame.
		// The KeyStroke is saved on the action so menu items can display it.
		table_.registerKeyboardAction(action, keys, JComponent.WHEN_IN_FOCUSED_WINDOW);
		action.putValue(ACCELERATOR, keys);
	}

	public void save(File file) {
		// May run on the Save As thread or on the event thread from Save. Any exception from
		// writing is shown as an error, and the busy state ends in the finally block.
		beginBusy();

		try {
			dat_.getUserDict().write(file.getPath());
			fileSaved(file);
		} catch (Exception e) {
			e.printStackTrace();
			showError(e.toString());
		} finally {
			endBusy();
		}
	}

	public void showAddEntryDialog() {
		showInsertEntryDialog(-1);
	}

	public void showCloseDialog() {
		if (askOKCancel(getLocalizedString(CLOSE_PROMPT_RESOURCE)) == JOptionPane.OK_OPTION)
			dispose();
	}

	public void showDeleteEntryDialog(int _row) {
		// After deleting, the same index is selected, which now holds the next entry. If the last
		// row was deleted, the new last row is selected: 5 rows minus row 4 selects row 3.
		// Deleting the only row leaves -1, and nothing is selected.
		if (askOKCancel(formatLocalizedString(DELETE_PROMPT_RESOURCE, new Object[] { dat_.getValueAt(_row, 0) })) == JOptionPane.OK_OPTION) {
			int row = _row;

			dat_.deleteRow(row);
			if (dat_.getRowCount() == row)
				--row;
			if (row >= 0)
				table_.setRowSelectionInterval(row, row);
		}
	}

	public boolean showDialog(Object msg, String title) {
		// True only for OK; Cancel, a closed dialog or a failed off-thread call give false.
		return showConfirmDialog(msg, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	public void showError(Object msg) {
		showMessageDialog(msg, getLocalizedString(ERROR_TITLE_RESOURCE), JOptionPane.ERROR_MESSAGE);
	}

	public void showFindDialog() {
		TextPanel findTextPanel = createTextPanel(getLocalizedString(FIND_TEXT_RESOURCE), 20);
		JTextField findTextField = findTextPanel.getTextField();
		// The dialog is filled from the last search. With no earlier search, the defaults are not
		// whole word, no wrap, forward and from cursor.
		if (findContext_ != null)
			findTextField.setText(findContext_.text_);

		String borderTitle = getLocalizedString(FIND_OPTIONS_RESOURCE);
		JPanel optionsPanel = new JPanel();

		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
		optionsPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));

		boolean wholeWord, wrap;

		if (findContext_ != null) {
			wholeWord = findContext_.wholeWord_;
			wrap = findContext_.wrap_;
		} else {
			wholeWord = false;
			wrap = false;
		}

		String wholeWordText = getLocalizedString(FIND_WHOLE_WORD_RESOURCE);
		final JCheckBox wholeWordBox = new JCheckBox(wholeWordText, wholeWord);
		String wrapText = getLocalizedString(FIND_WRAP_RESOURCE);
		final JCheckBox wrapBox = new JCheckBox(wrapText, wrap);

		optionsPanel.add(wholeWordBox);
		optionsPanel.add(wrapBox);

		borderTitle = getLocalizedString(FIND_DIRECTION_RESOURCE);

		String forwardText = getLocalizedString(FIND_FORWARD_RESOURCE);
		String backwardText = getLocalizedString(FIND_BACKWARD_RESOURCE);
		JPanel directionPanel = new JPanel();

		directionPanel.setLayout(new BoxLayout(directionPanel, BoxLayout.Y_AXIS));
		directionPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));

		boolean forward = true;

		if (findContext_ != null)
			forward = findContext_.forward_;

		final JRadioButton forwardButton = new JRadioButton(forwardText, forward);
		final JRadioButton backwardButton = new JRadioButton(backwardText, !forward);

		directionPanel.add(forwardButton);
		directionPanel.add(backwardButton);

		final ButtonGroup directionGroup = new ButtonGroup();

		directionGroup.add(forwardButton);
		directionGroup.add(backwardButton);

		borderTitle = getLocalizedString(FIND_ORIGIN_RESOURCE);
		String fromCursorText = getLocalizedString(FIND_FROM_CURSOR_RESOURCE);
		String globalText = getLocalizedString(FIND_GLOBAL_RESOURCE);
		JPanel originPanel = new JPanel();

		originPanel.setLayout(new BoxLayout(originPanel, BoxLayout.Y_AXIS));
		originPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));

		boolean fromCursor = true;

		if (findContext_ != null)
			fromCursor = findContext_.fromCursor_;

		final JRadioButton fromCursorButton = new JRadioButton(fromCursorText, fromCursor);
		final JRadioButton globalButton = new JRadioButton(globalText, !fromCursor);

		originPanel.add(fromCursorButton);
		originPanel.add(globalButton);

		final ButtonGroup originGroup = new ButtonGroup();

		originGroup.add(fromCursorButton);
		originGroup.add(globalButton);

		if (showDialog(new Object[] { findTextPanel, optionsPanel, directionPanel, originPanel },
				getLocalizedString(FIND_TITLE_RESOURCE))) {
			String findText = findTextField.getText();

			// An empty search text is ignored, and the old find context stays.
			if (findText.length() != 0)
				find(findText, wholeWordBox.isSelected(), forwardButton.isSelected(),
						fromCursorButton.isSelected(), wrapBox.isSelected());
		}
	}

	public void showImportDialog() {
		JFileChooser chooser = getFileChooser();

		// Clears the selected file, so an earlier choice is not offered again for import.
		chooser.setSelectedFile(null);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			final File file = chooser.getSelectedFile();

			// Import runs on a new thread, so the event thread stays free while the file is read.
			new Thread() {
				public void run() {
					importWords(file);
				}
			}.start();
		}
	}

	public void showInfo(Object msg) {
		showMessageDialog(msg, getLocalizedString(INFO_TITLE_RESOURCE), JOptionPane.INFORMATION_MESSAGE);
	}

	public void showInsertEntryDialog(int row) {
		TextPanel wordPanel = createTextPanel(getLocalizedString(WORD_COLUMN_RESOURCE), 20);
		JTextField wordField = wordPanel.getTextField();
		// The panels are built once, so after a validation error the dialog reopens with the typed
		// values kept.
		JComponent[] langInfoPanels = getLangInfoPanels();
		TextPanel pronunciationPanel = createTextPanel(getLocalizedString(PRONUNCIATION_COLUMN_RESOURCE), 20);
		JTextField pronunciationField = pronunciationPanel.getTextField();
		Object msg = createNewEntryMsg(wordPanel, langInfoPanels, pronunciationPanel);
		String title = getLocalizedString(NEW_ENTRY_TITLE_RESOURCE);

		// The loop repeats only on validation errors; Cancel or a valid entry ends it.
		while (showDialog(msg, title)) {
			Object[] langInfo = getLangInfoValues(langInfoPanels);
			String word = wordField.getText();
			String pronunciation = pronunciationField.getText();

			try {
				dat_.validateEntry(word, langInfo, pronunciation);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				showError(e.getLocalizedMessage());
				continue;
			}
			// A negative row means append, and the new index from addRow is used for showRow;
			// otherwise the entry is inserted at row.
			if (row < 0)
				row = dat_.addRow(word, langInfo, pronunciation);
			else
				dat_.insertRow(word, langInfo, pronunciation, row);
			showRow(row);
			break;
		}
	}

	public void showOpenDialog() {
		JFileChooser chooser = getFileChooser();

		if (dictFile_ != null) {
			// The dialog starts in the folder of the current file, or in "." when the file path
			// has no parent.
			File dir = dictFile_.getParentFile();

			if (dir == null)
				dir = new File(".");
			chooser.setCurrentDirectory(dir);
		}
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			final File file = chooser.getSelectedFile();

			new Thread() {
				public void run() {
					open(file);
				}
			}.start();
		}
	}

	protected void showRow(final int row) {
		// Deferred to the event thread, after any pending model events, so the row exists in the
		// view. The view scrolls to the cell and then selects the row.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table_.scrollRectToVisible(table_.getCellRect(row, 0, true));
				table_.setRowSelectionInterval(row, row);
			}
		});
	}

	public void showSaveAsDialog() {
		JFileChooser chooser = getFileChooser();

		if (dictFile_ != null) {
			File dir = dictFile_.getParentFile();

			if (dir == null)
				dir = new File(".");
			chooser.setCurrentDirectory(dir);
			// The current file is preselected so Save As offers it by default.
			chooser.setSelectedFile(dictFile_);
		}
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			final File file = chooser.getSelectedFile();

			new Thread() {
				public void run() {
					save(file);
				}
			}.start();
		}
	}

	public void showWarning(Object msg) {
		showMessageDialog(msg, getLocalizedString(WARNING_TITLE_RESOURCE), JOptionPane.WARNING_MESSAGE);
	}

	public void sortByColumn(int col) {
		// Called when a header click is released. Columns are resized to fit after the sort.
		beginBusy();
		try {
			dat_.sortByColumn(col);
			table_.sizeColumnsToFit(-1);
		} finally {
			endBusy();
		}
	}

	protected void stopTableCellEditing() {
		TableCellEditor editor = table_.getCellEditor();

		// Commits the edit; if the editor rejects its value, the edit is cancelled, so no editor
		// stays open.
		if (editor != null && !editor.stopCellEditing())
			editor.cancelCellEditing();
	}

	private void initColumnHeaders(JTable table) {
		TableColumnModel cm = table.getColumnModel();

		for (int i = 0; i < cm.getColumnCount(); ++i)
			cm.getColumn(i);
		cm.addColumnModelListener(new ColumnModelListener());

		// The header listener turns a press and release on a header into sortByColumn.
		HeaderMouseListener hml = new HeaderMouseListener();
		JTableHeader header = table.getTableHeader();

		header.addMouseListener(hml);
		header.addMouseMotionListener(hml);
	}

	private int showConfirmDialog(final Object msg, final String title, final int optionType, final int messageType) {
		// On the event thread the dialog is shown directly. From any other thread the caller waits
		// for the answer; the one-element array lets the inner Runnable store it.
		if (!SwingUtilities.isEventDispatchThread()) {
			// If invokeAndWait fails, JOptionPane.CLOSED_OPTION is returned, so callers treat it as
			// a closed dialog.
			final int[] answer = { JOptionPane.CLOSED_OPTION };

			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						answer[0] = showConfirmDialog(msg, title, optionType, messageType);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return answer[0];
		}

		return JOptionPane.showConfirmDialog(this, msg, title, optionType, messageType);
	}

	private void showMessageDialog(final Object msg, final String title, final int messageType) {
		// Off the event thread, the message is posted and the caller does not wait, unlike
		// showConfirmDialog, which needs an answer back.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showMessageDialog(msg, title, messageType);
				}
			});
			return;
		}

		JOptionPane.showMessageDialog(this, msg, title, messageType);
	}

	/**
	 * Null until the first find; findNext without it only beeps.
	 */
	private FindContext findContext_;

	protected Action addEntryAction_;

	private ResourceBundle bundle_;

	/**
	 * Nesting depth of beginBusy calls, changed only on the event thread; oldCursor_ holds the
	 * cursor saved at depth 1.
	 */
	private int busyCnt_;

	protected Action closeAction_;

	protected Action deleteEntryAction_;

	protected File dictFile_;

	protected JMenu editMenu_;

	private JFileChooser fileChooser_;

	protected JMenu fileMenu_;

	protected Action findAction_;

	protected Action findNextAction_;

	protected Action importAction_;

	protected Action insertEntryAction_;

	protected JMenuBar menuBar_;

	private Cursor oldCursor_;

	protected Action openAction_;

	protected Action saveAction_;

	protected Action saveAsAction_;

	/**
	 * dat_ is the real model; table_ shows it through LocalizedTableModel, with the same row and
	 * column indices.
	 */
	private DictTableModel dat_;
	private JTable table_;

	/**
	 * Enter in a text field clicks the default button of that field's root pane, e.g. OK in an
	 * option dialog. With no root pane or no default button, nothing happens.
	 */
	protected final static ActionListener defaultButtonActivator_ = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			JRootPane rp = ((JComponent) e.getSource()).getRootPane();

			if (rp != null) {
				JButton db = rp.getDefaultButton();

				if (db != null)
					db.doClick();
			}
		}
	};

	/**
	 * Snapshot of one search's text and options, kept so findNext and the find dialog can reuse
	 * it.
	 */
	private final static class FindContext {

		FindContext(String text, boolean wholeWord, boolean forward, boolean fromCursor, boolean wrap) {
			text_ = text;
			lowerCaseText_ = text.toLowerCase();
			upperCaseText_ = text.toUpperCase();
			wholeWord_ = wholeWord;
			forward_ = forward;
			fromCursor_ = fromCursor;
			wrap_ = wrap;
		}

		boolean match(String value) {
			// Whole word means the entire value equals the text, ignoring case: "cat" matches
			// "CAT" but not "cats".
			if (wholeWord_)
				return value.equalsIgnoreCase(text_);
			// Otherwise any case-insensitive substring matches, checked in both lower and upper
			// case: "at" matches "Cats".
			return value.toLowerCase().indexOf(lowerCaseText_) >= 0 || value.toUpperCase().indexOf(upperCaseText_) >= 0;
		}

		final String text_;
		private String lowerCaseText_;
		private String upperCaseText_;
		final boolean wholeWord_;
		final boolean forward_;
		final boolean fromCursor_;
		final boolean wrap_;
	}

	private static final class ColumnModelListener implements TableColumnModelListener {
		public void columnAdded(TableColumnModelEvent e) {
			TableColumnModel cm = (TableColumnModel) e.getSource();

			for (int i = e.getFromIndex(); i <= e.getToIndex(); ++i)
				cm.getColumn(i);
		}

		public void columnMarginChanged(ChangeEvent e) {
		}

		public void columnMoved(TableColumnModelEvent e) {
		}

		public void columnRemoved(TableColumnModelEvent e) {
		}

		public void columnSelectionChanged(ListSelectionEvent e) {
		}
	}

	/**
	 * A press records the header column under the pointer, or -1 outside any column. A release
	 * sorts by the recorded column, wherever the pointer is then, and resets it.
	 */
	private final class HeaderMouseListener extends MouseInputAdapter {
		private int col = -1;

		public void mouseDragged(MouseEvent e) {
			if (col >= 0) {
				JTableHeader header = (JTableHeader) e.getSource();
				Point p = e.getPoint();

				if (header.contains(p)) {
					header.columnAtPoint(p);
				}
				header.repaint();
			}
		}

		public void mousePressed(MouseEvent e) {
			JTableHeader header = (JTableHeader) e.getSource();

			col = header.columnAtPoint(e.getPoint());
			if (col >= 0)
				header.repaint();
		}

		public void mouseReleased(MouseEvent e) {
			if (col >= 0) {
				sortByColumn(col);
				col = -1;
			}
		}
	}

	/**
	 * Passes all data through to the wrapped model. Column names are localized, and cell editing
	 * also requires isEditable().
	 */
	private final class LocalizedTableModel extends AbstractTableModel implements TableModelListener {
		private TableModel tm;

		LocalizedTableModel(TableModel tm) {
			this.tm = tm;
			// Listens to the wrapped model so each change can be re-fired with this wrapper as
			// source; the JTable listens only to the wrapper.
			tm.addTableModelListener(this);
		}

		public Class getColumnClass(int column) {
			return tm.getColumnClass(column);
		}

		public int getColumnCount() {
			return tm.getColumnCount();
		}

		public String getColumnName(int column) {
			String name = tm.getColumnName(column);

			// For example, the model name "Word" looks up "DictBrowser.Column.Word" and falls back
			// to "Word".
			return getLocalizedString(COLUMN_RESOURCE_PREFIX + name, name);
		}

		public int getRowCount() {
			return tm.getRowCount();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return tm.getValueAt(rowIndex, columnIndex);
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return isEditable() && tm.isCellEditable(rowIndex, columnIndex);
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			tm.setValueAt(value, rowIndex, columnIndex);
		}

		public void tableChanged(TableModelEvent e) {
			// The event is rebuilt with the same first row, last row, column and type, so it keeps
			// its meaning. A structure change keeps first row HEADER_ROW, which the JTable takes
			// as a rebuild of its columns.
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
		}
	}

	/**
	 * File chooser that shares the frame's input context, like TextPanel.
	 */
	private class FileChooser extends JFileChooser {
		public InputContext getInputContext() {
			return DictBrowser.this.getInputContext();
		}
	}

	private static class Table extends JTable {
		Table(TableModel dm) {
			super(dm);
		}

		/**
		 * Once editing starts, focus moves to the editor component later on the event thread, so
		 * typing goes into the editor. If editing did not start, getEditorComponent is null and
		 * nothing is focused.
		 */
		public boolean editCellAt(int row, int column, EventObject e) {
			boolean cellEditing = super.editCellAt(row, column, e);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Component editor = getEditorComponent();

					if (editor != null) {
						editor.requestFocus();
					}
				}
			});
			return cellEditing;
		}
	}

}
