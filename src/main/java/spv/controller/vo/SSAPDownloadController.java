/*
 * The Swing state is shared with query and download threads, so every change to it is posted to
 * the event thread with invokeLater. Servers swap their result panel into bottom_panel and then
 * ask for a redisplay, while downloaders raise and lower a counter shown in downloads_label. The
 * subclass builds the window around these components and fills the servers table.
 */
package spv.controller.vo;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import spv.util.XMLUtilities;

/**
 * What the SSAP servers and downloaders share of the VO spectra window: the table of servers
 * with their query status, the panel that shows a server's results, the count of running
 * downloads and the reading of a server list.
 */
class SSAPDownloadController {
    protected DefaultTableModel servers_model = 
	new DefaultTableModel(new Object[]{"Status", "Server", "Description"}, 0) {
	    // Status and names are set only by code, never typed into the table.
	    public boolean isCellEditable(int row, int col) { return false; }
	};
    protected JPanel bottom_panel = new JPanel(new BorderLayout());
    protected JLabel downloads_label = new JLabel(" ");
    private int downloads = 0;

    TableModel getServersTableModel() { return servers_model; }

    // Servers call these from their query threads.
    void setBottomPanel(final JPanel panel) {
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    // Exactly one results panel is shown at a time, and updateDisplay must follow for the
		    // change to be laid out.
		    bottom_panel.removeAll();
		    bottom_panel.add(panel, BorderLayout.CENTER);
		}
	    });
    }

    void updateDisplay() {
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    bottom_panel.revalidate();
		    bottom_panel.repaint();
		}
	    });
    }

    /** Returns the server entries (the elements under the root) of a server list. */
    List initializeListFromURL(URL url) throws IOException {
	Document document = XMLUtilities.OpenXMLDocument(url);
	if(document == null) throw new IOException("Cannot read the server list " + url);
	List<Node> nodes = new ArrayList<Node>();
	// Only direct children of the root are taken; the text between them and any comments are
	// skipped.
	NodeList children = document.getDocumentElement().getChildNodes();
	for(int i=0; i<children.getLength(); i++)
	    if(children.item(i).getNodeType() == Node.ELEMENT_NODE) nodes.add(children.item(i));
	return nodes;
    }

    /**
     * Synchronized so that counts from many download threads are not lost; each call builds the
     * label text inside the lock from the value it has just reached.
     */
    synchronized void bumpThreadCounter() { showDownloads(++downloads); }
    synchronized void decreaseThreadCounter() { showDownloads(--downloads); }

    private void showDownloads(int n) {
	final String s = (n > 0) ? n + " download(s) running" : " ";
	SwingUtilities.invokeLater(new Runnable() {
		public void run() { downloads_label.setText(s); }
	    });
    }
}
