/**
 * Represents a radar storm plotted over the surface analysis screen.
 */
public class Storm {

    //private fields
    private String id;
    private String radar;
    private double lat;
    private double lon;
    private String tvs;
    private String meso;
    private int posh;
    private int poh;
    private double mxsize;
    private int vil;
    private int dbz;
    private double ht;
    private double top;
    private int speed;
    private int direction;
    private long time;

    /**
     * Creates a new <code>Storm</code> object
     */
    public Storm() {
    }

    /**
     * Creates a new <code>Storm</code> object with the given data
     */
    public Storm(String id, String radar, double lat, double lon, String tvs,
            String meso, int posh, int poh, double mxsize, int vil, int dbz,
            double ht, double top, int direction, int speed, long time) {

        // The parameters take direction before speed, which is the reverse of the field order, so
        // callers must pass direction first.
        this.id = id;
        this.radar = radar;
        this.lat = lat;
        this.lon = lon;
        this.tvs = tvs;
        this.meso = meso;
        this.posh = posh;
        this.poh = poh;
        this.mxsize = mxsize;
        this.vil = vil;
        this.dbz = dbz;
        this.ht = ht;
        this.top = top;
        this.speed = speed;
        this.direction = direction;
        this.time = time;
    }

    /**
     * Creates a new <code>Storm</code> object from the given String array. 
     * The format must be like: id, radar, lat, lon, tvs, meso, posh, poh, mxsize, vil,
     * dbz, ht, top, speed, direction
     */
    public Storm(String[] params) {
        // Needs at least 15 entries in the order above. time is not read and stays 0. Bad numeric
        // text throws NumberFormatException, and ht and top must be integer text even though they
        // are stored as doubles.
        id = params[0];
        radar = params[1];
        lat = new Double(params[2]);
        lon = new Double(params[3]);
        tvs = params[4];
        meso = params[5];
        posh = new Integer(params[6]);
        poh = new Integer(params[7]);
        mxsize = new Double(params[8]);
        vil = new Integer(params[9]);
        dbz = new Integer(params[10]);
        ht = new Integer(params[11]).intValue();
        top = new Integer(params[12]).intValue();
        speed = new Integer(params[13]);
        direction = new Integer(params[14]);
    }
/**
 * Sets the ID of the storm
 */
    public void setID(String id) {
        this.id = id;
    }
/**
 * Gets the radar designating this storm object
 */
    public String getRadar() {
        return radar;
    }
/**
 * Gets the ID of this storm object
 */
    public String getID() {
        return id;
    }
/**
 * Gets the storm's latitude.
 */
    public double getLat() {
        return lat;
    }
/**
 * Gets the storm's longitude.
 */
    public double getLon() {
        return lon;
    }
/**
 * Gets the storm's TVS (Tornado Vortex Signature) value.
 */
    public String getTVS() {
        return tvs;
    }
/**
 * Gets the storm's MSO (Mesocyclone) value.
 */
    public String getMSO() {
        return meso;
    }
/**
 * Gets the storm's POSH (Probability of Severe Hail) value.
 */
    public double getPOSH() {
        // Returns -1 when the source row was marked UNKNOWN; poh and mxsize follow the same rule.
        return posh;
    }
/**
 * Gets the storm's POH (Probability of Hail) value.
 */
    public double getPOH() {
        return poh;
    }
/**
 * Gets the storm's maximum diameter value.
 */
    public double getMXSize() {
        return mxsize;
    }
/**
 * Gets the storm's VIL (Vertically Integrated Liquid) value.
 */
    public double getVIL() {
        return vil;
    }
/**
 * Gets the storm's dBZ value.
 */
    public int getDBz() {
        return dbz;
    }
/**
 * Gets the storm's HT value.
 */
    public double getHT() {
        return ht;
    }
/**
 * Gets the storm's TOP value.
 */
    public double getTop() {
        return top;
    }
/**
 * Gets the storm's speed's value.
 */
    public int getSpeed() {
        return speed;
    }
/**
 * Gets the storm's direction's value.
 */
    public int getDirection() {
        // Returns -1 for a storm marked NEW, and speed is -1 too. Otherwise the value is 0 to 359.
        return direction;
    }
/**
 * Gets the time when this storm was recorded.
 */
    public long getTime() {
        // Milliseconds since the epoch, taken when the row was parsed. It is 0 for the no-argument
        // and array constructors.
        return time;
    }
}
