package spv.controller.vo;

import static spv.SwingSupport.find;
import static spv.SwingSupport.onEdt;
import static spv.SwingSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.awt.EventQueue;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import jsky.catalog.skycat.SkycatCatalog;
import jsky.catalog.skycat.SkycatConfigFile;

import org.junit.After;
import org.junit.Test;

import spv.controller.Controller2;
import spv.model.Server2;
import spv.util.Message;
import spv.util.TableSorter;
import vostandin.VOStandIn;

public class VOSpectraTest {
    private File folder;
    private HttpServer standin;
    private String base;
    private Controller2 main;
    private SSAPDownloadController2 vo;

    @After
    public void tearDown() {
        System.clearProperty("SSAPServers");
        // Each is checked for null because some tests never call start.
        if (standin != null) standin.stop(0);
        if (vo != null) vo.frame.dispose();
        if (main != null) main.frame.getFrame().dispose();
    }

    /** The stand-in, with a registry file listing it and a server that cannot be reached. */
    private void start(int delay) throws Exception {
        folder = Files.createTempDirectory("vo").toFile();
        // The delay argument is 0 for normal use and 100 for the test that stops a slow download.
        standin = VOStandIn.start(0, new File("stubs/vostandin"), delay);
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
            + standin.getAddress().getPort();
        int closed;
        // The socket takes a free port and try-with-resources closes it at once, so DOWN points at
        // a port with nothing listening, giving the "Connection refused" asserted later.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        // Set before the controllers are built below, which read it.
        System.setProperty("SSAPServers", write("registry.xml", "<SSAPServers>"
            + server("STAND-IN", base + "/ssap?")
            + server("DOWN", base.replaceAll(":\\d+$", ":" + closed) + "/ssap?")
            + "</SSAPServers>").toString());
        main = new Controller2();
        vo = new SSAPDownloadController2(main);
    }

    private static String server(String name, String url) {
        return "<server><shortname>" + name + "</shortname><title>t</title><serviceurl>" + url
            + "</serviceurl></server>";
    }

    private URL write(String name, String text) throws IOException {
        File file = new File(folder, name);
        try (FileWriter out = new FileWriter(file)) { out.write(text); }
        return file.toURI().toURL();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition every 50 ms; after 601 failed checks, about 30 seconds, the test
        // fails.
        for (int i = 0; !condition.call(); i++) {
            if (i > 600) fail("timed out");
            Thread.sleep(50);
        }
    }

    // Queries the selected rows of the servers table at a position; returns the stand-in row.
    private int query(String ra, String dec, int... rows) {
        vo.ra_field.setText(ra);
        vo.dec_field.setText(dec);
        vo.servers_table.clearSelection();
        for (int row : rows) vo.servers_table.addRowSelectionInterval(row, row);
        vo.query();
        return rows[0];
    }

