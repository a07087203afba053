package spv.spectrum.factory;

/**
 *  Class to view the file and select spectra. Abstract definition for use
 *  with the factory paradigm.
 */

public interface FileView {
	 /**
	  * Releases the view's resources; the view should not be used afterwards.
	  */
	 public void dispose();
	}
