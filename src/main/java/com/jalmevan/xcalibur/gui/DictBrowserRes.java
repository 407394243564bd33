/*
 * Supplies the English texts of a dictionary browser as a ListResourceBundle. Every key starts
 * with "DictBrowser." and names a window or dialog title, menu, action, column heading, prompt or
 * find option. Texts holding {0} are MessageFormat patterns whose argument MessageFormat fills in.
 */
package com.jalmevan.xcalibur.gui;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getString on this bundle searches this table by exact key. It throws
 * MissingResourceException for a key found neither here nor in a parent bundle.
 */
public class DictBrowserRes extends ListResourceBundle
    {
    /**
     * Quotes are doubled in the texts that go through MessageFormat.
     */
    private static final Object[][] contents_ = {
	{ "DictBrowser.Title", "Dictionary Browser" },
	{ "DictBrowser.Title.Confirm", "Confirm" },
	{ "DictBrowser.Title.Error", "Error" },
	{ "DictBrowser.Title.Info", "Information" },
	{ "DictBrowser.Title.Warning", "Warning" },
	{ "DictBrowser.Title.Find", "Find" },
	{ "DictBrowser.Title.NewEntry", "New Entry" },
	{ "DictBrowser.Menu.File", "File" },
	{ "DictBrowser.Menu.Edit", "Edit" },
	{ "DictBrowser.Action.Open", "Open..." },
	{ "DictBrowser.Action.Save", "Save" },
	{ "DictBrowser.Action.SaveAs", "Save As..." },
	{ "DictBrowser.Action.Close", "Close" },
	{ "DictBrowser.Action.Import", "Import..." },
	{ "DictBrowser.Action.DeleteEntry", "Delete Entry" },
	{ "DictBrowser.Action.InsertEntry", "Insert Entry..." },
	{ "DictBrowser.Action.AddEntry", "Add Entry..." },
	{ "DictBrowser.Action.Find", "Find..." },
	{ "DictBrowser.Action.FindNext", "Find Next" },
	{ "DictBrowser.Column.Word", "Word" },
	{ "DictBrowser.Column.Pronunciation", "Pronunciation" },
	{ "DictBrowser.Message.ClosePrompt", "Close the dictionary browser?" },
	{ "DictBrowser.Message.DeleteEntryPrompt", "Delete entry ''{0}''?" },
	{ "DictBrowser.Find.Text", "Find:" },
	{ "DictBrowser.Find.Options", "Options" },
	{ "DictBrowser.Find.WholeWord", "Whole word" },
	{ "DictBrowser.Find.WrapAround", "Wrap around" },
	{ "DictBrowser.Find.Direction", "Direction" },
	{ "DictBrowser.Find.Forward", "Forward" },
	{ "DictBrowser.Find.Backward", "Backward" },
	{ "DictBrowser.Find.Origin", "Origin" },
	{ "DictBrowser.Find.FromCursor", "From cursor" },
	{ "DictBrowser.Find.Global", "Entire dictionary" },
	{ "DictBrowser.Find.NotFound", "''{0}'' not found." } };

    public Object[][] getContents()
        {
        // The array itself is returned, not a copy.
        return contents_;
        }

    }
