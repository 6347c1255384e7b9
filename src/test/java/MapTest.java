/*
 * Drives one RainScatter frame through the map features in the order set by @Order, and later
 * tests rely on state that earlier ones leave: test 1 loads the BUF map and world file whose scale
 * the pixel figures of tests 2, 6 and 7 use, test 3 ends back on Buffalo and test 4 on the Base
 * view. The setup seeds preferences with home near Buffalo, writes a one-line stations.dat, points
 * the program at a local web server and opens the frame. The helpers below press buttons, pick
 * views and type into fields on the event dispatch thread, and read private fields through Gui's
 * reflection.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The map jobs: Update Map, radar and view choice, overlays, the mouse, home and DX. Only the
 * stand-in's web server runs here, so Update Storms meets no FTP server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MapTest {
    static RainScatter rs;

    @BeforeAll
    static void start() throws Exception {
        Preferences node = Gui.freshStart();
        Gui.homeNearBuffalo(node);
        // W2AA at FN03ab is the station that test 7 types as a callsign into the DX field, where
        // it must come back as FN03ab.
        Files.write(Paths.get("stations.dat"), "W2AA FN03ab\n".getBytes());
        // Sets the radarServer and ftpServer properties before the frame is built; no FTP server
        // is started, which test 8 depends on.
        Gui.radarServer();
        rs = Gui.start();
    }

    /**
     * doClick runs the button's listeners at once on the event dispatch thread, so the work it
     * starts has begun on return, though a download may still run on another thread.
     */
    static void press(String field) throws Exception {
        JButton b = Gui.get(rs, field);
        Gui.edt(b::doClick);
    }

    /**
     * Gui.button matches the label with equals, so the text must be exact, trailing space in
     * "Composite " included.
     */
    static void view(String text) throws Exception {
        JRadioButton b = Gui.button(rs.getContentPane(), JRadioButton.class, text);
        Gui.edt(b::doClick);
        Gui.waitForMap(rs);
    }

    static String text(String field) throws Exception {
        return Gui.<javax.swing.text.JTextComponent>get(rs, field).getText();
    }

    static String label(String field) throws Exception {
        return Gui.<JLabel>get(rs, field).getText();
    }

    /** Types into a grid field and presses Enter; returns what the field then shows. */
    static String type(String field, String text) throws Exception {
        // Setting the text, firing the listeners as Enter would, and reading back all happen in
        // one event dispatch task, so the result shows how the listener rewrote or cleared the
        // field: "fn13ED" comes back as "FN13ed".
        JTextField f = Gui.get(rs, field);
        return Gui.compute(() -> {
            f.setText(text);
            f.postActionEvent();
            return f.getText();
        });
    }

    @Test
    @Order(1)
    void updateMapLoadsImageOverlaysAndWorldFile() throws Exception {
        press("updateMapButton");
        // Returns once the progress bar stops being indeterminate and an empty event dispatch task
        // has run, so updates queued by the download are done.
        Gui.waitForMap(rs);

        for (String layer : new String[] {"topoMap", "countyMap", "cityMap", "highwayMap", "riverMap", "legendMap"}) {
            assertNotNull(Gui.<JLabel>get(rs, layer).getIcon(), layer);
        }
        JMap map = Gui.get(rs, "map");
        assertNotNull(map.getIcon());
        // the stand-in has no Short warnings image for BUF: that layer alone stays empty
        assertNull(Gui.<JLabel>get(rs, "warningMap").getIcon());
        // The BUF N0R world file: 0.011 degrees a pixel across, 0.0098 down, counted from 45.644 N
        // 82.037 W at the top left; tests 2, 6 and 7 compute their pixels from these.
        assertEquals(0.011, rs.degreesPerPixelX, 1e-9);
        assertEquals(0.0098, rs.degreesPerPixelY, 1e-9);
        assertEquals(45.644, rs.refDegreesLat, 1e-9);
        assertEquals(82.037, rs.refDegreesLon, 1e-9);
        // The home pixel must be recomputed from the stored grid FN13ed under the new scale.
        assertEquals(rs.getPixelFromGrid("FN13ed"), new Point(rs.homeX, rs.homeY));
        // The map must hold the same refLatLon object as the frame, not a copy, and carry the new
        // Y scale too.
        assertSame(rs.refLatLon, map.refLatLon);
        assertEquals(0.0098, map.degreesPerPixelY, 1e-9);
    }

    @Test
    @Order(2)
    void homeMarkIsPaintedAtItsGridWhenPixelSizesDiffer() throws Exception {
        JMap map = Gui.get(rs, "map");
        BufferedImage image = new BufferedImage(600, 550, BufferedImage.TYPE_INT_RGB);
        // The two axes have different scales, so a mark placed with one scale for both would miss
        // the square checked here.
        Gui.edt(() -> map.paint(image.getGraphics()));
        Point home = rs.getPixelFromGrid("FN13ed");
        int yellow = 0;
        // The 9 by 9 square around home must lie inside the 600 by 550 image, or getRGB throws.
        for (int x = home.x - 4; x <= home.x + 4; x++) {
            for (int y = home.y - 4; y <= home.y + 4; y++) {
                if (image.getRGB(x, y) == Color.YELLOW.getRGB()) {
                    yellow++;
                }
            }
        }
        assertTrue(yellow > 4, "home mark at " + home);
    }

    @Test
    @Order(3)
    void pickingARadarLoadsItsMap() throws Exception {
        JComboBox box = Gui.get(rs, "radarSelectionComboBox");
        // a name that radarlocations.txt lacks keeps the radar, and the map still reloads
        Gui.edt(() -> {
            box.addItem("Nowhere, XX");
            box.setSelectedItem("Nowhere, XX");
        });
        Gui.waitForMap(rs);
        // The radar stays BUF because the unknown name has no entry.
        assertEquals("BUF", rs.currentRadar);

        Gui.edt(() -> box.setSelectedItem("Binghamton, NY"));
        Gui.waitForMap(rs);
        assertEquals("BGM", rs.currentRadar);
        // The image path is built from the radar code and the view, here BGM and N0R.
        assertTrue(rs.currentURLString.endsWith("/RadarImg/N0R/BGM_N0R_0.gif"));
        // BGM's own world file replaces BUF's reference point.
        assertEquals(44.895, rs.refDegreesLat, 1e-9);
        assertEquals(79.285, rs.refDegreesLon, 1e-9);

        // Going back to Buffalo restores the BUF world file that later pixel figures assume.
        Gui.edt(() -> box.setSelectedItem("Buffalo, NY"));
        Gui.waitForMap(rs);
        assertEquals("BUF", rs.currentRadar);
    }

    @Test
    @Order(4)
    void viewButtonsLoadTheirImages() throws Exception {
        // Composite loads NCR, Longrange N0Z, Echo Tops NET and Base N0R.
        view("Composite ");
        assertTrue(rs.currentURLString.endsWith("/RadarImg/NCR/BUF_NCR_0.gif"));
        view("Longrange");
        assertTrue(rs.currentURLString.endsWith("/RadarImg/N0Z/BUF_N0Z_0.gif"));
        assertTrue(rs.currentTopoURL.endsWith("/Overlays/Topo/Long/BUF_Topo_Long.jpg"));
        // Longrange uses its own world file, three times coarser than N0R's, and the Long topo
        // overlay.
        assertEquals(0.033, rs.degreesPerPixelX, 1e-9);
        view("Echo Tops");
        assertTrue(rs.currentURLString.endsWith("/RadarImg/NET/BUF_NET_0.gif"));
        assertTrue(rs.currentTopoURL.endsWith("/Short/BUF_Topo_Short.jpg"));
        assertEquals(0.011, rs.degreesPerPixelX, 1e-9);  // the N0R world file
        // Ending on Base leaves N0R and 0.011 degrees a pixel for tests 6 and 7.
        view("Base");
        assertTrue(rs.currentURLString.endsWith("/RadarImg/N0R/BUF_N0R_0.gif"));
        assertEquals("N0R", rs.currentRadarView);
    }

    @Test
    @Order(5)
    void overlayBoxesShowAndHideTheirLayers() throws Exception {
        // Each check box label is paired with the JLabel field it shows or hides; every box is
        // clicked twice, so all layers end visible as they began.
        String[][] boxes = {{"Topo", "topoMap"}, {"Counties", "countyMap"}, {"Cities", "cityMap"},
            {"Highways", "highwayMap"}, {"Rivers", "riverMap"}, {"Warnings", "warningMap"},
            {"Stations", "stationsMap"}, {"Legend", "legendMap"}};
        for (String[] pair : boxes) {
            JCheckBox box = Gui.button(rs.getContentPane(), JCheckBox.class, pair[0]);
            JLabel layer = Gui.get(rs, pair[1]);
            Gui.edt(box::doClick);
            assertFalse(layer.isVisible(), pair[0]);
            Gui.edt(box::doClick);
            assertTrue(layer.isVisible(), pair[0]);
        }
    }

    @Test
    @Order(6)
    void mouseShowsGridAndScatterFigures() throws Exception {
        JMap map = Gui.get(rs, "map");
        // pixel (300, 275) is 42.949 N 78.737 W under the BUF world file
        Gui.mouse(map, MouseEvent.MOUSE_MOVED, 300, 275);
        // A move updates only the grid under the pointer.
        assertEquals("FN02pw", label("gridLabel"));

        // pixel (300, 100) is 44.664 N 78.737 W; figures worked out apart from the program
        Gui.mouse(map, MouseEvent.MOUSE_RELEASED, 300, 100);
        // A release fixes the scatter point: jLabel16 gets its grid, jLabel12 a distance in miles
        // and jLabel14 the scattering angle, all computed independently of the program.
        assertEquals("FN04pp", label("jLabel16"));
        assertEquals("118", text("jTextField3"));
        assertEquals("332.6", text("jTextField4"));
        assertEquals("119", text("jTextField8"));
        assertEquals("359.3", text("jTextField9"));
        assertEquals("237 mi", label("jLabel12"));
        assertEquals("27.5\u00b0", label("jLabel14"));
        // scatLocation keeps latitude in x.
        assertEquals(44.664, map.scatLocation.x, 1e-9);

        // With no Set toggle pressed, a drag moves the scatter point as a release does and stores
        // its pixel in scatx and scaty.
        Gui.mouse(map, MouseEvent.MOUSE_DRAGGED, 300, 275);
        assertEquals("FN02pw", label("jLabel16"));
        assertEquals(new Point(300, 275), new Point(rs.scatx, rs.scaty));
    }

    @Test
    @Order(7)
    void setHomeAndDxByMapClickTypedGridAndCall() throws Exception {
        JMap map = Gui.get(rs, "map");
        JToggleButton setHome = Gui.get(rs, "setHomeButton");
        JToggleButton setDX = Gui.get(rs, "setDXButton");

        // Gui.click is used so the toggle gets a press, focus handling and release as from a user.
        Gui.click(setHome);
        assertTrue(setHome.isSelected());
        // With Set Home pressed, a release places home at the pixel's latitude and longitude and
        // releases the toggle.
        Gui.mouse(map, MouseEvent.MOUSE_RELEASED, 300, 275);
        assertEquals("FN02pw", text("homeGridField"));
        assertEquals("FN02pw", rs.myGrid);
        assertEquals(42.949, map.homeLocation.x, 1e-9);
        assertEquals(78.737, map.homeLocation.y, 1e-9);
        assertFalse(setHome.isSelected());

        Gui.click(setDX);
        // The typed grid is normalised, and the DX location comes from that grid's pixel under the
        // BUF world file, not from the grid's exact centre.
        assertEquals("FN13ed", type("dxGridField", "fn13ED"));
        Point p = rs.getPixelFromGrid("FN13ed");
        assertEquals(45.644 - 0.0098 * p.y, map.dxLocation.x, 1e-9);
        assertEquals(82.037 - 0.011 * p.x, map.dxLocation.y, 1e-9);

        Gui.click(setDX);
        // The callsign is matched without regard to case against stations.dat and gives that
        // station's grid.
        assertEquals("FN03ab", type("dxGridField", "w2aa"));
        Point2D.Double station = map.dxLocation;

        Gui.click(setDX);
        // An unknown grid clears the field and leaves the DX location object as it was.
        assertEquals("", type("dxGridField", "ZZ99zz"));
        assertSame(station, Gui.get(rs, "dxLocation"));

        Point2D.Double home = Gui.get(rs, "homeLocation");
        Gui.click(setHome);
        // A three-character grid is refused the same way for home, and myGrid keeps FN02pw.
        assertEquals("", type("homeGridField", "FN0"));
        assertSame(home, Gui.get(rs, "homeLocation"));
        assertEquals("FN02pw", rs.myGrid);

        // a drag with a Set toggle pressed places that location as a release does
        Gui.click(setDX);
        Gui.mouse(map, MouseEvent.MOUSE_DRAGGED, 300, 100);
        // Pixel (300, 100) gives FN04pp and 44.664 N, as in test 6, and the toggle is released.
        assertEquals("FN04pp", rs.dxGrid);
        assertEquals(44.664, map.dxLocation.x, 1e-9);
        assertFalse(setDX.isSelected());
        Gui.click(setHome);
        Gui.mouse(map, MouseEvent.MOUSE_DRAGGED, 300, 100);
        assertEquals("FN04pp", rs.myGrid);
        assertEquals(44.664, map.homeLocation.x, 1e-9);
    }

    @Test
    @Order(8)
    void updateStormsWithoutAnFtpServerTurnsTheStatusRed() throws Exception {
        press("updateStormsButton");
        // waitFor polls every 50 ms, at most 600 times, so this fails after about 30 seconds.
        Gui.waitFor("the FTP failure", () -> rs.statusLabel.getText().startsWith("Unable to establish FTP connection"));
        assertEquals(Color.RED, rs.statusLabel.getForeground());
        assertTrue(rs.statusLabel.isShowing());
        StormTableReader reader = Gui.get(rs, "stormTableReader");
        // After the failure the reader's retry timer must be running and the storm progress bar no
        // longer indeterminate.
        assertTrue(Gui.<Timer>get(reader, "retryTimer").isRunning());
        assertFalse(rs.stormTableProgressBar.isIndeterminate());
    }
}
