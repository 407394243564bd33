/*
 * Holds the English texts of the configuration tools as key-to-text rows and offers static helpers
 * that read them and show modal Swing dialogs. Every lookup goes through getLocalizedString, which
 * reads the bundle that getResources loads once under this class's name. formatLocalizedString
 * adds MessageFormat substitution, and the confirm, error and warning helpers take their titles
 * from the three title keys. The two file helpers share one JFileChooser made on first use, and
 * both lazy caches are created under the class lock.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.base.Log;

import java.awt.Component;
import java.io.File;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Resources of the speaker and dictionary tools (DictConfig, UserConfig, UserTree, SpeakerConfig),
 * and the static dialog helpers they share. Texts passed through formatLocalizedString use
 * MessageFormat syntax, so an apostrophe there is written ''.
 */
public class GUIRes extends ListResourceBundle
	{
	/**
	 * These keys serve both as rows of contents_ and as the titles the dialog helpers look up, so
	 * their texts become the titles of the confirm, error and warning dialogs.
	 */
	public static final String CONFIRM_TITLE_RESOURCE = "Title.Confirm";
	public static final String ERROR_TITLE_RESOURCE = "Title.Error";
	public static final String WARNING_TITLE_RESOURCE = "Title.Warning";

	/**
	 * Rows are grouped by tool: generic titles and menus, then Title, Button, Menu, Prompt and Msg
	 * keys infixed with DictConfig or UserConfig, then keys prefixed SpeakerConfig. The same
	 * English text under two keys, such as Title.Confirm and SpeakerConfig.Title.Confirm, is two
	 * separate entries, so changing one leaves the other. Rows holding '' or {0} must be read
	 * through formatLocalizedString, because getLocalizedString returns them with the '' still
	 * doubled.
	 */
	private static final Object[][] contents_ = {
	{ CONFIRM_TITLE_RESOURCE, "Confirm" },
	{ ERROR_TITLE_RESOURCE, "Error" },
	{ WARNING_TITLE_RESOURCE, "Warning" },
	{ "Menu.File", "File" },
	{ "Menu.Edit", "Edit" },
	{ "Menu.File.Close", "Close" },

	{ "Title.DictConfig.App", "Dictionary Configuration" },
	{ "Title.DictConfig.LookUp", "Look up" },
	{ "Title.DictConfig.NewWords", "New words" },
	{ "Title.DictConfig.RemovedWords", "Removed words" },
	{ "Title.DictConfig.Column.Active", "Active" },
	{ "Title.DictConfig.Column.WrittenText", "Written form" },
	{ "Title.DictConfig.Column.SpokenText", "Spoken form" },
	{ "Button.DictConfig.Import", "Import..." },
	{ "Button.DictConfig.Export", "Export..." },
	{ "Menu.DictConfig.Delete", "Delete" },
	{ "Prompt.DictConfig.Delete", "Delete ''{0}''?" },
	{ "Prompt.DictConfig.DeleteAll", "Delete the selected words?" },
	{ "Msg.DictConfig.EmptySpokenText", "The spoken form must not be empty." },
	{ "Msg.DictConfig.EmptyWrittenText", "The written form must not be empty." },
	{ "Msg.DictConfig.InvalidWord", "The recognizer does not accept this word:" },
	{ "Msg.DictConfig.BadImportHeader", "Not a word list: the first line must be \"#Dict [encoding]\" or an XML declaration, not ''{0}''." },
	{ "Msg.DictConfig.BadImportEntry", "Bad word list entry: ''{0}''" },

	{ "Title.UserConfig.App", "User Profiles" },
	{ "Title.UserConfig.Type.Group", "Group" },
	{ "Title.UserConfig.Type.Speaker", "Speaker" },
	{ "Title.UserConfig.GroupChooser", "Choose a Group" },
	{ "Title.UserConfig.NewProfile", "New Profile" },
	{ "Title.UserConfig.CopyProfile", "Copy Profile" },
	{ "Title.UserConfig.Field.Id", "Id:" },
	{ "Title.UserConfig.Field.Name", "Name:" },
	{ "Title.UserConfig.Field.Variant", "Variant:" },
	{ "Menu.UserConfig.Edit.ToggleCurrentSpeaker", "Current Speaker" },
	{ "Menu.UserConfig.Edit.CommitCurrentProfile", "Commit Current Profile" },
	{ "Menu.UserConfig.Edit.NewProfile", "New Profile..." },
	{ "Menu.UserConfig.Edit.CopyProfile", "Copy Profile..." },
	{ "Menu.UserConfig.Edit.DeleteProfile", "Delete Profile" },
	{ "Menu.UserConfig.Edit.SaveProfile", "Save Profile" },
	{ "Menu.UserConfig.Edit.RevertProfile", "Revert Profile" },
	{ "Prompt.UserConfig.DeleteGroup", "Delete group ''{0}'' and all profiles in it?" },
	{ "Prompt.UserConfig.DeleteSpeaker", "Delete speaker ''{0}''?" },
	{ "Prompt.UserConfig.SaveProfile", "Save profile ''{0}''?" },
	{ "Prompt.UserConfig.RevertProfile", "Discard the changes to profile ''{0}''?" },
	{ "Prompt.UserConfig.CopyProfile", "Copy the changes of ''{0}'' to a new profile?" },
	{ "Prompt.UserConfig.ReloadProfile", "Reload profile ''{0}''?" },
	{ "Prompt.UserConfig.CopyDictOnly", "Copy the word lists only" },
	{ "Prompt.UserConfig.MergeChanges", "Merge the unsaved changes into it?" },
	{ "Msg.UserConfig.GroupCreated", "Group ''{0}'' created in ''{1}''." },
	{ "Msg.UserConfig.SpeakerCreated", "Speaker ''{0}'' created in ''{1}''." },
	{ "Msg.UserConfig.GroupDeleted", "Group ''{0}'' deleted." },
	{ "Msg.UserConfig.SpeakerDeleted", "Speaker ''{0}'' deleted." },
	{ "Msg.UserConfig.ActivatingSpeaker", "Speaker ''{0}'' has unsaved changes." },
	{ "Msg.UserConfig.DeactivatingSpeaker", "The current speaker ''{0}'' has unsaved changes." },
	{ "Msg.UserConfig.ProfileActivated", "Profile ''{0}'' was made current while it had unsaved changes." },
	{ "Msg.UserConfig.ProfileModified", "Profile ''{0}'' has unsaved changes." },
	{ "Msg.UserConfig.ProfileModifiedExternally", "Profile ''{0}'' was changed by another program." },
	{ "Msg.UserConfig.ProfileReloaded", "Profile ''{0}'' reloaded." },
	{ "Msg.UserConfig.ProfileSaved", "Profile ''{0}'' saved." },
	{ "Msg.UserConfig.ProfileReverted", "Profile ''{0}'' reverted." },
	{ "Msg.UserConfig.ProfileReset", "The recognizer now uses the stored ''{0}''." },
	{ "Msg.UserConfig.ProfileCopied", "Profile ''{0}'' copied to ''{1}''." },
	{ "Msg.UserConfig.TemporaryProfileDiscarded", "The changes to the temporary profile of ''{0}'' are no longer current." },
	{ "Msg.UserConfig.CurrentProfileCommitted", "Current profile committed to the recognizer." },
	{ "Msg.UserConfig.SaveFailed", "Can''t save profile ''{0}''." },
	{ "Msg.UserConfig.EmptyId", "Enter an id." },
	{ "Msg.UserConfig.ReservedId", "The id ''{0}'' is reserved." },
	{ "Msg.UserConfig.DuplicateId", "A profile with id ''{0}'' already exists." },

	{ "SpeakerConfig.Title", "Speaker Configuration" },
	{ "SpeakerConfig.Action.Close", "Close" },
	{ "SpeakerConfig.Action.DeleteSpeaker", "Delete" },
	{ "SpeakerConfig.Action.EditSpeaker", "Edit..." },
	{ "SpeakerConfig.Action.NewSpeaker", "New..." },
	{ "SpeakerConfig.Action.CopySpeaker", "Copy..." },
	{ "SpeakerConfig.Action.SaveSpeaker", "Save" },
	{ "SpeakerConfig.Action.RevertSpeaker", "Revert" },
	{ "SpeakerConfig.Action.Find", "Find..." },
	{ "SpeakerConfig.Action.FindNext", "Find Next" },
	{ "SpeakerConfig.Column.Active", "Active" },
	{ "SpeakerConfig.Column.Id", "Id" },
	{ "SpeakerConfig.Column.Name", "Name" },
	{ "SpeakerConfig.Column.Variant", "Variant" },
	{ "SpeakerConfig.Column.Warp", "Warp" },
	{ "SpeakerConfig.Menu.File", "File" },
	{ "SpeakerConfig.Menu.Edit", "Edit" },
	{ "SpeakerConfig.Message.ClosePrompt", "Close the speaker configuration?" },
	{ "SpeakerConfig.Message.DeactivateSpeakerPrompt", "Speaker ''{0}'' will no longer be current." },
	{ "SpeakerConfig.Message.DeleteSpeakerPrompt", "Delete speaker ''{0}''?" },
	{ "SpeakerConfig.Message.DuplicateProfile", "A speaker with this id already exists." },
	{ "SpeakerConfig.Message.EmptyId", "Enter an id." },
	{ "SpeakerConfig.Message.NotNumber", "''{0}'' is not a number." },
	{ "SpeakerConfig.Message.SaveSpeakerPrompt", "Save its changes?" },
	{ "SpeakerConfig.Message.SpeakerReverted", "Speaker ''{0}'' reverted." },
	{ "SpeakerConfig.Message.SpeakerSaved", "Speaker ''{0}'' saved." },
	{ "SpeakerConfig.Title.CopySpeaker", "Copy Speaker ''{0}''" },
	{ "SpeakerConfig.Title.Confirm", "Confirm" },
	{ "SpeakerConfig.Title.EditSpeaker", "Edit Speaker" },
	{ "SpeakerConfig.Title.Error", "Error" },
	{ "SpeakerConfig.Title.Find", "Find" },
	{ "SpeakerConfig.Title.Info", "Information" },
	{ "SpeakerConfig.Title.NewSpeaker", "New Speaker" },
	{ "SpeakerConfig.Title.Warning", "Warning" },
	{ "SpeakerConfig.Find.Text", "Find:" },
	{ "SpeakerConfig.Find.Options", "Options" },
	{ "SpeakerConfig.Find.WholeWord", "Whole word" },
	{ "SpeakerConfig.Find.WrapAround", "Wrap around" },
	{ "SpeakerConfig.Find.Direction", "Direction" },
	{ "SpeakerConfig.Find.Forward", "Forward" },
	{ "SpeakerConfig.Find.Backward", "Backward" },
	{ "SpeakerConfig.Find.Origin", "Origin" },
	{ "SpeakerConfig.Find.FromCursor", "From cursor" },
	{ "SpeakerConfig.Find.Global", "Entire list" },
	{ "SpeakerConfig.Find.NotFound", "''{0}'' not found." } };

	/**
	 * Loaded on first use by getResources and kept for the life of the class, so the default
	 * locale at that first lookup holds from then on.
	 */
	private static ResourceBundle bundle_;

	/**
	 * Created on first use by getFileChooser and shared by both file helpers.
	 */
	private static JFileChooser fileChooser_;

	public Object[][] getContents()
		{
		return contents_;
		}

	/**
	 * OK gives 0 (JOptionPane.OK_OPTION).
	 */
	public static int askOKCancel(Component parent, Object value)
		{
		// Cancel gives 2 and closing the dialog -1. The dialog is modal, so the call returns only
		// once the user answers.
		return JOptionPane.showConfirmDialog(parent, value,
			getLocalizedString(CONFIRM_TITLE_RESOURCE), JOptionPane.OK_CANCEL_OPTION);
		}

	/**
	 * Yes gives 0, No 1, Cancel 2 and closing the dialog -1.
	 */
	public static int askYesNoCancel(Component parent, Object value)
		{
		return JOptionPane.showConfirmDialog(parent, value,
			getLocalizedString(CONFIRM_TITLE_RESOURCE), JOptionPane.YES_NO_CANCEL_OPTION);
		}

	public static String formatLocalizedString(String key, Object[] args)
		{
		// A missing key is used as the pattern, so the key comes back unchanged when it has no
		// braces or apostrophes. Example: key Prompt.DictConfig.Delete with args {"cat"} turns
		// Delete ''{0}''? into Delete 'cat'?.
		return MessageFormat.format(getLocalizedString(key), args);
		}

	public static Collator getCollator()
		{
		// The collator comes from ResourceManager, not from this bundle.
		return ResourceManager.getCollator();
		}

	/**
	 * The chooser is shared, so the last directory carries over; a null filter accepts every file.
	 */
	private static synchronized JFileChooser getFileChooser(FileFilter filter)
		{
		if (fileChooser_ == null)
			{
			fileChooser_ = new JFileChooser();
			// The first chooser opens in the JVM's working directory, the user.dir property.
			fileChooser_.setCurrentDirectory(new File(System.getProperty("user.dir")));
			}
		// Removing the previous call's filters first keeps one caller's filter out of another's
		// dialog. resetChoosableFileFilters keeps the accept-all filter.
		fileChooser_.resetChoosableFileFilters();
		// setFileFilter also adds the filter to the choosable list and selects it.
		if (filter != null)
			fileChooser_.setFileFilter(filter);
		return fileChooser_;
		}

	/**
	 * Returns null when the user cancels.
	 */
	public static File getFileToOpen(Component parent, FileFilter filter)
		{
		// Only the chooser setup holds the class lock; the modal dialog is shown outside it.
		JFileChooser chooser = getFileChooser(filter);
		// Cancel, closing the dialog and an error all differ from APPROVE_OPTION and give null.
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile();
		}

	public static File getFileToSave(Component parent, FileFilter filter)
		{
		JFileChooser chooser = getFileChooser(filter);
		// Works like getFileToOpen but with a save dialog. The chosen file is returned whether or
		// not it exists yet.
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile();
		}

	/**
	 * A missing key is logged and the key itself is returned.
	 */
	public static String getLocalizedString(String key)
		{
		try
			{
			// getResources sits inside the try, so a bundle that can't be found is handled like a
			// missing key.
			return getResources().getString(key);
			}
		catch (MissingResourceException e)
			{
			Log.getErr().writeln("*** WARNING: Missing resource for: " + key);
			// Example: getLocalizedString("Title.Unknown") logs *** WARNING: Missing resource for:
			// Title.Unknown and returns Title.Unknown, so the key text shows in the interface
			// instead of the call failing.
			return key;
			}
		}

	private static synchronized ResourceBundle getResources()
		{
		// getBundle is given this class's own name and the default locale, so it finds this
		// ListResourceBundle. The class lock makes concurrent first calls load it only once.
		if (bundle_ == null)
			bundle_ = ResourceBundle.getBundle(GUIRes.class.getName());
		return bundle_;
		}

	/**
	 * Returns true only when OK is pressed.
	 */
	public static boolean showDialog(Component parent, Object value, String title)
		{
		// The title is used as given rather than looked up, and PLAIN_MESSAGE shows no icon.
		// Cancel and closing the dialog both give false.
		return JOptionPane.showConfirmDialog(parent, value, title,
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
		}

	public static void showError(Component parent, Object value)
		{
		// value may be a String or any other object JOptionPane can show, such as a component. The
		// title comes from the Title.Error row.
		JOptionPane.showMessageDialog(parent, value,
			getLocalizedString(ERROR_TITLE_RESOURCE), JOptionPane.ERROR_MESSAGE);
		}

	public static void showWarning(Component parent, Object value)
		{
		// Works like showError, with the Title.Warning row as title and a warning icon.
		JOptionPane.showMessageDialog(parent, value,
			getLocalizedString(WARNING_TITLE_RESOURCE), JOptionPane.WARNING_MESSAGE);
		}
	}
