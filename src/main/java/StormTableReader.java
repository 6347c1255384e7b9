/*
 * Downloads radar storm tables over FTP, decodes each binary product file into Storm objects
 * placed by latitude and longitude, and keeps them in stormTable. downloadData connects and logs
 * in on the calling thread, then a SwingWorker visits each code in radars, saving "sn.last" into
 * stormTableFile and calling parse, which hands each table row to addToTable. setRadarList must
 * run first, or the loop has nothing to visit. isConnected is shared by both threads to refuse
 * overlapping runs, and the one-shot retryTimer calls downloadData again after a connection or
 * download failure. When the worker ends, finished() logs out and asks the main program to
 * recompute paths.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.Timer;

import org.apache.commons.net.ftp.FTPClient;

/**
 * An automatic storm table downloader.
 */
public class StormTableReader extends JFrame {

    /**
     * Taken from the first open frame in the constructor, so a RainScatter must already be the
     * first frame when this reader is built, or the cast throws ClassCastException.
     */
    private final RainScatter MAIN_PROGRAM;
    /**
     * In milliseconds; with setRepeats(false) each failure schedules exactly one later retry.
     */
    private final int RETRY_INTERVAL = 20000;  //retry every 20 seconds
    /**
     * Set from the connection attempt until finished() or a failed login clears it, so it spans
     * the whole background download.
     */
    private boolean isConnected = false;
    /**
     * Replaced by a new Vector at each download start, so a caller holding the old reference keeps
     * the previous run's storms.
     */
    private Vector stormTable = new Vector();
    private Vector radars = new Vector();
    /**
     * Written by the worker loop before parse, and stamped on every Storm that addToTable builds.
     */
    private String currentRadar = "";
    private Timer retryTimer;
    /**
     * A relative path in the working directory, overwritten for every radar.
     */
    private File stormTableFile;

