/*
 * Drives RainScatter's storm features end to end against the local HTTP radar server and the FTP
 * storm-table server. @Order fixes the test order because the tests share one window and build on
 * the state that earlier ones leave. That state includes the Jump to radar item ticked in test 3,
 * the alarm settings file rewritten by tests 6 and 7, and the recording RepaintManager installed
 * in test 4. The helpers write the settings files before start, click Update Storms and wait, and
 * read back the parsed storm table, the visible-station buttons and JTable columns. The last test
 * adds an ftplet to the running FTP server so that one radar's download fails.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;

import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The storm jobs, with both stand-in servers: Update Storms, the storm tables, Visible Stations,
 * the alarm, Auto update, footprints and Jump to radar.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StormsTest {
    static RainScatter rs;
    /**
     * Kept so that test 8 can add an ftplet to the running server.
     */
    static DefaultFtpServer ftp;

    @BeforeAll
    static void start() throws Exception {
        Preferences node = Gui.freshStart();
        Gui.homeNearBuffalo(node);
        // One listed station, W1XX at FN31pr, which later shows up among the visible stations.
        Files.write(Paths.get("stations.dat"), "W1XX FN31pr\n".getBytes());
        // Condition 4 with the alarm off, so the early updates raise no dialog.
        alarm(4, 0);
        Gui.radarServer();
        ftp = (DefaultFtpServer) StandInServers.serveFtp(Gui.DATA);
        rs = Gui.start();
    }

    /** Writes the alarm settings file: condition, then on (1) or off (0). */
    static void alarm(int condition, int type) throws Exception {
        // Two lines, the condition number then the on/off flag; tests rewrite it before each
        // update they want to alarm.
        Files.write(Paths.get("alarmsettings.dat"), (condition + "\n" + type + "\n").getBytes());
    }

    static void updateStorms() throws Exception {
        JButton b = Gui.get(rs, "updateStormsButton");
        Gui.edt(() -> {
            // The status label is cleared in the same task as the click, so any text it shows
            // afterwards comes from this update.
            rs.statusLabel.setText("");
            b.doClick();
        });
        Gui.waitForStorms(rs);
    }

    static Map<String, Storm> storms() throws Exception {
        // Keyed by storm ID, so a repeated ID would keep only the last storm, and the map's size
        // counts distinct IDs.
        Map<String, Storm> byId = new HashMap<>();
        for (Object o : Gui.<StormTableReader>get(rs, "stormTableReader").getStormTable()) {
            byId.put(((Storm) o).getID(), (Storm) o);
        }
        return byId;
    }

    static List<String> visibleStations() throws Exception {
        List<String> calls = new ArrayList<>();
        for (Component c : Gui.<JPanel>get(rs, "visibleStationsPanel").getComponents()) {
            // Every child of the panel is cast to JToggleButton, so a component of another type
            // would throw ClassCastException.
            calls.add(((JToggleButton) c).getText());
        }
        return calls;
    }

    static JTable table(java.awt.Container c) {
        // Takes the first JTable found under the container, which is how the viewer and the storms
        // panel tables are reached.
        return Gui.all(c, JTable.class).get(0);
    }

    static List<Object> column(JTable table, int column) {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            values.add(table.getValueAt(row, column));
        }
        return values;
    }

    /** The header's tooltip right of the last column, with the table's scroll pane widened. */
    static String tipRightOfTheColumns(JTable table) throws Exception {
        JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
        JTableHeader header = table.getTableHeader();
        return Gui.compute(() -> {
            // Widening the pane to 1000 px makes the header run past the last column. The
            // synthetic mouse point, 5 px from the header's right edge and 5 px down, then lies
            // beyond every column, so the tests expect null there.
            scroll.setSize(1000, 300);
            scroll.validate();
            return header.getToolTipText(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0,
                    header.getWidth() - 5, 5, 0, false));
        });
    }

    @Test
    @Order(1)
    void updateStormsReadsEveryRadarsTable() throws Exception {
        updateStorms();
        Map<String, Storm> storms = storms();
        assertEquals(5, storms.size());  // the STM header rows are skipped

        Storm a1 = storms.get("A1");  // 90 degrees, 20 nm from KBUF
        assertEquals("kbuf", a1.getRadar());
        assertEquals(42.9481, a1.getLat(), 1e-3);
        assertEquals(78.2816, a1.getLon(), 1e-3);
        assertEquals(10, a1.getPOSH());
        assertEquals(30, a1.getPOH());
        assertEquals(0.5, a1.getMXSize());
        assertEquals(25, a1.getVIL());
        assertEquals(55, a1.getDBz());
        assertEquals(8.5, a1.getHT());
        assertEquals(35.0, a1.getTop());
        assertEquals(60, a1.getDirection());  // 240 turned round
        assertEquals(25, a1.getSpeed());

        // -1 is the value expected for each field the table gives as unknown or, for a NEW storm,
        // as not yet known.
        Storm b2 = storms.get("B2");  // UNKNOWN hail, NEW
        assertEquals(-1, b2.getPOSH());
        assertEquals(-1, b2.getPOH());
        assertEquals(-1, b2.getMXSize());
        assertEquals(-1, b2.getDirection());
        assertEquals(-1, b2.getSpeed());

        Storm d4 = storms.get("D4");  // 45 degrees, 30 nm from KBGM
        assertEquals("kbgm", d4.getRadar());
        assertEquals(42.5526, d4.getLat(), 1e-3);
        assertEquals(75.5051, d4.getLon(), 1e-3);
        assertEquals(20, d4.getDirection());

        // W1XX comes from stations.dat, and the DX entry's button text carries a space on each
        // side.
        assertEquals(List.of("W1XX", " DX "), visibleStations());
        // A black status text is what a successful update is expected to leave.
        assertEquals(Color.BLACK, rs.statusLabel.getForeground());
    }

    @Test
    @Order(2)
    void viewAllStormsAndPickARow() throws Exception {
        JButton b = Gui.get(rs, "viewStormsButton");
        Gui.edt(b::doClick);
        StormViewer viewer = Gui.get(rs, "stormTableViewer");
        assertTrue(viewer.isShowing());
        assertEquals("Storm Table", viewer.getTitle());
        JTable table = table(viewer.getContentPane());
        assertEquals(5, table.getRowCount());
        assertNull(tipRightOfTheColumns(table));

        // Column 6 holds the storm ID, and the row is found by ID because the test does not assume
        // any row order.
        int row = column(table, 6).indexOf("A1");
        Gui.edt(() -> table.setRowSelectionInterval(row, row));
        JMap map = Gui.get(rs, "map");
        // assertSame: the map holds the very Storm object that the reader parsed, not a copy.
        assertSame(storms().get("A1"), map.storm);
        assertEquals(table.getValueAt(row, 0), Gui.<javax.swing.JLabel>get(rs, "jLabel16").getText());
        assertEquals("BUF", rs.currentRadar);
    }

    @Test
    @Order(3)
    void jumpToRadarLoadsThePickedStormsRadar() throws Exception {
        JCheckBoxMenuItem jump = Gui.get(rs, "jumpCheckBoxMenuItem");
        // With Jump to radar ticked, showing D4 makes the map load D4's radar, kbgm, so the
        // current code becomes BGM.
        Gui.edt(jump::doClick);
        Storm d4 = storms().get("D4");
        Gui.edt(() -> rs.displayStormFromTable(d4));
        Gui.waitForMap(rs);
        assertEquals("BGM", rs.currentRadar);
        assertTrue(rs.currentURLString.endsWith("/RadarImg/N0R/BGM_N0R_0.gif"));
        assertEquals(79.285, rs.refDegreesLon, 1e-9);
    }

    @Test
    @Order(4)
    void footprintsRepaintWhenTicked() throws Exception {
        JMap map = Gui.get(rs, "map");
        List<JComponent> repainted = new ArrayList<>();
        // Records every component marked dirty, so the test sees whether ticking the item asked
        // for a repaint of the map. The manager stays installed for the later tests.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                repainted.add(c);
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        JCheckBoxMenuItem echoTop = Gui.get(rs, "echoTopsCheckBoxMenuItem");
        // The yellow count before the click is the baseline; more than 100 extra yellow pixels
        // afterwards means a yellow footprint was drawn.
        int before = yellow(map);
        Gui.edt(echoTop::doClick);
        assertTrue(echoTop.isSelected());
        assertTrue(repainted.contains(map));
        assertTrue(yellow(map) > before + 100, "echo top circle");
    }

    static int yellow(JMap map) throws Exception {
        // The map is painted into an off-screen 600x550 RGB image, which starts black. Only pixels
        // exactly equal to Color.YELLOW are counted, so blended edge pixels are left out.
        BufferedImage image = new BufferedImage(600, 550, BufferedImage.TYPE_INT_RGB);
        Gui.edt(() -> map.paint(image.getGraphics()));
        int count = 0;
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 550; y++) {
                count += image.getRGB(x, y) == Color.YELLOW.getRGB() ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    @Order(5)
    void visibleStationButtonsShowTheSharedStorms() throws Exception {
        // A fresh update, so the station and storm panels reflect the current table.
        updateStorms();
        JPanel panel = Gui.get(rs, "visibleStationsPanel");
        JPanel storms = Gui.get(rs, "visibleStormsPanel");
        JTextField dx = Gui.get(rs, "dxGridField");
        JMap map = Gui.get(rs, "map");

        JToggleButton station = Gui.button(panel, JToggleButton.class, "W1XX");
        // Clicking W1XX puts its stored grid, FN31pr, in the DX field, and the storms panel then
        // lists only D4.
        assertEquals("FN31pr", Gui.compute(() -> {
            station.doClick();
            return dx.getText();
        }));
        assertEquals(List.of("D4"), column(table(storms), 6));
        assertNull(tipRightOfTheColumns(table(storms)));
        // The DX location's x value is checked within 0.02 of the value expected for the new grid.
        assertEquals(41.729, map.dxLocation.x, 0.02);

        JToggleButton dxButton = Gui.button(panel, JToggleButton.class, " DX ");
        // Clicking the DX button sets the field to FN02pw, and the panel then holds A1, B2 and D4.
        // They are sorted before comparing because their order is not fixed.
        assertEquals("FN02pw", Gui.compute(() -> {
            dxButton.doClick();
            return dx.getText();
        }));
        assertEquals(List.of("A1", "B2", "D4"), column(table(storms), 6).stream().sorted().toList());
        assertEquals(42.9375, map.dxLocation.x, 0.02);
    }

    @Test
    @Order(6)
    void alarmConditionsRaiseTheirDialogs() throws Exception {
        // Condition 1, on: the "Storm visible" dialog is answered with View Storms, which is
        // expected to show the viewer retitled for home with three rows.
        alarm(1, 1);
        updateStorms();
        assertEquals("Storm visible from your location:", Gui.answer("View Storms"));
        StormViewer viewer = Gui.get(rs, "stormTableViewer");
        assertEquals("Storms visible from home location", viewer.getTitle());
        assertTrue(viewer.isShowing());
        assertEquals(3, table(viewer.getContentPane()).getRowCount());

        // Condition 2 raises both path dialogs, DX first and then the listed station; condition 3
        // raises only the station one and condition 4 only the DX one.
        alarm(2, 1);
        updateStorms();
        assertEquals("Possible path to DX location!", Gui.answer("OK"));
        assertEquals("Possible path to Station in List!", Gui.answer("OK"));

        alarm(3, 1);
        updateStorms();
        assertEquals("Possible path to Station in List!", Gui.answer("OK"));

        alarm(4, 1);
        updateStorms();
        assertEquals("Possible path to DX location!", Gui.answer("OK"));

        // With the flag off, condition 4 must leave no dialog open.
        alarm(4, 0);
        updateStorms();
        assertFalse(Gui.dialogOpen());
    }

    @Test
    @Order(7)
    void autoUpdateRunsAtTheSpinnerInterval() throws Exception {
        // The alarm is on before Auto is ticked, and the alarm label is then expected to read ON.
        alarm(4, 1);
        JCheckBox auto = Gui.button(rs.getContentPane(), JCheckBox.class, "Auto");
        Timer timer = Gui.get(rs, "updateTimer");
        Gui.edt(auto::doClick);
        assertTrue(timer.isRunning());
        assertEquals("ON", rs.alarmLabel.getText());

        JSpinner minutes = Gui.get(rs, "jSpinner1");
        Gui.edt(() -> minutes.setValue(2));
        // Two minutes on the spinner gives a 120000 ms delay, and the timer keeps running through
        // the change.
        assertEquals(120000, timer.getDelay());
        assertTrue(timer.isRunning());

        // The alarm is switched off before the tick so that the run raises no dialog.
        alarm(4, 0);
        Gui.edt(() -> {
            rs.statusLabel.setText("");
            // The listeners are called directly rather than waiting two minutes; one tick is
            // expected to reload both the map and the storms.
            for (ActionListener l : timer.getActionListeners()) {
                l.actionPerformed(new ActionEvent(timer, ActionEvent.ACTION_PERFORMED, null));
            }
        });
        Gui.waitForMap(rs);
        Gui.waitForStorms(rs);

        // Unticking Auto stops the timer and is expected to show OFF.
        Gui.edt(auto::doClick);
        assertFalse(timer.isRunning());
        assertEquals("OFF", rs.alarmLabel.getText());
    }

    @Test
    @Order(8)
    void oneRadarsFailedDownloadLeavesTheOthersParsed() throws Exception {
        // the server answers the retrieval in KBUF's folder with 421, an I/O error for the client
        ftp.getFtplets().put("kbuf fails", new DefaultFtplet() {
            // The server consults this ftplet before each command it runs. Returning SKIP after
            // sending the reply keeps the RETR from running, while DEFAULT lets every other
            // command through unchanged.
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                if (request.getCommand().equals("RETR")
                        && session.getFileSystemView().getWorkingDirectory().getAbsolutePath().endsWith("kbuf")) {
                    session.write(new DefaultFtpReply(421, "Transfer refused"));
                    return FtpletResult.SKIP;
                }
                return FtpletResult.DEFAULT;
            }
        });
        updateStorms();
        // Only the kbgm storms, D4 and E5, are left, while the kbuf ones are missing.
        assertEquals(Set.of("D4", "E5"), storms().keySet());
        Timer retry = Gui.get(Gui.get(rs, "stormTableReader"), "retryTimer");
        // A failed download is expected to leave the reader's retry timer running. It is stopped
        // so that it cannot fire later in the run.
        assertTrue(retry.isRunning());
        retry.stop();
    }
}
