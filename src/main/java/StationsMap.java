import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * Represents a graphical display of a monitoring station list plotted over
 * the surface analysis.
 */
public class StationsMap extends JLabel {

    RainScatter mainProgram;
    Vector stationVector;

    public StationsMap(RainScatter mainClass) {
        mainProgram = mainClass;
        stationVector = new Vector();
        Cursor c = new Cursor(Cursor.CROSSHAIR_CURSOR);
        this.setCursor(c);
    }

    /**
     * Stores the caller's Vector itself rather than a copy and repaints. Every element must be a
     * Station, because paintComponent casts each one.
     */
    public void setStationList(Vector stationVector) {
        this.stationVector = stationVector;
        this.repaint();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A copy, so that disposing it leaves Swing's Graphics for the border and children.
        g = g.create();
        Graphics2D g2d = (Graphics2D) g;
        int width = 1;
        g2d.setStroke(new BasicStroke(width));
        g.setColor(Color.YELLOW);
        
        for (int i = 0; i < stationVector.size(); i++) {
            Station s = (Station) stationVector.get(i);
            String callsign = s.getCall();
            // Each station is drawn as a yellow cross 7 pixels wide at its grid's pixel position,
            // with the callsign 5 pixels up and to the right.
            Point p = mainProgram.getPixelFromGrid(s.getGrid());
            g.drawLine(p.x, p.y - 3, p.x, p.y + 3);
            g.drawLine(p.x - 3, p.y, p.x + 3, p.y);
            g.drawString(callsign, p.x + 5, p.y - 5);
        }
        g.dispose();
    }
}
