import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;

import javax.swing.JLabel;

/**
 * Label that draws the home and DX marks, the path through the scatter point and optional storm
 * horizon circles. Points hold latitude in x and longitude in y.
 */
public class JMap extends JLabel {
    private final RainScatter MAIN_PROGRAM = (RainScatter) RainScatter.getFrames()[0];
    Color homeColor = Color.YELLOW;
    Color dxColor = Color.WHITE;
    Color pathColor = Color.WHITE;
    Color echoTopColor = Color.YELLOW;
    Color maxReflectivityColor = Color.RED;
    Color midpointColor = Color.PINK;
    Point2D.Double homeLocation;
    Point2D.Double dxLocation;
    Point2D.Double scatLocation;
    Point2D.Double refLatLon;
    double degreesPerPixelX;
    double degreesPerPixelY;
    Storm storm;
    int fishEyeRadiusInPixels = 0;
    int stormRadiusInPixels = 0;
    int heightRadiusInPixels = 0;
    int homeFishEyeRadiusInPixelsX;
    int dxFishEyeRadiusInPixelsX;
    int echoTopRadiusInPixelsX;
    int echoTopRadiusInPixelsY;
    int heightRadiusInPixelsX;
    int heightRadiusInPixelsY;

    public JMap() {
        Cursor c = new Cursor(Cursor.CROSSHAIR_CURSOR);
        this.setCursor(c);

        dxLocation = new Point2D.Double();
        homeLocation = new Point2D.Double();
        scatLocation = new Point2D.Double();
    }

    public void setFisheyeRadius(int radius) {
        fishEyeRadiusInPixels = radius;
    }

    public void setStormTopRadius(int radius) {
        stormRadiusInPixels = radius;
    }

    public void setMaxRefRadius(int radius) {
        heightRadiusInPixels = radius;
    }

    public void setHomeLocation(Point2D.Double homeLocation) {
        this.homeLocation = homeLocation;
    }

    public void setDXLocation(Point2D.Double dxLocation) {
        this.dxLocation = dxLocation;
    }

    public void setScatLocation(Point2D.Double scatLocation) {
        this.scatLocation = scatLocation;
    }

    public void setRefLatLon(Point2D.Double refLatLon) {
        this.refLatLon = refLatLon;
    }

    public void setDegreesPerPixelX(double degrees) {
        degreesPerPixelX = degrees;
    }

    public void setDegreesPerPixelY(double degrees) {
        degreesPerPixelY = degrees;
    }

    public void setStorm(Storm storm) {
        this.storm = storm;
    }

    /**
     * refLatLon maps to pixel (0,0). Pixel x is the drop of longitude below refLatLon.y over
     * degreesPerPixelX, and pixel y the drop of latitude below refLatLon.x over degreesPerPixelY,
     * as in RainScatter.getPixelFromGrid. With ref (50, -60), point (49, -61) and 0.01
     * degrees per pixel on both axes, the pixel is (100, 100). Point.setLocation rounds to the
     * nearest integer. Requires refLatLon to be set and both scales to be non-zero.
     */
    private Point getPixelFromLatLon(Point2D.Double latLon) {
        Point pixel = new Point();
        pixel.setLocation((refLatLon.y - latLon.y) / degreesPerPixelX, (refLatLon.x - latLon.x) / degreesPerPixelY);
        return pixel;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A copy, so that disposing it leaves Swing's Graphics for the border and children.
        g = g.create();
        Graphics2D g2d = (Graphics2D) g;

        // scatLocation is not checked here; it is non-null from the constructor unless a caller
        // passes null.
        if (homeLocation != null && dxLocation != null && refLatLon != null) {
            drawHomeLocation(g2d);
            drawDXLocation(g2d);
            drawPath(g2d);
            if(storm!= null) {
                if(MAIN_PROGRAM.isEchoTopSelected()) {
                    g2d.setColor(echoTopColor);
                    // drawCircle takes feet, so the storm value is scaled by 1000 and truncated to
                    // an int.
                    drawCircle(new Point2D.Double(storm.getLat(), storm.getLon()), (int) (storm.getTop() * 1000.0), g2d);
                }
                if(MAIN_PROGRAM.isMaxReflectivitySelected()) {
                    g2d.setColor(maxReflectivityColor);
                    drawCircle(new Point2D.Double(storm.getLat(), storm.getLon()), (int) (storm.getHT() * 1000.0), g2d);
                }
            }
        }
        g.dispose();
    }

    private void drawHomeLocation(Graphics2D g2d) {
        Point home = getPixelFromLatLon(homeLocation);
        g2d.setColor(homeColor);
        drawX(home, g2d);
    }

    private void drawDXLocation(Graphics2D g2d) {
        g2d.setStroke(new BasicStroke(2.0f));
        Point dx = getPixelFromLatLon(dxLocation);
        g2d.setColor(dxColor);
        drawX(dx, g2d);
    }

    private void drawPath(Graphics2D g2d) {
        g2d.setStroke(new BasicStroke(2.0f));
        g2d.setColor(pathColor);

        Point scat = getPixelFromLatLon(scatLocation);
        Point home = getPixelFromLatLon(homeLocation);
        Point dx = getPixelFromLatLon(dxLocation);

        g2d.drawLine(scat.x, scat.y, home.x, home.y);
        g2d.drawLine(scat.x, scat.y, dx.x, dx.y);
    }
    
