package com.jalmevan.xcalibur.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated. The
 * busy-cursor state and the shared listeners are held in static fields.
 */
public final class Util {

	// This public class holds various utilities for use in various GUI settings,
	// e.g. for putting up a wait cursor, and for creating menus and buttons.

	public static JMenuItem addMenuItem(JMenu menu, final Action action) {
		return addMenuItem(menu.getPopupMenu(), action);
	}

	/**
	 * Builds a menu item from the action's NAME, SMALL_ICON, "Mnemonic", "Accelerator" and
	 * "Selected" values, then keeps its enabled and selected state in step with the action.
	 */
	public static JMenuItem addMenuItem(JPopupMenu menu, final Action action) {
		String label = (String) action.getValue(Action.NAME);
		final Integer mnemonic = (Integer) action.getValue("Mnemonic");
		if (mnemonic != null) {
			char mn = (char) (mnemonic.intValue());
			// If the mnemonic letter is not in the label in either case, it is appended. For
			// example, mnemonic 'X' on "Open" gives "Open(X)", while "Exit" stays unchanged
			// because the lower-case 'x' is found.
			if ((label.indexOf(mn) < 0)
					&& (label.indexOf(Character.toLowerCase(mn)) < 0))
				label += "(" + mn + ")";
		}
		Icon icon = (Icon) action.getValue(Action.SMALL_ICON);

		JMenuItem item;
		// Only the presence of "Selected" matters here: null gives a plain item, and any Boolean
		// gives a check box item starting in that state.
		Boolean sel = (Boolean) action.getValue("Selected");
		if (sel == null)
			item = new JMenuItem(label, icon);
		else
			item = new JCheckBoxMenuItem(label, icon, sel.booleanValue());
		item.setHorizontalTextPosition(SwingConstants.RIGHT); // icon first
		item.setVerticalTextPosition(SwingConstants.CENTER);
		item.setEnabled(action.isEnabled());

		item.addActionListener(action);
		if (mnemonic != null)
			item.setMnemonic(mnemonic.intValue());
		KeyStroke accelerator = (KeyStroke) action
				.getValue("Accelerator");
		if (accelerator != null)
			item.setAccelerator(accelerator);

		final JMenuItem finalItem = item;
		// The listener holds the item, so the item stays reachable as long as the action does. The
		// property names must match those used by AbstractAction ("enabled") and by setSelected
		// ("Selected").
		action.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				final String propertyName = e.getPropertyName();
				if (propertyName.equals("enabled")) {
					Boolean newValue = (Boolean) e.getNewValue();
					finalItem.setEnabled(newValue);
				} else if (propertyName.equals("Selected")) {
					Boolean newValue = (Boolean) e.getNewValue();
					finalItem.setSelected(newValue);
				}
			}
		});

		menu.add(item);

		return item;
	}

	/**
	 * Starts showing that <br>
	 * a busy action is in progress <br>
	 * for given component
	 * 
	 * @param component
	 *            Component to show as busy.
	 */
	public static void beginBusy(Component component) {
		// Nested calls on the same component only raise the count, so the cursor is saved once. It
		// is restored only after the matching number of endBusy calls.
		synchronized (busyMap_) {
			// Check if already busy and if so, just up busy count
			BusyInfo busyInfo = (BusyInfo) busyMap_.get(component);
			if (busyInfo != null)
				++busyInfo.cnt_;
			else {
				// Set to busy and save old cursor
				busyInfo = new BusyInfo();
				busyMap_.put(component, busyInfo);
				// The cursor is saved before the wait cursor is set, so endBusy restores the
				// cursor from before the first beginBusy.
				busyInfo.oldCursor_ = component.getCursor();
				component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}
	}

	/**
	 * Create a table with some added functionality. In particular, <br>
	 * pressing Ctrl-C copies to the clipboard, and <br>
	 * after starting editing, Esc will abort the edit and not just <br>
	 * terminate the edit mode (thus preserving the original value).
	 * @param model Table model.
	 * @return Built table.
	 */
	public static JTable createTable(TableModel model) {
        JTable jTable = new JTable(model) {
            private Component editorComp;

            /**
             * Override to request focus to the editing component, so <br>
             * ESC can be used to revert edits.
             * @param row Row.
             * @param column Column.
             * @param event Event.
             * @return Whether editing was started.
             */
            public boolean editCellAt(int row, int column, EventObject event) {
                boolean b = super.editCellAt(row, column, event);
                // Focus is moved to the editor after the current event is handled, so the editor,
                // not the table, receives the Esc key.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Component editorComponent = getEditorComponent();
                        if (editorComponent != null) {
                            editorComponent.requestFocus();
                            // A Canceler is added once per distinct editor component, so a reused
                            // editor does not collect more listeners.
                            if (editorComponent != editorComp) {
                                editorComp = editorComponent;
                                boolean hasCanceler = false;
                                for (KeyListener l : editorComp.getKeyListeners())
                                    if (l instanceof Canceler)
                                        hasCanceler = true;
                                if (!hasCanceler)
                                    editorComp.addKeyListener(new Canceler());
                            }
                        }
                    }
                });
                return b;
            }

            final class Canceler extends KeyAdapter implements Runnable {
                public void keyPressed(KeyEvent keyEvent) {
                    // Cancelling discards the typed value and keeps the model's original value,
                    // rather than committing it.
                    if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
                        SwingUtilities.invokeLater(this);
                }
                public void run() {
                    TableCellEditor cellEditor = getCellEditor();
                    if (cellEditor != null)
                        cellEditor.cancelCellEditing();
                }
            }
        };
		// One copy listener is shared by all tables and created on first use.
		if (tableCopyAction_ == null)
			initTableCopyAction();
        // The "Copy" command string must match the check in the listener. The binding applies only
        // while the table has focus.
        jTable.registerKeyboardAction(tableCopyAction_,
                "Copy",
                KeyStroke.getKeyStroke(KeyEvent.VK_C,
                    InputEvent.CTRL_MASK,
                    false),
                    JComponent.WHEN_FOCUSED);
        return jTable;
	}

	/**
	 * Each call undoes one beginBusy. For example, begin, begin, end keeps the wait cursor, and a
	 * second end restores it. Calling it for a component with no entry does nothing.
	 */
	public static void endBusy(Component component) {
		synchronized (busyMap_) {
			BusyInfo busyInfo = (BusyInfo) busyMap_.get(component);
			if (busyInfo != null) {
				if (--busyInfo.cnt_ == 0) {
					component.setCursor(busyInfo.oldCursor_);
					busyMap_.remove(component);
				}
			}
		}
	}

	/**
	 * Returns a shared listener that clicks the default button of the event source's window. It
	 * does nothing if the source is not a Component, the window has no root pane, or no default
	 * button is set.
	 */
	public static ActionListener getDefaultButtonActivator() {
		if (defaultButtonActivator_ == null)
			initDefaultButtonActivator();
		return defaultButtonActivator_;
	}

	private static synchronized void initDefaultButtonActivator() {
		if (defaultButtonActivator_ == null)
			defaultButtonActivator_ = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JButton defaultButton = null;
					Object o = e.getSource();
					if (o instanceof Component) {
						Component c = (Component) o;
						Window w = SwingUtilities.windowForComponent(c);
						if (w instanceof RootPaneContainer) {
							defaultButton = ((RootPaneContainer) w)
									.getRootPane().getDefaultButton();
							if (defaultButton != null)
								defaultButton.doClick();
						}
					}

				}
			};
	}

	private static synchronized void initTableCopyAction() {
		if (tableCopyAction_ == null)
			tableCopyAction_ = new ActionListener() {
				public void actionPerformed(ActionEvent anActionEvent) {
					// The source is taken to be a JTable because the listener is registered only
					// on tables. Only the first selected cell is copied, and nothing is copied
					// when no cell is selected or its value is null.
					JTable table = (JTable) anActionEvent.getSource();
					String actionCommand = anActionEvent.getActionCommand();
					if ("Copy".equals(actionCommand)) {
						int row = table.getSelectedRow();
						if (row >= 0) {
							int col = table.getSelectedColumn();
							if (col >= 0) {
								Object obj = table.getValueAt(row, col);
								if (obj != null) {
									StringSelection contents = new StringSelection(
											obj.toString());
									table.getToolkit()
											.getSystemClipboard()
											.setContents(contents, contents);
								}
							}
						}
					}
				}
			};
	}
	
	/**
	 * An action is selectable when "Selected" is present, even if its value is FALSE.
	 */
	public static boolean isSelectable(Action action) {
		return action.getValue("Selected") != null;
	}

	public static boolean isSelected(Action action) {
		Boolean sel = (Boolean) action.getValue("Selected");
		return sel != null ? sel.booleanValue() : false;
	}
	
	public static void makeSelectable(Action action) {
		action.putValue("Selected", Boolean.FALSE);
	}

	/**
	 * The key stroke is also stored as "Accelerator", so menu items built from the action
	 * afterwards show it.
	 */
	public static void registerKeyboardAction(JComponent component,
			Action action, KeyStroke keyStroke) {
		component.registerKeyboardAction(action, keyStroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		action.putValue("Accelerator", keyStroke);
	}
	
	/**
	 * Stored in upper case, which addMenuItem relies on when it looks for the letter in the label.
	 */
	public static void registerMnemonic(Action action, int mnemonic) {
		// Store the mnemonic as upper case
		action.putValue("Mnemonic", new Integer(Character
				.toUpperCase((char) mnemonic)));
	}
	
	/**
	 * Never makes an action selectable, and fires a property change only when the value actually
	 * changes.
	 */
	public static void setSelected(Action action, boolean value) {
		Boolean sel = (Boolean) action.getValue("Selected");
		if (sel != null) {
			boolean oldValue = sel.booleanValue();
			if (oldValue != value)
				action.putValue("Selected", value ? Boolean.TRUE
						: Boolean.FALSE);
		}
	}
	
	private static HashMap busyMap_ = new HashMap();

	private static ActionListener defaultButtonActivator_;

	private static ActionListener tableCopyAction_;
	
	private Util() {
	}
	
	/**
	 * cnt_ starts at 1 because an entry is created by the first beginBusy.
	 */
	private static final class BusyInfo {

		// Nested class to keep track of busy cursor state per component

		int cnt_ = 1; // may be busy with more than one action; use count

		Cursor oldCursor_; // on the first busy action, the old cursor is saved

	};
	
	public static abstract class BaseAction extends AbstractAction {

		// An Action class that can save other states than its enable state

		public BaseAction(String name) {
			this(name, null, false);
		}

		public BaseAction(String name, Icon icon) {
			this(name, icon, false);
		}

		public BaseAction(String name, Icon icon, boolean selectable) {
			super(name, icon);
			if (selectable)
				makeSelectable(this);
		}

		public BaseAction(String name, boolean selectable) {
			this(name, null, selectable);
		}

		public boolean isSelectable() {
			return Util.isSelectable(this);
		}
		
		public boolean isSelected() {
			return Util.isSelected(this);
		}
		
		public void setSelected(boolean value) {
			Util.setSelected(this, value);
		}

	}

}