    @Test
    public void resolveQueryAndDownloadFromTheStandIn() throws Exception {
        start(0);
        int n = vo.servers.size();
        assertEquals("STAND-IN", vo.servers.get(n - 2).getServerName());
        // A Skycat name server entry whose URL puts the target name in place of %id.
        URL cfg = write("skycat.cfg", "serv_type: namesvr\nlong_name: stand-in\nurl: " + base + "/resolve?%id\n");
        SkycatCatalog catalog = (SkycatCatalog) new SkycatConfigFile("t", cfg).getNameServers().get(0);
        vo.resolver_box.addItem(new NameResolver(catalog.getName(), catalog.getConfigEntry()));
        vo.resolver_box.setSelectedIndex(vo.resolver_box.getItemCount() - 1);
        vo.target_field.setText("HD 93521");
        vo.resolve();
        // resolve finishes later, so the test waits for the declination before checking the right
        // ascension.
        waitFor(() -> vo.dec_field.getText().equals("37.5703"));
        assertEquals("162.098", vo.ra_field.getText());

        JPanel panel = vo.servers.get(n - 2).getPanel();
        boolean[] offEdt = {false};
        // Notes whether anything is ever added to the result panel from a thread other than the
        // event thread.
        panel.addContainerListener(new ContainerAdapter() {
            public void componentAdded(ContainerEvent e) { offEdt[0] |= !EventQueue.isDispatchThread(); }
        });
        int row = query(vo.ra_field.getText(), vo.dec_field.getText(), n - 2, n - 1);
        waitFor(() -> "2 records found".equals(vo.servers_model.getValueAt(row, 0)));
        // DOWN shows "wait..." until its failed connection is reported.
        waitFor(() -> !"wait...".equals(vo.servers_model.getValueAt(n - 1, 0)));
        assertEquals(" Connection refused", vo.servers_model.getValueAt(n - 1, 0));

        waitFor(() -> find(panel, SSAPJTable.class, null) != null);
        assertFalse("results shown off the event thread", offEdt[0]);
        SSAPJTable table = find(panel, SSAPJTable.class, null);
        table.setRowSelectionInterval(0, 1);  // a FITS file and an SED VOTable
        List storage = Server2.GetInstance().getSpectrumStorage();
        int stored = storage.size();
        find(panel, AbstractButton.class, "Download").doClick();
        // Compared by identity with the status constants.
        waitFor(() -> table.getValueAt(0, 0) == SSAPTableModel.DOWNLOAD_STATUS_YES
                && table.getValueAt(1, 0) == SSAPTableModel.DOWNLOAD_STATUS_YES);
        // Each download adds one spectrum to the shared storage.
        assertEquals(stored + 2, storage.size());

        query("0", "0", row);
        waitFor(() -> "0 records found".equals(vo.servers_model.getValueAt(row, 0)));
    }

    @Test
    public void aStoppedDownloadIsMarkedStopped() throws Exception {
        start(100);
        int row = query("327.796", "28.8639", vo.servers.size() - 2);
        waitFor(() -> "2 records found".equals(vo.servers_model.getValueAt(row, 0)));
        JPanel panel = vo.servers.get(row).getPanel();
        waitFor(() -> find(panel, SSAPJTable.class, null) != null);
        SSAPJTable table = find(panel, SSAPJTable.class, null);
        table.setRowSelectionInterval(1, 1);  // the SED VOTable, sent slowly
        find(panel, AbstractButton.class, "Download").doClick();
        // A progress message ending in "%" shows the download has started and is still running.
        waitFor(() -> ((Message) table.getValueAt(1, 0)).getContent().endsWith("%"));
        find(panel, AbstractButton.class, "Stop").doClick();
        waitFor(() -> table.getValueAt(1, 0) == SSAPTableModel.DOWNLOAD_STATUS_STOP);
    }

    @Test
    public void aVOTableDownloadThatFailsIsMarkedAsAnError() throws Exception {
        folder = Files.createTempDirectory("vo").toFile();
        // One row: a not-yet-downloaded status in column 0 and in column 1 the URL of a text file
        // that is not a VOTable.
        TableSorter model = new TableSorter(new DefaultTableModel(new Object[][] {
            {SSAPTableModel.DOWNLOAD_STATUS_NO, write("s.txt", "no VOTable").toString()}}, new Object[] {"", ""}));
        // The map gives column 1 as the access reference, and the last argument is row 0.
        new VOTableDownloader().download(new SSAPDownloadController(), model, Map.of("ssa:Access.Reference", 1), 0);
        waitFor(() -> "ERROR".equals(model.getValueAt(0, 0).toString()));
    }

