/*
 * Downloads one spectrum per call, on a new thread. The URL comes from the row's access-reference
 * column, and the row's download column shows wait, done, stopped or error. The controller's
 * thread counter is raised once the URL parses, and it is lowered on success and in each catch
 * block. The spectrum is built by SEDVOTableFactoryModule, and the body is read through
 * startReading, which is inherited from RemoteFileReader.
 */
package spv.controller.vo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.swing.table.TableModel;

import nom.tam.fits.FitsException;

import spv.controller.Controller;
import spv.spectrum.SSAP;
import spv.spectrum.SpectrumException;
import spv.spectrum.SpectrumSpecification;
import spv.spectrum.factory.SED.SEDVOTableFactoryModule;
import spv.util.Message;
import spv.util.RemoteFileReader;
import spv.util.TableSorter;

class VOTableDownloader extends RemoteFileReader implements Downloader {
	public void download(final SSAPDownloadController controller, 
			             final TableSorter model, 
			             final Map colmap, 
			             final int row) {
        Thread downloadThread = new Thread() {
        	public void run() {
        		int reference = SSAP.GetAccessReferenceColumn(colmap);
        		String urlString = (String)model.getValueAt(row, reference);
        		// A URL that cannot be parsed ends the thread before any status change or counter
        		// increment, so the row stays as it was.
        		try {
        			url = new URL(urlString);
        		} catch (MalformedURLException e) {
        			return;
        		}
        		// From this point on, each catch block both marks the row and lowers the counter
        		// that is raised next.
        		model.setValueAt(SSAPTableModel.DOWNLOAD_STATUS_WAIT, row, SSAPTableModel.DOWNLOAD_COLUMN);
        		controller.bumpThreadCounter();
				int length = -1;
				InputStream is = null;
				URLConnection connection = null;
        		try {
					connection = url.openConnection();
					// getContentLength gives -1 when the length is unknown, and the value is
					// passed on to startReading.
					length = connection.getContentLength();
					is = connection.getInputStream();									
				} catch (IOException e) {
						handleException(null, e, model, row);
						controller.decreaseThreadCounter();
       				return;
				}
				// When the inherited stop flag is already set, reading and parsing are skipped
				// entirely.
				if (!stop) {
		        	SEDVOTableFactoryModule factory = new SEDVOTableFactoryModule();
		        	try {
		        		// The specification is built from the URL and the row's metadata before
		        		// the body is read.
		        		SpectrumSpecification spec = factory.makeSpectrumSpecification(new URL(urlString), model, row, colmap);
		        		startReading(length, is, model, row);
		        		// The spectrum is parsed from the stream the factory opens on the same
		        		// connection.
		        		factory.makeSpectrumFromStream(factory.openStream(connection), spec);
		        		model.setValueAt(SSAPTableModel.DOWNLOAD_STATUS_YES, row, SSAPTableModel.DOWNLOAD_COLUMN);
        				controller.decreaseThreadCounter();
		        	} catch (FitsException e) {
			        	handleException(null, e, model, row);
        				controller.decreaseThreadCounter();
		        	} catch (IOException e) {
			        	handleException(null, e, model, row);
        				controller.decreaseThreadCounter();
		        	}  catch (SpectrumException e) {
			        	handleException(null, e, model, row);
        				controller.decreaseThreadCounter();
		        	}
				}
        	}
        };
        downloadThread.start();	
	}
	public void stopDownload() {
		
	}
	
	/**
	 * marks the row as stopped if the download was interrupted,
	 * else sets an "error" message with the details of the error
	 */
	private void handleException(Controller controller, Exception exception, TableModel model, int row) {
		// An exception whose text ends in "Interrupted" marks the row as stopped; any other puts a
		// Message with the error label and the exception text into the download column.
		if (exception.toString().endsWith("Interrupted")) {
			model.setValueAt(SSAPTableModel.DOWNLOAD_STATUS_STOP, row, SSAPTableModel.DOWNLOAD_COLUMN);
		} else {
			String error = SSAPTableModel.DOWNLOAD_STATUS_ERROR.getContent();
			Message message = new Message(error, exception.toString());
			model.setValueAt(message, row, SSAPTableModel.DOWNLOAD_COLUMN);
		}		}

}
