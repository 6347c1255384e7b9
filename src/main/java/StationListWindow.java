/*
 * Edits a list of up to 59 stations as pairs of callsign and grid-square text fields, and stores
 * them in stations.dat in the working directory as one "call grid" line per pair. The constructor
 * creates the fields, then loads the file into them and into a Vector of Station objects that
 * getStations returns. Saving validates every pair, normalizes the grids, writes all pairs and
 * rereads the file so the Vector matches what was written. Closing the window without saving hides
 * it and reloads from the file.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class StationListWindow extends JFrame {

    /**
     * Assumes the first Frame created is the RainScatter main window; that window's status label
     * receives the error messages.
     */
    final RainScatter MAIN_PROGRAM = (RainScatter)RainScatter.getFrames()[0];
    /**
     * Callsign and grid fields alternate: the field at an even index i is a callsign and i + 1 is
     * its grid.
     */
    JTextField[] stationList;
    Vector stations = new Vector();
    private JScrollPane jScrollPane1;
    private JButton okayButton;
    private JPanel stationPanel;
    
    public StationListWindow() {
        // populateStationList must run before readStationList, which writes into the fields it
        // creates.
        initComponents();
        populateStationList();
        readStationList();
        setSize(270, 420);
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        stationPanel = new JPanel();
        okayButton = new JButton();

        setTitle("Station List");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        // 60 rows of two columns: one row of Call/Grid headers plus the 59 field pairs from
        // populateStationList.
        stationPanel.setLayout(new GridLayout(60, 2));

        jScrollPane1.setViewportView(stationPanel);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        okayButton.setText("OK");
        okayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okayButtonActionPerformed(evt);
            }
        });

        getContentPane().add(okayButton, BorderLayout.SOUTH);

        pack();
    }

    private void okayButtonActionPerformed(ActionEvent evt) {
        if (saveStations()) {
            dispose();
        }
    }

    /**
     * Returns true only when validation passed and the file was written. A callsign containing a
     * space shows a warning and marks the data bad but lets the loop go on, while a bad grid stops
     * validation at that row. Empty grids are accepted.
     */
    private boolean saveStations() {
        boolean okayData = true;
        for (int i = 0; i < stationList.length; i++) {

            // Validate the callsign
            String callsign = stationList[i].getText();
            for (int j = 0; j < callsign.length(); j++) {
                if (callsign.charAt(j) == ' ') {
                    JOptionPane.showMessageDialog(this, "One or more of the callsigns contains a space.\nPlease fix before saving", "Fix callsign format", JOptionPane.WARNING_MESSAGE);
                    okayData = false;
                    break;
                }
            }

            // Validate the grid
            i++;
            String grid = stationList[i].getText();
            // The grid is normalized before it is checked, and the result is shown in the field,
            // so for example <fn31pr> becomes FN31pr and passes isGrid.
            grid = trimString(grid);
            grid = fixGrid(grid);
            stationList[i].setText(grid);
            if (!isGrid(grid) && !grid.equals("")) {
                JOptionPane.showMessageDialog(this, "Gridsquare for " + stationList[i - 1].getText() + " is not a" +
                        " legal 6-digit grid (AAnnaa format)" + '\n' + "Please fix before saving", "Fix grid format", JOptionPane.WARNING_MESSAGE);
                okayData = false;
                break;
            }
        }

        if (okayData) {
            // Data is okay so write to file
            File file = new File("stations.dat");
            try {
                FileWriter out = new FileWriter(file);
                // Every pair is written, empty ones included; an empty pair becomes a line holding
                // only a space.
                for (int i = 0; i < stationList.length; i++, i++) {
                    {
                        out.write(stationList[i].getText() + " " + stationList[i + 1].getText() + '\n');
                    }
                }
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                MAIN_PROGRAM.setStatusLabel("Error saving station list.", Color.RED);
                return false;
            }
            // Rebuilds the stations Vector from the file just written, so getStations reflects the
            // saved list.
            readStationList();
            setVisible(false);
        }

        return okayData;
    }

    /**
     * Accepts exactly six characters in Maidenhead locator form: field letters A to R, square
     * digits 0 to 9 and subsquare letters a to x. The check is case-sensitive, which is why
     * fixGrid runs first.
     */
    private boolean isGrid(String gridSquare) {
        boolean valid = false;
        char[] grid = gridSquare.toCharArray();
        if (grid.length == 6) {
            if (grid[0] >= 'A' && grid[0] <= 'R') {
                if (grid[1] >= 'A' && grid[1] <= 'R') {
                    if (grid[2] >= '0' && grid[2] <= '9') {
                        if (grid[3] >= '0' && grid[3] <= '9') {
                            if (grid[4] >= 'a' && grid[4] <= 'x') {
                                if (grid[5] >= 'a' && grid[5] <= 'x') {
                                    valid = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }

    private String fixGrid(String gridSquare) {
        // Converts a valid gridsquare to proper capitalization.
        // Does NOT convert empty strings or partial grid strings - 
        // simply returns those strings.
        if (gridSquare.length() == 6) {
            String strBegin = gridSquare.substring(0, 2).toUpperCase();
            String strMiddle = gridSquare.substring(2, 4);
            String strEnd = gridSquare.substring(4, 6).toLowerCase();
            gridSquare = strBegin + strMiddle + strEnd;
        }
        return gridSquare;
    }

    /**
     * Removes every space, '<' and '>' wherever it appears, not only at the ends.
     */
    private String trimString(String text) {
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ') {
                if (c != '<') {
                    if (c != '>') {
                        result = result + c;
                    }
                }
            }
        }
        return result;
    }

    private void populateStationList() {
        stationList = new JTextField[118];

        JLabel callLabel = new JLabel("Call");
        JLabel gridLabel = new JLabel("Grid");

        stationPanel.add(callLabel);
        stationPanel.add(gridLabel);

        for (int i = 0; i < stationList.length; i++) {
            stationList[i] = new JTextField();
            stationPanel.add(stationList[i]);
            }
    }

    /**
     * Returns the live Vector; each reread replaces it with a new one, so a reference held from
     * earlier does not see later loads.
     */
    public Vector getStations() {
        return stations;
    }

    /** Hide this window and reload the saved station list */
    private void exitForm(java.awt.event.WindowEvent evt) {
        // Rows the file covers get their saved text back; rows past the last loaded line keep
        // whatever was typed.
        setVisible(false);
        readStationList();
    }
    
    /**
     * Reads one line at a time and splits it on whitespace; each line with a call and a grid fills
     * the next field pair and adds a Station. The first line that lacks either token, such as a
     * blank pair or a call without a grid, ends the read, so the lines after it are not loaded.
     * Any exception, including a missing file, only sets a red status message.
     */
    private void readStationList() {
        stations = new Vector();
        // Read the stations.dat file and populate the stationList object.
        try {
            FileReader fr = new FileReader("stations.dat");
            int i = 0;
            int nextChar = 0;
            while (nextChar != -1) {
                String line = "";
                char ch = 0;
                // Read a line from the file
                while (ch != '\n') {
                    nextChar = fr.read();
                    if (nextChar == -1) {
                        break;
                    }
                    ch = (char) nextChar;
                    if (ch != '\n') {
                        line += ch;
                    }
                }
                StringTokenizer st = new StringTokenizer(line);
                try {
                    String call = (String) st.nextElement();
                    stationList[i].setText(call);
                    String grid = (String) st.nextElement();
                    stationList[i + 1].setText(grid);
                    Station stat = new Station(call, grid);
                    stations.add(stat);
                    i += 2;
                } catch (NoSuchElementException nse) {
                    // Get out of the while loop if there is no more in the file
                    break;
                }
            }
            fr.close();
        } catch (Exception e) {
            MAIN_PROGRAM.setStatusLabel("Error reading station list.", Color.RED);
        }
    }
}
