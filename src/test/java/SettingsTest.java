/*
 * Opens the Settings and Help menu items of one frame, started on fresh preferences and a local
 * web server, and checks the windows, files and preferences they change. The menu items are
 * reached through private fields and clicked on the event dispatch thread. A click that can open a
 * modal message dialog is queued with invokeLater or Gui.click, and Gui.answer then reads and
 * closes the dialog, so the test thread is not blocked while it waits. Tests have no set order and
 * share the frame and the working folder files.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Settings and Help menus: Radar List, Station List, Alarm Settings, Quick start and About.
 */
class SettingsTest {
    static RainScatter rs;
    /**
     * The program's preferences node, read back to check what the Radar List saves.
     */
    static Preferences node;

    @BeforeAll
    static void start() throws Exception {
        node = Gui.freshStart();
        Gui.radarServer();
        rs = Gui.start();
    }

    static <T extends Frame> T shownFrame(Class<T> type) throws Exception {
        // Waits up to about 30 seconds and returns the first showing frame of the type in
        // Frame.getFrames order.
        Gui.waitFor("a " + type.getName(), () -> frames(type).size() > 0);
        return frames(type).get(0);
    }

    static <T extends Frame> List<T> frames(Class<T> type) {
        // Only showing frames count, so frames disposed earlier are skipped.
        return java.util.Arrays.stream(Frame.getFrames()).filter(f -> type.isInstance(f) && f.isShowing())
                .map(type::cast).toList();
    }

    static void menu(String field) throws Exception {
        JMenuItem item = Gui.get(rs, field);
        // These menu items open frames, not modal dialogs, so running doClick inside invokeAndWait
        // returns.
        Gui.edt(item::doClick);
    }

    static JMenuItem helpItem(String text) throws Exception {
        JMenu help = Gui.get(rs, "helpMenu");
        for (int i = 0; i < help.getItemCount(); i++) {
            if (help.getItem(i).getText().equals(text)) {
                return help.getItem(i);
            }
        }
        // The Help items are found by their text.
        throw new AssertionError("no Help item " + text);
    }

    @Test
    void radarListTakesOneToTenRadars() throws Exception {
        menu("radarListMenuItem");
        RainScatter.RadarListFrame frame = shownFrame(RainScatter.RadarListFrame.class);
        List<JCheckBox> boxes = Gui.all(frame.getContentPane(), JCheckBox.class);
        JButton ok = Gui.button(frame.getContentPane(), JButton.class, "OK");

        // With no box selected OK is refused with a dialog.
        Gui.click(ok);
        assertEquals("You must select at least one radar.", Gui.answer("OK"));
        // Eleven boxes exceed the limit of ten, and the frame stays open after the refusal.
        for (int i = 0; i < 11; i++) {
            boxes.get(i).setSelected(true);
        }
        Gui.click(ok);
        assertEquals("Please select no more than 10 radar sites at once.", Gui.answer("OK"));
        assertTrue(frame.isShowing());

        // Clearing the first box leaves boxes 1 to 10, so the combo box holds ten radars and
        // radarList9 gets box 10's label, the keys following check box order.
        boxes.get(0).setSelected(false);
        Gui.click(ok);
        assertFalse(frame.isShowing());
        JComboBox combo = Gui.get(rs, "radarSelectionComboBox");
        assertEquals(10, combo.getModel().getSize());
        assertEquals(boxes.get(10).getText(), node.get("radarList9", null));

        menu("radarListMenuItem");
        frame = shownFrame(RainScatter.RadarListFrame.class);
        boxes = Gui.all(frame.getContentPane(), JCheckBox.class);
        for (JCheckBox box : boxes) {
            // Only two boxes are left selected; the combo box lists them in check box order,
            // Binghamton first.
            box.setSelected(box.getText().equals("Buffalo, NY") || box.getText().equals("Binghamton, NY"));
        }
        Gui.click(Gui.button(frame.getContentPane(), JButton.class, "OK"));
        ComboBoxModel model = combo.getModel();
        assertEquals(2, model.getSize());
        assertEquals("Binghamton, NY", model.getElementAt(0));
        assertEquals("Buffalo, NY", node.get("radarList1", null));
        // The shorter list removes the keys from radarList2 on.
        assertNull(node.get("radarList2", null));
    }

    /** Opens Settings > Station List, fills its first pair and presses OK. */
    static StationListWindow saveStation(String call, String grid) throws Exception {
        // stationList alternates callsign and grid fields, so entries 0 and 1 are the first pair.
        menu("stationListMenuItem");
        StationListWindow window = Gui.get(rs, "stationListWindow");
        assertTrue(window.isShowing());
        window.stationList[0].setText(call);
        window.stationList[1].setText(grid);
        // OK is queued with invokeLater because a failed check opens a modal dialog; on success
        // the window closes.
        SwingUtilities.invokeLater(Gui.button(window.getContentPane(), JButton.class, "OK")::doClick);
        return window;
    }

