/*
 * Lets the user choose when an alarm should sound and whether it is on, and keeps both choices in
 * a two-line text file, alarmsettings.dat, in the working directory. The constructor builds the
 * widgets and loads the file into alarmCondition and alarmType. It shows those values on the radio
 * buttons and checkbox, and only then registers the listeners. Every radio or checkbox click
 * rewrites the file and asks the main RainScatter frame to refresh its alarm label. The getters
 * reread the file on each call, so they return what was last saved and also resync the widgets.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class AlarmSettingsWindow extends JFrame implements ActionListener {
    private Preferences root = Preferences.userRoot();
    final Preferences node = root.node("gui/rainscatter");
    
    /**
     * These are the values stored in the file: alarmType holds ALARM_ON or ALARM_OFF, and
     * alarmCondition holds one of the four condition codes 1 to 4, which match the four radio
     * buttons in order.
     */
    public final int ALARM_ON = 1;
    public final int ALARM_OFF = 0;
    public final int ANY_VISIBLE_STORMS = 1;
    public final int DX_OR_STATIONS = 2;
    public final int STATIONS_ONLY = 3;
    public final int DX_ONLY = 4;
    
    private int alarmType;
    private int alarmCondition;
    
    /**
     * Assumes the first Frame the application created is the RainScatter main window; if it is
     * not, the cast throws while this window is being constructed.
     */
    private final RainScatter MAIN_PROGRAM = (RainScatter)RainScatter.getFrames()[0];
    
    private JRadioButton alarm1RadioButton;
    private JRadioButton alarm2RadioButton;
    private JRadioButton alarm3RadioButton;
    private JRadioButton alarm4RadioButton;
    private ButtonGroup alarmConditionsButtonGroup;
    private ButtonGroup alarmTypeButtonGroup;
    private JButton jButton1;
    private JCheckBox jCheckBox1;
    private JPanel jPanel1;
    
    /**
     * initComponents must run before readAlarmSettings, which selects and enables the widgets it
     * creates; setSize at the end replaces the size chosen by pack.
     */
    public AlarmSettingsWindow() {        
        initComponents();
        readAlarmSettings();
        alarm1RadioButton.addActionListener(this);
        alarm2RadioButton.addActionListener(this);
        alarm3RadioButton.addActionListener(this);
        alarm4RadioButton.addActionListener(this);
        jCheckBox1.addActionListener(this);
        MAIN_PROGRAM.updateAlarmLabel();
        this.setSize(390, 390);
    }
    
    private void initComponents() {
        alarmConditionsButtonGroup = new ButtonGroup();
        alarmTypeButtonGroup = new ButtonGroup();
        jPanel1 = new JPanel();
        alarm1RadioButton = new JRadioButton();
        alarm2RadioButton = new JRadioButton();
        alarm3RadioButton = new JRadioButton();
        alarm4RadioButton = new JRadioButton();
        jButton1 = new JButton();
        jCheckBox1 = new JCheckBox();
        
        // With a null layout, each component's setBounds call is the only thing that positions it.
        getContentPane().setLayout(null);
        
        setTitle("Alarm Settings");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
        
        jPanel1.setLayout(null);
        
        jPanel1.setBorder(new TitledBorder("Sound Alarm when:"));
        alarm1RadioButton.setText("Any storm visible at my location");
        alarm1RadioButton.setToolTipText("Alarm will activate when any storm is above the horizon at the home location");
        alarmConditionsButtonGroup.add(alarm1RadioButton);
        
        jPanel1.add(alarm1RadioButton);
        alarm1RadioButton.setBounds(20, 30, 300, 23);
        
        alarm2RadioButton.setText("Mutually visible with DX or stations in list");
        alarm2RadioButton.setToolTipText("Alarm will sound when storms are above the horizon for home location and DX location as well as any stations in the Station List");
        alarmConditionsButtonGroup.add(alarm2RadioButton);
        
        jPanel1.add(alarm2RadioButton);
        alarm2RadioButton.setBounds(20, 60, 310, 23);
        
        alarm3RadioButton.setText("Mutually visible with stations in my list only");
        alarm3RadioButton.setToolTipText("Alarm will sound when storm is above the horizon for the home location and any stations in the Station list.");
        alarmConditionsButtonGroup.add(alarm3RadioButton);
        
        jPanel1.add(alarm3RadioButton);
        alarm3RadioButton.setBounds(20, 90, 300, 23);
        
        // This selection is only the starting state; readAlarmSettings replaces it whenever the
        // stored condition is 1 to 4.
        alarm4RadioButton.setSelected(true);
        alarm4RadioButton.setText("Mutually visible with DX location only");
        alarm4RadioButton.setToolTipText("Alarm will activate when any storm is above the horizon for both the Home and DX locations");
        alarmConditionsButtonGroup.add(alarm4RadioButton);
        
        jPanel1.add(alarm4RadioButton);
        alarm4RadioButton.setBounds(20, 120, 300, 23);
        
        getContentPane().add(jPanel1);
        jPanel1.setBounds(10, 10, 340, 160);
        
        jButton1.setText("OK");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        
        getContentPane().add(jButton1);
        jButton1.setBounds(120, 310, 120, 25);
        
        jCheckBox1.setSelected(true);
        jCheckBox1.setText("Activate alarm");
        getContentPane().add(jCheckBox1);
        jCheckBox1.setBounds(30, 190, 190, 23);
        
        pack();
    }
    
    /**
     * OK saves and only hides the window, while closing it through the frame disposes it.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        saveAlarmSettings();
        this.setVisible(false);
    }
    
    /** Close this window */
    private void exitForm(WindowEvent evt) {
        dispose();
    }
    
    /**
     * One handler serves the four radio buttons and the checkbox. A radio click records its
     * condition code, and toggling the checkbox sets alarmType and enables or disables all four
     * radio buttons together. In every case the new pair is written to disk at once, so there is
     * no separate save step.
     */
    public void actionPerformed(ActionEvent e){
        Object source = e.getSource();
        
        if(source == alarm1RadioButton) {
            alarmCondition = ANY_VISIBLE_STORMS;
        } else if(source == alarm2RadioButton) {
            alarmCondition = DX_OR_STATIONS;
        } else if(source == alarm3RadioButton) {
            alarmCondition = STATIONS_ONLY;
        } else if(source == alarm4RadioButton) {
            alarmCondition = DX_ONLY;
        } else if(source == jCheckBox1) {
            if(jCheckBox1.isSelected()) {
                alarmType = ALARM_ON;
                alarm1RadioButton.setEnabled(true);
                alarm2RadioButton.setEnabled(true);
                alarm3RadioButton.setEnabled(true);
                alarm4RadioButton.setEnabled(true);
            } else {
                alarmType = ALARM_OFF;
                alarm1RadioButton.setEnabled(false);
                alarm2RadioButton.setEnabled(false);
                alarm3RadioButton.setEnabled(false);
                alarm4RadioButton.setEnabled(false);
            }
        }
        // Save the settings
        saveAlarmSettings();
        
        // Update main label
        MAIN_PROGRAM.updateAlarmLabel();
    }
    
    /**
     * Rereads the file rather than returning the cached field, and as a side effect reselects the
     * matching radio button.
     */
    public int getAlarmCondition() {
        readAlarmSettings();
        return alarmCondition;
    }
    
    public int getAlarmType() {
        readAlarmSettings();
        return alarmType;
    }
    
    /**
     * Parses the file one character at a time. Characters before the first newline form the
     * condition string, characters before the second newline form the type string, and anything
     * after that is ignored. A file holding 4 and 1 on two lines gives condition 4 (DX_ONLY) and
     * type 1 (ALARM_ON). If the file is missing, defaults are set and written out.
     */
    private void readAlarmSettings() {
        // Read from file
        char c = 0;
        int i = 0;
        String ac = "";
        String at = "";
        try {
            FileReader in = new FileReader("alarmsettings.dat");
            // At end of stream read returns -1, which casts to the same char as (char)-1 and ends
            // the loop; once two newlines have been counted, that last character falls into the
            // default case.
            while(c != (char)-1) {
                try {
                    c = (char)in.read();
                    if(c == '\n') {
                        i++;
                        continue;
                    }
                    switch(i) {
                        case 0:
                            ac += c;
                            break;
                        case 1:
                            at += c;
                            break;
                        default:
                            break;
                    }
                } catch (IOException ioe){ }
            }
            try { in.close(); } catch (IOException ioe){ }
            // Both strings must hold only digits here; otherwise the Integer constructor throws
            // NumberFormatException, which this method does not catch.
            alarmCondition = new Integer(ac).intValue();
            alarmType = new Integer(at).intValue();
        } catch (FileNotFoundException fnfe) {
            // Default to any visible storm at both locations
            alarmCondition = DX_ONLY;
            // 2 is neither ALARM_ON nor ALARM_OFF, so the alarmType switch below leaves the
            // checkbox and radio buttons as initComponents set them, and 2 is the value that gets
            // saved.
            alarmType = 2;
             
            //write defaults to disk
            saveAlarmSettings();
        }

        // Shows the loaded values on the widgets; a code outside the known constants leaves the
        // current selection unchanged.
        switch(alarmCondition) {
            case ANY_VISIBLE_STORMS:
                alarm1RadioButton.setSelected(true);
                break;
            case DX_OR_STATIONS:
                alarm2RadioButton.setSelected(true);
                break;
            case STATIONS_ONLY:
                alarm3RadioButton.setSelected(true);
                break;
            case DX_ONLY:
                alarm4RadioButton.setSelected(true);
                break;
            default:
                break;

        }
        switch(alarmType) {
            case ALARM_OFF:
                jCheckBox1.setSelected(false);
                alarm1RadioButton.setEnabled(false);
                alarm2RadioButton.setEnabled(false);
                alarm3RadioButton.setEnabled(false);
                alarm4RadioButton.setEnabled(false);
                break;
            case ALARM_ON:
                jCheckBox1.setSelected(true);
                alarm1RadioButton.setEnabled(true);
                alarm2RadioButton.setEnabled(true);
                alarm3RadioButton.setEnabled(true);
                alarm4RadioButton.setEnabled(true);
                break;
            default:
            break;
        }
    }
    
    /**
     * Overwrites the file with the condition on the first line and the type on the second, the
     * layout readAlarmSettings expects. If writing fails the user is told, and the values in
     * memory stay as they are.
     */
    private void saveAlarmSettings() {
        String ac = new Integer(alarmCondition).toString();
        String at = new Integer(alarmType).toString();
        
        // Write settings to file
        try {
            File f = new File("alarmsettings.dat");
            FileWriter out = new FileWriter(f);
            out.write(ac + '\n');
            out.write(at + '\n');
            out.close();
        } catch(IOException ioe) {
            JOptionPane.showMessageDialog(this, "Error writing to file.  Alarm Settings will not be saved.");
        }
    }
}
