package spv.controller.vo;

import cds.savot.model.FieldSet;
import cds.savot.model.SavotField;
import cds.savot.model.SavotTD;
import cds.savot.model.SavotTableData;

import javax.swing.table.AbstractTableModel;

import spv.util.Message;

/** Table model for the spectral data table of an SSAP query result.
 * The columns come from the fields and table data passed to the
 * constructor, with an added download status column as column 0.
 * It also fires an event when one of the download statuses is updated. */
public class SSAPTableModel extends AbstractTableModel{
    // Download status values shown in the first column.
    public static Message DOWNLOAD_STATUS_NO = 
	new Message("NO","Not downloaded yet");
    public static Message DOWNLOAD_STATUS_YES = 
	new Message("YES","Download complete");
    public static Message DOWNLOAD_STATUS_WAIT = 
	new Message("wait...","Waiting for server response");
    public static Message DOWNLOAD_STATUS_ERROR = 
	new Message("ERROR","");
    public static Message DOWNLOAD_STATUS_STOP =
	new Message("STOPPED","Download stopped before completion");
    public static Message DOWNLOAD_STATUS_TIMEOUT =
	new Message("TIMEOUT","Download timed out before completion");
    /**
     * The download status column. Table model column c > 0 shows table data cell c-1 of the row.
     */
    public static final int DOWNLOAD_COLUMN = 0;

    // Class state
    private Message[] status;    
    private SavotTableData tabledata;
    private FieldSet fields;

    SSAPTableModel(FieldSet fields, SavotTableData tabledata){
	this.tabledata = tabledata;
	this.fields = fields;
	initializeDownloadStatus();
    }

    private void initializeDownloadStatus() {
	// Sized once from the row count at construction; every row starts as NO.
	status = new Message[getRowCount()];
	for(int i=0; i<status.length; i++)
	    status[i] = DOWNLOAD_STATUS_NO;
    }

    /**
     * Only status column values are stored; other columns just fire an update event.
     */
    public void setValueAt(Object newvalue, int row, int col){
	synchronized(this){
	    if(col == DOWNLOAD_COLUMN) status[row] = (Message)newvalue;
	    fireTableCellUpdated(row,col);
	}
    }

    public int getColumnCount(){ 
	// Takes the cell count of row 0 plus the status column, so the table data needs at least one
	// row.
	return (tabledata.getTRs().getTDSet(0).getItemCount()) + 1; 
    }
    public int getRowCount(){ return tabledata.getTRs().getItemCount(); }
    public boolean isCellEditable(int row, int col){ return false; }

    public Class getColumnClass(int col) { 
	return (col != DOWNLOAD_COLUMN) ? String.class : Message.class; 
    }

    public Object getValueAt(int row, int col){
	synchronized(this){	    
	    if(col == DOWNLOAD_COLUMN) return status[row];
	    SavotTD td = tabledata.getTRs().getTDSet(row).getItemAt(col-1);
	    return td.getContent();    
	}
    }

    /** The name displayed at the top of the column.
     * @param col column number (0 is download/status).
     * @return name of specified column. */
    public String getColumnName(int col){
	if(col == DOWNLOAD_COLUMN) return "Downloaded";
	String colname = null;
	try{
	    // The field ID is preferred; the name is used when the ID is null or empty.
	    colname = fields.getItemAt(col-1).getId();
	    if(colname==null || colname.length()==0)
		colname = fields.getItemAt(col-1).getName();
	} catch(NullPointerException e){
	    // A missing field or name gives the header "ERROR".
	    colname = DOWNLOAD_STATUS_ERROR.getContent();
	}
	return colname;
    } 
    
    /** Returns the tool tip for the specified column.
     * @param col column number (0 is download/status).
     * @return tool tip text of specified column. */
    String getColumnToolTip(int col){
	if(col == DOWNLOAD_COLUMN) return "Download status / # bytes";
	String tip = null;
	SavotField field = fields.getItemAt(col-1);
	String ucd = field.getUcd();
	String utype = field.getUtype();
	String description = field.getDescription();
	// Precedence is description, then UCD, then utype, which may itself be null.
	if(description != null && description.length() > 0) tip = description;
	else if(ucd != null && ucd.length() > 0) tip = ucd;
	else tip = utype;
	return tip;
    }
}
