/*
 * Shows quick-start help in a read-only, scrollable HTML view with a Close button below it. The
 * page is loaded from quickstart.html in the working directory after the components are built.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class QuickStartWindow extends JFrame {
    private JEditorPane ed;
    private JButton jButton1;
    private JScrollPane jScrollPane1;

    public QuickStartWindow() {
        initComponents();
        try {
            // A missing or unreadable file only prints a stack trace; the window still opens, with
            // an empty pane.
            File file = new File("quickstart.html");
            URL url = file.toURL();
            ed.setPage(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after pack, so the fixed size replaces the packed size.
        this.setSize(500, 600);
    }
    
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        ed = new JEditorPane();
        jButton1 = new JButton();
        
        setTitle("Quick-start instructions");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
        
        ed.setEditable(false);
        jScrollPane1.setViewportView(ed);
        
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        
        jButton1.setText("Close");
        jButton1.setToolTipText("");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        
        getContentPane().add(jButton1, BorderLayout.SOUTH);
        
        pack();
    }
    
    /**
     * The Close button and the window's close box both dispose the frame, so a new instance is
     * needed to show it again.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        this.dispose();
    }
    
    /** Close this window */
    private void exitForm(WindowEvent evt) {
        this.dispose();
    }
}
