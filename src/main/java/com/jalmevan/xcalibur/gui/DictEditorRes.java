/*
 * Extends the parent resource table with reading, written-form and pronunciation-generation
 * labels, merging both arrays once and caching the result in a static field shared by all
 * instances.
 */
package com.jalmevan.xcalibur.gui;

public class DictEditorRes extends DictBrowserRes
    {
    private static Object[][] contents_ = null;
    private static final Object[][] extraContents_ = {
	{ "DictBrowser.Column.Reading", "Reading" },
	{ "DictBrowser.Column.Written", "Written form" },
	{ "DictBrowser.Action.GeneratePronunciation", "Generate Pronunciation" },
	{ "DictBrowser.Title.GeneratePronunciation", "Generate Pronunciation" },
	{ "DictBrowser.Message.GeneratePronunciationFailed", "Can''t generate pronunciation for ''{0}''" } };

    public Object[][] getContents()
        {
        // Built on first use from super.getContents(); parent rows come first, then the extra
        // rows.
        if( contents_ == null )
            {
            Object[][] contents = super.getContents();
            contents_ = new Object[contents.length+extraContents_.length][];

            System.arraycopy( contents, 0, contents_, 0, contents.length );
            System.arraycopy( extraContents_, 0, contents_, contents.length, extraContents_.length );
            }
        return contents_;
        }

    }
