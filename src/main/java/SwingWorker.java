import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread, then finished() on the event dispatch thread.
 */
public abstract class SwingWorker {

    /**
     * The background work; runs on the thread that start() creates.
     */
    public abstract Object construct();

    /**
     * Runs on the event dispatch thread once construct() has returned. Does nothing unless
     * overridden.
     */
    public void finished() {
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                construct();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        });
        thread.start();
    }
}
