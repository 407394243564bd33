package com.jalmevan.xcalibur.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the desktop programs as a user would: starts them on the shipped configuration (with the profile
 * folder in a temporary directory), finds their components, and answers their modal dialogs.
 */
public class SwingDriver {

    /** Points javax.speech.Central and the engine at the shipped XCalibur.xml, with profiles kept in dir. */
    public static void configure(File dir) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/xcalibur/XCalibur.xml")), StandardCharsets.UTF_8);
        File profiles = new File(dir, "profiles");
        File config = new File(dir, "XCalibur.xml");
        Files.write(config.toPath(), xml.replace("profileDbName=\"profiles\"",
                "profileDbName=\"" + profiles.getAbsolutePath() + "\"").getBytes(StandardCharsets.UTF_8));
        Files.copy(Paths.get("src/main/xcalibur/speech.properties"), new File(dir, "speech.properties").toPath());
        System.setProperty("user.home", dir.getAbsolutePath());
        System.setProperty("xcalibur.config", config.getAbsolutePath());
    }

    public static <T> T onEdt(Callable<T> c) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return c.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs r on the event thread without waiting, for actions that open a modal dialog. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** The first component of the class inside c (c included) that matches, or null. */
    public static <T> T find(Component c, Class<T> cls, Predicate<T> p) {
        if (cls.isInstance(c) && p.test(cls.cast(c))) {
            return cls.cast(c);
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                T found = find(k, cls, p);
                if (found != null) {
                    return found;
                }
            }
        }
        if (c instanceof Window) {
            for (Window w : ((Window) c).getOwnedWindows()) {
                T found = find(w, cls, p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T> T find(Component c, Class<T> cls) {
        return find(c, cls, x -> true);
    }

    /** Waits up to 20 s for a showing window of the class that matches. */
    public static <T extends Window> T window(Class<T> cls, Predicate<T> p) throws Exception {
        for (int i = 0; i < 400; i++) {
            T found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && cls.isInstance(w) && p.test(cls.cast(w))) {
                        return cls.cast(w);
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " showing");
    }

    /** The modal dialog showing now (waits for it). */
    public static Dialog dialog() throws Exception {
        return window(Dialog.class, d -> d.isModal());
    }

    /** Clicks the button with that text in c. */
    public static void click(Component c, String text) throws Exception {
        AbstractButton b = onEdt(() -> find(c, AbstractButton.class, x -> text.equals(x.getText())));
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        onEdt(() -> b.doClick());
    }

    /** Waits for a modal dialog, types text into its first text field (if text is not null) and clicks the
     * button; returns the dialog's text. */
    public static String answer(String text, String button) throws Exception {
        Dialog d = dialog();
        String shown = onEdt(() -> texts(d));
        if (text != null) {
            onEdt(() -> find(d, JTextComponent.class, x -> x.isEditable()).setText(text));
        }
        click(d, button);
        for (int i = 0; i < 200 && d.isShowing(); i++) {
            Thread.sleep(25);
        }
        return shown;
    }

    /** The text of every label, text component and option pane message inside c. */
    public static String texts(Component c) {
        StringBuilder b = new StringBuilder();
        if (c instanceof javax.swing.JLabel) {
            b.append(((javax.swing.JLabel) c).getText()).append('\n');
        } else if (c instanceof JTextComponent) {
            b.append(((JTextComponent) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                b.append(texts(k));
            }
        }
        return b.toString();
    }

    /** Clicks the menu item with that text in the frame's menu bar (later, as it may open a dialog). */
    public static void menu(javax.swing.JFrame f, String text) throws Exception {
        javax.swing.JMenuItem item = onEdt(() -> {
            javax.swing.JMenuBar mb = f.getJMenuBar();
            for (int i = 0; i < mb.getMenuCount(); i++) {
                for (Component c : mb.getMenu(i).getMenuComponents()) {
                    if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) c).getText())) {
                        return (javax.swing.JMenuItem) c;
                    }
                }
            }
            return null;
        });
        if (item == null) {
            throw new AssertionError("no menu item " + text);
        }
        later(() -> item.doClick());
    }

    /** Waits for the file chooser dialog and chooses the file. */
    public static void chooseFile(File file) throws Exception {
        javax.swing.JFileChooser chooser = find(dialog(), javax.swing.JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Waits up to 20 s until the condition, checked on the event thread, holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (onEdt(condition)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the events queued so far have run. */
    public static void idle() throws Exception {
        onEdt(() -> { });
    }
}
