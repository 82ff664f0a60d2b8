/*
 * Test helper that starts the application through MyClass.main and then finds and drives its Swing
 * components by walking the component tree. Actions are posted to the event thread, and results
 * are observed by polling through waitFor until the log, a window or a dialog shows the expected
 * state. start must run before anything that uses main, log or field. The served folder feeds the
 * stub server started by startServer.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.manager.DirManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.Socket;
import java.util.Collections;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Drives MainUI as MyClass starts it: buttons, menus, dropped files, dialogs, the log.
 */
class Ui {

    static final File SERVED = new File("target/served");
    static final File DEVICE = new File("target/stubs-state/device");
    static final File OPEN_LOG = new File("target/stubs-state/open.log");
    /**
     * Set by start; the other helpers read the main window, the first text area (the log) and the
     * first text field (the drop target).
     */
    static JFrame main;
    static JTextArea log;
    static JTextField field;
    private static Process server;

    static void start() throws Exception {
        MyClass.main(new String[0]);
        main = (JFrame) window("XScanner");
        // Waiting for the 清理缓存 button ensures the content is built before the log and field are
        // looked up.
        waitFor(() -> find(main, AbstractButton.class, "清理缓存"), "main window");
        log = find(main, JTextArea.class, null);
        field = find(main, JTextField.class, null);
    }

