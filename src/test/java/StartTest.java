import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Start with stored settings and the Startup items, and Exit in a child JVM.
 */
class StartTest {
    static RainScatter rs;

    @BeforeAll
    static void start() throws Exception {
        // Every value is put in the node before Gui.start builds the window, because the first
        // test's assertions depend on startup reading them.
        Preferences node = Gui.freshStart();
        node.put("myGrid", "FN02pw");
        node.put("currentRadarView", "NCR");
        node.putBoolean("topoCheckBox", false);
        node.putBoolean("jumpCheckBoxMenuItem", true);
        node.put("radarList0", "Buffalo, NY");
        node.put("radarList1", "Binghamton, NY");
        node.putBoolean("loadMapCheckBox", true);
        node.putBoolean("loadStormsCheckBox", true);
        // Both servers are up before start, since the ticked loadMapCheckBox and
        // loadStormsCheckBox make startup fetch the map and the storm tables at once.
        Gui.radarServer();
        StandInServers.serveFtp(Gui.DATA);
        rs = Gui.start();
    }

    /**
     * Fetches the named button field of the shared window and reports whether it is ticked, so
     * each check box test reads as one line.
     */
    static boolean selected(String field) throws Exception {
        return Gui.<AbstractButton>get(rs, field).isSelected();
    }

    @Test
    void startRestoresSettingsAndBuildsTheHelperWindows() throws Exception {
        assertEquals("FN02pw", Gui.<JTextField>get(rs, "homeGridField").getText());
        assertEquals("FN13ed", Gui.<JTextField>get(rs, "dxGridField").getText());
        // The first stored list entry, "Buffalo, NY", is expected to become the radar code BUF.
        assertEquals("BUF", rs.currentRadar);
        assertTrue(selected("compositeButton"));
        assertFalse(selected("topoCheckBox"));
        assertTrue(selected("countiesCheckBox"));
        assertTrue(selected("jumpCheckBoxMenuItem"));
        JComboBox combo = Gui.get(rs, "radarSelectionComboBox");
        // Two entries, from radarList0 and radarList1.
        assertEquals(2, combo.getModel().getSize());
        assertEquals("Buffalo, NY", combo.getSelectedItem());
        for (String window : new String[] {"stormTableReader", "stormTableViewer", "alarmSettingsWindow", "stationListWindow"}) {
            assertNotNull(Gui.get(rs, window), window);
        }
    }

    @Test
    void startupItemsLoadTheMapAndTheStorms() throws Exception {
        Gui.waitForMap(rs);
        // The stored NCR view and the BUF code both appear in the image path.
        assertTrue(rs.currentURLString.endsWith("/RadarImg/NCR/BUF_NCR_0.gif"));
        assertEquals(0.011, rs.degreesPerPixelX, 1e-9);
        Gui.waitForStorms(rs);
        assertEquals(5, Gui.<StormTableReader>get(rs, "stormTableReader").getStormTable().size());
    }

    @Test
    void exitAndWindowCloseStoreTheSettings() throws Exception {
        for (String way : new String[] {"menu", "window"}) {
            // A folder per way keeps the two children's preferences files apart.
            File root = new File("exit-" + way).getAbsoluteFile();
            Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"), "-Djava.util.prefs.userRoot=" + root,
                    "StartTest", way).inheritIO().start();
            // The child ends with code 1 after its 20 s sleep, so 0 means the application's own
            // exit path ended the process.
            assertEquals(0, child.waitFor());
            String prefs = Files.readString(new File(root, ".java/.userPrefs/gui/rainscatter/prefs.xml").toPath());
            // The three toggled settings in the child, topo, load map and jump, must show in the
            // stored file along with the grid and radar name.
            assertTrue(prefs.contains("<entry key=\"myGrid\" value=\"FN13ed\"/>"), prefs);
            assertTrue(prefs.contains("<entry key=\"currentRadarName\" value=\"Buffalo, NY\"/>"), prefs);
            assertTrue(prefs.contains("<entry key=\"topoCheckBox\" value=\"false\"/>"), prefs);
            assertTrue(prefs.contains("<entry key=\"loadMapCheckBox\" value=\"true\"/>"), prefs);
            assertTrue(prefs.contains("<entry key=\"jumpCheckBoxMenuItem\" value=\"true\"/>"), prefs);
        }
    }

    /**
     * The child JVM of the exit test: a fresh start, three settings changed, then File > Exit or
     * the window closed.
     */
    public static void main(String[] args) throws Exception {
        // Clearing the node gives the child a start with no stored settings, inside the root its
        // parent chose.
        Preferences.userRoot().node("gui/rainscatter").clear();
        rs = Gui.start();
        // Topo is found by its label text, while the other two are fetched by field name.
        Gui.edt(Gui.button(rs.getContentPane(), JCheckBox.class, "Topo")::doClick);
        Gui.edt(Gui.<AbstractButton>get(rs, "loadMapCheckBox")::doClick);
        Gui.edt(Gui.<AbstractButton>get(rs, "jumpCheckBoxMenuItem")::doClick);
        if (args[0].equals("menu")) {
            // Queued with invokeLater, so the main thread goes on to the sleep while the exit
            // runs.
            SwingUtilities.invokeLater(Gui.<AbstractButton>get(rs, "exitMenuItem")::doClick);
        } else {
            SwingUtilities.invokeLater(() -> rs.dispatchEvent(new WindowEvent(rs, WindowEvent.WINDOW_CLOSING)));
        }
        // If quitting never ends the process, exiting with 1 after 20 s makes the parent's check
        // for 0 fail instead of hanging.
        Thread.sleep(20000);
        System.exit(1);
    }
}
