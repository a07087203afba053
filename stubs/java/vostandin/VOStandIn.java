// Stand-in for the VO services of the VO spectra window (an SSAP service, the spectrum files it
// lists and a name resolver), so that the window can be run and tested without the network: a
// small HTTP server on the loopback address. It filters the catalogue of the spectrum files it
// holds by position, band and time, serves those files, and resolves target names from a table.
package vostandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Usage: VOStandIn port [folder [milliseconds]]. The folder (default stubs/vostandin) holds
 * catalogue.txt, names.txt and the spectrum files under files/; the milliseconds (default 0) are
 * waited after each 2880 bytes of a file sent, which makes a download slow enough to stop.
 * <ul>
 * <li>/ssap?REQUEST=queryData&amp;POS=ra,dec&amp;SIZE=diameter[&amp;BAND=min/max][&amp;TIME=min/max]:
 * the catalogue rows within SIZE/2 degrees of POS, whose wavelength range (metres) meets BAND and
 * whose date (ISO 8601) lies in TIME, as an SSAP VOTable.
 * <li>/files/NAME: the spectrum file NAME.
 * <li>/resolve?NAME: "%J ra dec" (degrees), the plain text reply of a name server.
 * </ul>
 */
public class VOStandIn {

    // Columns of catalogue.txt ("|" separated) and of the SSAP reply.
    private static final String[][] FIELDS = {
        // ID, ucd, utype, unit, datatype, description
        {"RA", "pos.eq.ra;meta.main", "", "deg", "double", "Right ascension (J2000)"},
        {"DEC", "pos.eq.dec;meta.main", "", "deg", "double", "Declination (J2000)"},
        {"Target", "meta.id;src", "ssa:Target.Name", "", "char", "Name of the target"},
        {"Title", "VOX:Image_Title", "ssa:DataID.Title", "", "char", "Title of the spectrum"},
        {"Date", "time.epoch;obs", "ssa:DataID.Date", "", "char", "Date of the observation"},
        {"WaveMin", "em.wl;stat.min", "ssa:Char.SpectralAxis.Coverage.Bounds.Start", "m",
         "double", "Shortest wavelength"},
        {"WaveMax", "em.wl;stat.max", "ssa:Char.SpectralAxis.Coverage.Bounds.Stop", "m",
         "double", "Longest wavelength"},
        {"Format", "VOX:Spectrum_Format", "ssa:Access.Format", "", "char", "Format of the file"},
        {"Axes", "VOX:Spectrum_axes", "", "", "char", "Names of the spectrum axes"},
        {"Units", "VOX:Spectrum_units", "", "", "char", "Units of the spectrum axes"},
        {"AccessReference", "VOX:Image_AccessReference", "ssa:Access.Reference", "", "char",
         "URL of the spectrum file"}};
    private static final int ACCESS = FIELDS.length - 1;
    private static final int BLOCK = 2880;