    @Test
    public void queryURLWithAndWithoutBandAndTime() throws Exception {
        Query2 query = new Query2(new URL("http://h/ssap?"));
        query.setPosition(10.5, -20);
        query.setRadius(0.1);
        query.setWavelengthRange(Double.NaN, Double.NaN);
        query.setTimeRange("", null);
        // The radius 0.1 is sent as SIZE=0.2, the comma in POS is encoded as %2C, and with NaN
        // bounds and an empty start time neither BAND nor TIME is added.
        assertEquals("http://h/ssap?REQUEST=queryData&POS=10.5%2C-20.0&SIZE=0.2", query.getURL().toString());
        query.setWavelengthRange(1150, Double.NaN);
        query.setTimeRange("1996-01-01", "1998-12-31T23:59:59");
        // 1150 is scaled by 1e-10 to 1.15E-7, the open upper bound leaves nothing after the
        // encoded "/", and ":" in the time is encoded as %3A.
        assertEquals("http://h/ssap?REQUEST=queryData&POS=10.5%2C-20.0&SIZE=0.2&BAND=1.15E-7%2F"
                     + "&TIME=1996-01-01%2F1998-12-31T23%3A59%3A59", query.getURL().toString());
        // A base URL that already has a query string gets "&REQUEST="; one with no "?" gets
        // "?REQUEST=".
        assertTrue(new Query2(new URL("http://h/s?id=X")).getURL().toString().startsWith("http://h/s?id=X&REQUEST="));
        assertTrue(new Query2(new URL("http://h/s")).getURL().toString().startsWith("http://h/s?REQUEST="));
    }

    @Test
    public void serverListFromTheBundledFormAndFromARegistryVOTable() throws Exception {
        folder = Files.createTempDirectory("vo").toFile();
        // Built with no main controller, which is enough for the server list.
        vo = new SSAPDownloadController2(null);
        ServerHandler2 handler = new ServerHandler2(vo);
        // With SSAPServers unset, the list comes from the bundled form and holds five servers.
        assertEquals(5, handler.getServers().size());
        assertEquals("MAST IUE", handler.getServers().get(0).getServerName());
        assertEquals("MAST: International Ultraviolet Explorer spectra (UV)",
                     handler.getServers().get(0).getDescription());
        assertEquals(handler.getServers().size(), vo.servers_model.getRowCount());
        // An unreadable user registry is reported, and the bundled list stays.
        System.setProperty("SSAPServers", new File(folder, "none.xml").toURI().toString());
        // Run on another thread because the error dialog is modal and would block here; this
        // thread closes it and then collects the result.
        FutureTask<ServerHandler2> load = new FutureTask<>(() -> new ServerHandler2(vo));
        new Thread(load).start();
        JDialog error = waitForDialog();
        onEdt(() -> error.dispose());
        assertEquals(5, load.get().getServers().size());

        // The registry fields are matched by name, not by position, since they appear in a
        // different order from the table cells.
        handler.getServers(write("vor10.xml", "<VOTABLE><RESOURCE><TABLE>"
            + "<FIELD name=\"accessURL\"/><FIELD name=\"shortName\"/><FIELD name=\"waveband\"/><FIELD name=\"title\"/>"
            + "<DATA><TABLEDATA><TR><TD>http://a/ssap?</TD><TD>A</TD><TD>UV</TD><TD>Archive A</TD></TR>"
            + "<TR><TD>http://b/ssap?</TD><TD>B</TD><TD></TD><TD>Archive B</TD></TR></TABLEDATA></DATA>"
            + "</TABLE></RESOURCE></VOTABLE>"));
        // Reading a registry replaces the bundled list with its two servers.
        assertEquals(2, handler.getServers().size());
        assertEquals("Archive A (UV)", handler.getServers().get(0).getDescription());
        assertEquals("B", handler.getServers().get(1).getServerName());
        assertEquals("http://b/ssap?", handler.getServers().get(1).getURL().toString());
        try {
            // Plain text is rejected with an IOException whose message contains "not a VOTable".
            handler.getServers(write("vor10.txt", "shortName title waveband accessURL"));
            fail("a text registry was read");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not a VOTable"));
        }
    }
}
