package spv.controller.vo;

import cds.savot.model.FieldSet;
import cds.savot.model.SavotData;
import cds.savot.model.SavotField;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotTable;
import cds.savot.model.SavotTableData;
import cds.savot.model.SavotVOTable;
import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import spv.spectrum.SSAP;
import spv.spectrum.UType;
import spv.util.ExceptionHandler;
import spv.util.Include;
import spv.util.RemoteFileReader;
import spv.util.TableSorter;

/**
 * Same query and display flow as SSAPServer, but it uses the "2" downloaders and the second
 * controller, and it reports failures through ExceptionHandler.
 */
class SSAPServer2 extends RemoteFileReader {
    // Accepted values for the FORMAT field when retrieving spectra data files
    private static final String FITS_FORMAT_1 = "spectrum/fits";
    private static final String FITS_FORMAT_2 = "application/fits"; 
    private static final String FITS_FORMAT_3 = "fits"; 
    private static final String FITS_FORMAT_4 = "external";
    private static final String VOTABLE_FORMAT_1 = "spectrum/votable";
    private static final String VOTABLE_FORMAT_2 = "votable";
    private static final String XML_FORMAT = "xml";

    // Given the string associated with a spectrum file type in a SSA response
    // this table provides the correct class that knows how to read 
    // this kind of file.
    private static Map<String,Class> downloader_classes = 
	new HashMap<String,Class>();
    static {
	// Keys must stay lower case because findDownloaderClass lowercases the FORMAT value first.
	// "Application/FITS" finds FITSDownloader2, but a key with capitals would never match.
	downloader_classes.put(FITS_FORMAT_1, FITSDownloader2.class);
	downloader_classes.put(FITS_FORMAT_2, FITSDownloader2.class);
	downloader_classes.put(FITS_FORMAT_3, FITSDownloader2.class);
	downloader_classes.put(FITS_FORMAT_4, FITSDownloader2.class);
	downloader_classes.put(VOTABLE_FORMAT_1, VOTableDownloader2.class);
    	downloader_classes.put(VOTABLE_FORMAT_2, VOTableDownloader2.class);
        downloader_classes.put(XML_FORMAT, VOTableDownloader2.class);
    }   

    // Object state
    private String name;
    private String description;
    private InputStream stream = null;
    private JPanel panel = new JPanel(new BorderLayout());
    private JPanel control_panel;  // buttons shown below the results table
    private final SSAPDownloadController2 downloadController;
    private SSAPJTable table;
    private TableSorter table_model;
    private FieldSet table_fields;
    private SSAPServer2 self = this;
    private int records = 0;
    private int row;
    private List<Downloader2> downloaders = new ArrayList<Downloader2>();

    // Constructors
    SSAPServer2(String name, String description, String url, 
	       SSAPDownloadController2 downloadController, int row) 
	throws MalformedURLException {
	this.name = name;
	this.description = description;
	this.url = new URL(url);
	this.row = row;
	this.downloadController = downloadController;
	this.control_panel = buildControlPanel();
	initializePanel();
    }
    // Accessors
    String getServerName(){ return name; }
    String getDescription(){ return description; }
    URL getURL() { return url; }  
    JPanel getPanel() { return panel; }

