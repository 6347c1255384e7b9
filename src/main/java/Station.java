/**
 * Holds one callsign and its grid square as read from the station list; the no-argument
 * constructor leaves both fields null.
 */
public class Station {
        private String call;
        private String grid;

        public Station() {}

        public Station(String callsign, String gridSquare) {
            call = callsign;
            grid = gridSquare;
        }

        public String getCall() {
            return call;
        }

        public String getGrid() {
            return grid;
        }
}