    /**
     * Creates a new <code>StormTableReader</code> object
     */
    public StormTableReader() {
        MAIN_PROGRAM = (RainScatter) RainScatter.getFrames()[0];
        stormTableFile = new File("sntest");
        initComponents();
        retryTimer = new javax.swing.Timer(RETRY_INTERVAL,
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        retryTimerActionPerformed(evt);
                    }
                });
        retryTimer.setRepeats(false);

    }

    private void initComponents() {
        // A null layout with no added components, so the frame is only a titled window.
        getContentPane().setLayout(null);
        setTitle("Station List");
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
        pack();
    }

    /**
     * Begins download storm table data
     */
    public void downloadData() {
        // A second call while a run is active only reports and returns, which also stops a fired
        // retry from starting a parallel session.
        if (isConnected) {
            MAIN_PROGRAM.setStatusLabel(
                    "Still downloading storm table...will not update now."
                    , Color.RED);
            return;
        }

        MAIN_PROGRAM.setStormTableProgressBarIndeterminate(true);
        stormTable = new Vector();
        String server = System.getProperty("ftpServer", "tgftp.nws.noaa.gov");
        String user = "ANONYMOUS";
        // The anonymous password is built from the program version and the station grid.
        String passwd = MAIN_PROGRAM.VERSION + '@' + MAIN_PROGRAM.myGrid;
        MAIN_PROGRAM.setStatusLabel("Opening FTP conneciton with " + server + "..."
                , Color.BLACK);
        boolean loggedIn = true;  //did the connection succeed?
        final FTPClient client = new FTPClient();
        try {
            isConnected = true;
            client.connect(server);
            // A refused login is turned into an exception so it takes the same cleanup and retry
            // path as a failed connect.
            if (!client.login(user, passwd)) {
                throw new IOException(client.getReplyString());
            }
            // Binary mode keeps the product bytes intact for the offset-based reads in parse;
            // passive mode is set before any transfer.
            client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            client.enterLocalPassiveMode();
        } catch (Exception e) {
            e.printStackTrace();
            try { client.disconnect(); } catch (IOException ioe) { }
            loggedIn = false;
            isConnected = false;
            MAIN_PROGRAM.setStatusLabel("Unable to establish FTP connection...retrying in 20 seconds.", Color.RED);
            MAIN_PROGRAM.setStormTableProgressBarIndeterminate(false);
            retryTimer.start();
        }

        if (loggedIn) {

            SwingWorker worker = new SwingWorker() {  //download data in SwingWorker thread
                @Override
                public Object construct() {
                    Integer n = new Integer(0);

                    for (int i = 0; i < radars.size(); i++) {
                        boolean downloaded = true;
                        // Lower-cased to form the last directory name; it must be set before parse
                        // so addToTable tags storms with the right radar.
                        currentRadar = ((String) radars.get(i)).toLowerCase();
                        MAIN_PROGRAM.setStatusLabel("Downloading storm table for "
                                + currentRadar + "... (" + (i + 1) + " of " + radars.size() + ")", Color.BLACK);
                        try {
                            client.changeWorkingDirectory("~/SL.us008001/DF.of/DC.radar/DS.p37cr/SI." + currentRadar);
                            System.out.println(client.getStatus());
                            FileOutputStream fout = new FileOutputStream(stormTableFile);
                            client.retrieveFile("sn.last", fout);
                            fout.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            MAIN_PROGRAM.setStatusLabel(" FTP connection interrupted.  Retrying in 20 seconds."
                                    , Color.RED);
                            // After a failure, parse is skipped for this radar while the loop
                            // still visits the remaining ones. finished() then runs on what was
                            // gathered. isConnected stays set until then, so a retry that
                            // fires meanwhile is refused rather than overlapping this run.
                            downloaded = false;

                            retryTimer.start();
                        }
                        // Only a successful retrieve is parsed, so stormTableFile never feeds a
                        // half-written file from a failed radar into the table.
                        if (downloaded) {
                            parse();
                        }

                    }
                    return n;
                }

                @Override
                public void finished() {
                    try {
                        // Logout then disconnect; if either throws, disconnect is tried once more
                        // and the error is dropped.
                        client.logout();
                        client.disconnect();
                        MAIN_PROGRAM.setStatusLabel("Finished downloading Storm Table.", Color.BLACK);
                    } catch (Exception e) {
                        try { client.disconnect(); } catch (IOException ioe) { }
                    }
                    // Cleared after both outcomes so the next download or retry is accepted.
                    isConnected = false;
                    MAIN_PROGRAM.setStormTableProgressBarIndeterminate(false);
                    MAIN_PROGRAM.findPaths();
                }
            };
            worker.start();

        }
    }

    private void parse() {
        String tableString = "";
        int lengthOfFile = -1;
        int startOfTable = -1;
        try {
            RandomAccessFile raf = new RandomAccessFile(stormTableFile, "rw");
            lengthOfFile = (int) raf.length();
            // Reads 4-byte big-endian integers at offsets 50 and 54 and divides by 1000, so a
            // stored 35123 becomes 35.123 degrees.
            raf.seek(50);
            double latitude = ((double) raf.readInt()) / 1000;
            raf.seek(54);
            double longitude = ((double) raf.readInt()) / 1000;

            raf.seek(58);
            raf.readShort();
            raf.seek(60);
            raf.readShort();
            raf.seek(62);
            raf.readShort();
            raf.seek(64);
            raf.readShort();
            raf.seek(66);
            raf.readShort();
            raf.seek(68);
            raf.readShort();
            raf.seek(70);
            raf.readShort();
            raf.seek(72);
            raf.readShort();

            //Find the start of the text products table
            int blockCounter = 0;
            int z = 0;
            // Scans byte by byte for the fourth pair of consecutive 0xFF bytes; startOfTable is
            // the offset just after that pair. A run of three 0xFF bytes counts as two pairs
            // because the scan resumes at the second byte. If fewer than four pairs exist,
            // readByte hits the end and the EOFException handler below reports the radar.
            while (blockCounter < 4) {
                raf.seek(z);
                if (raf.readByte() == (byte) 0xff) {
                    z++;
                    if (raf.readByte() == (byte) 0xff) {
                        blockCounter++;
                        if (blockCounter == 4) {
                            z++;
                            startOfTable = z;
                        }
                    }

                } else {
                    z++;
                }

            }

            // The short at startOfTable+4, minus 2, sets how many bytes are copied from
            // startOfTable; a stored 1002 copies 1000 bytes.
            raf.seek(startOfTable + 4);
            int length = raf.readShort() - 2;
            byte[] ba = new byte[length];
            raf.seek(startOfTable);
            raf.readFully(ba);
            // Each row is found by the byte sequence 0, 8, 0, 78; its text is the 74 characters
            // starting 11 bytes after the first of them.
            for (int i = 0; i < ba.length; i++) {
                byte b = ba[i];
                if (b == 0) {
                    b = ba[i + 1];
                    if (b == 8) {
                        b = ba[i + 2];
                        if (b == 0) {
                            b = ba[i + 3];
                            if (b == 78) {
                                String str = "";
                                for (int j = 0; j < 74; j++) {
                                    str += (char) ba[i + 11 + j];
                                }
                                // Rows starting with "STM" or with five spaces are not added.
                                if (!str.substring(0, 3).equals("STM")
                                        && !str.substring(0, 5).equals("     ")) {
                                    addToTable(str, latitude, longitude);
                                }
                            }
                        }
                    }

                }
            }
            raf.close();
            getLatLon(latitude, longitude, 235, 50);
        } catch (EOFException eofe) {
            MAIN_PROGRAM.setStatusLabel("Error parsing storm table for " + currentRadar, Color.RED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void retryTimerActionPerformed(ActionEvent evt) {
        downloadData();
    }

    private void addToTable(String str, double radlat, double radlon) {
        // Stamped at parse time and used by the age check at the end of this method.
        long time = System.currentTimeMillis();
        String id = str.substring(3, 5);

        //Get GATE coordinates and find latitude and longitude position of storm
        int az = new Integer(trimString(str.substring(6, 10)));
        int ran = new Integer(trimString(str.substring(11, 14))); //in nm
        Point2D.Double p = getLatLon(radlat, radlon, az, ran);
        double lat = p.x;
        double lon = p.y;

        String tvs = str.substring(15, 19);
        String meso = str.substring(20, 24);
        int posh;
        int poh;
        double mxsize;
        // When columns 29 to 38 read UNKNOWN, all three hail values are set to -1 in place of
        // parsing.
        if (trimString(str.substring(29, 39)).equals("UNKNOWN")) {
            posh = -1;  //unknown
            poh = -1;
            mxsize = -1.0;
        } else {
            posh = new Integer(trimString(str.substring(25, 29)));
            poh = new Integer(trimString(str.substring(30, 33)));
            mxsize = new Double(trimString(str.substring(34, 39)));
        }
        int vil = new Integer(trimString(str.substring(40, 45)));
        int dbz = new Integer(trimString(str.substring(46, 49)));
        double ht = new Double(trimString(str.substring(49, 54)));
        double top = new Double(trimString(str.substring(55, 60)));
        int dir;
        int spd;
        // A NEW storm has no motion, so direction and speed are both -1.
        if (trimString(str.substring(61, 70)).equals("NEW")) {
            dir = -1;
            spd = -1;
        } else {
            dir = new Integer(trimString(str.substring(61, 65)));
            // Turns the direction around by 180 degrees and wraps it into 0 to 359; 90 gives 630 %
            // 360 = 270, and 200 gives 740 % 360 = 20. Adding 720 keeps the operand non-negative
            // for any direction down to -540.
            dir = (dir - 180 + 720) % 360;
            spd = new Integer(trimString(str.substring(66, 69)));
        }
        Storm stm = new Storm(id, currentRadar, lat, lon, tvs, meso, posh, poh, mxsize, vil, dbz, ht, top, dir, spd, time);
        // Motionless storms are appended without a duplicate check, so the same id and radar can
        // appear more than once.
        if (stm.getDirection() == -1) {
            stormTable.add(stm);
        } else {
            boolean alreadyInTable = false;
            // Matching uses both id and radar, since ids are only unique per radar; the loop does
            // not stop at the first hit, so every matching entry is replaced.
            for (int i = 0; i < stormTable.size(); i++) {
                Storm s = (Storm) stormTable.get(i);
                if (s.getID().equals(stm.getID()) && s.getRadar().equals(stm.getRadar())) {
                    stormTable.setElementAt(stm, i);
                    alreadyInTable = true;
                }
            }
            if (!alreadyInTable) {
                stormTable.add(stm);
            }
        }

        //clear out storms older than 72 seconds
        for (int i = 0; i < stormTable.size(); i++) {
            Storm s = (Storm) stormTable.get(i);
            long t = System.currentTimeMillis();
            if (t - s.getTime() > 72000) {
                stormTable.removeElementAt(i);
                i--;
            }

        }
    }

    /**
     * Great-circle destination from the radar position along azimuth az (degrees) for rng nautical
     * miles. One nautical mile is one arcminute, so 60 nm gives pi/180 radians, one degree.
     * Longitude is negated before the formula and not negated back, so p.y carries that flipped
     * sign; p.x holds latitude.
     */
    private Point2D.Double getLatLon(double radlat, double radlon, int az, int rng) {
        double rngd = rng * Math.PI / (180 * 60);  //nautical miles to radians
        double azd = Math.toRadians(az);
        radlat = Math.toRadians(radlat);
        radlon = -Math.toRadians(radlon);

        Point2D.Double p = new Point2D.Double();

        double lat = Math.asin(Math.sin(radlat) * Math.cos(rngd) + Math.cos(radlat) * Math.sin(rngd) * Math.cos(azd));
        double lon;
        // At a pole cos(lat) is zero, so the starting longitude is kept instead of dividing by
        // zero.
        if (Math.cos(lat) == 0) {
            lon = radlon;
        } else {
            lon = ((radlon - Math.asin(Math.sin(azd) * Math.sin(rngd) / Math.cos(lat)) + Math.PI) % (2 * Math.PI)) - Math.PI;
        }
        p.setLocation(Math.toDegrees(lat), Math.toDegrees(lon));
        return p;
    }

    /**
     * Initial course in degrees from point 1 to point 2, built on the central angle from
     * getDistance; the sign of sin(lon2 - lon1) picks between the acos result and its complement
     * to 2*pi. Identical points make sin(d) zero and give NaN.
     */
    private double getHeading(double latitude1, double longitude1, double latitude2,
            double longitude2) {

        double tc1;  //heading
        double d = getDistance(latitude1, longitude1, latitude2, longitude2);  //distance between pairs
        double lat1 = Math.toRadians(latitude1);
        double lon1 = Math.toRadians(longitude1);
        double lat2 = Math.toRadians(latitude2);
        double lon2 = Math.toRadians(longitude2);

        if (Math.sin(lon2 - lon1) < 0) {
            tc1 = Math.acos((Math.sin(lat2) - Math.sin(lat1) * Math.cos(d))
                    / (Math.sin(d) * Math.cos(lat1)));

        } else {
            tc1 = (2 * Math.PI) - Math.acos((Math.sin(lat2) - Math.sin(lat1)
                    * Math.cos(d))
                    / (Math.sin(d) * Math.cos(lat1)));
        }
        tc1 = Math.toDegrees(tc1);

        return tc1;

    }

    /**
     * Haversine formula returning the central angle in radians, not a distance in miles; points
     * one degree apart along a meridian give pi/180.
     */
    private double getDistance(double latitude1, double longitude1, double latitude2,
            double longitude2) {
        double d;
        double lat1 = Math.toRadians(latitude1);
        double lon1 = Math.toRadians(longitude1);
        double lat2 = Math.toRadians(latitude2);
        double lon2 = Math.toRadians(longitude2);
        d = (2 * Math.asin(Math.sqrt((Math.pow(Math.sin((lat1 - lat2) / 2), 2))
                + Math.cos(lat1) * Math.cos(lat2)
                * (Math.pow(Math.sin((lon1 - lon2) / 2), 2)))));
        return d;
    }

    /**
     * Each name is translated through getRadarCode, so a name missing from the lookup file adds an
     * empty string.
     */
    public void setRadarList(Vector radarList) {
        radars = new Vector();
        for (int i = 0; i < radarList.size(); i++) {
            radars.add(getRadarCode((String) radarList.elementAt(i)));
        }
    }

    /**
     * Reads radarlocations.txt line by line, splits it on "|", and returns the second field of the
     * first line whose first field equals str exactly; a missing file or no match returns "".
     */
    private String getRadarCode(String str) {

        String line = "";
        String radar = "";
        try {
            File radardata = new File("radarlocations.txt");
            RandomAccessFile raf = new RandomAccessFile(radardata, "r");
            boolean found = false;
            while (!found) {
                line = raf.readLine();
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, "|");
                String[] data = new String[st.countTokens()];
                int count = st.countTokens();
                for (int i = 0; i < count; i++) {
                    data[i] = st.nextToken();
                }
                if (data[0].equals(str)) {

                    radar = data[1];
                    found = true;
                }
            }
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return radar;
    }

    /**
     * Removes spaces, '<' and '>' anywhere in the field, so "<0.50" becomes "0.50" before numeric
     * parsing.
     */
    private String trimString(String str) {
        String s = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '<' && c != '>') {
                s += c;
            }
        }

        return s;
    }

    /**
     * Gets the storm table data
     */
    public Vector getStormTable() {
        return stormTable;
    }

    /**
     * Are we connected to an FTP server?
     */
    public boolean isConnected() {
        return isConnected;
    }

    private void exitForm(WindowEvent evt) {
        // Closing only hides the frame, so its state and timer stay usable.
        this.setVisible(false);
    }
}