    // In a separate thread, query the remote server for spectra in the given
    // region of sky.
    void goRead(final double ra, final double dec, final double radius, 
		final double minwave, final double maxwave,
		final String mintime, final String maxtime) { 
	// Reset for each query so a record count or a stop request from the previous query does not
	// carry over.
	records = 0; 
	stop = false;
	new Thread() {
	    public void run() {
		// Query2 needs only the service base URL, not the server object.
		Query2 query = new Query2(self.getURL());
		query.setPosition(ra, dec);
		query.setRadius(radius); 
		query.setWavelengthRange(minwave, maxwave);
		query.setTimeRange(mintime, maxtime);
		URL url;
		try{ url = query.getURL(); }
		catch(MalformedURLException e){ 
		    ExceptionHandler.GetInstance();
		    ExceptionHandler.handleException(e);
		    return; 
		}
		URLConnection connection;
		int length;
		try {
		    connection = url.openConnection();
		    length = connection.getContentLength();
		    showDelayedGUI(500,false,panel);
		    stream = connection.getInputStream();
		    // goStop can run while the connection is opening; checking stop here skips reading and
		    // parsing a cancelled query.
		    if(!stop) {
			// Reads input stream with progress bar
			stream = startReading(length,stream);
			if(stream != null) {
			    SavotVOTable votable = 
				(new SavotPullParser(stream,
						     SavotPullEngine.FULL,
						     "UTF-8")).getVOTable();
			    // The model swap and panel rebuild change Swing, so they run on the event thread.
			    // Servers sharing one download controller each run their own thread. Locking it
			    // keeps one server's model swap and panel rebuild from interleaving with
			    // another's.
			    SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
					synchronized(downloadController) {
					    readVOTable(votable);
					    if(table_model != null) rebuildPanel();
					}
				    }
				});
			}
		    }
		} catch(IOException e) { 
		    // The status cell shows the text after the first colon, e.g.
		    // "java.net.UnknownHostException: nohost" gives " nohost". An exception with no
		    // message shows its name.
		    String s = (e.getMessage() == null) ? e.toString() : e.toString().split(":")[1];
		    downloadController.getServersTableModel().setValueAt(s,row,0); 
		}		
	    }
	}.start();
    }
    
    private void initializePanel() {
	JLabel label = new JLabel(getServerName());
	JPanel north = new JPanel(new FlowLayout(FlowLayout.CENTER));
	north.add(label);
	panel.removeAll();
	panel.add(north,BorderLayout.NORTH);
    }

    private void rebuildPanel() {
	table = new SSAPJTable(table_model);
	JTableHeader header = table.getTableHeader();
	if(header != null) table_model.setTableHeader(header);
	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	table.setPreferredScrollableViewportSize(Include.SSAP_SERVERS_SIZE);
	JScrollPane scrollpane = new JScrollPane(table);
	panel.removeAll();
	panel.add(scrollpane,BorderLayout.CENTER);
	panel.add(control_panel,BorderLayout.SOUTH);
	JLabel label = new JLabel(getServerName());
	JPanel north = new JPanel(new FlowLayout(FlowLayout.CENTER));
	north.add(label);
	panel.add(north,BorderLayout.NORTH);
	downloadController.setBottomPanel(panel);
	downloadController.updateDisplay();
    }

    /**
     * Does nothing until goRead has opened a stream. stop is set before closing, so the flag is
     * already up when the close takes effect.
     */
    void goStop() {
	if(stream != null) {
	    try { 
		stop = true;
		stream.close(); 
		stream = null;
	    } catch(IOException e) { }
	}
    }

    // Called after reading contents from the votable
    // Reads the votable and stores the data into a TableSorter
    private void readVOTable(SavotVOTable votable) {
	// Only the first resource and its first table are used. With no resource, table_model keeps
	// its previous value and the status cell is left unchanged.
	SavotResource resource = votable.getResources().getItemAt(0);
	if(resource == null) return;
	SavotTable table = resource.getTables().getItemAt(0);
	if(table == null) {
	    table_model = new TableSorter(new SSAPEmptyTableModel());
	    return;
	}
	table_fields = table.getFields();
	SavotData data = table.getData();
	if(data == null){
	    table_model = new TableSorter(new SSAPEmptyTableModel());
	    return;
	}
	SavotTableData tabledata = data.getTableData();
	records = tabledata.getTRs().getItemCount();
	String s = (new Integer(records)).toString() + " records found";
	downloadController.getServersTableModel().setValueAt(s,row,0);
	// Zero rows get the empty model because SSAPTableModel takes its column count from row 0.
	if(records > 0) 
	    table_model = new TableSorter(new SSAPTableModel(table_fields,tabledata));
	else 
	    table_model = new TableSorter(new SSAPEmptyTableModel());
    }

    // Download and Stop buttons shown below the results table

    private JPanel buildControlPanel() {
	JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JButton dbutton = new JButton("Download");
	dbutton.setToolTipText("Download selected spectrograms");
	JButton stopbutton = new JButton("Stop");
	stopbutton.setToolTipText("Stop all spectrogram downloads."); 
	dbutton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    downloadSelection();
		}
	    });
	stopbutton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    stopDataDownload();
		}
	    });
	button_panel.add(dbutton);
	button_panel.add(stopbutton);
	return button_panel;
    }

    /**
     * One map serves all selected rows. Each known UCD and utype maps to its column index, or 0
     * when absent, plus curation entries whose PubID is the base service URL.
     */
    private void downloadSelection() {
	int[] selected_rows = table.getSelectedRows();
	Map<String,Object> identifier_map = new HashMap<String,Object>();
	Collection<String> ucds = SSAP.GetUCDMap().keySet();
	Collection<String> utypes = SSAP.GetUTypeMap().keySet();
	identifier_map.put("sed:Segment.Curation",
			   UType.GetName("sed:Segment.Curation"));
	identifier_map.put("sed:Segment.Curation.Publisher",
			   name + " (" + description + ")");
	identifier_map.put("sed:Segment.Curation.PubID",url.toString());
	for(String ucd : ucds)
	    identifier_map.put(ucd,getColumn(ucd));	
	for(String utype : utypes)
	    identifier_map.put(utype,getColumn(utype));
	for(int row : selected_rows) {
	    Downloader2 downloader = 
		download(table_model,identifier_map,row);
	    if(downloader != null) downloaders.add(downloader);
	}
    }

    private void stopDataDownload() {
	for(Downloader2 downloader : downloaders) {
	    downloader.stopDownload();
	}
    }

    /**
     * Returns null when no reader is identified, after reporting it through ExceptionHandler;
     * downloadSelection skips null results.
     */
    Downloader2 download(TableSorter table_model, Map id_map,int row) {
	// First, find out how to read this file.  Check the SSAP
	// FORMAT column.  If it doesn't exist (no FORMAT column),
	// check the access_reference.  
	// Sometimes file formats can be recognized from extensions.
	Class download_class = findDownloaderClass(row,
						   SSAP.GetAccessFormatColumn(id_map),
						   id_map);
	Downloader2 downloader = null;
	if(download_class != null) {
	    try {
		downloader = (Downloader2)download_class.newInstance();
	    } catch(InstantiationException e) { e.printStackTrace(); 
	    } catch(IllegalAccessException e) { e.printStackTrace(); }
	    downloader.download(downloadController, table_model, id_map, row);
	} else {
	    ExceptionHandler.handleException(
					     new Exception("Don't know how to read this file."));
  	}
	return downloader;
    }

    /**
     * Column 0 holds download status, so an index of 0 or less means the column was not found.
     * Extension matching is case sensitive: ".FIT" or ".fits.gz" gives null, as does any FORMAT
     * value not in downloader_classes.
     */
    private Class findDownloaderClass(int row, int column, 
				      Map id_map) {
	Class downloader_class = null;
	if(column <= 0) {
	    // No such entry as Format column, so try to figure out 
	    // the format from the extension of the access_reference.
	    column = SSAP.GetAccessReferenceColumn(id_map);
	    if(column > 0) {
		String url = (String)table_model.getValueAt(row,column);
		if(url.endsWith(".fits") || 
		   url.endsWith(".fit") ||   
		   url.endsWith(".fits.gzip") ||   
		   url.endsWith(".fit.gzip"))  
		    downloader_class = FITSDownloader2.class;
		
	    }
	} else {
	    // There's a format column so get the string
	    String format = (String)table_model.getValueAt(row,column);
	    // and check the downloader_classes map to figure out
	    // if you recognize it
	    downloader_class = downloader_classes.get(format.toLowerCase());
	}
	return downloader_class;
    }

    private Integer getColumn(String identifier) {
	// For a given ucd or utype, return its table model column index,
	// or 0 if no field matches
	Integer column = 0;
	// The loop never breaks, so the last matching field wins: if fields 0 and 3 both match, the
	// result is 4.
	for(int i=0; i<table_fields.getItemCount(); i++) {
	    SavotField field = table_fields.getItemAt(i);
	    String ucd = field.getUcd();
	    String utype = field.getUtype();
	    if(ucd.equalsIgnoreCase(identifier) ||
	       utype.equalsIgnoreCase(identifier)){ 
		// Column 0 of the table model is the download status,
		// so field i is column i+1.
		column = i+1;
	    }
	}
	return column;
    }
}
