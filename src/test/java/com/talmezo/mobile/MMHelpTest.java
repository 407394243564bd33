/*
 * Signs in against LocalApp and dictates in a new document so that the author becomes known, then
 * walks the help screens. The drawer's Help opens MMHelpActivity with two categories. A category
 * click opens another MMHelpActivity listing the author's entries, and an entry click opens
 * MMHelpDetailActivity. The help helper builds each MMHelpActivity from its intent and returns its
 * list.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.document.FesrScreen;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.plugins.RxJavaHooks;

/**
 * Help from the drawer lists the live-recognition author's abbreviations and text insertions
 * (their spoken forms) and shows what one writes.
 */
@RunWith(RobolectricTestRunner.class)
public class MMHelpTest {

    /**
     * Resetting RxJavaHooks after each test clears scheduler hooks set during the test, so they do
     * not carry over into later tests.
     */
    @After
    public void resetSchedulers() {
        RxJavaHooks.reset();
    }

    @Test
    public void helpListsTheAuthorsAbbreviationsAndInsertions() throws Exception {
        // The settings file path is set as a system property before LocalApp is created.
        System.setProperty("cds.settings", "stubs/native/cds-settings.properties");
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            // Dictating with live recognition makes the author known.
            FesrScreen.openNewDocument(nav, "doe ");

            nav.onNavigationDrawerItemSelected(R.string.title_help);
            ListView all = help(shadowOf(nav).getNextStartedActivity());
            assertEquals("Abbreviations", all.getAdapter().getItem(0));
            assertEquals("Text Insertions", all.getAdapter().getItem(1));

            shadowOf(all).performItemClick(0);
            ListView abbreviations = help(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(2, abbreviations.getAdapter().getCount());
            // The two abbreviations may come in either order, so the index of "b p" is found first
            // and reused for the click.
            int bp = "b p".equals(((MMHelpEntry) abbreviations.getAdapter().getItem(0)).mHelpText) ? 0 : 1;
            assertEquals("b p", ((MMHelpEntry) abbreviations.getAdapter().getItem(bp)).mHelpText);

            shadowOf(abbreviations).performItemClick(bp);
            Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            MMHelpDetailActivity shown = Robolectric.buildActivity(MMHelpDetailActivity.class, detail).setup().get();
            assertEquals("b p", shown.getTitle().toString());
            assertEquals("blood pressure", LocalApp.texts(shown.findViewById(android.R.id.content)).trim());
        }
    }

    private static ListView help(Intent intent) {
        assertEquals(MMHelpActivity.class.getName(), intent.getComponent().getClassName());
        MMHelpActivity help = Robolectric.buildActivity(MMHelpActivity.class, intent).setup().get();
        return help.findViewById(R.id.mm_help_list);
    }
}
