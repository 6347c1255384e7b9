/*
 * A Swing window that downloads a radar image and its overlay images for a chosen radar site. It
 * places them from the matching world file, and it lets the user set home, DX and target points on
 * the map to read distances, headings and a scattering angle. A storm table fetched through
 * StormTableReader goes to findPaths, which runs a horizon-distance test based on storm top
 * height. That test yields the storms seen from both home and the DX point, or from both home and
 * each listed station; these show as toggle buttons and may raise alarm dialogs. Pixel,
 * latitude/longitude and six-character Maidenhead grid conversions all share the corner and
 * degrees-per-pixel fields that openRadarImage sets, so markers are recomputed after each map
 * load. Settings live in a user Preferences node: loadSettings runs before initComponents,
 * loadCheckBoxSettings after it, and saveSettings on exit.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Implementing ActionListener lets one handler, actionPerformed, serve the visible-station toggle
 * buttons and the two footprint menu items. The overlay check boxes and the Auto box register it
 * too, but actionPerformed ignores JCheckBox sources, so their own dedicated handlers do the work.
 */
public class RainScatter extends JFrame implements ActionListener{
    /**
     * The About dialog writes the same text out separately rather than reading this field.
     */
    public final String VERSION="RainScatterV1.70";
    
    /**
     * Every key read by loadSettings, loadCheckBoxSettings and loadRadarList, and written by
     * saveSettings and saveRadarList, lives in the relative node gui/rainscatter of the user
     * preference tree.
     */
    private Preferences root = Preferences.userRoot();
    final Preferences node = root.node("gui/rainscatter");
    /**
     * Degrees of longitude and latitude per map pixel, taken from the first and fourth values of
     * the world file. The Y step is stored positive, so latitude falls as the pixel y grows.
     */
    double degreesPerPixelX;    double degreesPerPixelY;
    /**
     * Latitude and longitude of the image's top-left corner. The longitude is stored with its sign
     * flipped, so west is positive, and every pixel conversion subtracts from it.
     */
    double refDegreesLat;    double refDegreesLon;
    /**
     * The same corner as a point. Throughout the class a Point2D.Double holds latitude in x and
     * longitude in y.
     */
    Point2D.Double refLatLon;
    
    /**
     * Radar image web server, overlays and legends included; the system property radarServer
     * replaces it.
     */
    final String radarServer=System.getProperty("radarServer","https://radar.weather.gov/ridge/");
    /**
     * Prefix of the radar image path; updateMap appends the view code, the site code and
     * radarEndString to it.
     */
    final String radarBeginString=radarServer+"RadarImg/";
    
    /**
     * Product codes, each used both as a folder name and as part of the file name in the image
     * URL; currentRadarView holds one of them.
     */
    final String shortBaseRadar="N0R";
    final String shortCompRadar="NCR";
    final String longBaseRadar="N0Z";
    final String shortVILRadar="NVL";
    final String shortTopRadar="NET";
    final String radarEndString="_0.gif";
    
    final double SHORTBASE=0.53;
    final double SHORTCOMP=0.53;
    final double LONGBASE=0.82;
    
    final int refx=300;
    final int refy=275;
    
    /**
     * Only reScale reads this scale, to turn radii in miles into pixels.
     */
    double milesPerPixel=0.42;
    
    /**
     * Home, DX and target points as latitude/longitude. displayInfo measures between them,
     * paintLocations hands them to the map, and saveSettings stores them.
     */
    private Point2D.Double dxLocation;
    private Point2D.Double homeLocation;
    private Point2D.Double scatLocation;
    
    int homeX,homeY;//pixel coords of home station
    int dxrefx,dxrefy; //pixel coords of DX station
    int scatx,scaty; //pixel coords of selected pixel
    
    /**
     * Committed grid strings. The grid fields fall back to these when they lose focus, and they
     * are saved as prefs. They change only when a valid grid or a map click is accepted.
     */
    public String myGrid;
    /**
     * oldDXGrid is the DX field text captured at the start of findPaths. The DX visibility test
     * uses it, and the DX button writes it back into the field.
     */
    String dxGrid,oldDXGrid;
    
    /**
     * Footprint radii. Every map click or drag sets them to zero, and reScale turns the mile
     * values into pixels.
     */
    int stormRadiusInPixels=0;
    int stormRadiusInMiles=0;
    
    int fishEyeRadiusInPixels=0;
    int fishEyeRadiusInMiles=0;
    int heightRadiusInPixels=0;
    int heightRadiusInMiles=0;
    
    /**
     * Holds minutes when read from prefs, and milliseconds once the spinner's change handler has
     * run, so 5 becomes 300000.
     */
    private int updateInterval;
    /**
     * Calls updateTimerActionPerformed on each tick. The Auto box starts and stops it, and a
     * spinner change restarts it.
     */
    private Timer updateTimer;
    private JMap map;
    /**
     * A snapshot copy of the reader's storm table, taken afresh in findPaths and viewStormTable.
     */
    private Vector stormTable;
    /**
     * Stations from the station list window. It is refreshed before each map load and copied again
     * in findPaths.
     */
    private Vector stationList;
    private StationsMap stationsMap;
    private StormTableReader stormTableReader;
    private StormViewer stormTableViewer;
    private AlarmSettingsWindow alarmSettingsWindow;
    private StationListWindow stationListWindow;
    /**
     * One button per station plus a final DX button, rebuilt by buildVisibleStationsButtons. It
     * starts empty, so the first rebuild has nothing to remove.
     */
    private JToggleButton[] visibleStationsButtons=new JToggleButton[0];
    /**
     * Runs parallel to visibleStationsVector: entry i is the storm list for the i-th visible
     * station call. The " DX " entry in visibleStationsVector has no partner here; the DX button
     * reads dxStormTable instead.
     */
    private Vector visibleStationsStormTables;
    /**
     * Calls of listed stations that share at least one storm with home, in station-list order. "
     * DX " comes last when the DX point shares a storm.
     */
    private Vector visibleStationsVector;
    /**
     * Storms whose horizon radius reaches home. dxStormTable is the subset that also reaches the
     * DX grid, so it is never larger.
     */
    private Vector myStormTable;
    private Vector dxStormTable;
    
    
    /**
     * Every site offered in the radar list dialog. A name chosen from it is looked up by exact
     * text in the first field of radarlocations.txt, so the two must spell it the same way.
     */
    String[] radars = {"Birmingham, AL","Fort Rucker, AL","Huntsville, AL",
                       "Mobile, AL","Montgomery, AL","Bethel, AK","Biorka I., AK",
                       "Kenai, AK","King Salmon, AK","Middleton I., AK",
                       "Nome, AK","Pedro Dome, AK","Fort Smith, AR",
                       "Little Rock, AR","Flagstaff, AZ","Phoenix, AZ","Tucson, AZ",
                       "Yuma, AZ","Beale AFB, CA","Edwards AFB, CA","Eureka, CA",
                       "Los Angeles, CA","Sacramento, CA","San Diego, CA",
                       "San Francisco, CA","San Joaquin Valley, CA",
                       "Santa Ana Mtns, CA","Vandenberg AFB, CA","Denver, CO",
                       "Grand Junction, CO","Pueblo, CO","Dover, DE",
                       "Jacksonville, FL","Key West, FL","Melbourne, FL","Miami, FL",
                       "Panama City, FL","Tallahassee, FL","Tampa Bay, FL","Atlanta, GA",
                       "Moody AFB, GA","Robins AFB, GA","Kauai, HI","Kohala, HI",
                       "Honolulu, HI","Molokai, HI","Des Moines, IA","Quad Cities, IA",
                       "Boise, ID","Pocatello, ID","Chicago, IL","Springfield, IL",
                       "Evansville, IN","Indianapolis, IN","South Bend, IN",
                       "Dodge City, KS","Goodland, KS","Topeka, KS","Wichita, KS",
                       "Fort Cambell, KY","Jackson, KY","Louisville, KY",
                       "Paducah, KY","Fort Polk, LA","Lake Charles, LA","New Orleans, LA",
                       "Shreveport, LA","Boston, MA","Caribou, ME","Portland, ME",
                       "Detroit, MI","Gaylord, MI","Grand Rapids, MI",
                       "Marquette, MI","Duluth, MN","Minneapolis, MN","Kansas City, MO",
                       "Saint Louis, MO","Springfield, MO","Columbus AFB, MS",
                       "Jackson, MS","Billings, MT","Glascow, MT",
                       "Great Falls, MT","Missoula, MT","Newport, NC","Raleigh, NC",
                       "Wilmington, NC","Bismarck, ND","Grand Forks, ND",
                       "Minot, ND","Hastings, NE","North Platte, NE","Omaha, NE",
                       "Mt. Holly, NJ","Albuquerque, NM","Cannon AFB, NM",
                       "Holloman AFB, NM","Elko, NV","Las Vegas, NV",
                       "Reno, NV","Albany, NY","Binghamton, NY","Buffalo, NY",
                       "Montague, NY","New York, NY","Cleveland, OH",
                       "Wilmington, OH","Frederick, OK","Oklahoma City, OK","Tulsa, OK",
                       "Vance AFB, OK","Medford, OR","Pendleton, OR",
                       "Portland, OR","Pittsburgh, PA","State College, PA",
                       "Charleston, SC","Columbia, SC","Greer, SC","Aberdeen, SD",
                       "Rapid City, SD","Sioux Falls, SD","Knoxville, TN",
                       "Memphis, TN","Nashville, TN","Amarillo, TX","Austin, TX",
                       "Brownsville, TX","Corpus Christi, TX","Dallas, TX",
                       "Dyess AFB, TX","El Paso, TX","Houston, TX",
                       "Laughlin AFB, TX","Lubbock, TX","Midland, TX",
                       "San Angelo, TX","San Antonio, TX","Salt Lake City, UT",
                       "Blacksburg, VA","Sterling, VA","Wakefield, VA",
                       "Burlington, VT","Seattle, WA","Spokane, WA",
                       "Green Bay, WI","La Crosse, WI","Milwaukee, WI","Charleston, WV",
                       "Cheyenne, WY","Riverton, WY","San Juan, PR","Andersen AFB, Guam"};
    
    /**
     * currentRadar is the three-character site code used in URLs, currentRadarName is the name
     * shown in the combo box, and currentRadarView is the product code.
     */
    String currentRadar,currentRadarName,currentRadarView;
    /**
     * Starting values only. updateMap rebuilds all eight URLs before it calls openRadarImage, the
     * only method that fetches them.
     */
    String currentURLString="https://radar.weather.gov/ridge/RadarImg/N0R/BUF_N0R_0.gif";
    String currentTopoURL="https://radar.weather.gov/ridge/Overlays/Topo/Short/BUF_Topo_Short.jpg";
    String currentCountyURL="https://radar.weather.gov/ridge/Overlays/County/Short/BUF_County_Short.gif";
    String currentCityURL="https://radar.weather.gov/ridge/Overlays/Cities/Short/BUF_City_Short.gif";
    String currentHighwayURL="https://radar.weather.gov/ridge/Overlays/Highways/Short/BUF_Highways_Short.gif";
    String currentRiverURL="https://radar.weather.gov/ridge/Overlays/Rivers/Short/BUF_Rivers_Short.gif";
    String currentWarningURL="https://radar.weather.gov/ridge/Warnings/Short/BUF__Warnings_0.gif";
    String currentLegendURL="https:/radar.weather.gov/ridge/Legend/N0R/Short/BUF_N0R_Legend_0.gif";
    /**
     * The image fetchimage returned last. The main radar image is fetched after the overlays, so
     * after a load this holds that image.
     */
    Image currentImage=null;
    BufferedImage currentBufferedImage;
    