    /**
     * The stand-in of the update server and the app-info service, serving target/served.
     */
    static void startServer() throws Exception {
        SERVED.mkdirs();
        // Runs the single-file source with the served folder as its argument. The shutdown hook
        // stops it even if tearDown never runs.
        server = new ProcessBuilder("java", "stubs/StubServer.java", SERVED.getPath()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(Ui::stopServer));
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                // not yet listening
            }
        }
        fail("stub server did not start");
    }

    static void stopServer() {
        if (server != null) {
            server.destroy();
            try {
                server.waitFor();
            } catch (InterruptedException ignored) {
            }
        }
    }

    static void serve(String path, String content) throws Exception {
        Fixtures.write(SERVED, Collections.singletonMap(path, content));
    }

    static Window window(String titlePrefix) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                String title = w instanceof Frame ? ((Frame) w).getTitle() : ((JDialog) w).getTitle();
                // Matches the first showing window whose title starts with the prefix, so a prefix
                // such as "扫描结果 " finds a result window whatever file it shows.
                if (w.isShowing() && title != null && title.startsWith(titlePrefix)) {
                    return w;
                }
            }
            return null;
        }, "window " + titlePrefix);
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container container, Class<T> type, String text) {
        // The search is depth-first and returns the first match. A JMenu's items are reached
        // through getMenuComponents, since they are not among its children. With text null any
        // component of the type matches; otherwise it must be a button whose text, trimmed, equals
        // text.
        for (Component c : container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents()) {
            if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(String.valueOf(((AbstractButton) c).getText()).trim()))) {
                return (T) c;
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void edt(Runnable runnable) {
        // Does not wait, so callers observe the effect afterwards through waitFor.
        SwingUtilities.invokeLater(runnable);
    }

    static void click(String text) {
        click(main, text);
    }

    static void click(Container container, String text) {
        AbstractButton button = find(container, AbstractButton.class, text);
        // If no button has that text, the method reference on a null receiver throws
        // NullPointerException here.
        edt(button::doClick);
    }

    /**
     * The keyword menu items answer a mouse press.
     */
    static void press(String item) {
        JMenuItem menuItem = find(main.getJMenuBar(), JMenuItem.class, item);
        // Dispatches the press directly to the item instead of clicking it.
        edt(() -> menuItem.dispatchEvent(new MouseEvent(menuItem, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
    }

    static void menu(String text) {
        JMenu menu = find(main.getJMenuBar(), JMenu.class, text);
        edt(() -> {
            // Selecting fires the menu's selected listeners, and deselecting closes it again.
            menu.setSelected(true);
            menu.setSelected(false);
        });
    }

    /**
     * Drops the file on the field, as a drag from the desktop does.
     */
    static void choose(File file) throws Exception {
        Transferable transferable = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Collections.singletonList(file.getAbsoluteFile());
            }
        };
        // The import runs through the field's own TransferHandler and is awaited, so the field
        // reflects the drop when this returns.
        SwingUtilities.invokeAndWait(() -> field.getTransferHandler().importData(field, transferable));
    }

    /**
     * Returns the whole log, so callers can assert on text logged before the expected line.
     */
    static String waitLog(String expected) throws Exception {
        waitFor(() -> log.getText().contains(expected) ? expected : null, "log: " + expected);
        return log.getText();
    }

    /**
     * The text that follows prefix on its line in the log.
     */
    static String logValue(String prefix) throws Exception {
        String text = waitLog(prefix);
        // Uses the last occurrence: for a log containing "sign out path : /a.apk" and later "sign
        // out path : /b.apk", the result is "/b.apk".
        String rest = text.substring(text.lastIndexOf(prefix) + prefix.length());
        return rest.split("\n")[0].trim();
    }

    static void clearLog() throws Exception {
        SwingUtilities.invokeAndWait(() -> log.setText(""));
    }

    /**
     * Waits for a showing dialog holding a component of type that matches.
     */
    static <T extends Component> T inDialog(Class<T> type, Predicate<T> matches) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                T c = w.isShowing() && w instanceof JDialog ? find((JDialog) w, type, null) : null;
                if (c != null && matches.test(c)) {
                    return c;
                }
            }
            return null;
        }, "dialog with " + type.getSimpleName());
    }

    /**
     * Answers the dialog showing message with value: an option, a button value or the text typed.
     */
    static void answer(String message, Object value) throws Exception {
        // The matched dialog is the first showing one whose JOptionPane message contains the text.
        JOptionPane pane = inDialog(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(message));
        // the dialog resets its value when its shown event arrives: let that pass first
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> {
            // An input dialog takes value as the typed text and closes with OK. Otherwise value is
            // the chosen option, either an index such as 0 or the option string itself.
            if (pane.getWantsInput()) {
                pane.setInputValue(value);
            }
            pane.setValue(pane.getWantsInput() ? JOptionPane.OK_OPTION : value);
        });
        waitFor(() -> pane.isShowing() ? null : pane, "dialog closed");
    }

    /**
     * Picks file in the file chooser dialog, or cancels it when file is null.
     */
    static void chooseInDialog(File file) throws Exception {
        JFileChooser chooser = inDialog(JFileChooser.class, c -> true);
        Thread.sleep(300);
        // Approval is retried until the chooser closes, with a pause after each attempt, in case
        // an early attempt does not close it.
        waitFor(() -> {
            SwingUtilities.invokeAndWait(() -> {
                if (file == null) {
                    chooser.cancelSelection();
                } else {
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                }
            });
            Thread.sleep(300);
            return chooser.isShowing() ? null : chooser;
        }, "file chosen");
    }

    /**
     * The text of the detail window once it shows expected.
     */
    static String detail(String expected) throws Exception {
        // Waits for the detail window, then for its text area to contain expected.
        JTextArea area = find((Container) window("详细信息"), JTextArea.class, null);
        return waitFor(() -> area.getText().contains(expected) ? area.getText() : null, "detail " + expected);
    }

    static File newest(String dir) {
        File newest = null;
        for (File f : new File(dir).listFiles()) {
            // Compares by name, which puts the latest timestamp last. An empty dir yields null.
            newest = newest == null || f.getName().compareTo(newest.getName()) > 0 ? f : newest;
        }
        return newest;
    }

    static File resultDir() {
        return new File(DirManager.getInstance().getScanResultDir());
    }

    interface Poll<T> {
        T get() throws Exception;
    }

    /**
     * Polls every 100 ms for up to 120 s and returns the first non-null value. On timeout the
     * failure message includes the log, if start has run.
     */
    static <T> T waitFor(Poll<T> poll, String what) throws Exception {
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            T value = poll.get();
            if (value != null) {
                return value;
            }
        }
        return fail("timed out waiting for " + what + "\nlog:\n" + (log == null ? "" : log.getText()));
    }
}
