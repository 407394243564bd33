/*
 * Shows the speaker profiles known to a SpeakerManager in an editable table, and lets the user
 * add, edit, copy, delete, activate, save, revert and search them through a menu bar, a context
 * menu and keyboard shortcuts. SCTableModel reads the profile list once at construction and keeps
 * it in step through addRow and deleteRow; edits change the profiles in place and fire table
 * events. RowAction instances listen to those events and to the selection to enable themselves.
 * The constructor must load the bundle first, then build the model and table, and only then build
 * the actions, because each RowAction attaches listeners to the table. Every dialog is a modal
 * JOptionPane, and long steps are wrapped in a counted wait cursor.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.jsapi.Recognizer;
import com.jalmevan.xcalibur.jsapi.SpeakerManager;
import com.jalmevan.xcalibur.recognition.DbUserProfile;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.im.InputContext;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.speech.EngineModeDesc;
import javax.speech.Central;
import javax.speech.recognition.SpeakerProfile;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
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
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Extends JScrollPane so that the table is its viewport view and the whole panel can serve as a
 * frame's content pane; restricted_ decides whether the warp field is offered.
 */
public class SpeakerConfig 
  extends JScrollPane {

  public static final String RESOURCE_PREFIX = "SpeakerConfig.";

  /**
   * Every action key starts with this prefix and is resolved through getLocalizedString, which
   * shows the raw key when no bundle entry exists.
   */
  public static final String ACTION_RESOURCE_PREFIX = "SpeakerConfig.Action.";

  public static final String CLOSE_ACTION_RESOURCE = 
    ACTION_RESOURCE_PREFIX + "Close";

  public static final String DELETE_ACTION_RESOURCE =
    ACTION_RESOURCE_PREFIX + "DeleteSpeaker";

  public static final String EDIT_ACTION_RESOURCE = 
    ACTION_RESOURCE_PREFIX + "EditSpeaker";

  public static final String ADD_ACTION_RESOURCE =
    ACTION_RESOURCE_PREFIX + "NewSpeaker";

  public static final String COPY_ACTION_RESOURCE =
    ACTION_RESOURCE_PREFIX + "CopySpeaker";

  public static final String SAVE_ACTION_RESOURCE =
    ACTION_RESOURCE_PREFIX + "SaveSpeaker";

  public static final String REVERT_ACTION_RESOURCE =
    ACTION_RESOURCE_PREFIX + "RevertSpeaker";

  public static final String FIND_ACTION_RESOURCE =
    ACTION_RESOURCE_PREFIX + "Find";

  public static final String FIND_NEXT_ACTION_RESOURCE =
    ACTION_RESOURCE_PREFIX + "FindNext";
  
  /**
   * Key under which registerKeyboardAction stores an action's KeyStroke; addMenuItem reads it back
   * so menus display the shortcut.
   */
  public static final String ACCELERATOR = "Accelerator";

  public static final String COLUMN_RESOURCE_PREFIX = "SpeakerConfig.Column.";

  public static final String ACTIVE_COLUMN_RESOURCE =
    COLUMN_RESOURCE_PREFIX + "Active";

  /**
   * Column indices 0 to 3 must agree with the switch statements in SCTableModel and with its
   * column count of 4.
   */
  public static final int ACTIVE_COLUMN_INDEX = 0;

  public static final String ID_COLUMN_RESOURCE = 
    COLUMN_RESOURCE_PREFIX + "Id";

  public static final int ID_COLUMN_INDEX = 1;

  public static final String NAME_COLUMN_RESOURCE =
    COLUMN_RESOURCE_PREFIX + "Name";

  public static final int NAME_COLUMN_INDEX = 2;

  public static final String VARIANT_COLUMN_RESOURCE =
    COLUMN_RESOURCE_PREFIX + "Variant";

  public static final int VARIANT_COLUMN_INDEX = 3;
  
  /**
   * Not a table column: it only labels the warp text field in the speaker properties dialog.
   */
  public static final String WARP_COLUMN_RESOURCE = 
    COLUMN_RESOURCE_PREFIX + "Warp";
    
  public static final String MENU_RESOURCE_PREFIX = "SpeakerConfig.Menu.";

  public static final String EDIT_MENU_RESOURCE =
    MENU_RESOURCE_PREFIX + "Edit";

  public static final String FILE_MENU_RESOURCE = 
    MENU_RESOURCE_PREFIX + "File";

  /**
   * Message texts are MessageFormat patterns; formatLocalizedString fills their placeholders, for
   * example the speaker id passed for the deactivate, saved and reverted messages.
   */
  public static final String MESSAGE_RESOURCE_PREFIX = "SpeakerConfig.Message.";

  public static final String CLOSE_PROMPT_RESOURCE =
    MESSAGE_RESOURCE_PREFIX + "ClosePrompt";

  public static final String DEACTIVATE_PROMPT_RESOURCE =
    MESSAGE_RESOURCE_PREFIX + "DeactivateSpeakerPrompt";

  public static final String DELETE_PROMPT_RESOURCE =
    MESSAGE_RESOURCE_PREFIX + "DeleteSpeakerPrompt";

  public static final String DUPLICATE_PROFILE_RESOURCE = 
    MESSAGE_RESOURCE_PREFIX + "DuplicateProfile";

  public static final String EMPTY_ID_RESOURCE =
    MESSAGE_RESOURCE_PREFIX + "EmptyId";

  public static final String NOT_NUMBER_RESOURCE =
    MESSAGE_RESOURCE_PREFIX + "NotNumber";

  public static final String SAVE_PROMPT_RESOURCE =
    MESSAGE_RESOURCE_PREFIX + "SaveSpeakerPrompt";

  public static final String SPEAKER_REVERTED_RESOURCE =
    MESSAGE_RESOURCE_PREFIX + "SpeakerReverted";

  public static final String SPEAKER_SAVED_RESOURCE =
    MESSAGE_RESOURCE_PREFIX + "SpeakerSaved";
    
  public static final String TITLE_RESOURCE_PREFIX = "SpeakerConfig.Title.";

  /**
   * Frame title key; unlike the other title keys it has no trailing dot, so it sits outside
   * TITLE_RESOURCE_PREFIX.
   */
  public static final String TITLE_RESOURCE = "SpeakerConfig.Title";

  public static final String COPY_SPEAKER_TITLE_RESOURCE =
    TITLE_RESOURCE_PREFIX + "CopySpeaker";

  public static final String CONFIRM_TITLE_RESOURCE =
    TITLE_RESOURCE_PREFIX + "Confirm";

  public static final String EDIT_SPEAKER_TITLE_RESOURCE =
    TITLE_RESOURCE_PREFIX + "EditSpeaker";

  public static final String ERROR_TITLE_RESOURCE =
    TITLE_RESOURCE_PREFIX + "Error";

  public static final String FIND_TITLE_RESOURCE =
    TITLE_RESOURCE_PREFIX + "Find";

  public static final String INFO_TITLE_RESOURCE =
    TITLE_RESOURCE_PREFIX + "Info";

  public static final String NEW_SPEAKER_TITLE_RESOURCE =
    TITLE_RESOURCE_PREFIX + "NewSpeaker";

  public static final String WARNING_TITLE_RESOURCE =
    TITLE_RESOURCE_PREFIX + "Warning";
    
  /**
   * Labels for the direction, option and origin groups of the find dialog built in showFindDialog.
   */
  public static final String FIND_DIRECTION_RESOURCE =
    "SpeakerConfig.Find.Direction";

  public static final String FIND_FORWARD_RESOURCE =
    "SpeakerConfig.Find.Forward";
    
  public static final String FIND_BACKWARD_RESOURCE =
    "SpeakerConfig.Find.Backward";
      
  public static final String FIND_OPTIONS_RESOURCE =
    "SpeakerConfig.Find.Options";

  public static final String FIND_WRAP_RESOURCE = "SpeakerConfig.Find.WrapAround";

  public static final String FIND_WHOLE_WORD_RESOURCE =
    "SpeakerConfig.Find.WholeWord";
    
  public static final String FIND_ORIGIN_RESOURCE =
    "SpeakerConfig.Find.Origin";
  public static final String FIND_FROM_CURSOR_RESOURCE =
    "SpeakerConfig.Find.FromCursor";
  public static final String FIND_GLOBAL_RESOURCE = "SpeakerConfig.Find.Global";

  public static final String FIND_TEXT_RESOURCE =
    "SpeakerConfig.Find.Text";
    
  public static final String FIND_NOT_FOUND_RESOURCE =
    "SpeakerConfig.Find.NotFound";

  // Pressing Enter in a text field clicks the dialog's default button.
  protected static ActionListener defaultButtonActivator_ = new ActionListener() {

      // The source is cast to JComponent because the listener is only added to text fields by
      // createTextPanel. With no root pane or no default button the key press does nothing; inside
      // a JOptionPane dialog the default button is OK, so Enter confirms.
      public void actionPerformed(ActionEvent f1_) {
        JComponent c = (JComponent) f1_.getSource();
      
        JRootPane root = c.getRootPane();
        if (root == null)
          return;
      
        JButton defButton = root.getDefaultButton();
        if (defButton == null)
          return;
      
        defButton.doClick();
      }
    };

  /**
   * Immutable snapshot of one search's options. It is kept in findContext_ so that findNext and
   * the next find dialog reuse it.
   */
  private static final class FindContext {
  
    final boolean forward_;
  
    final boolean fromCursor_;
    private String lowerCaseText_;
  
    final String text_;
  
    private String upperCaseText_;
  
    final boolean wholeWord_;
  
    final boolean wrap_;
  
    FindContext(String text, boolean wholeWord, boolean forward, boolean fromCursor, boolean wrap) {
      super();
      text_ = text;
      // Both case forms are computed once here so match does not recompute them for every cell.
      lowerCaseText_ = text.toLowerCase();
      upperCaseText_ = text.toUpperCase();
      wholeWord_ = wholeWord;
      forward_ = forward;
      fromCursor_ = fromCursor;
      wrap_ = wrap;
    }
  
    /**
     * With wholeWord_ the entire cell must equal the text ignoring case; there is no word-boundary
     * test. Otherwise it is a case-insensitive substring test: text "ab" matches "xABy" because
     * "xaby" contains "ab".
     */
    final boolean match(String f1_) {
  
      if (wholeWord_)
        return f1_.equalsIgnoreCase(text_);

      return (f1_.toLowerCase().indexOf(lowerCaseText_) >= 0) ||
             (f1_.toUpperCase().indexOf(upperCaseText_) >= 0);
    }
  }

  // Action that applies to the selected row and is enabled only while a valid row is selected.
  public abstract class RowAction 
      extends SCAction
      implements ListSelectionListener, TableModelListener {
  
    /**
     * updateEnabled runs before the listeners are added so the initial state already reflects the
     * current selection; getTable() must be non-null at this point.
     */
    public RowAction(String name) {
      super(name);
      updateEnabled();
      getTable().getSelectionModel().addListSelectionListener(this);
      getTable().getModel().addTableModelListener(this);
    }
  
    /**
     * Enabled only when exactly one valid row index is selected and the subclass accepts it; no
     * selection yields row -1, which disables the action.
     */
    private void updateEnabled() {
      int row = -1;
  
      if (getTable().getSelectedRowCount() != 0)
        row = getTable().getSelectedRow();
  
      setEnabled((row >= 0) &&
                 (row < getTable().getRowCount()) &&
                 isEnabledFor(row));
    }
  
    /**
     * Checks the same conditions again when the action runs, because SCAction may defer this call
     * with invokeLater and the selection can change in between.
     */
    public void actualActionPerformed(ActionEvent f1_) {
      int row = -1;
  
      if (getTable().getSelectedRowCount() != 0)
        row = getTable().getSelectedRow();
  
      if ((row >= 0) && (row < getTable().getRowCount()) && isEnabledFor(row))
        actualActionPerformed(f1_, row);
    }
  
    public abstract void actualActionPerformed(ActionEvent f1_, int row_);
  
    /**
     * Every row qualifies by default; the save and revert actions narrow this to the current
     * speaker's row.
     */
    public boolean isEnabledFor(int row) {
      return true;
    }
  
    /**
     * Model events, such as the full-table update after switching speakers, can change which rows
     * qualify.
     */
    public void tableChanged(TableModelEvent f1_) {
      updateEnabled();
    }
  
    /**
     * Intermediate events during a mouse drag are skipped; only the settled selection is
     * evaluated.
     */
    public void valueChanged(ListSelectionEvent f1_) {
  
      if (!f1_.getValueIsAdjusting())
        updateEnabled();
    }
  }

  /**
   * Dialog model for a profile's id, name and variant. In edit mode it changes the table's profile
   * in place; in copy mode profile_ is a fresh unregistered profile from makeCopy, and committing
   * registers a new profile built from the fields.
   */
  private class SpeakerProperties {
  
    protected boolean copy_;
  
    protected TextPanel idPanel_;
  
    protected TextPanel namePanel_;
  
    protected SpeakerProfile profile_;
  
    protected TextPanel variantPanel_;
  
    SpeakerProperties(SpeakerProfile profile_) {
      this(profile_, false);
    }
  
    SpeakerProperties(SpeakerProfile profile_, boolean copy_) {
      super();
      // makeCopy reads dat_ to choose an id that no row uses yet, so the dialog opens with a
      // unique suggestion.
      this.profile_ = copy_ ? makeCopy(profile_) : profile_;
      this.copy_ = copy_;
      
      idPanel_ = createTextPanel(getLocalizedString(SpeakerConfig.ID_COLUMN_RESOURCE), 30);
      namePanel_ = createTextPanel(getLocalizedString(SpeakerConfig.NAME_COLUMN_RESOURCE), 30);
      variantPanel_ = createTextPanel(getLocalizedString(SpeakerConfig.VARIANT_COLUMN_RESOURCE), 30);
    }
  
    /**
     * Wraps the commit in the busy cursor and reports success as whether a profile came back.
     */
    boolean commit() {
      beginBusy();
  
      try {
        return commitSpeakerProfile() != null ? true : false;
      } finally {
        endBusy();
      }
    }
  
    /**
     * All three fields are trimmed, and an empty id is rejected before anything is changed. An
     * IllegalArgumentException from any step is reported as a duplicate profile and null is
     * returned, so showDialog reopens the dialog.
     */
    SpeakerProfile commitSpeakerProfile() {
  
      try {
        String id = idPanel_.getTextField().getText().trim();
        String name = namePanel_.getTextField().getText().trim();
        String variant = variantPanel_.getTextField().getText().trim();
  
        if (id.length() == 0) {
          showError(getLocalizedString(EMPTY_ID_RESOURCE));
          return null;
        }
  
        if (copy_) {
          // Copy mode creates and registers a separate profile; profile_ itself is never added to
          // the table.
          return newSpeakerProfile(id, name, variant);
        }
  
        setId(profile_, id);
        setName(profile_, name);
        setVariant(profile_, variant);
        // Redraws every row and lets the RowActions recompute their enabled state after the
        // in-place edit.
        getTableModel().fireTableDataChanged();
  
        return profile_;
      } catch (IllegalArgumentException f1_) {
        showError(getLocalizedString(DUPLICATE_PROFILE_RESOURCE));
        return null;
      }
    }
  
    /**
     * Order matters: showDialog stacks all but the last component and gives the last one the
     * dialog's center.
     */
    Component[] getComponents() {
  
      return new Component[] {
        idPanel_,
        namePanel_,
        variantPanel_
      };
    }
  
    /**
     * Fields are loaded once before the loop, so after a failed commit the dialog reopens with the
     * user's typed values. The loop ends on Cancel or on the first successful commit.
     */
    void showDialog(String title) {
      updateComponents();
      Component[] comps = getComponents();
  
      while (SpeakerConfig.this.showDialog(comps, title)) {
        if (commit())
          break;
      }
    }
  
    /**
     * Loads the fields from profile_; in copy mode these are the generated id and name from
     * makeCopy.
     */
    void updateComponents() {
      idPanel_.getTextField().setText(profile_.getId());
      namePanel_.getTextField().setText(profile_.getName());
      variantPanel_.getTextField().setText(profile_.getVariant());
    }
  }

  // Runs the action later when it was fired from a menu item, so the menu can close first.
  public abstract static class SCAction 
      extends AbstractAction {
  
    public SCAction(String name) {
      super(name);
    }
  
    /**
     * Direct calls, including those with a null event, run at once; only menu-item events are
     * deferred.
     */
    public void actionPerformed(final ActionEvent e) {
      
      if ((e != null) && (e.getSource() instanceof JMenuItem)) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            actualActionPerformed(e);
          }
        });
      } else {
        actualActionPerformed(e);
      }
    }
  
    public abstract void actualActionPerformed(ActionEvent e);
  }

  /**
   * A label with a fixed 200x16 size on the left and the text field filling the rest, so labels
   * line up when several panels are stacked.
   */
  public class TextPanel 
      extends JPanel {
    private JLabel labelComponent_;
    private JTextField textField_;
  
    public TextPanel(String labelText, int columns) {
      super(new BorderLayout(4, 0));
  
      labelComponent_ = new JLabel(labelText);
  
      labelComponent_.setPreferredSize(new Dimension(200, 16));
      labelComponent_.setMinimumSize(new Dimension(200, 16));
      labelComponent_.setMaximumSize(new Dimension(200, 16));
      add(labelComponent_, BorderLayout.WEST);
  
      textField_ = new JTextField(columns);
      add(textField_, BorderLayout.CENTER);
    }
  
    /**
     * Fields inside the panel use the owning SpeakerConfig's input context.
     */
    public InputContext getInputContext() {
      return SpeakerConfig.this.getInputContext();
    }
  
    public JTextField getTextField() {
      return textField_;
    }
  
    /**
     * Disabling the panel greys out both the label and the field.
     */
    public void setEnabled(boolean enable) {
      super.setEnabled(enable);
      labelComponent_.setEnabled(enable);
      textField_.setEnabled(enable);
    }
  }

  /**
   * The row list is filled from listKnownSpeakers at construction and is afterwards changed only
   * through addRow and deleteRow, never reloaded. Row access is synchronized on the model.
   */
  public final class SCTableModel 
    extends AbstractTableModel {
  
    private ArrayList profileList_;
  
    SCTableModel() {
      // A null array from the manager is treated as no speakers.
      SpeakerProfile[] profileArray = getSpeakerManager().listKnownSpeakers();
  
      if (profileArray == null) {
        profileList_ = new ArrayList();
      } else {
        // Copied into an ArrayList because the list returned by Arrays.asList is fixed-size and
        // rejects add and remove.
        profileList_ = new ArrayList(Arrays.asList(profileArray));
      }
    }
  
    /**
     * New rows are always appended, which showNewSpeakerDialog relies on when it selects the last
     * row.
     */
    public synchronized void addRow(SpeakerProfile profile) {
      int row = profileList_.size();
      profileList_.add(profile);
      fireTableRowsInserted(row, row);
    }
  
    /**
     * remove(int) throws IndexOutOfBoundsException for a bad row; the delete event is fired only
     * when the removed entry was non-null.
     */
    public synchronized void deleteRow(int row) {
  
      if (profileList_.remove(row) != null) {
        fireTableRowsDeleted(row, row);
      }
    }
  
    /**
     * Reporting Boolean makes JTable draw and edit the active column as a checkbox.
     */
    public Class getColumnClass(int column) {
  
      return (column == ACTIVE_COLUMN_INDEX) ? Boolean.class : String.class;
    }
  
    /**
     * Four columns: active, id, name and variant; warp is never a column.
     */
    public int getColumnCount() {
      return 4;
    }
  
    /**
     * Any column outside 0 to 3 throws instead of returning a header.
     */
    public String getColumnName(int column) {
      String resourceKey;
  
      switch (column) {
        case ACTIVE_COLUMN_INDEX: {
          resourceKey = ACTIVE_COLUMN_RESOURCE;
          break;
        }
  
        case ID_COLUMN_INDEX: {
          resourceKey = ID_COLUMN_RESOURCE;
          break;
        }
  
        case NAME_COLUMN_INDEX: {
          resourceKey = NAME_COLUMN_RESOURCE;
          break;
        }
  
        case VARIANT_COLUMN_INDEX: {
          resourceKey = VARIANT_COLUMN_RESOURCE;
          break;
        }
  
        default: {
          throw new IndexOutOfBoundsException("column " + column);
        }
      }
  
      return getLocalizedString(resourceKey);
    }
  
    public synchronized int getRowCount() {
  
      return profileList_.size();
    }
  
    public synchronized SpeakerProfile getSpeakerProfile(int row) {
  
      return (SpeakerProfile) profileList_.get(row);
    }
  
    /**
     * The active flag is computed on every call by comparing with the manager's current speaker,
     * so a speaker switch requires repainting every row.
     */
    public Object getValueAt(int row, int column) {
      SpeakerProfile profile = getSpeakerProfile(row);
  
      switch (column) {
        case ACTIVE_COLUMN_INDEX: {
          return profile.equals(getSpeakerManager().getCurrentSpeaker()) ? 
              Boolean.TRUE : Boolean.FALSE;
        }
  
        case ID_COLUMN_INDEX: {
          return profile.getId();
        }
  
        case NAME_COLUMN_INDEX: {
          return profile.getName();
        }
  
        case VARIANT_COLUMN_INDEX: {
          return profile.getVariant();
        }
  
        default: {
          throw new IndexOutOfBoundsException("column " + column);
        }
      }
    }
  
    /**
     * Every cell is editable; the edits arrive in setValueAt.
     */
    public boolean isCellEditable(int row, int column) {
  
      return true;
    }
  
    /**
     * Checking the active box calls setCurrentSpeaker, which may prompt; unchecking the current
     * speaker deactivates it with null; unchecking any other row returns without change.
     */
    public void setValueAt(Object value, int row, int column) {
      SpeakerProfile profile = getSpeakerProfile(row);
  
      try {
        switch (column) {
          case ACTIVE_COLUMN_INDEX: {
            Boolean b = (Boolean) value;
  
            if (b.booleanValue()) {
              setCurrentSpeaker(profile);
            } else {
  
              if (profile.equals(getSpeakerManager().getCurrentSpeaker())) {
                setCurrentSpeaker(null);
              } else {
                return;
              }
            }
  
            // All rows are refreshed because switching speakers changes the active flag of two
            // rows. This also redraws the checkbox back to its old value when the prompt was
            // cancelled.
            fireTableRowsUpdated(0, getRowCount() - 1);
            return;
          }
  
          case ID_COLUMN_INDEX: {
            // An IllegalArgumentException here skips the row refresh and shows the
            // duplicate-profile error.
            setId(profile, value.toString());
            break;
          }
  
          case NAME_COLUMN_INDEX: {
            setName(profile, value.toString());
            break;
          }
  
          case VARIANT_COLUMN_INDEX: {
            setVariant(profile, value.toString());
            break;
          }
  
          default: {
            throw new IndexOutOfBoundsException("column " + column);
          }
        }
  
        fireTableRowsUpdated(row, row);
  
      } catch (IllegalArgumentException f1_) {
        showError(getLocalizedString(DUPLICATE_PROFILE_RESOURCE));
      }
    }
  }

  // Table that gives keyboard focus to the cell editor once editing starts.
  private static class Table 
      extends JTable {
  
    Table(TableModel dat_) {
      super(dat_);
    }
  
    /**
     * Focus is requested later so that it runs after the editor component is installed; when
     * editing did not start, getEditorComponent returns null and nothing is focused.
     */
    public boolean editCellAt(int row, int column, EventObject e) {
      boolean b = super.editCellAt(row, column, e);
  
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Component editorComp = getEditorComponent();
  
          if (editorComp != null) {
            editorComp.requestFocus();
          }
        }
      });
  
      return b;
    }
  }

  /**
   * Extends the basic dialog with a warp number field, omitted when restricted, and a DictConfig
   * panel, both backed by the DbUserProfile record that the manager holds for the profile.
   */
  private class SpeakerPropertiesXC 
    extends SpeakerProperties {

    protected SpeakerManager smXC_;
    protected TextPanel warpPanel_;
    protected DbUserProfile record_;
    protected DictConfig dictConfig_;
    
    SpeakerPropertiesXC(SpeakerManager mgr, SpeakerProfile prof) {
      this(mgr, prof, false);
    }
  
    SpeakerPropertiesXC(SpeakerManager mgr, SpeakerProfile prof, boolean copy) {
      super(prof, copy);

      smXC_ = mgr;
      // Uses prof, the source profile, even in copy mode, where the inherited profile_ is the
      // copy.
      record_ = smXC_.getRecordFor(prof);

      // In restricted mode warpPanel_ stays null, so every use of it is guarded by isRestricted.
      if (!isRestricted()) {
        warpPanel_ = createTextPanel(getLocalizedString(WARP_COLUMN_RESOURCE), 30);
        // Input methods are turned off for this numeric field.
        warpPanel_.getTextField().enableInputMethods(false);
      }
  
      // The anonymous subclass makes the dictionary panel share the owning panel's input context.
      dictConfig_ = new DictConfig(smXC_.getRecognizer()) {
          public InputContext getInputContext() {
            return SpeakerConfig.this.getInputContext();
          }
        };
    }
  
    /**
     * The warp text is parsed first, so a non-number such as "abc" shows an error and returns
     * false before any profile or record changes; the dialog then reopens.
     */
    boolean commit() {
      beginBusy();

      try {
        double warp = 0.0;
    
        if (!isRestricted()) {
          String warpString = warpPanel_.getTextField().getText();
          
          try {
            warp = Double.valueOf(warpString).doubleValue();
          } catch (NumberFormatException f1_) {
            showError(formatLocalizedString(NOT_NUMBER_RESOURCE, 
              new Object[]{warpString}));
            return false;
          }
        }
  
        // Compared by reference and captured before committing, so the later save step knows
        // whether this profile is the active one.
        boolean current = (profile_ == smXC_.getCurrentSpeaker());
    
        // A copy is not registered before commitSpeakerProfile, so it takes the source's record.
        DbUserProfile record = copy_ ? record_ :
          smXC_.getRecordFor(current ? smXC_.getCurrentSpeaker() : profile_);

        // A failed field commit leaves the record untouched and keeps the dialog open.
        SpeakerProfile profile = commitSpeakerProfile();
        if (profile == null)
          return false;
        // The copy's record is saved under the copy's own key.
        if (copy_)
          record.setKey(profile.getId());
    
        // The parsed double is narrowed to float when stored.
        if (!isRestricted())
          record.setProperty("warp", (float) warp);
        // The dictionary panel writes its current settings into the same record.
        dictConfig_.updateRecord(record);
      
        // The current speaker's record is not saved here; the Save action saves the current
        // speaker through the manager instead.
        if (!current) {
          try {
            smXC_.saveRecord(profile, record);
          } catch (Exception f1_) {
            // A save failure is reported to the user; commit still returns true and the dialog closes.
            showError(f1_.toString());
          }
        }
    
      } finally {
        endBusy();
      }

      return true;
    }
  
    /**
     * dictConfig_ is always last so showDialog lets it fill the dialog; separators divide the
     * field groups.
     */
    Component[] getComponents() {
      Component[] components;

      if (isRestricted()) {
        components = new Component[] {
          idPanel_,
          namePanel_,
          variantPanel_,
          new JSeparator(),
          dictConfig_
        };
      } else {
        components = new Component[] {
          idPanel_,
          namePanel_,
          variantPanel_,
          new JSeparator(),
          warpPanel_,
          new JSeparator(),
          dictConfig_
        };
      }
    
      return components;
    }
  
    /**
     * A record without a warp value shows 1.0, displayed as "1.0" by Float.toString.
     */
    void updateComponents() {
      super.updateComponents();

      if (!isRestricted())
        warpPanel_.getTextField().setText(
          Float.toString(record_.getFloat("warp", (float) 1.0)));
      dictConfig_.init(record_);
    }
  }

  /**
   * Fixed at construction; when true the warp field is neither shown nor written.
   */
  private boolean restricted_;

  /**
   * Nesting depth of beginBusy calls; oldCursor_ holds the cursor from before the outermost call.
   */
  private int busyCnt_;
  private Cursor oldCursor_;
  /**
   * Null until the first search; find replaces it and findNext reuses it.
   */
  private FindContext findContext_;

  private SpeakerManager speakerManager_;

  protected Action closeAction_;
  protected Action copySpeakerAction_;
  protected Action deleteSpeakerAction_;
  protected Action editSpeakerAction_;
  protected Action newSpeakerAction_;
  protected Action saveSpeakerAction_;
  protected Action revertSpeakerAction_;
  protected Action findAction_;
  protected Action findNextAction_;
  
  private ResourceBundle bundle_;
  /**
   * The only model of table_; every row index in this class refers to it.
   */
  private SCTableModel dat_;
  
  // Shows the context menu at the mouse position, in table coordinates.
  protected MouseAdapter popupActivator_ = new MouseAdapter() {
  
    private void checkPopup(MouseEvent f1_) {
  
      if (f1_.isPopupTrigger()) {
        Component comp = f1_.getComponent();
        Point p = f1_.getPoint();
  
        // Events from the viewport come in viewport coordinates and are converted so that
        // rowAtPoint on the table works; a click below the last row then gives row -1.
        if (comp != table_)
          p = SwingUtilities.convertPoint(comp, p, table_);
  
        popupMenu(p);
      }
    }
  
    public void mouseClicked(MouseEvent f1_) {
      checkPopup(f1_);
    }
  
    public void mousePressed(MouseEvent f1_) {
      checkPopup(f1_);
    }
  
    public void mouseReleased(MouseEvent f1_) {
      checkPopup(f1_);
    }
  };
  private JTable table_;

  protected JMenu editMenu_;
  protected JMenu fileMenu_;
  protected JMenuBar menuBar_;

  /**
   * The one-argument form builds the restricted panel.
   */
  public SpeakerConfig(SpeakerManager mgr) {
    this(mgr, true);
  }

  /**
   * Order matters: the bundle must be loaded before column names are localized, the model before
   * the table, and the table before initActions attaches listeners to it.
   */
  public SpeakerConfig(SpeakerManager mgr, boolean restricted) {
    super();
    speakerManager_ = mgr;
    restricted_ = restricted;
    initResourceBundle();
    dat_ = new SCTableModel();
    table_ = new Table(dat_);
    table_.setPreferredScrollableViewportSize(new Dimension(600, 400));
    table_.getTableHeader().setReorderingAllowed(false);
    table_.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // The active column is sized to its header, at least 50 pixels, and locked by equal min and
    // max widths; the other columns share the rest.
    TableColumn activeColumn = table_.getColumnModel().getColumn(ACTIVE_COLUMN_INDEX);
    activeColumn.sizeWidthToFit();

    int activeColumnWidth = Math.max(activeColumn.getWidth(), 50);
    activeColumn.setMinWidth(activeColumnWidth);
    activeColumn.setMaxWidth(activeColumnWidth);
    table_.sizeColumnsToFit(ACTIVE_COLUMN_INDEX);
    setViewportView(table_);
    getViewport().setBackingStoreEnabled(true);
    table_.addMouseListener(popupActivator_);
    // The viewport listener catches right-clicks in the empty area below the rows.
    getViewport().addMouseListener(popupActivator_);

    initActions();
  }

  /**
   * Menus delegate to their popup menu so both kinds share the accelerator handling.
   */
  protected static JMenuItem addMenuItem(JMenu menu, Action action) {
    return addMenuItem(menu.getPopupMenu(), action);
  }

  /**
   * The accelerator only labels the item here; the key binding itself lives on the table.
   */
  protected static JMenuItem addMenuItem(JPopupMenu menu, Action action) {
    JMenuItem menuItem = menu.add(action);
    KeyStroke accelerator = (KeyStroke) action.getValue(ACCELERATOR);

    if (accelerator != null) {
      menuItem.setAccelerator(accelerator);
    }

    return menuItem;
  }

  /**
   * Stand-alone launcher: obtains a recognizer for Locale.JAPAN, allocates it and shows the panel
   * in a frame. Any failure prints the stack trace and exits with -1.
   */
  public static void main(String[] argv_) {

    try {
      UIManager.setLookAndFeel(
        UIManager.getSystemLookAndFeelClassName());
    } catch (Exception f1_) {
      Log.getErr().writeln("*** WARNING: Can't set look and feel: " + f1_);
    }

    try {
      Recognizer recognizer = (Recognizer) Central.createRecognizer(new EngineModeDesc(Locale.JAPAN));
  
      if (recognizer == null) {
        throw new RuntimeException("No recognizer available");
      }

      // Allocation happens before the panel is built, since the constructor reads the known
      // speakers.
      recognizer.allocate();
      
      SpeakerConfig console = new SpeakerConfig((SpeakerManager) recognizer.getSpeakerManager());
      JFrame frame = console.createFrame();
    
      // windowClosed fires after showCloseDialog disposes the frame, which ends the process.
      frame.addWindowListener(new WindowAdapter() {
          public void windowClosed(WindowEvent f1_) {
            System.exit(0);
          }
        });

      frame.pack();
      frame.show();
    } catch (Exception f1_) {
      f1_.printStackTrace();
      System.exit(-1);
    }
  }

  // Builds a profile whose id "<id>_<n>" is not yet used by any row.
  private SpeakerProfile makeCopy(SpeakerProfile profile) {
    String newProfile;
    String nameBase = profile.getId() + "_";
    int i;

    // Tries suffixes 2, 3 and so on. If rows "abc" and "abc_2" exist, copying "abc" yields id
    // "abc_3" and name "<name> (3)"; the variant is null.
    for (i = 2; true; i++) {
      newProfile = nameBase + i;
      int row;

      for (row = 0; row < dat_.getRowCount(); row++) {
        SpeakerProfile rp = dat_.getSpeakerProfile(row);

        if (rp.getId().equals(newProfile))
          break;
      } 

      // The inner loop reaches the row count only when no row has the candidate id.
      if (row >= dat_.getRowCount())
        break;
    } 

    return new SpeakerProfile(newProfile, profile.getName() + " (" +
        i + ")", null);
  }
  
  /**
   * Does nothing without a current speaker; the id is read before reverting so the message names
   * it.
   */
  private void revertCurrentSpeaker() {
    SpeakerProfile currentProfile = speakerManager_.getCurrentSpeaker();
  
    if (currentProfile != null) {
      speakerManager_.revertCurrentSpeaker();
      showInfo(formatLocalizedString(SPEAKER_REVERTED_RESOURCE,
        new Object[]{currentProfile.getId()}));
    }
  }

  private void saveCurrentSpeakerProfile() {
    SpeakerProfile currentProfile = speakerManager_.getCurrentSpeaker();
  
    if (currentProfile != null) {
      speakerManager_.saveCurrentSpeakerProfile();
      showInfo(formatLocalizedString(SPEAKER_SAVED_RESOURCE,
        new Object[]{currentProfile.getId()}));
    }
  }

  /**
   * The manager is asked to switch only after the outgoing speaker has been saved or reverted, or
   * when there was no current speaker.
   */
  private void setCurrentSpeaker(SpeakerProfile profile) {
    SpeakerProfile currentProfile = speakerManager_.getCurrentSpeaker();
  
    if (currentProfile != null) {
      // Yes saves the outgoing speaker and No reverts it. Cancel, or closing the prompt,
      // returns without switching. A null profile deactivates the current speaker.
      int response = askYesNoCancel(
        new String[] {
          formatLocalizedString(DEACTIVATE_PROMPT_RESOURCE,
            new Object[]{currentProfile.getId()}),
          getLocalizedString(SAVE_PROMPT_RESOURCE)
        }
      );
  
      switch (response) {
        case JOptionPane.YES_OPTION: {
          saveCurrentSpeakerProfile();
          break;
        }
  
        case JOptionPane.NO_OPTION: {
          revertCurrentSpeaker();
          break;
        }
  
        default: {
          return;
        }
      }
    }
  
    speakerManager_.setCurrentSpeaker(profile);
  }

  /**
   * These wrappers forward to the profile; callers catch IllegalArgumentException from them as a
   * duplicate profile.
   */
  private void setId(SpeakerProfile profile, String id) {
    profile.setId(id);
  }

  private void setName(SpeakerProfile profile, String name) {
    profile.setName(name);
  }

  private void setVariant(SpeakerProfile profile, String variant) {
    profile.setVariant(variant);
  }

  /**
   * Returns the JOptionPane option constant; callers act only on OK_OPTION, so closing the dialog
   * counts as cancel.
   */
  public int askOKCancel(Object message) {
    return JOptionPane.showConfirmDialog(this, message,
        getLocalizedString(CONFIRM_TITLE_RESOURCE), JOptionPane.OK_CANCEL_OPTION);
  }

  /**
   * A String array message is shown by JOptionPane as separate lines.
   */
  public int askYesNoCancel(Object message) {
  
    return JOptionPane.showConfirmDialog(this, message,
      getLocalizedString(CONFIRM_TITLE_RESOURCE),
      JOptionPane.YES_NO_CANCEL_OPTION);
  }

  /**
   * Nestable: only the outermost call saves the cursor and shows the wait cursor. Every call is
   * paired with endBusy in a finally block; for example, two nested calls raise the count to 2,
   * and the cursor returns only when it drops back to 0.
   */
  protected synchronized void beginBusy() {
  
    if (++busyCnt_ == 1) {
      oldCursor_ = getCursor();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
  }

  /**
   * DO_NOTHING_ON_CLOSE routes the close button through showCloseDialog, so the frame is disposed
   * only after the user confirms.
   */
  public JFrame createFrame() {
    JFrame frame = new JFrame(getLocalizedString(TITLE_RESOURCE));
    frame.setContentPane(this);
    frame.setJMenuBar(getMenuBar());
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
  
    frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent f1_) {
          showCloseDialog(f1_.getWindow());
        }
      });
  
    return frame;
  }

  /**
   * Fields use the table's font, and Enter in them triggers the dialog's default button.
   */
  protected TextPanel createTextPanel(String label, int columns) {
    TextPanel panel = new TextPanel(label, columns);
    JTextField textField = panel.getTextField();
    textField.setFont(table_.getFont());
    textField.addActionListener(defaultButtonActivator_);
    return panel;
  }

  /**
   * The manager deletes the profile first; if that throws, the row stays in the table.
   */
  public void deleteSpeakerAtRow(int row) {
    getSpeakerManager().deleteSpeaker(dat_.getSpeakerProfile(row));
    dat_.deleteRow(row);
  }

  protected synchronized void endBusy() {
    
    // The saved cursor is restored and released only when the outermost busy section ends.
    if (--busyCnt_ == 0) {
      setCursor(oldCursor_);
      oldCursor_ = null;
    }
  }

  /**
   * A new context replaces the previous search. With fromCursor_ and a selection the search starts
   * at the selected row itself, otherwise at the first row (forward) or last row (backward); with
   * 5 rows and a backward global search it starts at row 4.
   */
  public int find(String text, boolean wholeWord,
    boolean forward, boolean fromCursor, boolean wrap) {

    findContext_ = new FindContext(text, wholeWord, forward, fromCursor, wrap);
    int start = -1;

    if ((findContext_.fromCursor_) && 
        (table_.getSelectedRowCount() != 0)) {
      start = table_.getSelectedRow();
    }

    if (start < 0) {
      start = findContext_.forward_ ? 0 : dat_.getRowCount() - 1;
    }

    return findNext(start);
  }

  /**
   * Continues from the row after (or before) the selection, so the current match is skipped. With
   * 5 rows, forward, and row 4 selected, row becomes 5, which wraps to 0 or ends as not found;
   * with no selection it starts at row 0.
   */
  public int findNext() {
  
    if (findContext_ == null) {
      getToolkit().beep();
      return -1;
    }
  
    int start = -1;
  
    if (table_.getSelectedRowCount() != 0)
      start = table_.getSelectedRow();
  
    int row = -1;
  
    if (findContext_.forward_) {
      row = start + 1;
  
      if (row >= dat_.getRowCount()) {
          if (findContext_.wrap_)
            row = 0;
          else
            row = -1;
        }
    }
    else {
      row = start - 1;
  
      if (row < 0) {
          if (findContext_.wrap_)
            row = dat_.getRowCount() - 1;
          else
            row = -1;
        }
    }
  
    if (row < 0) {
      getToolkit().beep();
      showInfo(formatLocalizedString(FIND_NOT_FOUND_RESOURCE,
        new Object[]{findContext_.text_}));
      return -1;
    }
  
    return findNext(row);
  }

  /**
   * Scans the id, name and variant columns of each row, skipping the active column, and moves in
   * the search direction, wrapping only when allowed. A hit selects the row later through showRow,
   * selects the matching column at once and returns the row.
   */
  public int findNext(int startRow) {
  
    if (findContext_ == null) {
      getToolkit().beep();
      return -1;
    }
  
    beginBusy();
  
    try {
      int row = startRow;
  
      // An empty table skips the loop and goes straight to not found.
      while (dat_.getRowCount() > 0) {
        for (int column = ID_COLUMN_INDEX; column < dat_.getColumnCount(); column++) {
  
          String value = dat_.getValueAt(row, column).toString();
  
          if (findContext_.match(value)) {
            showRow(row);
            table_.setColumnSelectionInterval(column, column);
            
            return row;
          }
        }
  
        if (findContext_.forward_) {
          if (++row >= dat_.getRowCount()) {
            if (findContext_.wrap_) {
              row = 0;
            } else {
              break;
            }
          }
        } else {
            if (--row < 0) {
              if (findContext_.wrap_) {
                row = dat_.getRowCount() - 1;
              } else {
                break;
              }
            }
          }
  
        // With wrapping, the scan stops after one full circle back to the starting row.
        if (row == startRow)
          break;
      }
    } finally {
        endBusy();
      }
  
    getToolkit().beep();
    showInfo(formatLocalizedString(FIND_NOT_FOUND_RESOURCE,
      new Object[]{findContext_.text_}));
  
    return -1;
  }

  /**
   * The bundle text is a MessageFormat pattern; for example, with args {"abc"} a "{0}" placeholder
   * becomes "abc".
   */
  public String formatLocalizedString(String key, Object[] args) {
    return MessageFormat.format(getLocalizedString(key), args);
  }

  public Action getCloseAction() {
    return closeAction_;
  }

  /**
   * These actions need no row and appear after the separator in both the Edit menu and the context
   * menu.
   */
  public Action[] getCommonActions() {
  
    return new Action[] {
      findAction_, findNextAction_
    };
  }
    
  /**
   * Falls back to the key itself when the bundle is absent or lacks the key, logging a warning in
   * the latter case.
   */
  public String getLocalizedString(String key) {

    if (bundle_ != null) {
      try {
        return bundle_.getString(key);
      } catch (MissingResourceException f1_) {
        Log.getErr().writeln("*** WARNING: Missing resource for: " + key);
      }
    }
  
    return key;
  }
  
  /**
   * Built once and cached. The menus hold the same Action objects as the context menu, so enabled
   * state and accelerators stay in sync.
   */
  public JMenuBar getMenuBar() {

    if (menuBar_ == null) {
        menuBar_ = new JMenuBar();
  
        fileMenu_ = new JMenu(getLocalizedString(FILE_MENU_RESOURCE));
        menuBar_.add(fileMenu_);
        addMenuItem(fileMenu_, getCloseAction());
  
        editMenu_ = new JMenu(getLocalizedString(EDIT_MENU_RESOURCE));
        menuBar_.add(editMenu_);
  
        Action[] actions = getRowActions();
  
        for (int i = 0; i < actions.length; i++) {
          addMenuItem(editMenu_, actions[i]);
        }
  
        editMenu_.addSeparator();
        actions = getCommonActions();
  
        for (int i = 0; i < actions.length; i++) {
          addMenuItem(editMenu_, actions[i]);
        }
      }
  
    return menuBar_;
  }

  protected String getResourceBundleName() {
    return GUIRes.class.getName();
  }

  /**
   * Array order sets the item order in the Edit menu and in the row context menu.
   */
  public Action[] getRowActions() {

    return new Action[] {
      deleteSpeakerAction_,
      editSpeakerAction_,
      newSpeakerAction_,
      copySpeakerAction_,
      saveSpeakerAction_,
      revertSpeakerAction_
    };
  }

  public SpeakerManager getSpeakerManager() {
    return speakerManager_;
  }
  
  public JTable getTable() {
    return table_;
  }

  /**
   * Offered in the context menu when the click is outside any row.
   */
  public Action[] getTableActions() {
    return new Action[] {
      newSpeakerAction_
    };
  }

  public SCTableModel getTableModel() {
    return dat_;
  }

  /**
   * The close, new, find and find-next actions need no row; the rest are RowActions that follow
   * the selection. The key bindings are registered last, and each also stores its KeyStroke for
   * menu display.
   */
  protected void initActions() {

    closeAction_ = new SCAction(getLocalizedString(CLOSE_ACTION_RESOURCE)) {
        public void actualActionPerformed(ActionEvent f1_) {
          Window window = SwingUtilities.windowForComponent(SpeakerConfig.this);
          if (window != null) {
            showCloseDialog(window);
          }
        }
      };
  
    deleteSpeakerAction_ = new RowAction(
      getLocalizedString(DELETE_ACTION_RESOURCE)) {
        public void actualActionPerformed(ActionEvent f1_, int row_) {
          showDeleteSpeakerDialog(row_);
        }
      };
  
    editSpeakerAction_ = new RowAction(getLocalizedString(EDIT_ACTION_RESOURCE)) {
        public void actualActionPerformed(ActionEvent f1_, int row_) {
          showEditSpeakerDialog(row_);
        }
        
        // Also requires the manager to be a SpeakerManager instance, so a null manager keeps the
        // action disabled.
        public void setEnabled(boolean f1_) {
          super.setEnabled(f1_ && (getSpeakerManager() instanceof SpeakerManager));
        }
      };
  
    newSpeakerAction_ = new SCAction(getLocalizedString(ADD_ACTION_RESOURCE)) {
        public void actualActionPerformed(ActionEvent f1_) {
          showNewSpeakerDialog();
        }
      };
  
    copySpeakerAction_ = new RowAction(
      getLocalizedString(COPY_ACTION_RESOURCE)) {
        public void actualActionPerformed(ActionEvent f1_, int row_) {
          showCopySpeakerDialog(row_);
        }
        
        public void setEnabled(boolean f1_) {
          super.setEnabled(f1_ && (getSpeakerManager() instanceof SpeakerManager));
        }
      };
  
    saveSpeakerAction_ = new RowAction(
      getLocalizedString(SAVE_ACTION_RESOURCE)) {
        public void actualActionPerformed(ActionEvent f1_, int row_) {
          saveCurrentSpeakerProfile();
        }
  
        // Save and revert are offered only on the current speaker's row, and they act on the
        // manager's current speaker.
        public boolean isEnabledFor(int row_) {
          
          return dat_.getSpeakerProfile(row_).equals(
              getSpeakerManager().getCurrentSpeaker());
        }
      };
  
    revertSpeakerAction_ = new RowAction(
      getLocalizedString(REVERT_ACTION_RESOURCE)) {
        public void actualActionPerformed(ActionEvent f1_, int row_) {
          revertCurrentSpeaker();
        }
  
        public boolean isEnabledFor(int row_) {
          return dat_.getSpeakerProfile(row_).equals(
              getSpeakerManager().getCurrentSpeaker());
        }
      };
  
    findAction_ = new SCAction(getLocalizedString(FIND_ACTION_RESOURCE)) {
        public void actualActionPerformed(ActionEvent f1_) {
          showFindDialog();
        }
      };
  
    findNextAction_ = new SCAction(getLocalizedString(FIND_NEXT_ACTION_RESOURCE)) {
        public void actualActionPerformed(ActionEvent f1_) {
          findNext();
        }
      };
    
    // Enter edits, Ctrl+D deletes, Ctrl+N adds, F8 copies, Ctrl+F finds and F3 finds next; close
    // has no shortcut.
    registerKeyboardAction(deleteSpeakerAction_,
        KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
    registerKeyboardAction(editSpeakerAction_,
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    registerKeyboardAction(newSpeakerAction_,
        KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
    registerKeyboardAction(copySpeakerAction_,
        KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
    registerKeyboardAction(findAction_,
        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
    registerKeyboardAction(findNextAction_,
        KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
  }

  /**
   * A missing bundle leaves bundle_ null, after which every label shows its raw key.
   */
  protected void initResourceBundle() {

    String resourceBundleName = getResourceBundleName();
  
    try {
      bundle_ = ResourceBundle.getBundle(resourceBundleName);
    } catch (MissingResourceException f1_) {
      Log.getErr().writeln("*** WARNING: Can't find resource bundle " +
        resourceBundleName + " for locale " + Locale.getDefault());
      bundle_ = null;
    }
  }

  /**
   * Reports itself opaque, as expected of a frame's content pane.
   */
  public boolean isOpaque() {
    return true;
  }

  public boolean isRestricted() {
    return restricted_;
  }
    
  /**
   * The row gets the profile returned by the manager, not the argument object. If the manager
   * throws, as callers expect for duplicates, no row is added.
   */
  public SpeakerProfile newSpeakerProfile(String id, String name, String variant) { 
    SpeakerProfile newPro = speakerManager_.newSpeakerProfile(
      new SpeakerProfile(id, name, variant));
    dat_.addRow(newPro);
    return newPro;
  }

  /**
   * A right-click on a row selects that row and the column under the pointer and offers the row
   * actions; a click elsewhere clears the selection and offers only the table actions. The menu is
   * rebuilt on every call.
   */
  public void popupMenu(Point p) {
    Action[] actions;
    int row = table_.rowAtPoint(p);
  
    if (row < 0) {
      table_.clearSelection();
      actions = getTableActions();
    } else {
      table_.setRowSelectionInterval(row, row);
      int column = table_.columnAtPoint(p);
      if (column >= 0)
        table_.setColumnSelectionInterval(column, column);
      actions = getRowActions();
    }
  
    JPopupMenu popupMenu = new JPopupMenu();
  
    for (int i = 0; i < actions.length; i++) {
      addMenuItem(popupMenu, actions[i]);
    }
  
    popupMenu.addSeparator();
    actions = getCommonActions();
  
    for (int i = 0; i < actions.length; i++) {
      addMenuItem(popupMenu, actions[i]);
    }
  
    popupMenu.show(table_, p.x, p.y);
  }

  /**
   * WHEN_IN_FOCUSED_WINDOW makes the shortcut work wherever focus is inside the window, not only
   * on the table.
   */
  protected void registerKeyboardAction(Action action, KeyStroke accelerator) {

    table_.registerKeyboardAction(action, accelerator,
      JComponent.WHEN_IN_FOCUSED_WINDOW);
    action.putValue(ACCELERATOR, accelerator);
  }

  /**
   * Only OK disposes the window; cancelling leaves everything open.
   */
  public void showCloseDialog(Window window) {
    
    if (askOKCancel(getLocalizedString(CLOSE_PROMPT_RESOURCE)) == JOptionPane.OK_OPTION) {
      window.dispose();
    }
  }

  /**
   * The dialog title names the source profile's id; the new profile is registered only when the
   * dialog is committed.
   */
  public void showCopySpeakerDialog(int row) {
    SpeakerProfile profile = dat_.getSpeakerProfile(row);
    SpeakerProperties properties = (speakerManager_ instanceof SpeakerManager) ?
      new SpeakerPropertiesXC(speakerManager_, profile, true) : new SpeakerProperties(profile, true);
    properties.showDialog(formatLocalizedString(COPY_SPEAKER_TITLE_RESOURCE,
      new Object[]{profile.getId()}));
  }

  /**
   * After a deletion the selection stays at the same index, or moves up when the last row was
   * removed. With 3 rows, deleting index 2 selects row 1; deleting the only row leaves no
   * selection.
   */
  public void showDeleteSpeakerDialog(int row) {
  
    if (askOKCancel(formatLocalizedString(DELETE_PROMPT_RESOURCE,
      new Object[]{dat_.getValueAt(row, ID_COLUMN_INDEX)})) == JOptionPane.OK_OPTION) {
      beginBusy();
  
      try {
        deleteSpeakerAtRow(row);
  
        if (row == dat_.getRowCount()) {
          row--;
        }
  
        if (row >= 0) {
          table_.setRowSelectionInterval(row, row);
        }
      } finally {
        endBusy();
      }
    }
  }

  // The last component fills the dialog; the others are stacked above it.
  public boolean showDialog(Component[] components, String title) {
  
    JPanel panel = new JPanel(new BorderLayout());
    Box box = Box.createVerticalBox();
  
    for (int i = 0; i < components.length - 1; i++) {
        box.add(components[i]);
    }
  
    panel.add(box, BorderLayout.NORTH);
    panel.add(components[components.length - 1], BorderLayout.CENTER);
  
    return JOptionPane.showConfirmDialog(this, panel, title,
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
  }

  public void showEditSpeakerDialog(int row) {
    SpeakerProfile profile = dat_.getSpeakerProfile(row);
    SpeakerProperties properties = (speakerManager_ instanceof SpeakerManager) ?
      new SpeakerPropertiesXC(speakerManager_, profile) : new SpeakerProperties(profile);
    properties.showDialog(getLocalizedString(EDIT_SPEAKER_TITLE_RESOURCE));
  }

  /**
   * Modal: returns once the user dismisses the message.
   */
  public void showError(Object message) {
  
    JOptionPane.showMessageDialog(this, message, getLocalizedString(ERROR_TITLE_RESOURCE),
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Prefills the text and options from the previous search; with none, forward and from-cursor are
   * chosen. An empty text or Cancel starts no search.
   */
  public void showFindDialog() {
    TextPanel findPanel = createTextPanel(
      getLocalizedString(FIND_TEXT_RESOURCE), 20);
    JTextField textField = findPanel.getTextField();
  
    if (findContext_ != null)
      textField.setText(findContext_.text_);
  
    String optionsLabel = getLocalizedString(FIND_OPTIONS_RESOURCE);
    JPanel optionsPanel = new JPanel();
    optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
    optionsPanel.setBorder(BorderFactory.createTitledBorder(optionsLabel));
  
    boolean wholeWordOption = false;
    boolean wrapOption = false;
  
    if (findContext_ != null) {
          wholeWordOption = findContext_.wholeWord_;
          wrapOption = findContext_.wrap_;
        }
  
    String wholeWordOptionLabel = getLocalizedString(FIND_WHOLE_WORD_RESOURCE);
    final JCheckBox wholeWordCheckBox = new JCheckBox(wholeWordOptionLabel,
                                                wholeWordOption);
  
    String wrapOptionLabel = getLocalizedString(FIND_WRAP_RESOURCE);
    final JCheckBox wrapCheckBox = new JCheckBox(wrapOptionLabel, wrapOption);
  
    optionsPanel.add(wholeWordCheckBox);
    optionsPanel.add(wrapCheckBox);
  
    String directionLabel = getLocalizedString(FIND_DIRECTION_RESOURCE);
    String forwardLabel = getLocalizedString(FIND_FORWARD_RESOURCE);
    String backwardLabel = getLocalizedString(FIND_BACKWARD_RESOURCE);
    JPanel directionPanel = new JPanel();
    directionPanel.setLayout(new BoxLayout(directionPanel, BoxLayout.Y_AXIS));
    directionPanel.setBorder(BorderFactory.createTitledBorder(directionLabel));
  
    boolean forwardOption = true;
  
    if (findContext_ != null)
      forwardOption = findContext_.forward_;
  
    final JRadioButton forwardButton = new JRadioButton(forwardLabel, forwardOption);
    final JRadioButton backwardButton = new JRadioButton(backwardLabel, !forwardOption);
    directionPanel.add(forwardButton);
    directionPanel.add(backwardButton);
    final ButtonGroup directionGroup = new ButtonGroup();
    directionGroup.add(forwardButton);
    directionGroup.add(backwardButton);
  
    String originLabel = getLocalizedString(FIND_ORIGIN_RESOURCE);
    String fromCursorLabel = getLocalizedString(FIND_FROM_CURSOR_RESOURCE);
    String globalLabel = getLocalizedString(FIND_GLOBAL_RESOURCE);
    JPanel originPanel = new JPanel();
    originPanel.setLayout(new BoxLayout(originPanel, BoxLayout.Y_AXIS));
    originPanel.setBorder(BorderFactory.createTitledBorder(originLabel));
  
    boolean originOption = true;
  
    if (findContext_ != null)
      originOption = findContext_.fromCursor_;
  
    final JRadioButton fromCursorButton = new JRadioButton(fromCursorLabel,
                                                     originOption);
    final JRadioButton globalButton = new JRadioButton(globalLabel, !originOption);
    originPanel.add(fromCursorButton);
    originPanel.add(globalButton);
    final ButtonGroup originGroup = new ButtonGroup();
    originGroup.add(fromCursorButton);
    originGroup.add(globalButton);
  
    Component[] comps = new Component[] {
      findPanel,
      optionsPanel,
      directionPanel,
      originPanel
    };
    String title = getLocalizedString(FIND_TITLE_RESOURCE);
  
    if (showDialog(comps, title)) {
      String text = textField.getText();
  
      if (text.length() != 0) {
        find(text, wholeWordCheckBox.isSelected(), forwardButton.isSelected(),
                 fromCursorButton.isSelected(), wrapCheckBox.isSelected());
      }
    }
  }

  public void showInfo(Object message) {
  
    JOptionPane.showMessageDialog(this, message, getLocalizedString(INFO_TITLE_RESOURCE),
        JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * The same field panels are reused on each pass, so after an empty-id or duplicate error the
   * dialog reopens with the typed values.
   */
  public void showNewSpeakerDialog() {
    TextPanel idPanel = createTextPanel(getLocalizedString(ID_COLUMN_RESOURCE), 30);
    JTextField idField = idPanel.getTextField();
  
    TextPanel namePanel = createTextPanel(getLocalizedString(NAME_COLUMN_RESOURCE), 30);
    JTextField nameField = namePanel.getTextField();
  
    TextPanel variantPanel = createTextPanel(getLocalizedString(VARIANT_COLUMN_RESOURCE), 30);
    JTextField variantField = variantPanel.getTextField();
  
    Component[] comps = new Component[]{idPanel, namePanel, variantPanel};
    String title = getLocalizedString(NEW_SPEAKER_TITLE_RESOURCE);
  
    while (showDialog(comps, title)) {
      String id = idField.getText().trim();
      String name = nameField.getText().trim();
      String variant = variantField.getText().trim();
  
      if (id.length() == 0) {
        showError(getLocalizedString(EMPTY_ID_RESOURCE));
        
        continue;
      }
  
      beginBusy();
  
      try {
        newSpeakerProfile(id, name, variant);
        // The new profile is the last row because addRow appends; all its columns are then
        // selected.
        showRow(dat_.getRowCount() - 1);
        table_.setColumnSelectionInterval(0, dat_.getColumnCount() - 1);
        return;
      } catch (IllegalArgumentException f1_) {
          showError(getLocalizedString(DUPLICATE_PROFILE_RESOURCE));
          continue;
        } finally {
            endBusy();
          }
    }
  }

  /**
   * Deferred so that it runs after pending model events. It scrolls the row's first cell into view
   * and selects the row, which also updates the RowActions.
   */
  protected void showRow(final int row) {
  
    SwingUtilities.invokeLater(
      new Runnable() {
            public void run() {
              table_.scrollRectToVisible(table_.getCellRect(row, 0, true));
              table_.setRowSelectionInterval(row, row);
            }
          });
  }

  /**
   * Modal like showError and showInfo, differing only in title and icon.
   */
  public void showWarning(Object message) {
  
    JOptionPane.showMessageDialog(this, message,
        getLocalizedString(WARNING_TITLE_RESOURCE),
        JOptionPane.WARNING_MESSAGE);
  }
}