    /**
     * Draws an oval around latLon whose radius is the ground distance over which something at
     * heightInFeet stays above the horizon. That distance is turned into pixels using the scale
     * measured one pixel either side of the point. The width is truncated before doubling, so it
     * is always even and width / 2 centres it exactly.
     */
    private void drawCircle(Point2D.Double latLon, int heightInFeet, Graphics2D g2d) {
        // Get a pixel
        Point p = getPixelFromLatLon(latLon);
        
        // Get four more points near the pixel - two 1-pixel vertical away
        // and two 1-pixel horizontal away.  We will convert these to lat/lon
        // and then calculate milesPerPixel.
        Point v1 = new Point(p.x, p.y - 1);
        Point v2 = new Point(p.x, p.y + 1);
        Point h1 = new Point(p.x - 1, p.y);
        Point h2 = new Point(p.x + 1, p.y);
        
        Point2D.Double v1d = getLatLon(v1.x, v1.y);
        Point2D.Double v2d = getLatLon(v2.x, v2.y);
        Point2D.Double h1d = getLatLon(h1.x, h1.y);
        Point2D.Double h2d = getLatLon(h2.x, h2.y);
        
        // Get the distance in miles between the vertical and horizontal points.
        // So we will actually have two measures of milesPerPixel, one from the vertical points
        // and one from the horizontal points.
        double distanceHoriz = radiansToMiles(getDistanceRadians(v1d.x, v1d.y, v2d.x, v2d.y));
        
        double distanceVert = radiansToMiles(getDistanceRadians(h1d.x, h1d.y, h2d.x, h2d.y));
        
        // milesPerPixel should be the same in horizontal and vertical directions.
        // However the points we get from getLatLon above may be slightly off because 
        // the curvature of the earth would make them slightly off.  Also our vertical and
        // horizontal points are generated with integer arithmetic - so they are approximately,
        // but not exactly correct.
        
        // Calculate milesPerPixel in horizontal direction.
        double milesPerPixelHoriz = distanceHoriz / 2.0 * 0.77;
        
        // Calculate "squish" in vertical direction by dividing the vertical and horizontal
        // measures of milesPerPixel.  Since the distances are calculated in radians and 
        // converted to miles and then integer arithmetic is used, it does not work out to
        // be exactly 1.0 (due to rounding errors, etc.).
        double squish = distanceVert / distanceHoriz;
        
        // Get radius in miles of an object at heightInFeet
        double radius = getStormRadiusInMiles(heightInFeet);
        
        // Get width in pixels in horizontal direction
        int width = 2 * (int) (radius / milesPerPixelHoriz);
        
        // Get height in pixels in vertical direction applying the "squish"
        // because the map is distorted in the vertical direction
        int height = (int) (width * squish);
        
        // Draw an oval of the 'squished' size
        g2d.drawOval(p.x - width / 2, p.y - height / 2, width, height);
    }

    private void drawX(Point p, Graphics2D g2d) {
        g2d.setStroke(new BasicStroke(2.0f));
        g2d.drawLine(p.x - 3, p.y - 3, p.x + 3, p.y + 3);
        g2d.drawLine(p.x - 3, p.y + 3, p.x + 3, p.y - 3);
    }
    
    // convert radians to statute miles
    private static double radiansToMiles(double rad) {
        // Radians to degrees to arc minutes gives nautical miles, then times 1.15077945 statute
        // miles per nautical mile. One degree is 60 nautical miles, about 69.05 statute miles.
        double miles = rad * 180.0 * 60.0 / Math.PI * 1.15077945;
        return miles;
    }
    
    // compute distance between two points in radians (separated in latitude and longitude)
    private static double getDistanceRadians(double latitude1, double longitude1,
            double latitude2, double longitude2)
    {
        double lat1 = Math.toRadians(latitude1);
        double lon1 = Math.toRadians(longitude1);
        double lat2 = Math.toRadians(latitude2);
        double lon2 = Math.toRadians(longitude2);
        
        // Haversine form of the central angle; one degree of latitude along a meridian gives about
        // 0.01745 rad.
        double distance = 2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2.0), 2.0) + Math.cos(lat1)
                * Math.cos(lat2) * Math.pow(Math.sin((lon1 - lon2) / 2.0), 2.0)));

        return distance;
    }
    
    // get latitude and longitude in decimal degrees from a pixel on the map
    private Point2D.Double getLatLon(int x, int y) {
        Point2D.Double latlon = new Point2D.Double();
        // Pixel (0,0) returns refLatLon; values fall as x and y grow.
        latlon.x = refLatLon.x - degreesPerPixelY * y;
        latlon.y = refLatLon.y - degreesPerPixelX * x;
        return latlon;
    }
    
    // method to get storm radius in miles at specific altitude
    // (earth radius in feet, 5280 feet per statute mile)
    private double getStormRadiusInMiles(double heightFeet) {
        // acos(R / (R + h)) is the angle from the point below the object to where its line of
        // sight grazes the surface, and times R gives that arc in feet. For 30,000 feet this is
        // about 212 miles. A height of 0 gives 0, and a negative height gives NaN.
        double radius = 20912696.6 * Math.acos(20912696.6 / (
            20912696.6 + heightFeet)) / 5280.0;
        return radius;
    }
    
}
