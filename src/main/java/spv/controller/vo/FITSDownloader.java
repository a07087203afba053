/*
 * Runs one background thread per requested row. The thread reads the row's access reference URL,
 * marks the row as waiting, streams the file through the inherited progress reader into a new
 * temporary folder, and hands the saved copy to SpectrumFactory. The controller's download counter
 * goes up at the start and down at the end, whatever the outcome. The store hook lets a subclass
 * keep the parsed spectrum; here it does nothing, so only the row status is reported.
 */
package spv.controller.vo;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.table.TableModel;

import spv.spectrum.SSAP;
import spv.spectrum.Spectrum;
import spv.spectrum.factory.SpectrumFactory;
import spv.util.Message;
import spv.util.RemoteFileReader;
import spv.util.TableSorter;

/**
 * Downloads the FITS file of a result row, with its progress in the row's status cell, into a
 * temporary folder, and reads it with the program's FITS modules. The row ends as YES, ERROR
 * or STOPPED (NO when the person cancels the choice of spectrum in a file that holds several).
 */
class FITSDownloader extends RemoteFileReader implements Downloader {

    public void download(SSAPDownloadController controller, TableSorter model, Map colmap, int row) {
	start(controller, model, colmap, row, null);
    }

    public void stopDownload() { stop = true; }

    // Only the second family keeps the spectrum.
    void store(SSAPDownloadController controller, Spectrum spectrum) { }

    void start(final SSAPDownloadController controller, final TableSorter model, 
	       final Map colmap, final int row, final Component parent) {
	new Thread() {
	    public void run() {
		// The cell holds the URL as a String, and the column map gives the column's index.
		String s = (String)model.getValueAt(row, SSAP.GetAccessReferenceColumn(colmap));
		model.setValueAt(SSAPTableModel.DOWNLOAD_STATUS_WAIT, row, SSAPTableModel.DOWNLOAD_COLUMN);
		controller.bumpThreadCounter();
		try {
		    url = new URL(s);
		    URLConnection connection = url.openConnection();
		    InputStream is = startReading(connection.getContentLength(), 
						  connection.getInputStream(), model, row);
		    // A null result sets the row to NO rather than ERROR.
		    Spectrum spectrum = new SpectrumFactory().makeSpectrum(save(is), parent);
		    if(spectrum != null) {
			spectrum.setName(s);
			store(controller, spectrum);
			model.setValueAt(SSAPTableModel.DOWNLOAD_STATUS_YES, row, SSAPTableModel.DOWNLOAD_COLUMN);
		    } else model.setValueAt(SSAPTableModel.DOWNLOAD_STATUS_NO, row, SSAPTableModel.DOWNLOAD_COLUMN);
		} catch(Exception e) {
		    handleException(e, model, row);
		}
		// Reached after both success and a caught exception, so the counter goes back to its
		// earlier value.
		controller.decreaseThreadCounter();
	    }
	}.start();
    }

    // Keeps the file name of the URL, which the FITS modules may read.
    private URL save(InputStream is) throws IOException {
	String name = new File(url.getPath()).getName();
	// A new folder for each download keeps same-named files from different rows apart; an empty
	// name, as from a path of "/" or "", falls back to spectrum.fits.
	File file = new File(Files.createTempDirectory("spv-vo").toFile(), 
			     (name.length() > 0) ? name : "spectrum.fits");
	try {
	    Files.copy(is, file.toPath());
	} finally { is.close(); }
	// The folder is registered before the file because deleteOnExit deletes in reverse order of
	// registration, so the file goes first and the emptied folder after it.
	file.getParentFile().deleteOnExit();
	file.deleteOnExit();
	return file.toURI().toURL();
    }

    private void handleException(Exception exception, TableModel model, int row) {
	if(exception.toString().endsWith("Interrupted")) {
	    model.setValueAt(SSAPTableModel.DOWNLOAD_STATUS_STOP, row, SSAPTableModel.DOWNLOAD_COLUMN);
	} else {
	    // Any other exception becomes an ERROR Message whose description is the exception text,
	    // which SSAPJTable shows as the cell's tool tip.
	    String error = SSAPTableModel.DOWNLOAD_STATUS_ERROR.getContent();
	    model.setValueAt(new Message(error, exception.toString()), row, SSAPTableModel.DOWNLOAD_COLUMN);
	}
    }
}
