/*
 * The constructor reads the servers and name resolvers through ServerHandler2, adds one table row
 * per server in list order, and shows the window. Row i of the servers table therefore stands for
 * servers.get(i), which the selection listener, Query and Stop all rely on. Selecting a row swaps
 * that server's result panel in, and Resolve looks up the target on its own thread and fills RA
 * and Dec. Query checks the fields and starts a read for each selected server, whose status lands
 * in the row's first column.
 */
package spv.controller.vo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import spv.controller.Controller2;
import spv.controller.InputManager;
import spv.util.ExceptionHandler;

/**
 * The VO spectra window: the SSAP servers with their status, a target name resolved to RA and
 * Dec, the search fields, and below them the results of the chosen server. Query and Stop act
 * on the servers selected in the table.
 */
public class SSAPDownloadController2 extends SSAPDownloadController {
    /**
     * Package-visible so that second-family downloaders can pass it as the parent of their
     * dialogs.
     */
    JFrame frame = new JFrame("VO spectra");
    private Controller2 controller;
    List<SSAPServer2> servers;
    JTable servers_table = new JTable(servers_model);
    JTextField target_field = new JTextField(12);
    JComboBox<NameResolver> resolver_box = new JComboBox<NameResolver>();
    JTextField ra_field = new JTextField(10);
    JTextField dec_field = new JTextField(10);
    private JTextField radius_field = new JTextField("0.1", 6);
    private JTextField minwave_field = new JTextField(8);
    private JTextField maxwave_field = new JTextField(8);
    private JTextField mintime_field = new JTextField(10);
    private JTextField maxtime_field = new JTextField(10);

    public SSAPDownloadController2(Controller2 controller) throws IOException {
	this.controller = controller;
	ServerHandler2 handler = new ServerHandler2(this);
	servers = handler.getServers();
	for(SSAPServer2 server : servers)
	    servers_model.addRow(new Object[]{"", server.getServerName(), server.getDescription()});
	for(NameResolver resolver : handler.getResolvers())
	    resolver_box.addItem(resolver);
	buildWindow();
    }

    void handleException(Exception e) { ExceptionHandler.handleException(e, frame); }

    InputManager getInputManager() { return controller.getInputManager(); }

    private void buildWindow() {
	servers_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
		    int row = servers_table.getSelectedRow();
		    // Skips the intermediate events of a drag and any event with no row selected, such as
		    // after the selection is cleared.
		    if(e.getValueIsAdjusting() || row < 0) return;
		    setBottomPanel(servers.get(row).getPanel());
		    updateDisplay();
		}
	    });
	JScrollPane servers_pane = new JScrollPane(servers_table);
	servers_pane.setPreferredSize(new Dimension(700, 150));
	JPanel north = new JPanel(new BorderLayout());
	north.add(servers_pane, BorderLayout.CENTER);
	north.add(buildSearchPanel(), BorderLayout.SOUTH);
	frame.getContentPane().add(north, BorderLayout.NORTH);
	frame.getContentPane().add(bottom_panel, BorderLayout.CENTER);
	frame.getContentPane().add(downloads_label, BorderLayout.SOUTH);
	// Closing disposes only this window, not the program.
	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	frame.setSize(800, 750);
	frame.setVisible(true);
    }

    private JPanel buildSearchPanel() {
	JButton resolve_button = new JButton("Resolve");
	resolve_button.setToolTipText("Find the position of the target name");
	resolve_button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { resolve(); }
	    });
	JButton query_button = new JButton("Query");
	query_button.setToolTipText("Query the selected servers");
	query_button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { query(); }
	    });
	JButton stop_button = new JButton("Stop");
	stop_button.setToolTipText("Stop the queries of the selected servers");
	stop_button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
		    for(int row : servers_table.getSelectedRows()) servers.get(row).goStop();
		}
	    });
	// Five rows (target, position, wavelength, time and buttons) match the five add calls below.
	JPanel panel = new JPanel(new GridLayout(5, 1));
	panel.add(row(new Object[]{"Target name", target_field, resolver_box, resolve_button}));
	panel.add(row(new Object[]{"RA (deg)", ra_field, "Dec (deg)", dec_field, 
				   "Radius (deg)", radius_field}));
	panel.add(row(new Object[]{"Wavelength (Angstrom) from", minwave_field, "to", maxwave_field}));
	panel.add(row(new Object[]{"Time (ISO 8601) from", mintime_field, "to", maxtime_field}));
	panel.add(row(new Object[]{query_button, stop_button}));
	return panel;
    }

    private static JPanel row(Object[] items) {
	JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	// A String becomes a label; anything else must be a Component, or the cast fails.
	for(Object item : items) 
	    panel.add((item instanceof String) ? new JLabel((String)item) : (Component)item);
	return panel;
    }

    void resolve() {
	final NameResolver resolver = (NameResolver)resolver_box.getSelectedItem();
	final String target = target_field.getText();
	// Nothing happens without a resolver or with a blank target.
	if(resolver == null || target.trim().length() == 0) return;
	// The network lookup runs off the event thread so the window stays responsive; only the field
	// updates go back to that thread.
	new Thread() {
	    public void run() {
		try {
		    final double[] position = resolver.resolve(target);
		    SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				ra_field.setText(String.valueOf(position[0]));
				dec_field.setText(String.valueOf(position[1]));
			    }
			});
		} catch(IOException e) { handleException(e); }
	    }
	}.start();
    }

    void query() {
	int[] rows = servers_table.getSelectedRows();
	double ra, dec, radius, minwave, maxwave;
	// RA, Dec and radius are required, and any unreadable number stops the whole query before any
	// server starts.
	try {
	    ra = Double.parseDouble(ra_field.getText().trim());
	    dec = Double.parseDouble(dec_field.getText().trim());
	    radius = Double.parseDouble(radius_field.getText().trim());
	    minwave = parse(minwave_field);
	    maxwave = parse(maxwave_field);
	} catch(NumberFormatException e) {
	    handleException(e);
	    return;
	}
	// With no selection the message is shown and the loop below does nothing.
	if(rows.length == 0) handleException(new Exception("Select the servers to query."));
	for(int row : rows) {
	    servers_model.setValueAt("wait...", row, 0);
	    // The time texts are passed exactly as typed, untrimmed.
	    servers.get(row).goRead(ra, dec, radius, minwave, maxwave, 
				    mintime_field.getText(), maxtime_field.getText());
	}
    }

    // An empty field leaves that end of the range open.
    private static double parse(JTextField field) {
	String s = field.getText().trim();
	// For example, a blank field gives NaN, "5000" gives 5000.0, and "abc" throws, which query
	// reports.
	return (s.length() == 0) ? Double.NaN : Double.parseDouble(s);
    }
}
