import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class StormViewerPane extends JPanel
{
    /**
     * Evaluated when the panel is constructed, before either constructor body. A RainScatter must
     * be the first frame by then, or the cast or the array access throws.
     */
    final RainScatter MAIN_PROGRAM = (RainScatter)RainScatter.getFrames()[0];
    /**
     * Indexed by model column index; keep the same order as getColumnHeader and addStorm.
     */
    protected String [] columnToolTips = {"Location of storm",
                                        "Height of Storm top (1000's ft)",
                                        "Max reflectivity of storm",
                                        "Height of max reflectivity",
                                        "Direction of movement (deg)",
                                        "Speed of movement(knots)",
                                        "Storm ID",
                                        "Tornadic Vortex Signature",
                                        "Mesocyclone Signature",
                                        "Possiblity of severe hail",
                                        "Possibility of hail",
                                        "Predicted max size of hail (in)",
                                        "Vertically integrated liquid water (kg/m^2)",
                                        "Reporting radar"};
  Vector stormData;
  public JTable table;
  Vector columnNames;
  Vector stormTableVector;

  /**
   * Constructor that basically does nothing, only sets the size.
   * It sets no table data.
   */
  public StormViewerPane()
  {
    initComponents();
  }

  /**
   * Another consructor which instantiates a storm viewer with the
   * storm vector
   * @param stormTable - vector containing storm objects
   */
  public StormViewerPane(Vector stormTable)
  {
    initComponents();

    stormTableVector = new Vector();

    // Fill the storm table vector with row vectors
    //Populate the stormData from the stormTable
    for(int i=0; i < stormTable.size(); i++)
    {
      // Each element must be a Storm, or the cast throws.
      Storm storm = (Storm)stormTable.elementAt(i);

      Vector lineData = addStorm(storm);
      stormTableVector.add(lineData);
    }

    // Unlike the frame version, this constructor assigns the table field, so getTable returns this
    // table.
    table = new JTable( new MyTableModel() )
    {

      protected JTableHeader createDefaultTableHeader()
      {
        return new JTableHeader( columnModel )
        {
          public String getToolTipText( MouseEvent e )
          {
            String tip = null;
            Point p = e.getPoint();
            int index = columnModel.getColumnIndexAtX( p.x );
            // Right of the last column, in a header wider than the columns, there is no column.
            if (index == -1) return tip;
            // Converting to the model index keeps tooltips attached to their columns after the
            // user reorders them.
            int realIndex = columnModel.getColumn( index ).getModelIndex();
            return columnToolTips[ realIndex ];
          }
        };
      }

    };


    TableColumn column = null;
    // No storms means zero columns, so no widths are set. The widths total 710 pixels.
    for (int i = 0; i < table.getColumnCount(); i++)
    {
      column = table.getColumnModel().getColumn(i);

      switch(i)
      {
        case 0: column.setPreferredWidth(60); break;
        case 1: column.setPreferredWidth(50); break;
        case 2: column.setPreferredWidth(50); break;
        case 3: column.setPreferredWidth(50); break;
        case 4: column.setPreferredWidth(50); break;
        case 5: column.setPreferredWidth(50); break;
        case 6: column.setPreferredWidth(50); break;
        case 7: column.setPreferredWidth(50); break;
        case 8: column.setPreferredWidth(50); break;
        case 9: column.setPreferredWidth(50); break;
        case 10: column.setPreferredWidth(50); break;
        case 11: column.setPreferredWidth(50); break;
        case 12: column.setPreferredWidth(50); break;
        case 13: column.setPreferredWidth(50); break;
      }
    }

    // Turns off stretching, so the 710 pixels of columns scroll horizontally inside the 170-pixel
    // viewport.
    table.setAutoResizeMode(JTable. AUTO_RESIZE_OFF);

    //Add the table to a scrolling pane.
    JScrollPane jsp = new JScrollPane(table);

    //Add jsp to this panel.
    table.setPreferredScrollableViewportSize(new Dimension(170, 110));
    // A JPanel uses FlowLayout by default, so the scroll pane keeps its preferred size rather than
    // filling the panel.
    this.add(jsp);

    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setToolTipText("Click on any row to set map to that storm");

    //Ask to be notified of selection changes.
    ListSelectionModel rowSM = table.getSelectionModel();

    //Add a listener to the table
    rowSM.addListSelectionListener
    (
      new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent e){

          // Acts only on the final event of a drag.
          if (e.getValueIsAdjusting()) return;

          ListSelectionModel lsm = (ListSelectionModel)e.getSource();
          if(!lsm.isSelectionEmpty())
          {
               // The row index equals the index into stormTable because rows were built in that
               // order and are never sorted. stormTable must keep its order for as long as the
               // panel is shown.
               int selectedRow = lsm.getMinSelectionIndex();
               Storm s = (Storm)(stormTable.elementAt(selectedRow));

               // Looks up the main window again rather than using MAIN_PROGRAM; both rely on the
               // first frame being a RainScatter.
               Frame[] mainProgramInstances = RainScatter.getFrames();
               RainScatter rs = (RainScatter)mainProgramInstances[0];
               rs.displayStormFromTable(s);
          }
        }
      }
    );

  }

  private void initComponents()
  {

    // The parent's layout manager may replace this size when it lays out the panel.
    this.setSize(200, 300);
    this.validate();

  }

  /**
   * Creates a JTable object and adds it to the panel using stormTable.
   * @param stormTable - vector containing storm objects
   */
  public void setStormTable(Vector stormTable)
  {
    // Shadows the field, so MyTableModel is unaffected. Each call replaces the scroll pane shown
    // before.
    Vector stormTableVector = new Vector();

    for(int i=0; i < stormTable.size(); i++)
    {
      Storm storm = (Storm)stormTable.elementAt(i);
      Vector lineData = addStorm(storm);
      stormTableVector.add(lineData);
    }

    // Default model from the Vector constructor: editable cells, and no tooltips, widths or
    // selection listener.
    table = new JTable(stormTableVector, getColumnHeader() );

    //Add the table to a scrolling pane.
    JScrollPane jsp = new JScrollPane(table);

    //Add jsp to this panel.
    table.setPreferredScrollableViewportSize(new Dimension(200, 300));
    this.removeAll();
    this.add(jsp);
    // Needed because the panel may already be showing when the new scroll pane is added.
    this.validate();
  }

  /**
   * Builds a table row from the data of a storm
   * @param storm - Storm object
   * @return - a vector line containing the data about the storm
   */
  private Vector addStorm(Storm storm)
  {
    Vector lineData = new Vector();

    String grid = getGrid(storm.getLat(), storm.getLon());
    String id = storm.getID();
    String tvs= storm.getTVS();
    String mso= storm.getMSO();
    String posh= new Double(storm.getPOSH()).toString();
    String poh= new Double(storm.getPOH()).toString();
    String maxSize = new Double(storm.getMXSize()).toString();
    String vil = new Double(storm.getVIL()).toString();
    String dBz = new Integer(storm.getDBz()).toString();
    String ht = new Double(storm.getHT()).toString();
    String top = new Double(storm.getTop()).toString();
    String dir = new Integer(storm.getDirection()).toString();
    // A direction or speed of -1 displays as NEW.
    if(dir.equals("-1"))
      dir="NEW";
    String speed = new Integer(storm.getSpeed()).toString();
    if(speed.equals("-1"))
      speed = "NEW";
    String radar = storm.getRadar();

    // The add order sets the column order; keep it in step with getColumnHeader and
    // columnToolTips.
    lineData.add(grid);
    lineData.add(top);
    lineData.add(dBz);
    lineData.add(ht);
    lineData.add(dir);
    lineData.add(speed);
    lineData.add(id);
    lineData.add(tvs);
    lineData.add(mso);
    lineData.add(posh);
    lineData.add(poh);
    lineData.add(maxSize);
    lineData.add(vil);
    lineData.add(radar);

    return lineData;
  }

  /**
   * Gets a columnHeader vector name that will be used with the
   * JTable table names. The names of the columns are collected in
   * a vector and used to name the table columns.
   * @return Vector containing column names
   */
  private Vector getColumnHeader()
  {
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

  /**
   * Given a latitude and longitude the six character grid
   * identifier is returned
   */
  private String getGrid(double lat, double lon)
  {
    // Same arithmetic as the frame version, with longitude taken as positive west. Example: lat
    // -10.25, lon -45 gives 225 and 79.75, and the result "LH29ms". Flooring a negative lat / 10
    // (-1.025 to -2) still lands on H.
    String str = "";

    //First Identifier
    char g1 = (char)((int)Math.floor((-lon + 180)/20) + 65);
    //Second Identifier
    char g2 = (char)((int)Math.floor(lat/10) + 74);
    //Third Identifier
    char g3 = (char)((int)Math.floor(((-lon + 180)%20) / 2) + 48);
    //Fourth Identifier
    char g4 = (char)((int)Math.floor((lat + 90)%10) + 48);
    //Fifth Identifier
    char g5 = (char)((int)Math.floor(((-lon + 180)%2) / (1/12.0)) + 97);
    //Sixth Identifier
    char g6 = (char)((int)Math.floor(((lat + 90)%1) / (1/24.0)) + 97);

    // The empty strings keep this as string concatenation instead of adding char codes.
    str += g1 + "" + g2 + "" + g3 + "" + g4 + "" + g5 + "" + g6;
    return str;
  }

  public JTable getTable()
  {
    return table;
  }

  class MyTableModel extends AbstractTableModel implements TableModelListener
  {

    public MyTableModel()
    {
    }

    public boolean isCellEditable(int row, int col) { return false; }

    /**
     * Returns the number of columns based on the number
     * of columns in the first row
     * @return - number of columns
     */
    public int getColumnCount()
    {
      // The column count comes from the first row; with no storms there are no columns.
      if(stormTableVector.size() > 0)
      {
        Object obj = stormTableVector.elementAt(0);
        Vector vect = (Vector)obj;

        return vect.size();
      }
      else
        return 0;
    }

    public int getRowCount()
    {
      return stormTableVector.size();
    }

    public Object getValueAt(int row, int col)
    {
      Object obj = stormTableVector.elementAt(row);
      Vector vect = (Vector)obj;
      return vect.elementAt(col);
    }

    public String getColumnName(int col)
    {
      // Builds a new header vector on each call and stores it in columnNames.
      columnNames = getColumnHeader();
      return (String)columnNames.elementAt(col);
    }

    public void tableChanged(TableModelEvent e)
    {
	  }
  }


}
