import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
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

/**
 * Storm viewer show information about any storm in a table form
 */
public class StormViewer extends JFrame
{

    /**
     * Indexed by model column index, so the order must match getColumnHeader and addStorm. The 14
     * entries cover the 14 columns.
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
  public StormViewer()
  {
    initComponents();
    this.setSize(800,500);
  }

  /**
   * Another consructor which instantiates a storm viewer with the
   * storm vector
   * @param stormTable - vector containing storm objects
   */
  public StormViewer(Vector stormTable)
  {
    initComponents();

    stormTableVector = new Vector();

    // Fill the storm table vector with row vectors
    //Populate the stormData from the stormTable
    for(int i=0; i < stormTable.size(); i++)
    {
      // Every element must be a Storm, or this cast throws ClassCastException.
      Storm storm = (Storm)stormTable.elementAt(i);

      Vector lineData = addStorm(storm);
      stormTableVector.add(lineData);
    }

    // This table is held only in a local variable. The table field is assigned by setStormTable,
    // so getTable returns null until that method has been called.
    JTable table = new JTable( new MyTableModel() )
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
            // Maps the view column to the model column, so each tooltip stays with its column
            // after the user drags columns into another order.
            int realIndex = columnModel.getColumn( index ).getModelIndex();
            return columnToolTips[ realIndex ];
          }
        };
      }

    };


    TableColumn column = null;
    // With no storms the model reports zero columns, so no width is set. The first column is wider
    // to fit the six-character grid; 60 + 13 × 50 = 710 pixels in all.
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

    // Keeps the preferred widths; without this, JTable would stretch or shrink the columns to the
    // viewport width.
    table.setAutoResizeMode(JTable. AUTO_RESIZE_OFF);

    //Add the table to a scrolling pane.
    JScrollPane jsp = new JScrollPane(table);

    //Add jsp to this frame.
    table.setPreferredScrollableViewportSize(new Dimension(500, 70));
    getContentPane().add(jsp);

    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setToolTipText("Click on any row to set map to that storm");

    //Ask to be notified of selection changes.
    ListSelectionModel rowSM = table.getSelectionModel();

    //Add a listener to the table
    rowSM.addListSelectionListener
    (
      new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent e){

          // Skips the interim events fired while the mouse is still dragging, so the map moves
          // once per selection.
          if (e.getValueIsAdjusting()) return;

          ListSelectionModel lsm = (ListSelectionModel)e.getSource();
          if(!lsm.isSelectionEmpty())
          {
               // Under single selection the minimum index is the selected row. Rows were added in
               // the order of stormTable and the model never sorts, so the row index is also the
               // index into stormTable. That vector is read again here, so it must keep its order
               // after construction.
               int selectedRow = lsm.getMinSelectionIndex();
               Storm s = (Storm)(stormTable.elementAt(selectedRow));

               // Relies on the first frame returned by getFrames being the RainScatter window;
               // otherwise the cast throws.
               Frame[] mainProgramInstances = RainScatter.getFrames();
               RainScatter rs = (RainScatter)mainProgramInstances[0];
               rs.displayStormFromTable(s);
          }
        }
      }
    );

    // Replaces the size from the earlier pack. 720 pixels leaves room for the 710 pixels of
    // columns.
    setSize(720, 500);
  }

  private void initComponents()
  {
    // Closing disposes only this window and leaves the rest of the program running.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Alert!");
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent evt)
      {
        exitForm(evt);
      }
    }
                     );
    // Runs before any table is added, so it packs an empty frame; the constructors set the size
    // afterwards.
    pack();
  }

  private void exitForm(WindowEvent evt)
  {
    dispose();
  }

  /**
   * Creates a JTable object and adds it to the frame using stormTable.
   * @param stormTable - vector containing storm objects
   */
  public void setStormTable(Vector stormTable)
  {
    // This local shadows the field, so the model built by the constructor is left unchanged.
    Vector stormTableVector = new Vector();

    for(int i=0; i < stormTable.size(); i++)
    {
      Storm storm = (Storm)stormTable.elementAt(i);
      Vector lineData = addStorm(storm);
      stormTableVector.add(lineData);
    }

    // The Vector constructor wraps the rows in a default model whose cells are editable. This
    // table gets no tooltips, column widths or selection listener.
    table = new JTable(stormTableVector, getColumnHeader());

    //Add the table to a scrolling pane.
    JScrollPane jsp = new JScrollPane(table);

    //Add jsp to this frame.
    table.setPreferredScrollableViewportSize(new Dimension(500, 70));
    getContentPane().removeAll();
    getContentPane().add(jsp);

    pack();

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
    // Double.toString gives "0.5" for 0.5, but scientific form such as "1.0E-4" for very small
    // values.
    String posh= new Double(storm.getPOSH()).toString();
    String poh= new Double(storm.getPOH()).toString();
    String maxSize = new Double(storm.getMXSize()).toString();
    String vil = new Double(storm.getVIL()).toString();
    String dBz = new Integer(storm.getDBz()).toString();
    String ht = new Double(storm.getHT()).toString();
    String top = new Double(storm.getTop()).toString();
    String dir = new Integer(storm.getDirection()).toString();
    // A direction of -1 is shown as NEW rather than as a number; speed is handled the same way
    // below.
    if(dir.equals("-1"))
      dir="NEW";
    String speed = new Integer(storm.getSpeed()).toString();
    if(speed.equals("-1"))
      speed = "NEW";
    String radar = storm.getRadar();

    // The order of these adds fixes the column order and must match getColumnHeader and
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
    // Fourteen names, in the same order as the values added in addStorm.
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
    // Longitude is negated before the 180 offset, so the input is taken as positive west. Expects
    // lat in [-90, 90) and -lon + 180 in [0, 360), giving letters A-R and digits 0-9. The divisors
    // 1/12 and 1/24 degree split the 2-degree and 1-degree remainders into 24 letters, a-x.
    // Example: lat 35.5, lon 97.5 gives 82.5 and 125.5, and the result "EM15gm".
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

    // The empty strings force string concatenation; char + char alone would add the code points as
    // ints.
    str += g1 + "" + g2 + "" + g3 + "" + g4 + "" + g5 + "" + g6;
    return str;
  }

  public JTable getTable()
  {
    return table;
  }

  /**
   * Reads the outer stormTableVector on every call, so the rows reflect that vector as it stands.
   */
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
      // The column count comes from the first row; with no storms the table has no columns and no
      // header.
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
      // Builds a new vector on each call and stores it in columnNames.
      columnNames = getColumnHeader();
      return (String)columnNames.elementAt(col);
    }

    public void tableChanged(TableModelEvent e)
    {
      System.out.println("Table changed!");
	  }
  }


}
