/*
 * Calls private computations of one RainScatter frame by reflection and checks them against worked
 * figures, then builds both storm table views and calls StationListWindow's grid helpers. The
 * setup calls no Gui.radarServer, and the expected pixels use the scale the frame starts with.
 * Only the displayInfo check sets state of its own, placing home and DX just before it runs.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: grids, latitude and longitude and pixels, the horizon, headings and
 * the scattering angle, the storm table rows and the station list's grid check. The scale is
 * loadSettings' default, 0.00982652143998578 degrees a pixel from 45.646381447532 N
 * 81.6800426829945 W.
 */
class RulesTest {
    static RainScatter rs;
    /**
     * Parameter types for lookups of methods that take latitude and then longitude as doubles.
     */
    static final Class<?>[] LAT_LON = {double.class, double.class};

    @BeforeAll
    static void start() throws Exception {
        Gui.freshStart();
        rs = Gui.start();
    }

    /**
     * Gui.call looks the method up with getDeclaredMethod on RainScatter itself, so inherited
     * methods are not found.
     */
    static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        return Gui.call(rs, name, types, args);
    }

    @Test
    void gridsLatitudeLongitudeAndPixelsConvertBothWays() throws Exception {
        // Longitudes count west, so 77.61 is 77.61 W.
        assertEquals("FN13ed", call("getGrid", LAT_LON, 43.15, 77.61));
        // A negative latitude is south and a negative longitude east.
        assertEquals("QF56od", call("getGrid", LAT_LON, -33.87, -151.21));  // south and east

        // getLatLon gives the centre of the square, latitude in x and west longitude in y.
        Point2D.Double centre = (Point2D.Double) call("getLatLon", new Class<?>[] {String.class}, "FN13ed");
        assertEquals(43 + 3 / 24.0 + 1 / 48.0, centre.x, 1e-9);
        assertEquals(77.625, centre.y, 1e-9);

        // (45.6464 - 43.1458) / 0.0098265 = 254.47 and (81.6800 - 77.625) / 0.0098265 = 412.66
        Point p = rs.getPixelFromGrid("FN13ed");
        // Both fractions are truncated, not rounded: 412.66 gives 412.
        assertEquals(new Point(412, 254), p);
        // The pixel lies inside FN13ed, so converting it back gives the same grid.
        assertEquals("FN13ed", call("getGrid", new Class<?>[] {int.class, int.class}, p.x, p.y));
    }

    @Test
    void stormIsVisibleOnlyInsideItsTopsHorizon() throws Exception {
        Class<?>[] types = {Point2D.Double.class, Point2D.Double.class, double.class};
        Point2D.Double station = new Point2D.Double(40, 80);
        // a 30 000 ft top is seen 212.03 miles away; one degree of latitude is 69.0468 miles
        assertTrue((Boolean) call("isVisible", types, station, new Point2D.Double(40 + 211 / 69.0468, 80), 30.0));
        assertFalse((Boolean) call("isVisible", types, station, new Point2D.Double(40 + 213 / 69.0468, 80), 30.0));
        assertFalse((Boolean) call("isVisible", types, station, new Point2D.Double(40 + 211 / 69.0468, 80), 29.0));
    }

    @Test
    void headingsAndTheScatteringAngle() throws Exception {
        Class<?>[] types = {double.class, double.class, double.class, double.class};
        // longitudes count west, so 79 lies east of 80
        assertEquals(89.6786014, (Double) call("getHeading", types, 40.0, 80.0, 40.0, 79.0), 1e-6);
        assertEquals(270.3213986, (Double) call("getHeading", types, 40.0, 80.0, 40.0, 81.0), 1e-6);

        // from pixel (300, 275), home lies at 350.2 degrees and DX at 9.8: 340.4 folds to 19.6
        double lat = 45.646381447532 - 0.00982652143998578 * 275;
        double lon = 81.6800426829945 - 0.00982652143998578 * 300;
        // Home lies one degree north and 0.24 degrees west of the point, DX one degree north and
        // 0.24 east.
        Gui.set(rs, "homeLocation", new Point2D.Double(lat + 1, lon + 0.24));
        Gui.set(rs, "dxLocation", new Point2D.Double(lat + 1, lon - 0.24));
        // displayInfo writes Swing labels, so it runs on the event dispatch thread; its checked
        // exceptions are wrapped because a Runnable cannot throw them.
        Gui.edt(() -> {
            try {
                call("displayInfo", new Class<?>[] {int.class, int.class}, 300, 275);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("19.6\u00b0", Gui.<JLabel>get(rs, "jLabel14").getText());
    }

    /**
     * Reads a row through getValueAt, in view column order.
     */
    static List<Object> row(JTable table, int row) {
        List<Object> values = new ArrayList<>();
        for (int column = 0; column < table.getColumnCount(); column++) {
            values.add(table.getValueAt(row, column));
        }
        return values;
    }

    @Test
    void stormTablesShowFourteenColumnsAndNewForMinusOne() throws Exception {
        Vector<Storm> storms = new Vector<>();
        // The first storm has -1 for direction and speed, the second 20 and 30.
        storms.add(new Storm("A1", "kbuf", 42.9481, 78.2816, "NONE", "NONE", 10, 30, 0.5, 25, 55, 8.5, 35.0, -1, -1, 0));
        storms.add(new Storm("D4", "kbgm", 42.5526, 75.5051, "NONE", "NONE", 0, 10, 0.25, 20, 50, 9.0, 40.0, 20, 30, 0));
        // StormViewer is a frame whose content holds the table, while StormViewerPane hands its
        // table out through getTable; both are built on the event dispatch thread.
        JTable frameTable = Gui.compute(() -> Gui.all(new StormViewer(storms).getContentPane(), JTable.class).get(0));
        JTable paneTable = Gui.compute(() -> new StormViewerPane(storms).getTable());

        for (JTable table : new JTable[] {frameTable, paneTable}) {
            List<String> header = new ArrayList<>();
            for (int column = 0; column < table.getColumnCount(); column++) {
                header.add(table.getColumnName(column));
            }
            assertEquals(List.of("Grid", "Top", "dBz", "Height", "Dir", "Speed", "ID", "TVS", "MSO", "POSH", "POH",
                    "MXSize", "VIL", "Rad"), header);
            // The grid is worked out from the storm's latitude and longitude, and -1 direction and
            // speed appear as NEW.
            assertEquals(List.of("FN02uw", "35.0", "55", "8.5", "NEW", "NEW", "A1", "NONE", "NONE", "10.0", "30.0",
                    "0.5", "25.0", "kbuf"), row(table, 0));
            // Real direction and speed values are shown as numbers.
            assertEquals(List.of("20", "30"), row(table, 1).subList(4, 6));
        }

        // setStormTable shows the new table in place of the one shown before
        StormViewer viewer = Gui.compute(() -> new StormViewer(storms));
        StormViewerPane pane = Gui.compute(() -> new StormViewerPane(storms));
        Gui.edt(() -> {
            viewer.setStormTable(storms);
            pane.setStormTable(storms);
        });
        // One component means the old table was replaced, not joined by the new one.
        assertEquals(1, viewer.getContentPane().getComponentCount());
        assertEquals(1, pane.getComponentCount());
    }

    @Test
    void stationGridsAreFixedAndChecked() throws Exception {
        StationListWindow window = Gui.compute(StationListWindow::new);
        Class<?>[] text = {String.class};
        // A six-character grid gets its first pair in capitals and its last pair in lowercase; a
        // four-character one comes back as it was.
        assertEquals("FN31pr", Gui.call(window, "fixGrid", text, "fn31PR"));
        assertEquals("fn31", Gui.call(window, "fixGrid", text, "fn31"));
        // Refused in turn: a capital subsquare, field letter S, a letter in place of a digit,
        // subsquare letter y, five characters and an empty string.
        for (String grid : new String[] {"FN31PR", "FS31pr", "FN3Apr", "FN31py", "FN31p", ""}) {
            assertFalse((Boolean) Gui.call(window, "isGrid", text, grid), grid);
        }
        // Field letters A and R and subsquare letters a and x are accepted.
        assertTrue((Boolean) Gui.call(window, "isGrid", text, "AR09ax"));
    }
}
