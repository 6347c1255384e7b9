import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

/**
 * What the tests share: the program's working folder (target/work), its preferences, the stand-in
 * servers, and steps on the Swing thread. Each test class runs in its own JVM, where the one
 * RainScatter it builds is the first frame.
 */
class Gui {
    static final File ROOT = new File("../..");
    static final File DATA = new File(ROOT, "stubs/data");

    /** Fresh working folder files and empty preferences; returns the program's preferences. */
    static Preferences freshStart() throws Exception {
        for (String name : new String[] {"radarlocations.txt", "quickstart.html"}) {
            Files.copy(new File(ROOT, name).toPath(), new File(name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        for (String name : new String[] {"stations.dat", "alarmsettings.dat", "sntest"}) {
            new File(name).delete();
        }
        Preferences node = Preferences.userRoot().node("gui/rainscatter");
        node.clear();
        return node;
    }

    /** The stand-in's web server on a free port, with the program pointed at it. */
    static HttpServer radarServer() throws Exception {
        HttpServer http = StandInServers.serveHttp(DATA, 0);
        System.setProperty("radarServer", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        System.setProperty("ftpServer", "127.0.0.1");
        return http;
    }

    /**
     * Stores the radar list Buffalo and Binghamton, home at the centre of FN13ed and the DX grid
     * FN02pw, with its location at that grid's centre.
     */
    static void homeNearBuffalo(Preferences node) {
        node.put("radarList0", "Buffalo, NY");
        node.put("radarList1", "Binghamton, NY");
        node.put("myGrid", "FN13ed");
        node.putDouble("homeLocation.x", 43 + 3 / 24.0 + 1 / 48.0);
        node.putDouble("homeLocation.y", 77.625);
        node.put("dxGrid", "FN02pw");
        node.putDouble("dxLocation.x", 42 + 22 / 24.0 + 1 / 48.0);
        node.putDouble("dxLocation.y", 80 - 15 / 12.0 - 1 / 24.0);
    }

    static RainScatter start() throws Exception {
        RainScatter rs = compute(new Callable<RainScatter>() {
            public RainScatter call() {
                return new RainScatter();
            }
        });
        edt(() -> rs.setVisible(true));
        return rs;
    }

    static <T> T compute(Callable<T> task) throws Exception {
        List<T> result = new ArrayList<>();
        List<Exception> failure = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(task.call());
            } catch (Exception e) {
                failure.add(e);
            }
        });
        if (!failure.isEmpty()) {
            throw failure.get(0);
        }
        return result.get(0);
    }

    static void edt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Waits for the map download that has begun to finish. */
    static void waitForMap(RainScatter rs) throws Exception {
        JProgressBar bar = get(rs, "imageProgressBar");
        waitFor("the map", () -> !bar.isIndeterminate());
        edt(() -> { });
    }

    /** Waits for the storm tables download to finish. */
    static void waitForStorms(RainScatter rs) throws Exception {
        waitFor("the storm tables", () -> rs.statusLabel.getText().equals("Finished downloading Storm Table."));
        edt(() -> { });
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String field) throws Exception {
        Field f = find(target.getClass(), field);
        return (T) f.get(target);
    }

    static void set(Object target, String field, Object value) throws Exception {
        find(target.getClass(), field).set(target, value);
    }

    private static Field find(Class<?> type, String field) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(field)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(field);
    }

    /** Calls a method, private ones too, chosen by name and parameter types. */
    static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /**
     * A mouse press, release and click in the middle of a component, as a user's click: the focus
     * moves that the press asks for are handled before the release, and a modal dialog that the
     * click opens is left open.
     */
    static void click(Component c) throws Exception {
        long now = System.currentTimeMillis();
        int x = c.getWidth() / 2;
        int y = c.getHeight() / 2;
        edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now,
                MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
        edt(() -> { });
        SwingUtilities.invokeLater(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false,
                    MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false,
                    MouseEvent.BUTTON1));
        });
        edt(() -> { });
    }

    /** A mouse event of the given id at a pixel of a component. */
    static void mouse(Component c, int id, int x, int y) throws Exception {
        edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false,
                MouseEvent.BUTTON1)));
    }

    /** Every component of a type under a container, in tree order. */
    static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        for (T b : all(root, type)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The option pane of the open modal dialog, waited for. */
    static JOptionPane dialog() throws Exception {
        List<JOptionPane> panes = new ArrayList<>();
        waitFor("a dialog", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    panes.addAll(all((Container) w, JOptionPane.class));
                }
            }
            return !panes.isEmpty();
        });
        return panes.get(0);
    }

    /** Closes the open dialog with one of its buttons and returns its message. */
    static String answer(String buttonText) throws Exception {
        JOptionPane pane = dialog();
        String message = String.valueOf(pane.getMessage());
        AbstractButton b = button(pane, AbstractButton.class, buttonText);
        SwingUtilities.invokeLater(b::doClick);
        waitFor("the dialog to close", () -> !pane.isShowing());
        return message;
    }

    static boolean dialogOpen() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
