/*
 * Stand-in for the two outside servers RainScatter talks to, for runs and tests on this machine:
 * the radar image web server (HTTP on 127.0.0.1) and the storm-table FTP server (127.0.0.1 port
 * 21). It is not the real service. HTTP serves the files of a data folder under the real server's
 * paths (RadarImg/..., Overlays/..., Warnings/..., Legend/...). FTP, Apache FtpServer, lets the
 * user ANONYMOUS in with any password; its home holds one sn.last file a radar, written at start
 * from the plain-text storm tables in the data folder's tables/ (tables/kbuf.txt: first line the
 * radar's latitude and longitude in degrees, east-positive; then the table's rows).
 *
 * Start: StandInServers <data folder> <http port>
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public class StandInServers {

    /** Folder of a radar's storm table on the FTP server; the radar's code follows. */
    static final String TABLE_FOLDER = "SL.us008001/DF.of/DC.radar/DS.p37cr/SI.";

    public static void main(String[] args) throws Exception {
        File data = new File(args[0]);
        HttpServer http = serveHttp(data, Integer.parseInt(args[1]));
        serveFtp(data);
        System.out.println("Radar images on http://127.0.0.1:" + http.getAddress().getPort()
                + "/ and storm tables on ftp://127.0.0.1:21/");
    }

    /**
     * Serves the data folder's files on 127.0.0.1 (port 0 picks a free one), typed by extension so
     * that URL.getContent hands back an image; 404 for a file it lacks.
     */
    public static HttpServer serveHttp(final File data, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(data, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                String name = file.getName();
                String type = name.endsWith(".gif") ? "image/gif"
                        : name.endsWith(".jpg") ? "image/jpeg" : "text/plain";
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * Writes each storm table of data/tables as sn.last in a new home folder and serves that
     * folder over FTP on 127.0.0.1 port 21.
     */
    public static FtpServer serveFtp(File data) throws Exception {
        File home = Files.createTempDirectory("stormtables").toFile();
        for (File table : new File(data, "tables").listFiles()) {
            File folder = new File(home, TABLE_FOLDER + table.getName().replace(".txt", ""));
            folder.mkdirs();
            Files.write(new File(folder, "sn.last").toPath(),
                    snLast(Files.readAllLines(table.toPath())));
        }

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new PasswordEncryptor() {
            public String encrypt(String password) {
                return password;
            }

            public boolean matches(String passwordToCheck, String storedPassword) {
                return true;  // anonymous: any password
            }
        });
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("ANONYMOUS");
        user.setHomeDirectory(home.getAbsolutePath());
        userManager.save(user);

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /**
     * The storm table product in the layout StormTableReader.parse reads: the radar's latitude
     * and longitude as big-endian ints in thousandths of a degree at bytes 50 and 54, four 0xFF
     * 0xFF pairs, then the table: its length plus two at byte 4, and each row behind the marker
     * 00 08 00 4E, its 74 characters starting 11 bytes after the marker.
     */
    static byte[] snLast(List<String> lines) throws IOException {
        String[] position = lines.get(0).trim().split("\\s+");
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        DataOutputStream row = new DataOutputStream(rows);
        for (String line : lines.subList(1, lines.size())) {
            row.writeInt(0x0008004E);
            row.write(new byte[7]);
            row.writeBytes(String.format("%-74.74s", line));
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[50]);
        out.writeInt((int) Math.round(Double.parseDouble(position[0]) * 1000));
        out.writeInt((int) Math.round(Double.parseDouble(position[1]) * 1000));
        out.write(new byte[16]);
        for (int i = 0; i < 4; i++) {
            out.writeShort(0xFFFF);
            if (i < 3) {
                out.writeByte(0);
            }
        }
        out.writeInt(0);
        out.writeShort(6 + rows.size() + 2);
        rows.writeTo(out);
        return bytes.toByteArray();
    }
}