    public static void main(String[] args) throws IOException {
        File folder = new File((args.length > 1) ? args[1] : "stubs/vostandin");
        int delay = (args.length > 2) ? Integer.parseInt(args[2]) : 0;
        HttpServer server = start(Integer.parseInt(args[0]), folder, delay);
        System.out.println("VO stand-in at http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the services on a loopback port (0 for a free one) and returns the server. */
    public static HttpServer start(int port, final File folder, final int delay) throws IOException {
        HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ssap", e -> reply(e, "application/x-votable+xml",
                                                 query(folder, e).getBytes(StandardCharsets.UTF_8), 0));
        server.createContext("/resolve", e -> reply(e, "text/plain",
                                                    resolve(folder, e).getBytes(StandardCharsets.UTF_8), 0));
        server.createContext("/files/", e -> {
            String name = e.getRequestURI().getPath().substring("/files/".length());
            File file = new File(new File(folder, "files"), name);
            if (name.contains("/") || !file.isFile()) {
                reply(e, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), 404);
            } else {
                reply(e, name.endsWith(".xml") ? "application/x-votable+xml" : "application/fits",
                      Files.readAllBytes(file.toPath()), -delay);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    // A negative code is the delay after each block of a successful reply.
    private static void reply(HttpExchange e, String type, byte[] body, int code) throws IOException {
        e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders((code > 0) ? code : 200, body.length);
        try (OutputStream out = e.getResponseBody()) {
            for (int i = 0; i < body.length; i += BLOCK) {
                out.write(body, i, Math.min(BLOCK, body.length - i));
                out.flush();
                if (code < 0) {
                    try {
                        Thread.sleep(-code);
                    } catch (InterruptedException x) {
                        return;
                    }
                }
            }
        } catch (IOException x) {
            // the client went away, e.g. a stopped download
        }
    }

    private static Map<String, String> parameters(HttpExchange e) {
        Map<String, String> map = new HashMap<String, String>();
        String query = e.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq).toUpperCase(),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static List<String[]> read(File file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                String[] cells = line.split("\\|");
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = cells[i].trim();
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    private static String query(File folder, HttpExchange e) throws IOException {
        Map<String, String> p = parameters(e);
        String[] pos = p.getOrDefault("POS", "").split(",");
        // Only REQUEST, POS, SIZE, BAND and TIME are read here. Other SSAP parameters, such as
        // FORMAT and MAXREC, are ignored, although an SSAP service uses them to choose the reply
        // format and cap the number of rows.
        if (!"queryData".equalsIgnoreCase(p.get("REQUEST")) || pos.length != 2) {
            return votable("ERROR", "REQUEST=queryData and POS=ra,dec are required", null);
        }
        double ra, dec, size;
        double[] band;
        try {
            ra = Double.parseDouble(pos[0]);
            dec = Double.parseDouble(pos[1]);
            size = Double.parseDouble(p.getOrDefault("SIZE", "0.2"));
            band = range(p.get("BAND"));
        } catch (NumberFormatException x) {
            return votable("ERROR", "Bad number: " + x.getMessage(), null);
        }
        String[] time = (p.get("TIME") == null) ? null : (p.get("TIME") + " ").split("/");
        String base = "http://" + e.getRequestHeaders().getFirst("Host") + "/files/";
        StringBuilder rows = new StringBuilder();
        for (String[] c : read(new File(folder, "catalogue.txt"))) {
            double wmin = Double.parseDouble(c[5]), wmax = Double.parseDouble(c[6]);
            if (distance(ra, dec, Double.parseDouble(c[0]), Double.parseDouble(c[1])) > size / 2
                || wmax < band[0] || wmin > band[1]
                || (time != null && !within(c[4], time[0].trim(), time[time.length - 1].trim()))) {
                continue;
            }
            rows.append("<TR>");
            for (int i = 0; i < FIELDS.length; i++) {
                rows.append("<TD>").append(escape((i == ACCESS) ? base + c[i] : c[i])).append("</TD>");
            }
            rows.append("</TR>\n");
        }
        return votable("OK", "", rows.toString());
    }

    // "min/max", either end open, or a single value; null is the whole range.
    private static double[] range(String s) {
        double[] r = {Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
        if (s == null) {
            return r;
        }
        String[] ends = (s + " ").split("/");
        if (ends[0].trim().length() > 0) {
            r[0] = Double.parseDouble(ends[0].trim());
        }
        String last = ends[ends.length - 1].trim();
        if (last.length() > 0) {
            r[1] = Double.parseDouble(last);
        }
        return r;
    }

    // ISO 8601 dates compare as text; the end of the range compares at its own precision.
    private static boolean within(String date, String min, String max) {
        return date.compareTo(min) >= 0 && (max.length() == 0
            || date.substring(0, Math.min(date.length(), max.length())).compareTo(max) <= 0);
    }

    private static double distance(double ra1, double dec1, double ra2, double dec2) {
        double d1 = Math.toRadians(dec1), d2 = Math.toRadians(dec2);
        double c = Math.sin(d1) * Math.sin(d2)
            + Math.cos(d1) * Math.cos(d2) * Math.cos(Math.toRadians(ra1 - ra2));
        return Math.toDegrees(Math.acos(Math.min(1, Math.max(-1, c))));
    }

    private static String votable(String status, String message, String rows) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<VOTABLE version=\"1.1\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.1\">\n"
            + "<RESOURCE type=\"results\">\n<INFO name=\"QUERY_STATUS\" value=\"" + status + "\">"
            + escape(message) + "</INFO>\n");
        if (rows != null) {
            s.append("<TABLE>\n");
            for (String[] f : FIELDS) {
                s.append("<FIELD ID=\"" + f[0] + "\" name=\"" + f[0] + "\" ucd=\"" + f[1] + "\"")
                    .append(f[2].length() > 0 ? " utype=\"" + f[2] + "\"" : "")
                    .append(f[3].length() > 0 ? " unit=\"" + f[3] + "\"" : "")
                    .append(" datatype=\"" + f[4] + "\"")
                    .append(f[4].equals("char") ? " arraysize=\"*\"" : "")
                    .append("><DESCRIPTION>" + f[5] + "</DESCRIPTION></FIELD>\n");
            }
            s.append("<DATA><TABLEDATA>\n").append(rows).append("</TABLEDATA></DATA>\n</TABLE>\n");
        }
        return s.append("</RESOURCE>\n</VOTABLE>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String resolve(File folder, HttpExchange e) throws IOException {
        String query = e.getRequestURI().getRawQuery();
        String name = (query == null) ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
        String key = name.replaceAll("\\s+", "").toLowerCase();
        for (String[] c : read(new File(folder, "names.txt"))) {
            if (c[0].replaceAll("\\s+", "").toLowerCase().equals(key)) {
                return "# " + name + "\n%J " + c[1] + " " + c[2] + "\n";
            }
        }
        return "# " + name + "\n#! *** Nothing found *** \n";
    }
}