    @Test
    void stationListChecksSavesAndDrawsStations() throws Exception {
        // A callsign with a space is refused.
        StationListWindow refused = saveStation("W1 XX", "FN31pr");
        assertEquals("One or more of the callsigns contains a space.\nPlease fix before saving", Gui.answer("OK"));
        Gui.edt(() -> { });
        assertTrue(refused.isShowing());  // left open with the entries to fix
        assertEquals("W1 XX", refused.stationList[0].getText());
        // The refused window is disposed before the next save goes through the menu again.
        Gui.edt(refused::dispose);
        saveStation("W1XX", "fn31");
        assertEquals("Gridsquare for W1XX is not a legal 6-digit grid (AAnnaa format)\nPlease fix before saving",
                Gui.answer("OK"));
        // freshStart deleted stations.dat, and neither refusal wrote it.
        assertFalse(new java.io.File("stations.dat").exists());

        // The leading space is trimmed and the grid normalised before saving.
        StationListWindow window = saveStation("W1XX", " fn03AB");
        Gui.waitFor("the window to close", () -> !window.isShowing());
        // The file keeps one line per station, callsign and grid separated by a space.
        assertEquals("W1XX FN03ab", Files.readAllLines(Paths.get("stations.dat")).get(0));
        Station station = (Station) window.getStations().get(0);
        assertEquals("FN03ab", station.getGrid());
        // A new window reads stations.dat back.
        StationListWindow reread = Gui.compute(StationListWindow::new);
        assertEquals("W1XX", reread.stationList[0].getText());
        assertEquals(1, reread.getStations().size());

        JButton update = Gui.get(rs, "updateMapButton");
        // After a map update the stations layer draws the station in yellow at its grid's pixel
        // under the frame's scale.
        Gui.edt(update::doClick);
        Gui.waitForMap(rs);
        StationsMap stations = Gui.get(rs, "stationsMap");
        BufferedImage image = new BufferedImage(600, 550, BufferedImage.TYPE_INT_RGB);
        Gui.edt(() -> stations.paint(image.getGraphics()));
        Point p = rs.getPixelFromGrid("FN03ab");
        assertEquals(Color.YELLOW.getRGB(), image.getRGB(p.x, p.y));
    }

    @Test
    void alarmSettingsAreSavedAtEachClick() throws Exception {
        // Auto is turned on here and clicked again at the end to restore it.
        Gui.edt(Gui.button(rs.getContentPane(), JCheckBox.class, "Auto")::doClick);
        menu("AlarmSettingsMenuItem");
        AlarmSettingsWindow window = Gui.get(rs, "alarmSettingsWindow");
        assertTrue(window.isShowing());
        JCheckBox on = Gui.button(window.getContentPane(), JCheckBox.class, "Activate alarm");

        Gui.edt(Gui.button(window.getContentPane(), JRadioButton.class, "Any storm visible at my location")::doClick);
        // alarmsettings.dat holds the condition on its first line and the type on its second, and
        // each click rewrites the file.
        assertEquals(List.of("1", "2"), Files.readAllLines(Paths.get("alarmsettings.dat")));
        // Turning the alarm off writes 0 as the type and shows OFF; turning it on writes 1 and
        // shows ON.
        Gui.edt(on::doClick);
        assertEquals(List.of("1", "0"), Files.readAllLines(Paths.get("alarmsettings.dat")));
        assertEquals("OFF", rs.alarmLabel.getText());
        Gui.edt(on::doClick);
        assertEquals(List.of("1", "1"), Files.readAllLines(Paths.get("alarmsettings.dat")));
        assertEquals("ON", rs.alarmLabel.getText());
        Gui.edt(Gui.button(window.getContentPane(), JRadioButton.class,
                "Mutually visible with stations in my list only")::doClick);
        assertEquals(List.of("3", "1"), Files.readAllLines(Paths.get("alarmsettings.dat")));

        // A new window reads the saved condition and type back and selects the matching radio
        // button.
        AlarmSettingsWindow reread = Gui.compute(AlarmSettingsWindow::new);
        assertEquals(3, reread.getAlarmCondition());
        assertEquals(1, reread.getAlarmType());
        // Counts this process's open file descriptors under /proc/self/fd; a hundred reads must
        // add fewer than ten, so each read closes its file.
        File fds = new File("/proc/self/fd");
        int open = fds.list().length;
        Gui.edt(() -> {
            for (int i = 0; i < 100; i++) {
                reread.getAlarmType();
            }
        });
        assertTrue(fds.list().length < open + 10, "each reading closes the file");
        assertTrue(Gui.button(reread.getContentPane(), JRadioButton.class,
                "Mutually visible with stations in my list only").isSelected());
        Gui.edt(Gui.button(rs.getContentPane(), JCheckBox.class, "Auto")::doClick);
    }

    @Test
    void quickStartShowsThePage() throws Exception {
        Gui.edt(helpItem("Quick start...")::doClick);
        // The page comes from the quickstart.html that freshStart copies into the working folder.
        QuickStartWindow window = shownFrame(QuickStartWindow.class);
        JEditorPane page = Gui.all(window.getContentPane(), JEditorPane.class).get(0);
        assertTrue(page.getPage().toString().endsWith("/quickstart.html"));
        // The text is waited for, as the page may finish loading after setPage returns.
        Gui.waitFor("the page", () -> page.getText().contains("Radar List"));
    }

    @Test
    void aboutShowsTheProgram() throws Exception {
        // About opens a modal dialog, so the click is queued, and Gui.answer closes it with OK and
        // returns its message.
        SwingUtilities.invokeLater(helpItem("About")::doClick);
        assertTrue(Gui.answer("OK").contains("RainScatterV1.70"));
    }
}
