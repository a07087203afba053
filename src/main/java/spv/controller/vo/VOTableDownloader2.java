/*
 * Downloads one spectrum per call, on a new thread, and stores it with the controller's input
 * manager. The URL comes from the row's access-reference column, and the row's download column
 * shows wait, done, stopped or error. The controller's thread counter is raised once the URL
 * parses, and it is lowered on success and in each catch block. The body read by the inherited
 * startReading is buffered into a byte array before SEDVOTableFactoryModule builds the spectrum.
 * stopDownload sets the inherited stop flag, which the thread checks after connecting.
 */
package spv.controller.vo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.swing.table.TableModel;

import nom.tam.fits.FitsException;

import spv.spectrum.SSAP;
import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;
import spv.spectrum.SpectrumSpecification;
import spv.spectrum.factory.SED.SEDVOTableFactoryModule;
import spv.util.Message;
import spv.util.RemoteFileReader;
import spv.util.TableSorter;

class VOTableDownloader2 extends RemoteFileReader implements Downloader2 {
	public void download(final SSAPDownloadController2 controller, 
			             final TableSorter model, 
			             final Map colmap, 
			             final int row) {
        Thread downloadThread = new Thread() {
        	public void run() {
        		int reference = SSAP.GetAccessReferenceColumn(colmap);
        		String urlString = (String)model.getValueAt(row, reference);
        		try {
        			url = new URL(urlString);
        		} catch (MalformedURLException e) {
        			// A malformed URL is reported through the controller. The row is left
        			// untouched and the counter is never raised.
        			controller.handleException(e);
        			return;
        		}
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
			    	handleException(e, model, row);
					controller.decreaseThreadCounter();
       				return;
				}
				// The stop flag is checked once, after the connection opens; setting it after this
				// point does not skip the block.
				if (!stop) {
		        	SEDVOTableFactoryModule factory = new SEDVOTableFactoryModule();
		        	try {
		        		SpectrumSpecification spec = factory.makeSpectrumSpecification(new URL(urlString), model, row, colmap);
		        		InputStream stream = factory.openStream(connection);
		        		// A null factory stream is passed on as null. Otherwise the whole body
		        		// returned by startReading is read into memory, and the parser reads it
		        		// from a byte-array stream.
		        		Spectrum spectrum = factory.makeSpectrumFromStream((stream == null) ? null : new ByteArrayInputStream(startReading(length, stream, model, row).readAllBytes()), spec);
		        		// The spectrum is stored before the row is marked done.
		        		controller.getInputManager().storeSpectrum(spectrum);
		        		model.setValueAt(SSAPTableModel.DOWNLOAD_STATUS_YES, row, SSAPTableModel.DOWNLOAD_COLUMN);
		        		controller.decreaseThreadCounter();
		        	} catch (FitsException e) {
			        	handleException(e, model, row);
        				controller.decreaseThreadCounter();
		        	} catch (IOException e) {
				    	handleException(e, model, row);
        				controller.decreaseThreadCounter();
		        	}  catch (SpectrumException e) {
			        	handleException(e, model, row);
        				controller.decreaseThreadCounter();
		        	}
				}
        	}
        };
        downloadThread.start();	
	}
	public void stopDownload() {
		// This only sets the flag, which run checks once, after connecting.
		stop = true;
	}
	
	/**
	 * marks the row as stopped if the download was interrupted,
	 * else sets an "error" message with the details of the error
	 */
	private void handleException(Exception exception, TableModel model, int row) {
		// An exception whose text ends in "Interrupted" marks the row as stopped; any other puts a
		// Message with the error label and the exception text into the download column.
		if (exception.toString().endsWith("Interrupted")) {
			model.setValueAt(SSAPTableModel.DOWNLOAD_STATUS_STOP, row, SSAPTableModel.DOWNLOAD_COLUMN);
		} else {
			String error = SSAPTableModel.DOWNLOAD_STATUS_ERROR.getContent();
			Message message = new Message(error, exception.toString());
			model.setValueAt(message, row, SSAPTableModel.DOWNLOAD_COLUMN);
		}
	}
}
