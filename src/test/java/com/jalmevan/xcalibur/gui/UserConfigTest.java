/*
 * Starts UserConfig on a temporary profile folder and works on its profile tree through menu items
 * and the modal dialogs they open. The test creates and saves a named speaker, creates and deletes
 * a second one, and makes the first speaker current. It then disposes the frame, starts the
 * program again and checks what was kept in the folder.
 */
package com.jalmevan.xcalibur.gui;

import static com.jalmevan.xcalibur.gui.SwingDriver.answer;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.idle;
import static com.jalmevan.xcalibur.gui.SwingDriver.menu;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static com.jalmevan.xcalibur.gui.SwingDriver.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalmevan.xcalibur.recognition.DbUserProfile;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The profile tree of UserConfig comes from the profile folder; a speaker is created, given a name and
 * variant, made current, another one deleted, and the profiles are there again when the program restarts.
 */
public class UserConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static JFrame start(JFrame previous) throws Exception {
        // main runs on its own thread so the test goes on while the program starts; window then
        // waits up to 20 s for a frame holding a UserConfig.
        new Thread(() -> UserConfig.main(new String[0])).start();
        // Excluding the previous frame keeps a restart from finding the first program's frame.
        return window(JFrame.class, f -> f != previous && find(f, UserConfig.class) != null);
    }

    private static void select(UserTree tree, String key) throws Exception {
        onEdt(() -> tree.setSelectedNode(tree.getNode(key)));
    }

    private static String item(String resource) {
        return GUIRes.getLocalizedString(resource);
    }

    @Test
    public void speakersAreCreatedRenamedMadeCurrentDeletedAndKept() throws Exception {
        SwingDriver.configure(tmp.getRoot());
        JFrame frame = start(null);
        UserConfig config = find(frame, UserConfig.class);
        UserTree tree = config.getUserTree();
        // the profile folder starts with the root group and the default speaker's group below it
        assertEquals("__root", onEdt(() -> tree.getRootNode().getRecord().getProfile().getKey()));
        // The default speaker's parent node is the root group.
        assertEquals("__root", onEdt(() -> tree.getNode("default").getParentNode().getRecord().getProfile().getKey()));

        select(tree, "default");
        // New Profile creates the speaker under the selected default node; the answer types its
        // key.
        menu(frame, item(UserConfig.NEW_PROFILE_MENU_RESOURCE));
        answer("alice", "OK");
        JTextField name = find(config.getUserDisplay(), JTextField.class);
        // The first text field of the display is the name and the next different one is the
        // variant.
        JTextField variant = find(config.getUserDisplay(), JTextField.class, f -> f != name);
        onEdt(() -> {
            name.setText("Alice Smith");
            variant.setText("headset");
        });
        menu(frame, item(UserConfig.SAVE_PROFILE_MENU_RESOURCE));
        // A null answer types nothing and only confirms the dialog with OK.
        answer(null, "OK");

        select(tree, "default");
        menu(frame, item(UserConfig.NEW_PROFILE_MENU_RESOURCE));
        answer("bob", "OK");
        assertNotNull(onEdt(() -> tree.getNode("bob")));
        // Delete acts on the selection, and bob is gone afterwards, so the new profile was the one
        // selected.
        menu(frame, item(UserConfig.DELETE_PROFILE_MENU_RESOURCE));
        answer(null, "OK");
        assertNull(onEdt(() -> tree.getNode("bob")));

        select(tree, "alice");
        menu(frame, item(UserConfig.TOGGLE_CURRENT_SPEAKER_MENU_RESOURCE));
        // idle lets the menu click, queued with invokeLater, run before the current node is read.
        idle();
        assertEquals("alice", onEdt(() -> tree.getCurrentNode().getRecord().getProfile().getKey()));
        onEdt(() -> frame.dispose());

        // a second start reads the profile folder again
        JFrame again = start(frame);
        UserTree tree2 = find(again, UserConfig.class).getUserTree();
        assertNull(onEdt(() -> tree2.getNode("bob")));
        DbUserProfile alice = onEdt(() -> tree2.getNode("alice").getRecord().getProfile());
        assertEquals("Alice Smith", alice.getSpeakerName());
        assertEquals("headset", alice.getVariantName());
        // The parent group is default because alice was created while default was selected.
        assertEquals("default", alice.getParentGroup());
    }
}