    /** Creates new form RainScatter */
    public RainScatter(){
        // The point objects must exist before loadSettings writes their coordinates into them.
        stormTable=new Vector();
        stationList=new Vector();
        homeLocation=new Point2D.Double();
        dxLocation=new Point2D.Double();
        scatLocation=new Point2D.Double();
        // loadSettings only sets fields, so it runs before initComponents. initRadarButtons and
        // loadCheckBoxSettings set widget states, so they must come after it.
        loadSettings();
        initComponents();
        initRadarButtons();
        loadCheckBoxSettings();
        loadRadarList();
        
        homeGridField.setText(myGrid);
        dxGridField.setText(dxGrid);
        // The helper windows are created after the widgets, and stationList is then replaced by
        // the station window's list.
        stormTableReader=new StormTableReader();
        stormTableViewer=new StormViewer();
        alarmSettingsWindow=new AlarmSettingsWindow();
        stationListWindow=new StationListWindow();
        stationList=stationListWindow.getStations();
        
        // The default period of 300000 ms is five minutes. The timer must exist before the spinner
        // value is set below, because the spinner's change listener reconfigures it.
        updateTimer=new Timer(300000,new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                updateTimerActionPerformed(evt);
            }
        });
        // If the stored interval equals the model's initial 5, no change event fires and the timer
        // keeps its five-minute period. A stored 10 fires the listener, which sets a delay of
        // 600000 ms.
        jSpinner1.setValue(new Integer(updateInterval));
        // The Auto state comes from prefs. The alarm label reads ON only when the timer runs and
        // the alarm type is ON, the same rule as updateAlarmLabel.
        if(autoCheckBox.isSelected()){
            updateTimer.start();
            if(alarmSettingsWindow.getAlarmType()==alarmSettingsWindow.ALARM_ON){alarmLabel.setText("ON");}
        }
        // Startup options from the Startup menu: load the map, and start the storm download as if
        // the button had been pressed.
        if(loadMapCheckBox.isSelected()){
            updateMap();
        }
        if(loadStormsCheckBox.isSelected()){
            updateStormsButton.doClick();
        }
        
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds every widget first, then the layered map stack, the control panels, the menus and
        // the top-level layout, and ends with pack.
        radarButtonGroup1 = new javax.swing.ButtonGroup();
        radarSelectionGroup = new javax.swing.ButtonGroup();
        fishEyeButtonGroup = new javax.swing.ButtonGroup();
        buttonGroup1 = new javax.swing.ButtonGroup();
        statusLabel = new javax.swing.JLabel();
        guiButtonGroup = new javax.swing.ButtonGroup();
        echoTopsButton = new javax.swing.JRadioButton();
        quickStartMenuItem = new javax.swing.JMenuItem();
        bearingPanel = new javax.swing.JPanel();
        visibleStationsButtonGroup = new javax.swing.ButtonGroup();
        mapPanel = new javax.swing.JPanel();
        jLayeredPane1 = new javax.swing.JLayeredPane();
        // The radar image itself, at layer 5 of the layered pane. Like every layer it is 600 by
        // 550, so all layers share one pixel grid. Its mouse listeners drive all point picking.
        map=new JMap();
        map.setBounds(0, 0, 600, 550);
        jLayeredPane1.add(map, new Integer(5));
        map.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                mapMouseReleased(evt);
            }
        });

        map.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                mapMouseDragged(evt);
            }
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                mapMouseMoved(evt);
            }
        });
        // One label per overlay image. openRadarImage sets their icons and restores their
        // visibility from the check boxes.
        topoMap = new javax.swing.JLabel();
        countyMap=new javax.swing.JLabel();
        cityMap=new javax.swing.JLabel();
        highwayMap=new javax.swing.JLabel();
        riverMap=new javax.swing.JLabel();
        warningMap=new javax.swing.JLabel();
        warningMap.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        legendMap=new javax.swing.JLabel();
        legendMap.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        // Station markers at layer 6, with the same bounds as the map so that pixel positions line
        // up.
        stationsMap=new StationsMap(this);
        stationsMap.setText("");
        stationsMap.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        stationsMap.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        stationsMap.setBounds(0, 0, 600, 550);
        jLayeredPane1.add(stationsMap, new Integer(6));

        myStationPanel = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jTextField4 = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jTextField3 = new javax.swing.JTextField();
        setHomeButton = new javax.swing.JToggleButton();
        jLabel6 = new javax.swing.JLabel();
        homeGridField = new javax.swing.JTextField();
        radarPanel = new javax.swing.JPanel();
        radarOverlayPanel = new javax.swing.JPanel();
        topoCheckBox = new javax.swing.JCheckBox();
        countiesCheckBox = new javax.swing.JCheckBox();
        citiesCheckBox = new javax.swing.JCheckBox();
        highwaysCheckBox = new javax.swing.JCheckBox();
        riversCheckBox = new javax.swing.JCheckBox();
        warningsCheckBox = new javax.swing.JCheckBox();
        stationsCheckBox = new javax.swing.JCheckBox();
        legendCheckBox = new javax.swing.JCheckBox();
        gridLabel = new javax.swing.JLabel();
        radarSelectionPanel = new javax.swing.JPanel();
        radarSelectionComboBox = new javax.swing.JComboBox();
        // The combo box has no model entries yet; loadRadarList later installs a model and selects
        // the saved name.
        radarSelectionComboBox.setSelectedItem(currentRadarName);
        updateMapButton = new javax.swing.JButton();
        updateStormsButton = new javax.swing.JButton();
        viewStormsButton = new javax.swing.JButton();
        radarUpdatePanel = new javax.swing.JPanel();
        autoCheckBox = new javax.swing.JCheckBox();
        // The interval in minutes: it starts at 5 and ranges from 1 to 30 in steps of 1.
        jSpinner1 = new javax.swing.JSpinner(new SpinnerNumberModel(5,1,30,1));
        jLabel8 = new javax.swing.JLabel();
        radarViewPanel = new javax.swing.JPanel();
        baseButton = new javax.swing.JRadioButton();
        compositeButton = new javax.swing.JRadioButton();
        longrangeButton = new javax.swing.JRadioButton();
        imageProgressBar = new javax.swing.JProgressBar();
        stormTableProgressBar = new javax.swing.JProgressBar();
        jLabel17 = new javax.swing.JLabel();
        alarmLabel = new javax.swing.JLabel();
        pathPanel = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel16 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        otherStationPanel = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        jTextField9 = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        jTextField8 = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        setDXButton = new javax.swing.JToggleButton();
        dxGridField = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        visibleStationsPanel = new javax.swing.JPanel();
        visibleStormsPanel = new javax.swing.JPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        exitMenuItem = new javax.swing.JMenuItem();
        settingsMenu = new javax.swing.JMenu();
        radarListMenuItem = new javax.swing.JMenuItem();
        stationListMenuItem = new javax.swing.JMenuItem();
        AlarmSettingsMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        startupMenu = new javax.swing.JMenu();
        loadMapCheckBox = new javax.swing.JCheckBoxMenuItem();
        loadStormsCheckBox = new javax.swing.JCheckBoxMenuItem();
        drawMenu = new javax.swing.JMenu();
        footprintMenu = new javax.swing.JMenu();
        echoTopsCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        heightCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        jumpCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        helpMenu = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();

        // Joins the same group as Base, Composite and Longrange, so only one product view is
        // selected at a time. It is added to the View panel further down.
        radarButtonGroup1.add(echoTopsButton);
        echoTopsButton.setText("Echo Tops");
        echoTopsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                echoTopsButtonActionPerformed(evt);
            }
        });


        quickStartMenuItem.setText("Quick start...");
        quickStartMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quickStartMenuItemActionPerformed(evt);
            }
        });

        
        bearingPanel.setLayout(new java.awt.BorderLayout());
        
        setTitle("RainScatter by N0XYZ");
        // Closing the window saves the settings and exits, the same as File > Exit.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        }
        );
        
        // Fixed at 600 by 550 to match the layer bounds and the pixel range the coordinate
        // conversions assume.
        mapPanel.setBackground(new java.awt.Color(0, 0, 0));
        mapPanel.setMaximumSize(new java.awt.Dimension(600, 550));
        mapPanel.setMinimumSize(new java.awt.Dimension(600, 550));
        mapPanel.setPreferredSize(new java.awt.Dimension(600, 550));
        mapPanel.setLayout(new javax.swing.BoxLayout(mapPanel, javax.swing.BoxLayout.LINE_AXIS));
        
        jLayeredPane1.setMaximumSize(new java.awt.Dimension(600, 550));
        jLayeredPane1.setMinimumSize(new java.awt.Dimension(600, 550));
        topoMap.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        topoMap.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        // Layer order from bottom to top: topo at the default layer 0, counties 2, rivers 3,
        // highways 4, cities and the radar image 5, warnings and stations 6, legend 7.
        jLayeredPane1.add(topoMap);
        topoMap.setBounds(0, 0, 600, 550);
        jLayeredPane1.add(countyMap);
        countyMap.setBounds(0, 0, 600, 550);
        jLayeredPane1.setLayer(countyMap, 2);
        jLayeredPane1.add(cityMap);
        cityMap.setBounds(0, 0, 600, 550);
        jLayeredPane1.setLayer(cityMap, 5);
        highwayMap.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        highwayMap.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLayeredPane1.add(highwayMap);
        highwayMap.setBounds(0, 0, 600, 550);
        jLayeredPane1.setLayer(highwayMap, 4);
        riverMap.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        riverMap.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLayeredPane1.add(riverMap);
        riverMap.setBounds(0, 0, 600, 550);
        jLayeredPane1.setLayer(riverMap, 3);
        warningMap.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        warningMap.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLayeredPane1.add(warningMap);
        warningMap.setBounds(0, 0, 600, 550);
        jLayeredPane1.setLayer(warningMap, 6);
        legendMap.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        legendMap.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLayeredPane1.add(legendMap);
        legendMap.setBounds(0, 0, 600, 550);
        jLayeredPane1.setLayer(legendMap, 7);
        
        mapPanel.add(jLayeredPane1);
        
        // Read-only fields for the heading and distance from home to the target; displayInfo fills
        // them.
        myStationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("My station"));
        myStationPanel.setFocusable(false);
        jLabel5.setText("Heading:");
        jTextField4.setEditable(false);
        jTextField4.setColumns(4);
        jTextField4.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextField4.setToolTipText("Beam heading for home station");
        jTextField4.setAutoscrolls(false);
        jTextField4.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        jTextField4.setFocusable(false);
        jLabel4.setText("Distance:");
        jTextField3.setEditable(false);
        jTextField3.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextField3.setToolTipText("Distance from home location to storm");
        jTextField3.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        jTextField3.setFocusable(false);
        jTextField3.setPreferredSize(new java.awt.Dimension(57, 21));
        setHomeButton.setText("Set Home Loc");
        setHomeButton.setToolTipText("Click to change the home location");
        setHomeButton.setNextFocusableComponent(setDXButton);
        // mouseClicked is used so the toggle has already changed state when
        // setHomeButtonMouseClicked reads it.
        setHomeButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                setHomeButtonMouseClicked(evt);
            }
        });

        
        jLabel6.setText("mi");
        homeGridField.setEditable(false);
        homeGridField.setColumns(6);
        homeGridField.setFont(new java.awt.Font("Dialog", 1, 18));
        homeGridField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        homeGridField.setToolTipText("Grid square of home location");
        // Losing focus puts myGrid back into the field. Pressing Enter validates the text in
        // homeGridFieldActionPerformed.
        homeGridField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                homeGridFieldFocusLost(evt);
            }
        });

        homeGridField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                homeGridFieldActionPerformed(evt);
            }
        });

        
        // Four rows stacked: heading, distance with its unit, the grid field, then the Set button.
        GroupLayout myStationPanelLayout = new GroupLayout(myStationPanel);
        myStationPanel.setLayout(myStationPanelLayout);
        myStationPanelLayout.setHorizontalGroup(
            myStationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(myStationPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(jTextField4, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
            .addGroup(myStationPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
            .addGroup(myStationPanelLayout.createSequentialGroup()
                .addGap(34, 34, 34)
                .addComponent(homeGridField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
            .addGroup(myStationPanelLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(setHomeButton, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
        );
        myStationPanelLayout.setVerticalGroup(
            myStationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(myStationPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(myStationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextField4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(myStationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(9, 9, 9)
                .addComponent(homeGridField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(setHomeButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        radarPanel.setFocusable(false);
        radarOverlayPanel.setLayout(new javax.swing.BoxLayout(radarOverlayPanel, javax.swing.BoxLayout.X_AXIS));
        topoCheckBox.setSelected(true);
        topoCheckBox.setText("Topo");
        // Each overlay box gets two listeners: this frame, whose actionPerformed skips JCheckBox
        // sources, and a handler that shows or hides the matching layer.
        topoCheckBox.addActionListener(this);
        topoCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                topoCheckBoxActionPerformed(evt);
            }
        });

        radarOverlayPanel.add(topoCheckBox);
        
        countiesCheckBox.setSelected(true);
        countiesCheckBox.setText("Counties");
        countiesCheckBox.addActionListener(this);
        countiesCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                countiesCheckBoxActionPerformed(evt);
            }
        });

        
        radarOverlayPanel.add(countiesCheckBox);
        citiesCheckBox.setSelected(true);
        citiesCheckBox.setText("Cities");
        citiesCheckBox.addActionListener(this);
        citiesCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                citiesCheckBoxActionPerformed(evt);
            }
        });

        
        radarOverlayPanel.add(citiesCheckBox);
        
        highwaysCheckBox.setSelected(true);
        highwaysCheckBox.setText("Highways");
        highwaysCheckBox.addActionListener(this);
        highwaysCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                highwaysCheckBoxActionPerformed(evt);
            }
        });

        
        radarOverlayPanel.add(highwaysCheckBox);
        
        riversCheckBox.setSelected(true);
        riversCheckBox.setText("Rivers");
        riversCheckBox.addActionListener(this);
        riversCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                riversCheckBoxActionPerformed(evt);
            }
        });

        
        radarOverlayPanel.add(riversCheckBox);
        
        warningsCheckBox.setSelected(true);
        warningsCheckBox.setText("Warnings");
        warningsCheckBox.addActionListener(this);
        warningsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                warningsCheckBoxActionPerformed(evt);
            }
        });

        
        radarOverlayPanel.add(warningsCheckBox);
        
        stationsCheckBox.setSelected(true);
        stationsCheckBox.setText("Stations");
        stationsCheckBox.addActionListener(this);
        stationsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stationsCheckBoxActionPerformed(evt);
            }
        });

        
        radarOverlayPanel.add(stationsCheckBox);
        
        legendCheckBox.setSelected(true);
        legendCheckBox.setText("Legend");
        legendCheckBox.addActionListener(this);
        legendCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                legendCheckBoxActionPerformed(evt);
            }
        });

        
        radarOverlayPanel.add(legendCheckBox);
        
        // Shows the grid under the cursor; mapMouseMoved updates it.
        gridLabel.setFont(new java.awt.Font("MS Sans Serif", 0, 8));
        gridLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        gridLabel.setToolTipText("Grid square of cursor in map window");
        
        radarOverlayPanel.add(gridLabel);
        
        radarSelectionComboBox.setToolTipText("Select radar from list");
        radarSelectionComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radarSelectionComboBoxActionPerformed(evt);
            }
        });

        
        updateMapButton.setText("Update Map");
        updateMapButton.setToolTipText("Updates the image now");
        updateMapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateMapButtonActionPerformed(evt);
            }
        });
        
        updateStormsButton.setText("Update Storms");
        updateStormsButton.setToolTipText("Updates the Master Storm Table and looks for visible stations");
        updateStormsButton.setActionCommand("Updata Storms");
        updateStormsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateStormsButtonActionPerformed(evt);
            }
        });

        
        viewStormsButton.setText("View All Storms");
        viewStormsButton.setToolTipText("Click to view all storms identified by radars in list");
        viewStormsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewStormsButtonActionPerformed(evt);
            }
        });

        
        radarUpdatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Update"));
        radarUpdatePanel.setFocusable(false);
        autoCheckBox.setText("Auto");
        autoCheckBox.setToolTipText("Activates automatic updates");
        // Auto also registers this frame, but actionPerformed skips check boxes;
        // autoCheckBoxActionPerformed starts or stops the timer.
        autoCheckBox.addActionListener(this);
        autoCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoCheckBoxActionPerformed(evt);
            }
        });

        
        jSpinner1.setToolTipText("change to select the update interval in minutes");
        // Every value change reconfigures the timer in jSpinner1StateChanged.
        jSpinner1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinner1StateChanged(evt);
            }
        });

        
        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel8.setText("min");
        GroupLayout radarUpdatePanelLayout = new GroupLayout(radarUpdatePanel);
        radarUpdatePanel.setLayout(radarUpdatePanelLayout);
        radarUpdatePanelLayout.setHorizontalGroup(
            radarUpdatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(radarUpdatePanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(autoCheckBox, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSpinner1, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
        );
        radarUpdatePanelLayout.setVerticalGroup(
            radarUpdatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(radarUpdatePanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(radarUpdatePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(autoCheckBox)
                    .addComponent(jSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
        );
        GroupLayout radarSelectionPanelLayout = new GroupLayout(radarSelectionPanel);
        radarSelectionPanel.setLayout(radarSelectionPanelLayout);
        radarSelectionPanelLayout.setHorizontalGroup(
            radarSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(radarSelectionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(radarSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(radarSelectionComboBox, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                    .addComponent(radarUpdatePanel, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(radarSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(viewStormsButton, GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE)
                    .addComponent(updateStormsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(updateMapButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        radarSelectionPanelLayout.setVerticalGroup(
            radarSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(radarSelectionPanelLayout.createSequentialGroup()
                .addGroup(radarSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(radarSelectionComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(updateMapButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(radarSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(radarSelectionPanelLayout.createSequentialGroup()
                            .addComponent(updateStormsButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(viewStormsButton))
                    .addComponent(radarUpdatePanel, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))
        );
        radarViewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("View"));
        radarViewPanel.setFocusable(false);
        radarViewPanel.setLayout(new javax.swing.BoxLayout(radarViewPanel, javax.swing.BoxLayout.Y_AXIS));

        
        // Base is selected by default; initRadarButtons may move the selection to match the stored
        // view.
        radarButtonGroup1.add(baseButton);
        baseButton.setSelected(true);
        baseButton.setText("Base");
        baseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                baseButtonActionPerformed(evt);
            }
        });

        
        radarViewPanel.add(baseButton);
        
        radarButtonGroup1.add(compositeButton);
        compositeButton.setText("Composite ");
        compositeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compositeButtonActionPerformed(evt);
            }
        });

        
        radarViewPanel.add(compositeButton);
        
        radarButtonGroup1.add(longrangeButton);
        longrangeButton.setText("Longrange");
        longrangeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                longrangeButtonActionPerformed(evt);
            }
        });

        
        radarViewPanel.add(longrangeButton);
        radarViewPanel.add(echoTopsButton);
        
        imageProgressBar.setFocusable(false);
        imageProgressBar.setPreferredSize(new java.awt.Dimension(150, 10));
        stormTableProgressBar.setPreferredSize(new java.awt.Dimension(150, 10));
        jLabel17.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel17.setText("Alarm:");
        alarmLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        alarmLabel.setText("OFF");

        
        // The overlay row sits on top. Below it come the radar selection controls, the View
        // buttons, and a column holding the two progress bars and the alarm label.
        GroupLayout radarPanelLayout = new GroupLayout(radarPanel);
        radarPanel.setLayout(radarPanelLayout);
        radarPanelLayout.setHorizontalGroup(
            radarPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, radarPanelLayout.createSequentialGroup()
            .addContainerGap()
                .addGroup(radarPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(radarOverlayPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(radarPanelLayout.createSequentialGroup()
                        .addComponent(radarSelectionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(radarViewPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(radarPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(stormTableProgressBar, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.LEADING, radarPanelLayout.createSequentialGroup()
                                .addComponent(jLabel17, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(alarmLabel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                            .addComponent(imageProgressBar, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addContainerGap()
                    )))
        );
        radarPanelLayout.setVerticalGroup(
            radarPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(radarPanelLayout.createSequentialGroup()
                .addComponent(radarOverlayPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(radarPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(radarViewPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(radarPanelLayout.createSequentialGroup()
                        .addComponent(imageProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(stormTableProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(radarPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel17)
                            .addComponent(alarmLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(radarSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                )
        );
                
        // Six cells in one row: a label and a value each for the target grid, the total path in
        // miles and the scatter angle. displayInfo fills the values.
        pathPanel.setLayout(new java.awt.GridLayout(1, 6));
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Target:");
        jLabel2.setToolTipText("Grid square of scattering point");
        
        pathPanel.add(jLabel2);
        
        jLabel16.setFont(new java.awt.Font("MS Sans Serif", 1, 12));
        jLabel16.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel16.setText("Not set");
        jLabel16.setToolTipText("Grid square of scattering point");
        
        pathPanel.add(jLabel16);
        
        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel11.setText("Path:");
        jLabel11.setToolTipText("Total distance home station to storm to DX location");
        
        pathPanel.add(jLabel11);
        
        jLabel12.setFont(new java.awt.Font("MS Sans Serif", 1, 11));
        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel12.setText("0");
        jLabel12.setToolTipText("Total distance home station to storm to DX location");
        
        pathPanel.add(jLabel12);
        
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText("Angle:");
        jLabel3.setToolTipText("Scattering angle of path between DX and home locations");
        
        pathPanel.add(jLabel3);
        
        jLabel14.setFont(new java.awt.Font("MS Sans Serif", 1, 11));
        jLabel14.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel14.setText("0");
        jLabel14.setToolTipText("Scattering angle of path between DX and home locations");
        
        pathPanel.add(jLabel14);
        
        // Read-only fields for the heading and distance from the DX point to the target, filled by
        // displayInfo.
        otherStationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Other station"));
        otherStationPanel.setFocusable(false);
        jLabel10.setText("Heading:");
        jTextField9.setEditable(false);
        jTextField9.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextField9.setToolTipText("Beam heading for DX station");
        jTextField9.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        jTextField9.setFocusable(false);
        jTextField9.setPreferredSize(new java.awt.Dimension(38, 21));
        jLabel9.setText("Distance:");
        jTextField8.setEditable(false);
        jTextField8.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextField8.setToolTipText("Distance from DX location to storm");
        jTextField8.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        jTextField8.setFocusable(false);
        jTextField8.setPreferredSize(new java.awt.Dimension(57, 21));
        jLabel7.setText("mi");
        setDXButton.setText("Set DX Loc");
        setDXButton.setToolTipText("click to change the DX location");
        setDXButton.setNextFocusableComponent(setHomeButton);
        setDXButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                setDXButtonMouseClicked(evt);
            }
        });


        // Enter accepts either a grid or a station call (see dxGridFieldActionPerformed); losing
        // focus puts dxGrid back.
        dxGridField.setEditable(false);
        dxGridField.setColumns(6);
        dxGridField.setFont(new java.awt.Font("Dialog", 1, 18));
        dxGridField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        dxGridField.setToolTipText("Grid square of DX location");
        dxGridField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dxGridFieldActionPerformed(evt);
            }
        });

        dxGridField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                dxGridFieldFocusLost(evt);
            }
        });

        
        GroupLayout otherStationPanelLayout = new GroupLayout(otherStationPanel);
        otherStationPanel.setLayout(otherStationPanelLayout);
        otherStationPanelLayout.setHorizontalGroup(
            otherStationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(otherStationPanelLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(jTextField9, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
            .addGroup(otherStationPanelLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(jTextField8, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
            .addGroup(otherStationPanelLayout.createSequentialGroup()
                .addGap(34, 34, 34)
                .addComponent(dxGridField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
            .addGroup(otherStationPanelLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(setDXButton, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
        );
        otherStationPanelLayout.setVerticalGroup(
            otherStationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(otherStationPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(otherStationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel10)
                    .addComponent(jTextField9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(9, 9, 9)
                .addGroup(otherStationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextField8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(9, 9, 9)
                .addComponent(dxGridField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(setDXButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Visible station buttons on the west, the chosen station's storm table in the centre, and
        // status text at the bottom.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Visible Stations"));
        jPanel1.setLayout(new java.awt.BorderLayout());
        
        // Fifteen rows in one column. Because the row count is fixed, more than fifteen buttons
        // spill into extra columns.
        visibleStationsPanel.setLayout(new java.awt.GridLayout(15, 1));
        
        jPanel1.add(visibleStationsPanel, java.awt.BorderLayout.WEST);
        
        visibleStormsPanel.setPreferredSize(new java.awt.Dimension(165, 500));
        visibleStormsPanel.setLayout(new java.awt.BorderLayout());
        
        jPanel1.add(visibleStormsPanel, java.awt.BorderLayout.CENTER);
        jPanel1.add(statusLabel, java.awt.BorderLayout.SOUTH);
        
        fileMenu.setText("File");
        exitMenuItem.setText("Exit");
        exitMenuItem.setToolTipText("Terminates the program");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);
        
        jMenuBar1.add(fileMenu);
        settingsMenu.setText("Settings");
        radarListMenuItem.setText("Radar List");
        radarListMenuItem.setToolTipText("Change the active list of radars");
        radarListMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radarListMenuItemActionPerformed(evt);
            }
        });

        settingsMenu.add(radarListMenuItem);
        
        stationListMenuItem.setText("Station List");
        stationListMenuItem.setToolTipText("Edit the the list of stations for the storm alarm");
        stationListMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stationListMenuItemActionPerformed(evt);
            }
        });

        settingsMenu.add(stationListMenuItem);
        AlarmSettingsMenuItem.setText("Alarm Settings");
        AlarmSettingsMenuItem.setToolTipText("Change the alarm settings");
        AlarmSettingsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AlarmSettingsMenuItemActionPerformed(evt);
            }
        });

        settingsMenu.add(AlarmSettingsMenuItem);
        settingsMenu.add(jSeparator2);
        startupMenu.setText("Startup");
        loadMapCheckBox.setText("Load map");
        // loadCheckBoxSettings restores these options, and the constructor checks them once at
        // startup.
        startupMenu.add(loadMapCheckBox);
        loadStormsCheckBox.setText("Load Storms");
        startupMenu.add(loadStormsCheckBox);
        settingsMenu.add(startupMenu);
        jMenuBar1.add(settingsMenu);
        drawMenu.setText("Draw");
        footprintMenu.setText("Footprints");
        footprintMenu.setToolTipText("Draw visible range of storm from\n top and/or point of max reflectivity");
        echoTopsCheckBoxMenuItem.setSelected(true);
        echoTopsCheckBoxMenuItem.setText("Echo top");
        echoTopsCheckBoxMenuItem.setToolTipText("");
        // Both footprint items only reach paintLocations through actionPerformed. Their state is
        // exposed through isEchoTopSelected and isMaxReflectivitySelected.
        echoTopsCheckBoxMenuItem.addActionListener(this);
        footprintMenu.add(echoTopsCheckBoxMenuItem);
        heightCheckBoxMenuItem.setSelected(true);
        heightCheckBoxMenuItem.setText("Max reflectivity");
        heightCheckBoxMenuItem.addActionListener(this);
        footprintMenu.add(heightCheckBoxMenuItem);
        drawMenu.add(footprintMenu);
        drawMenu.add(jSeparator4);
        // displayStormFromTable reads this to decide whether to switch to the storm's radar.
        jumpCheckBoxMenuItem.setText("Jump to radar");
        jumpCheckBoxMenuItem.setToolTipText("Jump to radar map when \nstorm selected in table");
        drawMenu.add(jumpCheckBoxMenuItem);
        jMenuBar1.add(drawMenu);
        helpMenu.setText("Help");
        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });

        helpMenu.add(quickStartMenuItem);
        helpMenu.add(aboutMenuItem);
        jMenuBar1.add(helpMenu);
        setJMenuBar(jMenuBar1);
        
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(mapPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(radarPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(pathPanel, GroupLayout.PREFERRED_SIZE, 358, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createSequentialGroup()
                        .addComponent(myStationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(otherStationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 8, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(mapPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radarPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                 .addComponent(myStationPanel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                 .addComponent(otherStationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pathPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 496, GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }

    /**
     * The radio handlers act only when their button ends up selected. They set the product code
     * and reload the map.
     */
    private void echoTopsButtonActionPerformed(ActionEvent evt) {

        if (echoTopsButton.isSelected()){
            currentRadarView=shortTopRadar;
            updateMap();
        }
    }

    /**
     * Repeats the constructor's steps from initComponents onward, without loadSettings. It
     * rebuilds the widgets and replaces the helper windows and the timer.
     */
    private void postInit(){
        
        
        initComponents();
        initRadarButtons();
        loadCheckBoxSettings();
        loadRadarList();
        
        homeGridField.setText(myGrid);
        dxGridField.setText(dxGrid);
        stormTableReader=new StormTableReader();
        stormTableViewer=new StormViewer();
        alarmSettingsWindow=new AlarmSettingsWindow();
        stationListWindow=new StationListWindow();
        stationList=stationListWindow.getStations();
        
        updateTimer=new Timer(300000,new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                updateTimerActionPerformed(evt);
            }
        });
        jSpinner1.setValue(new Integer(updateInterval));
        if(autoCheckBox.isSelected()){
            updateTimer.start();
            if(alarmSettingsWindow.getAlarmType()==alarmSettingsWindow.ALARM_ON){alarmLabel.setText("ON");}
        }
        if(loadMapCheckBox.isSelected()){
            updateMap();
        }
        if(loadStormsCheckBox.isSelected()){
            updateStormsButton.doClick();
        }
        
        
    }
    
    /**
     * Reads the current* URL fields that updateMap has just set. The downloads run in a worker;
     * the marker placement waits until the worker's construct is done.
     */
    private void openRadarImage(String address)  {
        
        // Refreshes the station list before the worker passes it to the station layer.
        stationList=stationListWindow.getStations();
        
        mapPanel.setVisible(true);
        imageProgressBar.setIndeterminate(true);
        imageProgressBar.setToolTipText("Downloading radar image");
        Toolkit.getDefaultToolkit();
        SwingWorker worker= new SwingWorker() {
            public Object construct(){
                
                Integer n = new Integer(0);
                
                
                // Every layer is hidden during the download so that a half-updated stack never
                // shows. Visibility is restored from the check boxes at the end.
                map.setVisible(false);
                topoMap.setVisible(false);
                countyMap.setVisible(false);
                cityMap.setVisible(false);
                highwayMap.setVisible(false);
                riverMap.setVisible(false);
                warningMap.setVisible(false);
                stationsMap.setVisible(false);
                legendMap.setVisible(false);
                
                // Passes the current station list to the station layer; an empty list skips the
                // call.
                for(int i=0;i<stationList.size();i++){
                    stationsMap.setStationList(stationList);
                }
                
                // Each overlay is fetched in its own try, so a failure is only printed and the
                // remaining fetches go on. A failed label keeps its previous icon.
                try{
                    cityMap.setIcon(new ImageIcon(fetchimage(currentCityURL)));
                }
                catch(Exception e){
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }
                
                try{
                    countyMap.setIcon(new ImageIcon(fetchimage(currentCountyURL)));
                }
                catch(Exception e){
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }
                
                try{
                    topoMap.setIcon(new ImageIcon(fetchimage(currentTopoURL)));
                }
                catch(Exception e){
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }
                
                
                
                
                try{
                    highwayMap.setIcon(new ImageIcon(fetchimage(currentHighwayURL)));
                }
                catch(Exception e){
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }
                
                try{
                    riverMap.setIcon(new ImageIcon(fetchimage(currentRiverURL)));
                }
                catch(Exception e){
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }
                
                try{
                    warningMap.setIcon(new ImageIcon(fetchimage(currentWarningURL)));
                }
                catch(Exception e){
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }
                
                try{
                    legendMap.setIcon(new ImageIcon(fetchimage(currentLegendURL)));
                    
                }
                catch(Exception e){
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }
                // The radar image comes last; its URL is also the base of the world file URL
                // below.
                try {
                    map.setIcon(new ImageIcon(fetchimage(currentURLString)));
                }
                catch(Exception e){
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }
                
                try{
                    // Every "gif" becomes "gfw". Echo-top and VIL views swap NET and NVL for N0R,
                    // so they use the base-reflectivity world file. replaceAll takes regular
                    // expressions, but these patterns hold no special characters.
                    String worldURLString=currentURLString.replaceAll("gif","gfw");
                    worldURLString=worldURLString.replaceAll("NET","N0R");
                    worldURLString=worldURLString.replaceAll("NVL","N0R");
                    URL worldURL=new URL(worldURLString);
                    System.out.println(worldURL);
                    InputStream inStream=worldURL.openStream();
                    BufferedReader in= new BufferedReader(new InputStreamReader(inStream));
                    String line;
                    int lineNumber=0;
                    // A world file has six values: the X pixel size, two rotation terms (skipped),
                    // the Y pixel size (negative, negated here), then the top-left longitude
                    // (negated, making west positive) and the top-left latitude. Later lines fall
                    // through the switch and are ignored.
                    while((line=in.readLine())!=null){
                        switch (lineNumber){
                            case 0:
                                degreesPerPixelX=Double.parseDouble(line);
                                lineNumber++;
                                break;
                            case 1:
                                lineNumber++;
                                break;
                            case 2:
                                lineNumber++;
                                break;
                            case 3:
                                degreesPerPixelY=-Double.parseDouble(line);
                                lineNumber++;
                                break;
                            case 4:
                                refDegreesLon=-Double.parseDouble(line);
                                lineNumber++;
                                break;
                            case 5:
                                refDegreesLat=Double.parseDouble(line);
                                lineNumber++;
                                break;
                            
                        }
                    }
                    in.close();
                    
                    // Rebuilt so that refLatLon follows the new corner; paintLocations sends it to
                    // the map.
                    refLatLon=new Point2D.Double(refDegreesLat,refDegreesLon);
                    Point2D.Double p1=getLatLon(0,225);
                    Point2D.Double p2=getLatLon(600,225);
                    // Diagnostic output only. The second line prints miles per pixel in y at
                    // 69.172 miles per degree; a step of 0.0098265 prints about 0.68.
                    double d=getDistance(p1.y,p1.x,p2.y,p2.x);
                    System.out.println("Distance across: "+radiansToMiles(d));
                    System.out.println("MPP Y: "+69.172*degreesPerPixelY);
                }
                catch(MalformedURLException exc){
                    // A failure here keeps the previous transform and shows a dialog, whereas the
                    // overlay failures above are only printed.
                    JOptionPane.showMessageDialog(mapPanel,"Bad URL when forming address.  Please report this error");
                }
                catch(IOException exc){
                    JOptionPane.showMessageDialog(mapPanel,"Unable to download image.  Server may not be responding.  Check your internet connection and try again.");
                }
                
                
                
                // Only the layers whose check box is ticked come back. Unticked layers stay hidden
                // but keep their new icons, ready to be shown.
                if(topoCheckBox.isSelected()){
                    topoMap.setVisible(true);
                }
                if(citiesCheckBox.isSelected()){
                    cityMap.setVisible(true);
                }
                if(countiesCheckBox.isSelected()){
                    countyMap.setVisible(true);
                }
                if(riversCheckBox.isSelected()){
                    riverMap.setVisible(true);
                }
                if(highwaysCheckBox.isSelected()){
                    highwayMap.setVisible(true);
                }
                if(warningsCheckBox.isSelected()){
                    warningMap.setVisible(true);
                }
                if(stationsCheckBox.isSelected()){
                    stationsMap.setVisible(true);
                }
                if(legendCheckBox.isSelected()){
                    legendMap.setVisible(true);
                }
                
                // The radar image is shown whether or not its download worked.
                map.setVisible(true);
                
                
                mapPanel.validate();
                return n;
            }
            // Markers are rebuilt from grid text rather than kept as pixels, because a new world
            // file can move the same grid to another pixel. Both grid fields must hold
            // six-character grids, since getLatLon(String) reads six characters.
            public void finished(){
                mapPanel.setVisible(true);
                Point home=getPixelFromGrid(homeGridField.getText());
                Point dx=getPixelFromGrid(dxGridField.getText());
                // The target also goes through its grid, so it snaps to the centre of its
                // subsquare.
                Point scat=getPixelFromGrid(getGrid(scatLocation.x,scatLocation.y));
                homeX=home.x;
                homeY=home.y;
                dxrefx=dx.x;
                dxrefy=dx.y;
                scatx=scat.x;
                scaty=scat.y;
                
                
                paintLocations();
                imageProgressBar.setIndeterminate(false);
                imageProgressBar.setToolTipText(null);
                
            }
        };
        worker.start();
    }
    
    private void quickStartMenuItemActionPerformed(ActionEvent evt) {
        QuickStartWindow qsw=new QuickStartWindow();
        qsw.setVisible(true);
    }
    
    private void AlarmSettingsMenuItemActionPerformed(ActionEvent evt) {
        alarmSettingsWindow.setVisible(true);
    }

    /**
     * Creates a new window each time; later getStations calls read from this new instance.
     */
    private void stationListMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        stationListWindow=new StationListWindow();
        stationListWindow.setVisible(true);
    }
    
    /**
     * Uses the same transform as getLatLon(int,int). With the default prefs, pixel (300, 275) is
     * about 42.944 latitude and 78.732 west-positive longitude, shown as FN02pw.
     */
    private void mapMouseMoved(java.awt.event.MouseEvent evt){
        
        gridLabel.setText(getGrid(refDegreesLat-(degreesPerPixelY*evt.getY()),
                refDegreesLon-(degreesPerPixelX*evt.getX())));
    }
    
    private void mapMouseDragged(java.awt.event.MouseEvent evt){
        // Any drag or click clears the footprint radii.
        stormRadiusInMiles=0;
        stormRadiusInPixels=0;
        heightRadiusInMiles=0;
        heightRadiusInPixels=0;
        // With a Set button on, the first drag event moves that point and switches the button off.
        // Later drag events then move only the target.
        if(setDXButton.isSelected()){
            dxrefx=evt.getX();
            dxrefy=evt.getY();
            dxLocation=getLatLon(dxrefx,dxrefy);
            dxGrid=getGrid(dxrefx,dxrefy);
            dxGridField.setText(dxGrid);
            findPaths();
            paintLocations();
            setDXButton.setSelected(false);
            dxGridField.setEditable(false);
        }
        else if(setHomeButton.isSelected()){
            homeX=evt.getX();
            homeY=evt.getY();
            homeLocation=getLatLon(homeX,homeY);
            myGrid=getGrid(homeX,homeY);
            homeGridField.setText(myGrid);
            findPaths();
            paintLocations();
            setHomeButton.setSelected(false);
            homeGridField.setEditable(false);
        }
        
        displayInfo(evt.getX(),evt.getY());
        
        paintLocations();
        
        
    }
    
    
    private void mapMouseReleased(java.awt.event.MouseEvent evt){
        // Same reset as on drag: a click clears every footprint radius.
        stormRadiusInMiles=0;
        stormRadiusInPixels=0;
        heightRadiusInMiles=0;
        heightRadiusInPixels=0;
        if(setDXButton.isSelected()){
            dxrefx=evt.getX();
            dxrefy=evt.getY();
            dxLocation=getLatLon(dxrefx,dxrefy);
            dxGrid=getGrid(dxrefx,dxrefy);
            dxGridField.setText(dxGrid);
            findPaths();
            // Updates the readout for the old target against the new point; the target moves to
            // the click further down.
            displayInfo(scatx,scaty);
            paintLocations();
            
            
            setDXButton.setSelected(false);
            dxGridField.setEditable(false);
            
        }
        else if(setHomeButton.isSelected()){
            homeX=evt.getX();
            homeY=evt.getY();
            homeLocation=getLatLon(homeX,homeY);
            myGrid=getGrid(homeX,homeY);
            homeGridField.setText(myGrid);
            findPaths();
            displayInfo(scatx,scaty);
            
            paintLocations();
            setHomeButton.setSelected(false);
            homeGridField.setEditable(false);
        }
        
        // Every click moves the target to the click point, including a click that has just set
        // home or DX.
        scatx=evt.getX();
        scaty=evt.getY();
        scatLocation=getLatLon(scatx,scaty);
        displayInfo(evt.getX(),evt.getY());
        
        paintLocations();
    }
    
    /**
     * Replaces the combo model and selects its first entry, so strs must hold at least one name.
     * RadarListFrame passes between 1 and 10.
     */
    public void changeRadarList(String[] strs){
        DefaultComboBoxModel model=new DefaultComboBoxModel();
        for(int i=0;i<strs.length;i++){
            model.addElement(strs[i]);
        }
        
        model.setSelectedItem(strs[0]);
        
        radarSelectionComboBox.setModel(model);
    }
    
    private void radarListMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens the picker with the full site list; its OK button calls back into changeRadarList
        // and saveRadarList.
        RadarListFrame rf=new RadarListFrame(radars);
        rf.setSize(250,600);
        rf.setVisible(true);
    }
    
    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JOptionPane.showMessageDialog(this,
                ("<html><H1><center>RainScatter</H1><br><H3>RainScatterV1.70<br>by Jordan Q. Sample, N0XYZ <br><br>(author@mail.example)</h3><br>" +
                "http://www.author.example/rainscatter</Center</html>"));
    }
    
    /**
     * Each tick reloads the map and presses Update Storms, which starts a background download.
     */
    private void updateTimerActionPerformed(java.awt.event.ActionEvent evt){
        updateMap();
        updateStormsButton.doClick();
    }
    
    /**
     * Drops uncommitted text: the field shows dxGrid again and the Set DX button turns off.
     */
    private void dxGridFieldFocusLost(java.awt.event.FocusEvent evt) {
        dxGridField.setText(dxGrid);
        dxGridField.setEditable(false);
        setDXButton.setSelected(false);
    }
    
    private void homeGridFieldFocusLost(java.awt.event.FocusEvent evt) {
        homeGridField.setText(myGrid);
        homeGridField.setEditable(false);

        setHomeButton.setSelected(false);
    }
    
    private void dxGridFieldActionPerformed(java.awt.event.ActionEvent evt) {
        boolean goodGrid=false;
        String string=dxGridField.getText();
        
        //search for call if no grid entered
        for(int i=0;i<stationList.size();i++){
            Station station=(Station)stationList.get(i);
            if(station.getCall().equalsIgnoreCase(string)){
                string=station.getGrid();
                break;
            }
        }
        
        
        // Normalises case for six-character input, so fn13ED becomes FN13ed. The middle pair is
        // kept as typed, and isGrid then checks it is digits.
        if(string.length()==6){
            String strBegin=string.substring(0,2).toUpperCase();
            String strMiddle=string.substring(2,4);
            String strEnd=string.substring(4,6).toLowerCase();
            string=strBegin+strMiddle+strEnd;
        }
        // The location is taken from the pixel, not from the grid centre, so it matches where the
        // marker is drawn.
        if(isGrid(string)){
            goodGrid=true;
            Point p=getPixelFromGrid(string);
            dxrefx=p.x;
            dxrefy=p.y;
            dxLocation=getLatLon(dxrefx,dxrefy);
            dxGridField.setEditable(false);
            setDXButton.setSelected(false);
            
        }
        else{
            // Invalid input empties the field; dxGrid and dxLocation keep their previous values.
            string="";
        }
        
        dxGridField.setText(string);
        if(goodGrid){
            // dxGrid is derived again from the pixel, so it names the grid of the drawn point.
            dxGrid=getGrid(dxrefx,dxrefy);
        }
        
        displayInfo(scatx,scaty);
        paintLocations();
        
        // Moving focus away runs dxGridFieldFocusLost if the field had focus, which resets the
        // text to dxGrid.
        setDXButton.requestFocus();
        // A null command, as sent for the DX button, or "noFindPaths", as sent for a station
        // button, skips findPaths, so actionPerformed does not rebuild the buttons it is handling.
        // A typed Enter carries the field text as its command, so findPaths runs.
        if(evt.getActionCommand()!=null){
            if(!evt.getActionCommand().equals("noFindPaths")){
                if(goodGrid){
                    findPaths();
                }
            }
        }
    }
    
    /**
     * Same steps as the DX handler, without the station-call lookup. The button and editability
     * are reset again after focus moves.
     */
    private void homeGridFieldActionPerformed(java.awt.event.ActionEvent evt) {
        boolean goodGrid=false;
        String string=homeGridField.getText();
        if(string.length()==6){
            String strBegin=string.substring(0,2).toUpperCase();
            String strMiddle=string.substring(2,4);
            String strEnd=string.substring(4,6).toLowerCase();
            string=strBegin+strMiddle+strEnd;
        }
        if(isGrid(string)){
            goodGrid=true;
            Point p=getPixelFromGrid(string);
            homeX=p.x;
            homeY=p.y;
            homeLocation=getLatLon(homeX,homeY);
            homeGridField.setEditable(false);
            setHomeButton.setSelected(false);
            
        }
        else{
            string="";
        }
        
        homeGridField.setText(string);
        if(goodGrid){
            myGrid=getGrid(homeX,homeY);
        }
        displayInfo(scatx,scaty);
        paintLocations();
        
        setHomeButton.requestFocus();

        setHomeButton.setSelected(false);
        homeGridField.setEditable(false);
        
        
        
        // Same command rule as the DX handler: only a non-null command other than "noFindPaths"
        // after a valid grid runs findPaths.
        if(evt.getActionCommand()!=null){
            if(!evt.getActionCommand().equals("noFindPaths")){
                if(goodGrid){
                    findPaths();
                }
            }
        }
    }
    
    private void setHomeButtonMouseClicked(java.awt.event.MouseEvent evt) {
        // Only one point can be armed at a time, so the DX toggle is cleared first.
        setDXButton.setSelected(false);
        if(setHomeButton.isSelected()){
            // Flips editability rather than setting it, then gives the field focus with its text
            // selected for typing.
            homeGridField.setEditable(!homeGridField.isEditable());
            
            homeGridField.requestFocus();
            homeGridField.selectAll();
        }
        else{
            homeGridField.setEditable(false);
        }
    }
    
    private void setDXButtonMouseClicked(java.awt.event.MouseEvent evt) {
        setHomeButton.setSelected(false);
        if(setDXButton.isSelected()){
            dxGridField.setEditable(!dxGridField.isEditable());
            
            dxGridField.requestFocus();
            dxGridField.selectAll();
        }
        else{
            dxGridField.setEditable(false);
        }
    }
    
    /**
     * Each miles-per-milesPerPixel quotient is truncated, then scaled by 0.89; the compound *=
     * casts back to int. For example, 42 miles gives 100 pixels, then 89.
     */
    private void reScale(){
        
        fishEyeRadiusInPixels=(int)(fishEyeRadiusInMiles/milesPerPixel);
        fishEyeRadiusInPixels*=0.89;
        
        
        stormRadiusInPixels=(int)(stormRadiusInMiles/milesPerPixel);
        stormRadiusInPixels*=0.89;
        
        heightRadiusInPixels=(int)(heightRadiusInMiles/milesPerPixel);
        heightRadiusInPixels*=0.89;
        
        
    }
    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Settings are written before exit; both exit paths do the same.
        saveSettings();
        System.exit(0);
    }
    
    private void exitForm(java.awt.event.WindowEvent evt) {
        saveSettings();
        System.exit(0);
    }
    
    private void viewStormsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        
        // The title is set on the new viewer that viewStormTable has just created.
        viewStormTable();
        stormTableViewer.setTitle("Storm Table");
        
    }
    
    /**
     * The download runs in a worker so the window stays responsive. The reader gets every site in
     * the combo box, not just the selected one.
     */
    private void updateStormsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        
        SwingWorker downloadWorker=new SwingWorker(){
            public Object construct(){
                
                Object obj=new Object();
                Vector vect=new Vector();
                ComboBoxModel model=radarSelectionComboBox.getModel();
                for(int i=0;i<model.getSize();i++){
                    vect.add(model.getElementAt(i));
                }
                stormTableReader.setRadarList(vect);
                stormTableReader.downloadData();
                return obj;
            }
        };
        downloadWorker.start();
        
    }
    
    private void updateMapButtonActionPerformed(java.awt.event.ActionEvent evt) {
        
        updateMap();

        
    }
    
    
    /**
     * Looks the selected name up in radarlocations.txt in the working directory, then reloads the
     * map.
     */
    private void radarSelectionComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        
        String str=(String)radarSelectionComboBox.getSelectedItem();
        String line="";
        currentRadarName=str;
        try{
            File radardata=new File("radarlocations.txt");
            RandomAccessFile raf=new RandomAccessFile(radardata,"r");
            boolean found=false;
            while(!found){
                line=raf.readLine();
                if(line==null){
                    break;
                }
                // Lines are split on '|'. The first field is the site name, and characters 1 to 3
                // of the second field are the code. Each line read before a match needs at least
                // one field, and the matching line needs a second field of four or more
                // characters; otherwise an unchecked exception escapes, since only IOException is
                // caught.
                StringTokenizer st=new StringTokenizer(line,"|");
                String[] data = new String[st.countTokens()];
                int count=st.countTokens();
                for(int i=0;i<count;i++){
                    data[i]=st.nextToken();
                }
                if (data[0].equals(str)){
                    currentRadar=data[1].substring(1,4);
                    
                    found=true;
                }
                
            }
            raf.close();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        // If no line matches, currentRadar keeps its previous code and the map reloads for that
        // site.
        updateMap();
        
    }
    
    
    private void jSpinner1StateChanged(javax.swing.event.ChangeEvent evt) {
        Number n=(Number)jSpinner1.getValue();
        // Minutes to milliseconds: 5 becomes 300000.
        updateInterval=n.intValue()*60000;
        // After a restart the first tick comes 10 seconds later, then every updateInterval.
        updateTimer.setInitialDelay(10000);
        
        updateTimer.setDelay(updateInterval);
        if(autoCheckBox.isSelected()){
            updateTimer.restart();
        }
    }
    
    private void longrangeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if(longrangeButton.isSelected()){
            currentRadarView=longBaseRadar;
            updateMap();
        }
    }
    
    private void compositeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if(compositeButton.isSelected()){
            currentRadarView=shortCompRadar;
            updateMap();
        }
    }
    
    private void baseButtonActionPerformed(java.awt.event.ActionEvent evt){
        if(baseButton.isSelected()){
            currentRadarView=shortBaseRadar;
            updateMap();
        }
    }
    
    /**
     * The overlay handlers only toggle visibility; the icons stay loaded, so no download is
     * needed.
     */
    private void topoCheckBoxActionPerformed(java.awt.event.ActionEvent evt){
        topoMap.setVisible(topoCheckBox.isSelected());
    }
    
    private void countiesCheckBoxActionPerformed(java.awt.event.ActionEvent evt){
        
        countyMap.setVisible(countiesCheckBox.isSelected());

    }
    
    private void citiesCheckBoxActionPerformed(java.awt.event.ActionEvent evt){
        
        cityMap.setVisible(citiesCheckBox.isSelected());

        
    }
    
    private void highwaysCheckBoxActionPerformed(java.awt.event.ActionEvent evt){
        
        highwayMap.setVisible(highwaysCheckBox.isSelected());

    }
    
    private void riversCheckBoxActionPerformed(java.awt.event.ActionEvent evt){
        
        
        riverMap.setVisible(riversCheckBox.isSelected());

    }
    
    private void warningsCheckBoxActionPerformed(java.awt.event.ActionEvent evt){
        
        warningMap.setVisible(warningsCheckBox.isSelected());

    }
    
    private void stationsCheckBoxActionPerformed(java.awt.event.ActionEvent evt){
        
        stationsMap.setVisible(stationsCheckBox.isSelected());

    }
    
    private void legendCheckBoxActionPerformed(java.awt.event.ActionEvent evt){
        
        
        legendMap.setVisible(legendCheckBox.isSelected());

    }
    
    private void autoCheckBoxActionPerformed(java.awt.event.ActionEvent evt){
        // The label can only read ON while the timer runs; switching Auto off always shows OFF.
        if(autoCheckBox.isSelected()){
            updateTimer.start();
            if(alarmSettingsWindow.getAlarmType()==alarmSettingsWindow.ALARM_ON){alarmLabel.setText("ON");}
        }
        else{
            updateTimer.stop();
            alarmLabel.setText("OFF");
        }
    }
    
    /**
     * Echoes the message to standard output and shows it, in the given colour, at the foot of the
     * Visible Stations panel.
     */
    public void setStatusLabel(String string,Color color){
        System.out.println("status: "+string);
        statusLabel.setForeground(color);
        statusLabel.setText(string);
    }
    
    /**
     * Turns the storm-table progress bar's indeterminate animation on or off.
     */
    public void setStormTableProgressBarIndeterminate(boolean b){
        if(b==true){
            stormTableProgressBar.setIndeterminate(true);
        }
        else{
            stormTableProgressBar.setIndeterminate(false);
        }
    }
    
    private void displayInfo(int x,int y){
        
        int myd;
        int dxd;
        double myheading,dxheading;
        double scatAngle;
        
        // The target is derived again from the pixel, so every caller passes pixel coordinates.
        scatLocation=getLatLon(x,y);
        jLabel16.setText(getGrid(x,y));
        scatx=x;
        scaty=y;
        
        // Great-circle distances in statute miles, truncated to whole miles. The path total adds
        // the two truncated legs.
        myd=(int)radiansToMiles(getDistance(homeLocation.x,homeLocation.y,
                scatLocation.x,scatLocation.y));
        
        dxd=(int)radiansToMiles(getDistance(dxLocation.x,dxLocation.y,
                scatLocation.x,scatLocation.y));
        
        
        // Headings point from each station toward the target, in degrees clockwise from north.
        myheading=getHeading(homeLocation.x,homeLocation.y,scatLocation.x,scatLocation.y);
        dxheading=getHeading(dxLocation.x,dxLocation.y,scatLocation.x,scatLocation.y);
        
        // The scattering angle is the difference between the bearings from the target back to home
        // and to DX, folded into 0 to 180. Bearings of 350 and 10 give 340, shown as 20.
        scatAngle=Math.abs(getHeading(scatLocation.x,scatLocation.y,homeLocation.x,homeLocation.y)-
                getHeading(scatLocation.x,scatLocation.y,dxLocation.x,dxLocation.y));
        if(scatAngle>180){
            scatAngle=360-scatAngle;
        }
        
        
        // Rounds to one decimal: 123.456 becomes 1234.56, rounds to 1235, and shows as 123.5.
        myheading=Math.round(myheading*10)/10.0;
        dxheading=Math.round(dxheading*10)/10.0;
        scatAngle=Math.round(scatAngle*10)/10.0;
        
        
        
        Integer mydist=new Integer(myd);
        Integer dxdist=new Integer(dxd);
        Integer totaldistance=new Integer(dxd+myd);
        Double myhead=new Double(myheading);
        Double dxhead=new Double(dxheading);
        
        Double scatterangle=new Double(scatAngle);
        jTextField3.setText(mydist.toString());
        jTextField4.setText(myhead.toString());
        jTextField8.setText(dxdist.toString());
        jTextField9.setText(dxhead.toString());
        jLabel12.setText(totaldistance.toString()+" mi");
        jLabel14.setText(scatterangle.toString()+"\u00b0");
    }
    /**
     * Repeated multiplication. A b of 0 or less returns 1, and large results wrap around the int
     * range.
     */
    private int powInt(int a, int b){
        int total=1;
        for (int i=0;i<b;i++){
                total*=a;
            }
        return total;
    }
    /**
     * Rebuilds every layer URL from radarServer, currentRadarView and currentRadar, then loads
     * them. View N0R at site BUF gives RadarImg/N0R/BUF_N0R_0.gif under the server root.
     * currentRadar must not be null.
     */
    private void updateMap(){
                currentURLString=radarBeginString+currentRadarView+"/"+currentRadar+"_"+
                        currentRadarView+radarEndString;
                currentTopoURL=radarServer+"Overlays/Topo/";
                currentCountyURL=radarServer+"Overlays/County/";
                currentCityURL = radarServer+"Overlays/Cities/";
                currentHighwayURL=radarServer+"Overlays/Highways/";
                currentRiverURL=radarServer+"Overlays/Rivers/";
                currentWarningURL=radarServer+"Warnings/";
                currentLegendURL=radarServer+"Legend/";
                // Overlays come in Long and Short sets, chosen only by the Longrange button. The
                // legend path is the same in both branches and follows the view code.
                if(longrangeButton.isSelected()){
                    currentTopoURL=currentTopoURL+"Long/"+currentRadar+"_Topo_Long.jpg";
                    currentCountyURL=currentCountyURL+"Long/"+currentRadar+"_County_Long.gif";
                    currentCityURL=currentCityURL+"Long/"+currentRadar+"_City_Long.gif";
                    currentHighwayURL=currentHighwayURL+"Long/"+currentRadar+"_Highways_Long.gif";
                    currentRiverURL=currentRiverURL+"Long/"+currentRadar+"_Rivers_Long.gif";
                    currentWarningURL=currentWarningURL+"Long/"+currentRadar+"_Warnings_0.gif";
                    currentLegendURL=currentLegendURL+currentRadarView+"/"+currentRadar+"_"+currentRadarView+
                            "_Legend_0.gif";
                }
                else{
                    currentTopoURL=currentTopoURL+"Short/"+currentRadar+"_Topo_Short.jpg";
                    currentCountyURL=currentCountyURL+"Short/"+currentRadar+"_County_Short.gif";
                    currentCityURL=currentCityURL+"Short/"+currentRadar+"_City_Short.gif";
                    currentHighwayURL=currentHighwayURL+"Short/"+currentRadar+"_Highways_Short.gif";
                    currentRiverURL=currentRiverURL+"Short/"+currentRadar+"_Rivers_Short.gif";
                    currentWarningURL=currentWarningURL+"Short/"+currentRadar+"_Warnings_0.gif";
                    currentLegendURL=currentLegendURL+currentRadarView+"/"+currentRadar+"_"+currentRadarView+
                            "_Legend_0.gif";
                }
                
                
                
                openRadarImage(currentURLString);
    }
     /**
      * Fetches the URL's content and builds an image from it. The cast requires getContent to
      * return an ImageProducer; otherwise a ClassCastException reaches the caller, which catches
      * Exception.
      */
     private Image fetchimage(String address) throws MalformedURLException,IOException{
        URL url=new URL(address);
        System.out.println(url);
        currentImage=createImage((ImageProducer)url.getContent());
        return currentImage;
    }
    
    /**
     * Pushes the transform and all three points to the map, then repaints. Call it after any of
     * them changes.
     */
    private void paintLocations(){
        map.setRefLatLon(refLatLon);
        map.setDegreesPerPixelX(degreesPerPixelX);
        map.setDegreesPerPixelY(degreesPerPixelY);
        
        
        System.out.println("ScatLocation:  "+scatLocation);
        
        map.setDXLocation(dxLocation);
        map.setHomeLocation(homeLocation);
        map.setScatLocation(scatLocation);
        map.repaint();
        
    }
    
    /**
     * The haversine form of the great-circle central angle, in radians, from inputs in degrees.
     * The longitude sign does not matter as long as both points use the same convention.
     * radiansToMiles converts the result.
     */
    private double getDistance(double latitude1, double longitude1, double latitude2, double longitude2){
        
        double lat1=Math.toRadians(latitude1);
        double lon1=Math.toRadians(longitude1);
        double lat2=Math.toRadians(latitude2);
        double lon2=Math.toRadians(longitude2);
        
        double d=2*Math.asin(Math.sqrt(Math.pow(Math.sin((lat1-lat2)/2),2)+Math.cos(lat1)*
                Math.cos(lat2)*Math.pow(Math.sin((lon1-lon2)/2),2)));
        
        
        return d;
        
    }//end of getDistance(latitude1,longitude1,latitude2,longitude2)
    
    
    /**
     * The point reached from a start latitude/longitude along an azimuth in degrees for a range in
     * nautical miles. rng*π/10800 turns nautical miles into radians, one arcminute per nautical
     * mile.
     */
    private Point2D.Double getLatLon(double refLat, double refLon, double az, double rng){
        //rng = nautical miles
        //az = storm azimuth
        double rngd = rng*Math.PI/10800;
        double azd = Math.toRadians(az);
        Point2D.Double p=new Point2D.Double();
        double lat=Math.asin(Math.sin(Math.toRadians(refLat))*Math.cos(rngd)+Math.cos(Math.toRadians(refLat))*
                Math.sin(rngd)*Math.cos(azd));
        double lon;
        // At a pole cos(lat) is 0 and the longitude term would divide by zero, so the start
        // longitude is kept. Otherwise the asin term shifts it, and adding π, taking the remainder
        // by 2π and subtracting π wraps it.
        if (Math.cos(lat)==0){
            lon=-Math.toRadians(refLon);
        }else{
            lon=(-Math.toRadians(refLon)-Math.asin(Math.sin(azd)*Math.sin(rngd)/Math.cos(lat))+Math.PI)%(2*Math.PI)-Math.PI;
        }
        p.x=Math.toDegrees(lat);
        p.y=Math.toDegrees(lon);
        return p;
    }
    
    /**
     * The initial great-circle course from point 1 to point 2 in degrees, for west-positive
     * longitudes such as those getLatLon(int,int) gives. A point due west on the equator gives
     * 270. A point due north takes the else branch with acos 0, so it gives 360 rather than 0.
     * Coincident points make sin(d) zero, and the result is NaN.
     */
    private double getHeading(double latitude1, double longitude1, double latitude2, double longitude2){
        
        double d,tc1,lat1,lon1,lat2,lon2;
        d=getDistance( latitude1,longitude1,latitude2,longitude2);
        
        lat1=Math.toRadians(latitude1);
        lon1=Math.toRadians(longitude1);
        lat2=Math.toRadians(latitude2);
        lon2=Math.toRadians(longitude2);
        
        
        
        if(Math.sin(lon2-lon1)<0){
            tc1 = Math.acos((Math.sin(lat2)-Math.sin(lat1)*Math.cos(d))/(Math.sin(d)*Math.cos(lat1)));
        }
        else{
            tc1 = 2*Math.PI-Math.acos((Math.sin(lat2)-Math.sin(lat1)*Math.cos(d))/(Math.sin(d)*Math.cos(lat1)));
        }
        tc1=Math.toDegrees(tc1);
        return tc1;
    }
    
    /**
     * A six-character Maidenhead locator with lon taken west-positive, hence -lon+180. Fields are
     * 20° by 10° (A to R), squares 2° by 1° (0 to 9), subsquares 1/12° by 1/24° (a to x). The 74
     * is 'A'+9, the same as adding 90 to the latitude first. Latitude 42.9 and longitude 78.7 give
     * F, N, 0, 2, p, v: FN02pv.
     */
    private String getGrid(double lat, double lon){
        
        String str="";
        
        char g1,g2,g3,g4,g5,g6;
        
        g1=(char)(int)(Math.floor((-lon+180.0)/20.0)+65);
        g2=(char)(int)(Math.floor(lat/10.0)+74);
        g3=(char)(int)(Math.floor((-lon+180.0)%20.0/2.0)+48);
        g4=(char)(int)(Math.floor((lat+90.0)%10.0)+48);
        g5=(char)(int)(Math.floor((-lon+180.0)%2.0/(1/12.0))+97);
        g6=(char)(int)(Math.floor((lat+90.0)%1.0/(1/24.0))+97);
        str+=g1+""+g2+""+g3+""+g4+""+g5+""+g6;
        
        return str;
    }
    
    /**
     * Converts a pixel to lat/lon with the linear world-file transform. Latitude falls as y grows,
     * and the west-positive longitude falls as x grows, so x runs east.
     */
    private Point2D.Double getLatLon(int x, int y){
        
        Point2D.Double latlon=new Point2D.Double();
        
        latlon.x=refDegreesLat-(degreesPerPixelY*y);
        latlon.y=refDegreesLon-(degreesPerPixelX*x);
        return latlon;
        
    }
    private String getGrid(int x, int y) {
        
        String str="";
        double lat,lon;
        
        // With the default prefs, pixel (300, 275) gives 42.944 and 78.732, and so the grid
        // FN02pw.
        lat=refDegreesLat-(degreesPerPixelY*y);
        lon=refDegreesLon-(degreesPerPixelX*x);
        str=getGrid(lat,lon);
        getPixelFromGrid(str);
        
        return str;
        
    }
    /**
     * The inverse of getGrid(double,double), returning the centre of the subsquare, hence the
     * 1/24° longitude and 1/48° latitude half-steps. It reads six characters without checking
     * them. FN02pv gives about 42.896 latitude and 78.708 longitude.
     */
    private Point2D.Double getLatLon(String grid){
        Point2D.Double latlon=new Point2D.Double();
        char [] gridArray = grid.toCharArray();
        double lon=180.0-(gridArray[0]-65)*20.0-(gridArray[2]-48)*2-(gridArray[4]-97)*(1/12.0)-(1/24.0);
        double lat=(gridArray[1]-65)*10-90+(gridArray[3]-48)+(gridArray[5]-97)*(1/24.0)+(1/48.0);
        latlon.x=lat;
        latlon.y=lon;
        
        return latlon;
        
    }
    /**
     * Grid centre to pixel; the int casts truncate toward zero. With the default prefs, FN02pv
     * lands at x 302, y 279. The string must hold at least six characters.
     */
    public Point getPixelFromGrid(String str){
        
        Point p=new Point();
        double lat;
        double lon;
        Point2D.Double latlon=getLatLon(str);
        lat=latlon.x;
        lon=latlon.y;
        
        p.y=(int)((refDegreesLat-lat)/degreesPerPixelY);
        p.x=(int)((refDegreesLon-lon)/degreesPerPixelX);
        
        return p;
        
    }
    
    /**
     * Radians to arcminutes, which are nautical miles, then times 1.15077945 to get statute miles.
     * 0.01 rad is 34.38 nautical miles, about 39.56 miles.
     */
    private double radiansToMiles(double rad){
        return (rad*180*60/Math.PI)*1.15077945;
    }
    /**
     * ht is multiplied by 1000 to give feet before the horizon radius is computed. A storm counts
     * as visible only when the station is strictly closer than that radius; ht 30 gives about 212
     * miles.
     */
    private boolean isVisible(Point2D.Double stationLocation, Point2D.Double stormLocation, double ht){
        boolean visible=false;
        double height=ht*1000;
        double stationLat=stationLocation.x;
        double stationLon=stationLocation.y;
        double stormLat=stormLocation.x;
        double stormLon=stormLocation.y;
        double distance=radiansToMiles(getDistance(stationLat,stationLon,stormLat,stormLon));
        
        double radius=getStormRadiusInMiles(height);
        if(distance<radius){
            visible=true;
        }
        return visible;
    }
    
    // find paths
    public void findPaths(){
        
        // Rebuilds every visibility list from fresh copies of the storm table and the station
        // list. The DX grid is read from the field once, here, and used for every storm. A station
        // button that later rewrites the field therefore does not change these results.
        oldDXGrid=dxGridField.getText();
        
        String alertText="";
        // New buttons are built from the station window's list. Index i there must match index i
        // of stationList below; both come from stationListWindow.getStations().
        buildVisibleStationsButtons();
        visibleStationsPanel.removeAll();
        stormTable=new Vector(stormTableReader.getStormTable());
        stationList=new Vector(stationListWindow.getStations());
        myStormTable=new Vector();
        dxStormTable=new Vector();
        Vector[] otherStationStormTables=new Vector[stationList.size()];
        for(int i=0;i<otherStationStormTables.length;i++){
            otherStationStormTables[i]=new Vector();
        }
        // A storm joins dxStormTable only when it is also visible from home. The DX field must
        // hold a six-character grid whenever the table has storms, because getLatLon(String) reads
        // six characters.
        for(int i=0;i<stormTable.size();i++){
            Storm storm=(Storm)stormTable.elementAt(i);
            Point2D.Double stormLatLon=new Point2D.Double(storm.getLat(),storm.getLon());
            Point2D.Double dxLatLon=getLatLon(oldDXGrid);
            double height=storm.getTop();
            boolean me=isVisible(homeLocation,stormLatLon,height);
            boolean dx=isVisible(dxLatLon,stormLatLon,height);
            if(me){
                myStormTable.add(storm);
                if(dx){
                    dxStormTable.add(storm);
                }
            }
        }
        // For each listed station, keep the storms seen from both that station and home.
        for(int i=0;i<otherStationStormTables.length;i++){
            Station s=(Station)stationList.elementAt(i);
            Point2D.Double stationLatLon=getLatLon(s.getGrid());
            for(int j=0;j<stormTable.size();j++){
                Storm storm=(Storm)stormTable.elementAt(j);
                Point2D.Double stormLatLon=new Point2D.Double(storm.getLat(),storm.getLon());
                double height=storm.getTop();
                boolean other=isVisible(stationLatLon,stormLatLon,height);
                boolean me=isVisible(homeLocation,stormLatLon,height);
                if(other&&me){
                    otherStationStormTables[i].add(storm);
                }
            }
        }
        int numberOfStations=stationList.size();
        visibleStationsVector=new Vector();
        visibleStationsStormTables=new Vector();
        
        // Buttons are added in station-list order, and only for stations with at least one shared
        // storm, which keeps visibleStationsVector and visibleStationsStormTables aligned by
        // index.
        for(int i=0;i<numberOfStations;i++){
            if(otherStationStormTables[i].size()>0){
                Station s=(Station)stationList.elementAt(i);
                String call=s.getCall();
                visibleStationsVector.add(call);
                visibleStationsStormTables.add(otherStationStormTables[i]);
                visibleStationsPanel.add(visibleStationsButtons[i]);
            }
        }
        
        // The DX button, always the last element of the array, is added after the stations.
        if(dxStormTable.size()>0){
            visibleStationsVector.add(" DX ");
            visibleStationsPanel.add(visibleStationsButtons[visibleStationsButtons.length-1]);
        }
        visibleStationsPanel.revalidate();
        
        // Dialogs come only while the alarm is on; the condition chooses which lists raise one.
        // The dialogs are modal, so findPaths returns only after they are closed.
        if(alarmSettingsWindow.getAlarmType()==alarmSettingsWindow.ALARM_ON){
            // response stays -1 unless the dialog was shown; 0 is the first option, View Storms.
            int response=-1;
            switch(alarmSettingsWindow.getAlarmCondition()){
                case 1:{ // storms visible from home
                    if(myStormTable.size()>0){
                        Object[] options={"View Storms","Close"};
                        response=JOptionPane.showOptionDialog(this,"Storm visible from your location:",
                                "Alert!",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,
                                null,options,options[0]);
                        if(response==0){
                            // The old viewer is disposed and replaced, so only one such viewer
                            // stays open.
                            stormTableViewer.dispose();
                            stormTableViewer=new StormViewer(myStormTable);
                            stormTableViewer.setTitle("Storms visible from home location");
                            stormTableViewer.setVisible(true);
                        }
                    }
                    break;
                }
                case 2:{ // paths to DX and listed stations
                    if(dxStormTable.size()>0){
                        JOptionPane.showMessageDialog(this,"Possible path to DX location!",
                                "Alert!",JOptionPane.INFORMATION_MESSAGE);
                    }
                    // visibleStationsStormTables holds station lists only, so this test ignores
                    // the DX entry.
                    if(visibleStationsStormTables.size()>0){
                        JOptionPane.showMessageDialog(this,"Possible path to Station in List!",
                                "Alert!",JOptionPane.INFORMATION_MESSAGE);
                    }
                    break;
                }
                case 3:{ // paths to listed stations
                    if(visibleStationsStormTables.size()>0){
                        JOptionPane.showMessageDialog(this,"Possible path to Station in List!",
                                "Alert!",JOptionPane.INFORMATION_MESSAGE);
                    }
                    break;
                }
                case 4:{ // path to DX only
                    if(dxStormTable.size()>0){
                        JOptionPane.showMessageDialog(this,"Possible path to DX location!",
                                "Alert!",JOptionPane.INFORMATION_MESSAGE);
                    }
                    break;
                }
            }
        }
        visibleStationsPanel.repaint();
        visibleStationsPanel.validate();
    }
    
    /**
     * Removes the old buttons from the previous group and starts a new group, so the new buttons
     * exclude only each other. The array holds the station count plus one: for 3 stations, indices
     * 0 to 2 carry calls and index 3 is DX.
     */
    private void buildVisibleStationsButtons(){
        Vector stationList=stationListWindow.getStations();
        for(JToggleButton b : visibleStationsButtons){
            visibleStationsButtonGroup.remove(b);
        }
        visibleStationsButtonGroup=new ButtonGroup();
        visibleStationsButtons= new JToggleButton[stationList.size()+1];
        for(int i=0;i<stationList.size();i++){
            Station s=(Station)stationList.elementAt(i);
            visibleStationsButtons[i]=new JToggleButton(s.getCall());
            visibleStationsButtons[i].setToolTipText("Click to see mutually visible\nstorms with this Location");
            // Clicks go to actionPerformed, which picks these buttons out by their parent panel.
            visibleStationsButtons[i].addActionListener(this);
            visibleStationsButtonGroup.add(visibleStationsButtons[i]);
        }
        visibleStationsButtons[stationList.size()]=new JToggleButton(" DX ");
        visibleStationsButtons[stationList.size()].setToolTipText("Click to see mutually visible storms with DX location");
        visibleStationsButtons[stationList.size()].addActionListener(this);
        visibleStationsButtonGroup.add(visibleStationsButtons[stationList.size()]);
    }
    
    /**
     * Replaces any open viewer with one showing a copy of the whole storm table.
     */
    private void viewStormTable(){
        stormTableViewer.dispose();
        stormTable=new Vector(stormTableReader.getStormTable());
        stormTableViewer=new StormViewer(stormTable);
        stormTableViewer.setVisible(true);
    }
    
    /**
     * Shows ON only when Auto updates are running and the alarm type is ALARM_ON; otherwise OFF.
     */
    public void updateAlarmLabel(){
        if(autoCheckBox.isSelected()){
            if(alarmSettingsWindow.getAlarmType()==alarmSettingsWindow.ALARM_ON){alarmLabel.setText("ON");}
            else{alarmLabel.setText("OFF");}
        }
        else{
            alarmLabel.setText("OFF");
        }
    }
    
    /**
     * Checks six characters: two of A to R (65 to 82), two digits, then two of a to x (97 to 120).
     * Case matters, which is why the grid handlers normalise case first. FN13ed passes; FN13ez
     * fails on the z.
     */
    private boolean isGrid(String string){
        boolean b=false;
        char []grid=string.toCharArray();
        if(grid.length==6){
            if(grid[0]>64 && grid[0]<83){ //caps
                if(grid[1]>64 && grid[1]<83){ //caps
                    if(grid[2]>47 && grid[2]<58){ //nums
                        if(grid[3]>47 && grid[3]<58){ //nums
                            if(grid[4]>96 && grid[4]<121){ //lower case
                                if(grid[5]>96 && grid[5]<121){ //lower case
                                    b=true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return b;
    }
    /**
     * Same lookup as the combo-box handler. Returns the three-character code, or an empty string
     * when the file cannot be opened or holds no such name.
     */
    private String getRadarCode(String str){
        String line="";
        String radar="";
        // Only IOException is caught, so a line without fields before the match throws out of this
        // method, which loadSettings calls during construction.
        try{
            File radardata=new File("radarlocations.txt");
            RandomAccessFile raf=new RandomAccessFile(radardata,"r");
            boolean found=false;
            while(!found){
                line=raf.readLine();
                if(line==null){
                    break;
                }
                StringTokenizer st=new StringTokenizer(line,"|");
                String[] data = new String[st.countTokens()];
                int count=st.countTokens();
                for(int i=0;i<count;i++){
                    data[i]=st.nextToken();
                }
                if (data[0].equals(str)){
                    
                    radar =data[1].substring(1,4);
                    found=true;
                }
                
            }
            raf.close();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        
        return radar;
    }
    
    /**
     * State of the Max reflectivity footprint item, read without side effects.
     */
    public boolean isMaxReflectivitySelected(){
        return heightCheckBoxMenuItem.isSelected();
    }
    
    public boolean isEchoTopSelected(){
        return echoTopsCheckBoxMenuItem.isSelected();
    }
    
    /**
     * Writes the grids, names, points, overlay and menu states and the spinner's minutes.
     * Preferences.put throws on a null value, so myGrid, dxGrid, currentRadarName and
     * currentRadarView must be set. The interval is saved in minutes, the unit
     * loadCheckBoxSettings reads.
     */
    private void saveSettings(){
        
        //store pref
        node.put("myGrid", myGrid);
        node.put("dxGrid", dxGrid);
        node.put("currentRadarName", currentRadarName);
        node.put("currentRadarView", currentRadarView);
        
        node.putDouble("homeLocation.x", homeLocation.x);
        node.putDouble("homeLocation.y", homeLocation.y);
        node.putDouble("dxLocation.x", dxLocation.x);
        node.putDouble("dxLocation.y", dxLocation.y);
        node.putDouble("scatLocation.x", scatLocation.x);
        node.putDouble("scatLocation.y", scatLocation.y);
        node.putBoolean("topoCheckBox", topoCheckBox.isSelected());
        node.putBoolean("countiesCheckBox",countiesCheckBox.isSelected());
        node.putBoolean("citiesCheckBox", citiesCheckBox.isSelected());
        node.putBoolean("highwaysCheckBox", highwaysCheckBox.isSelected());
        node.putBoolean("riversCheckBox", riversCheckBox.isSelected());
        node.putBoolean("warningsCheckBox", warningsCheckBox.isSelected());
        node.putBoolean("legendCheckBox", legendCheckBox.isSelected());
        node.putBoolean("stationsCheckBox", stationsCheckBox.isSelected());
        node.putBoolean("echoTopsCheckBoxMenuItem", echoTopsCheckBoxMenuItem.isSelected());
        node.putBoolean("heightCheckBoxMenuItem", heightCheckBoxMenuItem.isSelected());
        node.putBoolean("jumpCheckBoxMenuItem", jumpCheckBoxMenuItem.isSelected());
        node.putBoolean("loadMapCheckBox", loadMapCheckBox.isSelected());
        node.putBoolean("loadStormsCheckBox", loadStormsCheckBox.isSelected());
        node.putInt("updateInterval",((Number)jSpinner1.getValue()).intValue());
        
    }
    private void loadSettings(){
        
        // Runs before any widget exists, so it only sets fields. The transform defaults stay in
        // use until the first world file loads.
        degreesPerPixelX = node.getDouble("degreesPerPixelX", 0.00982652143998578);
        degreesPerPixelY = node.getDouble("degreesPerPixelY", 0.00982652143998578);
        refDegreesLat = node.getDouble("refDegreesLat", 45.646381447532);
        refDegreesLon = node.getDouble("refDegreesLon", 81.6800426829945);
        refLatLon=new Point2D.Double(refDegreesLat,refDegreesLon);
        
        myGrid =  node.get("myGrid", "FN13ed");
        dxGrid =  node.get("dxGrid", "FN13ed");
        currentRadarName =  node.get("currentRadarName", "Buffalo, NY");
        // The site code is looked up from the saved name in radarlocations.txt; a name that is
        // missing from the file gives an empty code.
        currentRadar=getRadarCode(currentRadarName);
        currentRadarView =  node.get("currentRadarView",shortBaseRadar);

        // Points default to 0,0 when no prefs exist. They move when a grid is entered or the map
        // is clicked.
        homeLocation.x =  node.getDouble("homeLocation.x", 0.0);
        homeLocation.y =  node.getDouble("homeLocation.y", 0.0);
        dxLocation.x =  node.getDouble("dxLocation.x", 0.0);
        dxLocation.y =  node.getDouble("dxLocation.y", 0.0);
        scatLocation.x =  node.getDouble("scatLocation.x", 0.0);
        scatLocation.y =  node.getDouble("scatLocation.y", 0.0);
        
        
    }
    
    private void loadCheckBoxSettings(){
        
        // Must run after initComponents, since it sets widget states. Overlays default to on, and
        // menu options default to off.
        topoCheckBox.setSelected(node.getBoolean("topoCheckBox", true));
        countiesCheckBox.setSelected(node.getBoolean("countiesCheckBox", true));
        citiesCheckBox.setSelected(node.getBoolean("citiesCheckBox", true));
        riversCheckBox.setSelected(node.getBoolean("riversCheckBox", true));
        highwaysCheckBox.setSelected(node.getBoolean("highwaysCheckBox", true));
        warningsCheckBox.setSelected(node.getBoolean("warningsCheckBox", true));
        stationsCheckBox.setSelected(node.getBoolean("stationsCheckBox", true));
        legendCheckBox.setSelected(node.getBoolean("legendCheckBox", true));
        echoTopsCheckBoxMenuItem.setSelected(node.getBoolean("echoTopsCheckBoxMenuItem", false));
        heightCheckBoxMenuItem.setSelected(node.getBoolean("heightCheckBoxMenuItem", false));
        jumpCheckBoxMenuItem.setSelected(node.getBoolean("jumpCheckBoxMenuItem", false));
        loadMapCheckBox.setSelected(node.getBoolean("loadMapCheckBox", false));
        loadStormsCheckBox.setSelected(node.getBoolean("loadStormsCheckBox", false));
        autoCheckBox.setSelected(node.getBoolean("autoCheckBox", false));
        // Read in minutes, default 5; the constructor hands it to the spinner, whose handler
        // converts it to milliseconds.
        updateInterval = node.getInt("updateInterval", 5); //minutes default=5
    }
    private void initRadarButtons(){
        //init bases
        if(currentRadarView.equals(shortBaseRadar)){
            baseButton.setSelected(true);
        }
        else if (currentRadarView.equals(shortCompRadar)){
            compositeButton.setSelected(true);
        }
        else if (currentRadarView.equals(this.shortTopRadar)){
            echoTopsButton.setSelected(true);
        }
        else if (currentRadarView.equals(this.shortVILRadar)){
            // no button for the VIL view
        }
        else if(currentRadarView.equals(this.longBaseRadar)){
            longrangeButton.setSelected(true);
        }
    }
    
    /**
     * Writes up to ten names as radarList0 to radarList9 in combo order, then removes the
     * remaining keys so a shorter list leaves no stale names. With 3 names, keys 0 to 2 are
     * written and 3 to 9 removed. Entries past the tenth are not stored.
     */
    public void saveRadarList(){
        ComboBoxModel m=radarSelectionComboBox.getModel();
        int i=0;
        String str;
        for(i=0;i<m.getSize();i++){
            str=(String)m.getElementAt(i);
            switch(i){
                case 0:
                    node.put("radarList0", str );
                    break;
                case 1:
                    node.put("radarList1", str );
                    break;
                case 2:
                    node.put("radarList2", str );
                    break;
                case 3:
                    node.put("radarList3", str );
                    break;
                case 4:
                    node.put("radarList4", str );
                    break;
                case 5:
                    node.put("radarList5", str );
                    break;
                case 6:
                    node.put("radarList6", str );
                    break;
                case 7:
                    node.put("radarList7", str );
                    break;
                case 8:
                    node.put("radarList8", str );
                    break;
                case 9:
                    node.put("radarList9", str );
                    break;
            }
        }
        
        // i continues from the count written, and each case advances it until all ten keys are
        // covered.
        while(i<10){
            switch(i){
                case 0:
                    node.remove("radarList0");
                    i++;
                    break;
                case 1:
                    node.remove("radarList1");
                    i++;
                    break;
                case 2:
                    node.remove("radarList2");
                    i++;
                    break;
                case 3:
                    node.remove("radarList3");
                    i++;
                    break;
                case 4:
                    node.remove("radarList4");
                    i++;
                    break;
                case 5:
                    node.remove("radarList5");
                    i++;
                    break;
                case 6:
                    node.remove("radarList6");
                    i++;
                    break;
                case 7:
                    node.remove("radarList7");
                    i++;
                    break;
                case 8:
                    node.remove("radarList8");
                    i++;
                    break;
                case 9:
                    node.remove("radarList9");
                    i++;
                    break;
            }
        }
        
        
    }
    
    /**
     * Reads the ten keys in order and skips missing ones, so gaps collapse; the saved radar name
     * is then selected.
     */
    private void loadRadarList(){
        String [] strs=new String[10];
        strs[0] = node.get("radarList0", null);
        strs[1] = node.get("radarList1", null);
        strs[2] = node.get("radarList2", null);
        strs[3] = node.get("radarList3", null);
        strs[4] = node.get("radarList4", null);
        strs[5] = node.get("radarList5", null);
        strs[6] = node.get("radarList6", null);
        strs[7] = node.get("radarList7", null);
        strs[8] = node.get("radarList8", null);
        strs[9] = node.get("radarList9", null);
        
        
        DefaultComboBoxModel model=new DefaultComboBoxModel();
        for(int i=0;i<strs.length;i++){
            if(strs[i]!=null){
                model.addElement(strs[i]);
            }
        }
        
        model.setSelectedItem(currentRadarName);
        
        radarSelectionComboBox.setModel(model);
    }
    
    /**
     * The surface distance to the horizon of a point h feet up: planetRadius·acos(R/(R+h)) with R
     * in feet, divided by 5280 to give miles. For h of 30000, R/(R+h) is about 0.998568 and acos
     * about 0.05353 rad, giving about 1,119,000 feet or 212 miles. An h of 0 gives 0.
     */
    private double getStormRadiusInMiles(double h){
        
        double radius=0;
        double planetRadius=20912696.6;
        
        //radius in feet
        radius=planetRadius*Math.acos(planetRadius/(planetRadius+h));
        
        radius/=5280.0;
        
        return(radius);
    }
    
    public void displayStormFromTable(Storm storm){
        
        
        
        // Moves the target to a storm picked from a table; displayInfo snaps it to the pixel of
        // its grid centre.
        map.setStorm(storm);
        scatLocation.x=storm.getLat();
        scatLocation.y=storm.getLon();
        String stormRadar=storm.getRadar();
        // Drops the first character of the storm's radar string and keeps the next three,
        // upper-cased, to compare with currentRadar.
        stormRadar=stormRadar.substring(1,4).toUpperCase();
        
        String grid=getGrid(scatLocation.x,scatLocation.y);
        Point p=getPixelFromGrid(grid);
        displayInfo(p.x,p.y);
        System.out.println(stormRadar+"  current Radar: "+currentRadar);
        // Same site: just repaint. Otherwise, with Jump to radar on, only currentRadar changes and
        // the map reloads; the combo box and currentRadarName stay as they were. The markers are
        // repainted either way.
        if(currentRadar.equals(stormRadar)){
            paintLocations();
        }
        else{
            if(jumpCheckBoxMenuItem.isSelected()){
                String s=stormRadar;
                if(!currentRadar.equals(s)){
                    currentRadar=s;
                    updateMap();
                }
            }
            paintLocations();
        }
    }
    
    
   
    /**
     * Builds the widgets, then runs the startup sequence through postInit.
     */
    private void setLargeGUI(){
        initComponents();
        postInit();
    }
    
    
    public static void main(String[] args) {
        
        // Construction loads prefs and may start the map and storm downloads before the frame is
        // shown.
        RainScatter rs=new RainScatter();
        rs.setVisible(true);
    }
    
    
    public void actionPerformed(ActionEvent e){
        final Object obj=e.getSource();
        // JCheckBox is a JToggleButton, so it is excluded here to ignore the overlay and Auto
        // boxes that also register this listener. The parent test then keeps only the
        // visible-station buttons.
        if(obj instanceof JToggleButton && !(obj instanceof JCheckBox)){
            JToggleButton b=(JToggleButton)obj;
            if( b.getParent()==visibleStationsPanel){
                // The previous table is removed before the new one is added.
                visibleStormsPanel.removeAll();
                String call=b.getText();
                // " DX ", spaces included, must match the text given to the DX button in
                // buildVisibleStationsButtons.
                if(call.equals(" DX ")){
                    StormViewerPane svp=new StormViewerPane(dxStormTable);
                    JTable table=svp.getTable();
                    JScrollPane p=new JScrollPane(table);
                    p.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    p.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                    
                    // Puts the grid findPaths used back into the DX field and applies it with a
                    // null command, which skips findPaths.
                    dxGridField.setText(oldDXGrid);
                    dxGridFieldActionPerformed(new ActionEvent(dxGridField,0,null));
                    
                    
                    visibleStormsPanel.add(p);
                    visibleStormsPanel.repaint();
                    jPanel1.repaint();
                }
                else{
                    Vector stationList=stationListWindow.getStations();
                    int stormTablePosition=-1;
                    String grid="";
                    Station s=new Station();
                    // The last station with this call wins; if none matches, s stays a new
                    // Station.
                    for(int j=0;j<stationList.size();j++){
                        if(((Station)stationList.elementAt(j)).getCall().equals(call)){
                            s=(Station)stationList.elementAt(j);
                        }
                    }
                    
                    grid=s.getGrid();
                    // The position in visibleStationsVector is the index into
                    // visibleStationsStormTables. The call is always found, because its button was
                    // added only for stations with storms.
                    for(int i=0;i<visibleStationsVector.size();i++){
                        if(call.equals(visibleStationsVector.elementAt(i))){
                            stormTablePosition=i;
                        }
                    }
                    // The DX point moves to the station so the map and readout show the path to
                    // it. "noFindPaths" keeps the lists from being rebuilt, and the real DX grid
                    // stays in oldDXGrid.
                    dxGridField.setText(grid);
                    dxGridFieldActionPerformed(new ActionEvent(dxGridField,0,"noFindPaths"));
                    
                    StormViewerPane svp=new StormViewerPane((Vector)visibleStationsStormTables.elementAt(stormTablePosition));
                    JTable table=svp.getTable();
                    JScrollPane p=new JScrollPane(table);
                    p.setSize(visibleStormsPanel.getSize());
                    p.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    visibleStormsPanel.add(p,java.awt.BorderLayout.CENTER);
                    visibleStormsPanel.repaint();
                    jPanel1.repaint();
                }
                
                visibleStormsPanel.revalidate();
                jPanel1.revalidate();
            }
        }
        else if(obj instanceof JCheckBoxMenuItem){
            // The footprint menu items land here; repainting lets the map apply the new choice.
            paintLocations();
        }
    }
    
    // Table model for rows of storm data, each row a Vector
    class MyTableModel extends AbstractTableModel
        implements TableModelListener {
        
        Vector stormTableVector;
        Vector columnNames;
        
        public MyTableModel(Vector stormTableVector, Vector columnNames){
            this.stormTableVector=stormTableVector;
            this.columnNames=columnNames;
        }
        
        /**
         * Every cell is read-only.
         */
        public boolean isCellEditable(int row, int col){
            return false;
        }
        
        /**
         * The column count comes from the first row; an empty table has no columns.
         */
        public int getColumnCount(){
            if (stormTableVector.size() > 0) {
                Object obj  = stormTableVector.elementAt(0);
                Vector vect = (Vector)obj;
                return vect.size();
            }
            else
                return 0;
        } //end getColumnCount
        
        public int getRowCount(){
            return  stormTableVector.size();
        }
        
        /**
         * Each row is a Vector, and col indexes into it.
         */
        public Object getValueAt(int row, int col){
            Object obj  = stormTableVector.elementAt(row);
            Vector vect = (Vector)obj;
            return vect.elementAt(col);
        }
        
        public String getColumnName(int col){
            // Headers are rebuilt on each call from a fixed list of 14. The columnNames passed to
            // the constructor is replaced, so col must stay below 14.
            columnNames = getColumnHeader();
            return (String)columnNames.elementAt(col);
        }
        
        public void tableChanged(TableModelEvent e){
            
        }
        
        
        private Vector getColumnHeader() {
            Vector vect = new Vector();
            
            vect.add("Grid");
            vect.add("Top");
            vect.add("dBz");
            vect.add("Height");
            vect.add("Dir");
            vect.add("Speed");
            vect.add("ID");
            vect.add("TVS");
            vect.add("MSO");
            vect.add("POSH");
            vect.add("POH");
            vect.add("MXSize");
            vect.add("VIL");
            vect.add("Rad");
            return vect;
        }
    } // end class MyTableModel
    
    /**
     * A frame with one check box per radar name. OK installs the ticked names in the main combo
     * box and saves them.
     */
    public class RadarListFrame extends JFrame{
        
        int numRadars=0;
        
        
        /** Creates a new instance of RadarListFrame */
        public RadarListFrame(Object radarsObj){
            // Closing disposes only this frame; its own exitForm hides the outer one, so the
            // program keeps running.
            this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            // Calls this class's initComponents while numRadars is still 0, so GridLayout(0, 1)
            // means any number of rows in one column.
            initComponents();
            String[] radars=(String[])radarsObj;
            
            numRadars=radars.length;
            
            boxes=new JCheckBox[numRadars];
            
            for(int i=0;i<radars.length;i++){
                boxes[i]=new JCheckBox();
                boxes[i].setText(radars[i]);
                // Added at index i, so the boxes follow the order of the names passed in.
                this.jPanel1.add(boxes[i],i);
            }
            // Ticks the names already in the combo box, so the list opens showing the current
            // choice.
            setCheckBoxes();
            jPanel1.validate();
            pack();
            this.setResizable(true);
            this.setTitle("Select 1-10 radars for pulldown menu");
            
        }
        
        
        private void initComponents() {
            jPanel1 = new JPanel();
            jPanel2 = new JPanel();
            okButton = new JButton();
            cancelButton = new JButton();
            scrollPane= new JScrollPane(jPanel1);
            
            getContentPane().setLayout(new BorderLayout());
            
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    exitForm(evt);
                }
            });
            
            jPanel1.setLayout(new GridLayout(numRadars, 1));
            
            
            getContentPane().add(scrollPane,"Center");
            okButton.setText("OK");
            okButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    okButtonMouseClicked(evt);
                }
            });
            
            jPanel2.add(okButton);
            
            cancelButton.setText("Cancel");
            cancelButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    cancelButtonMouseClicked(evt);
                }
            });
            
            jPanel2.add(cancelButton);
            
            getContentPane().add(jPanel2, BorderLayout.SOUTH);
            
            setSize(300, 600);
            pack();
        }
        
        private void setCheckBoxes(){
            ComboBoxModel m=radarSelectionComboBox.getModel();
            String string;
            int len=m.getSize();
            for(int i=0;i<len;i++){
                string=(String)m.getElementAt(i);
                for(int j=0;j<numRadars;j++){
                    if(string.equals(boxes[j].getText())){
                        boxes[j].setSelected(true);
                    }
                }
            }
        }
        /**
         * Counts the ticks, collects the names in list order, and accepts only 1 to 10; otherwise
         * the frame stays open with a message.
         */
        private void okButtonMouseClicked(MouseEvent evt) {
            
            int j=0;
            for(int i=0;i<numRadars;i++){
                if(boxes[i].isSelected()){
                    j++;
                }
            }
            String[] strs=new String[j];
            
            j=0;
            for(int i=0;i<numRadars;i++){
                
                
                if(boxes[i].isSelected()){
                    
                    strs[j]=boxes[i].getText();
                    j++;
                }
                
                
            }
            
            
            if(strs.length==0){
                JOptionPane.showMessageDialog(this,"You must select at least one radar.");
            }
            else if(strs.length>10){
                JOptionPane.showMessageDialog(this,"Please select no more than 10 radar sites at once.");
            }
            else{
                // changeRadarList selects the first name, then saveRadarList stores the list.
                changeRadarList(strs);
                saveRadarList();
                dispose();
            }
        }
        
        private void cancelButtonMouseClicked(MouseEvent evt) {
            dispose();
            
            
        }
        
        private void exitForm(WindowEvent evt) {
            dispose();
        }
        
        private javax.swing.JButton cancelButton;
        private javax.swing.JPanel jPanel1;
        private javax.swing.JPanel jPanel2;
        private javax.swing.JButton okButton;
        private JCheckBox[]boxes;
        private JScrollPane scrollPane;
        
    }
    
    
    
    // Declare our variables
    private javax.swing.JMenuItem AlarmSettingsMenuItem;
    private javax.swing.JMenuItem aboutMenuItem;
    /**
     * Public, like statusLabel and stormTableProgressBar. Within this class the Auto and alarm
     * logic sets its text.
     */
    public javax.swing.JLabel alarmLabel;
    private javax.swing.JCheckBox autoCheckBox;
    private javax.swing.JRadioButton baseButton;
    private javax.swing.JPanel bearingPanel;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JCheckBox citiesCheckBox;    
    private javax.swing.JLabel cityMap;
    private javax.swing.JRadioButton compositeButton;
    private javax.swing.JCheckBox countiesCheckBox;
    private javax.swing.JLabel countyMap;
    private javax.swing.JMenu drawMenu;
    /**
     * Holds the DX grid text that findPaths reads; station buttons overwrite it for a while.
     */
    private javax.swing.JTextField dxGridField;
    private javax.swing.JRadioButton echoTopsButton;
    private javax.swing.JCheckBoxMenuItem echoTopsCheckBoxMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.ButtonGroup fishEyeButtonGroup;
    private javax.swing.JMenu footprintMenu;
    private javax.swing.JLabel gridLabel;
    private javax.swing.ButtonGroup guiButtonGroup;
    private javax.swing.JCheckBoxMenuItem heightCheckBoxMenuItem;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JLabel highwayMap;
    private javax.swing.JCheckBox highwaysCheckBox;
    private javax.swing.JTextField homeGridField;
    private javax.swing.JProgressBar imageProgressBar;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLayeredPane jLayeredPane1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JSpinner jSpinner1;
    private javax.swing.JTextField jTextField3;
    private javax.swing.JTextField jTextField4;
    private javax.swing.JTextField jTextField8;
    private javax.swing.JTextField jTextField9;
    private javax.swing.JCheckBoxMenuItem jumpCheckBoxMenuItem;
    private javax.swing.JCheckBox legendCheckBox;
    private javax.swing.JLabel legendMap;
    private javax.swing.JCheckBoxMenuItem loadMapCheckBox;
    private javax.swing.JCheckBoxMenuItem loadStormsCheckBox;
    private javax.swing.JRadioButton longrangeButton;
    private javax.swing.JPanel mapPanel;
    private javax.swing.JPanel myStationPanel;
    private javax.swing.JPanel otherStationPanel;
    private javax.swing.JPanel pathPanel;
    private javax.swing.JMenuItem quickStartMenuItem;
    private javax.swing.ButtonGroup radarButtonGroup1;
    private javax.swing.JMenuItem radarListMenuItem;
    private javax.swing.JPanel radarOverlayPanel;
    private javax.swing.JPanel radarPanel;
    private javax.swing.JComboBox radarSelectionComboBox;
    private javax.swing.ButtonGroup radarSelectionGroup;
    private javax.swing.JPanel radarSelectionPanel;
    private javax.swing.JPanel radarUpdatePanel;
    private javax.swing.JPanel radarViewPanel;
    private javax.swing.JLabel riverMap;
    private javax.swing.JCheckBox riversCheckBox;
    private javax.swing.JToggleButton setDXButton;
    private javax.swing.JToggleButton setHomeButton;
    private javax.swing.JMenu settingsMenu;
    private javax.swing.JMenu startupMenu;
    private javax.swing.JMenuItem stationListMenuItem;
    private javax.swing.JCheckBox stationsCheckBox;
    public javax.swing.JLabel statusLabel;
    public javax.swing.JProgressBar stormTableProgressBar;
    private javax.swing.JCheckBox topoCheckBox;
    private javax.swing.JLabel topoMap;
    private javax.swing.JButton updateMapButton;
    private javax.swing.JButton updateStormsButton;
    private javax.swing.JButton viewStormsButton;
    private javax.swing.ButtonGroup visibleStationsButtonGroup;
    /**
     * Parent of the visible-station buttons; actionPerformed uses this identity to recognise them.
     */
    private javax.swing.JPanel visibleStationsPanel;
    private javax.swing.JPanel visibleStormsPanel;
    private javax.swing.JLabel warningMap;
    private javax.swing.JCheckBox warningsCheckBox;
}
