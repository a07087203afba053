package spv.spectrum.factory;

import java.io.IOException;

import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.util.ArrayFuncs;

import spv.spectrum.SingleSpectrum;
import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;
import spv.spectrum.SpectrumHeader;
import spv.spectrum.SpectrumSpecification;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 *  Defines wath is common among modules for the creation of Echelle Spectrum objects out FITS 
 *  3DTableHDU extensions.
 */

public abstract class Fits3DTableAbstractFactoryModule
extends AbstractFileFactoryModule {

	/** The FITS file. */
	
	protected Fits fitsFile;
	
	/** The BinaryTableHDU. */
	
	protected BinaryTableHDU btHDU;
	
	/** True if Echelle spectra, false if simple ones. */
	
	protected boolean is_echelle;
	
	/** Numbers of rows to read (if !is_echelle, has just one element). */
	
	protected int[] rows;
	
	/** Number of rows in the table. */
	
	protected int nrow;
	
	/** SpectrumHeader, built form globbed Primary and Extension headers. */
	
	protected SpectrumHeader spectrumHeader;
	
	/**
	 * Initialize the BinaryTableHDU according to the given SpectrumSpecification. This includes 
	 * decoding echelle/common specs and building a Spectrumheader. 
	 */ 
	
	protected void initializeFromTable(Fits3DTableSpectrumSpecification ss, int extension, Fits fits_file)
	throws FitsException, IOException {

	    rows = ss.getSelectedRows();
	    // More than one selected row means Echelle orders; a single row means a simple spectrum.
	    is_echelle = rows.length > 1;
		if (fits_file == null)
			fitsFile = new FitsFileAttributes(ss.getURL()).getFitsFile();
		else
		  fitsFile = fits_file;
		
		// An HDU that is not a binary table is reported the same way as a missing extension.
		try{
			btHDU = (BinaryTableHDU)fitsFile.getHDU(extension);
		}catch(ClassCastException e){
			throw new FitsException(" Non existent extension in "+ ss.getFileName());
		}

		if(btHDU != null){
	        nrow = btHDU.getNRows();
	        
	        for(int i=0; i< rows.length; i++){
	        	// Row numbers up to nrow pass this check, and values below 1 are not rejected
	        	// here.
	        	if(rows[i] > nrow)
	        	throw new FitsException(" Non existent row in "+ ss.getFileName());
	        }
		}else
			throw new FitsException(" Non existent extension in "+ ss.getFileName());
		  
		  Header primaryHeader = fitsFile.getHDU(0).getHeader();
		  Header extensionHeader = fitsFile.getHDU(extension).getHeader();
		  
		  // The header always combines primary and extension headers, whatever the extension
		  // number.
		  spectrumHeader= new SpectrumHeader(primaryHeader, extensionHeader);
	 }
	
  /**
  * Creates a simple spectrum from the binary table, given the wavelength, flux and error columns.
  */

	protected Spectrum buildBasicSpectrum(SpectrumSpecification ss, String wave, String xunittext,
	String flux, String err, String yunittext) throws FitsException, SpectrumException {

    int[] indices = new int[3];
    indices[0] = btHDU.findColumn(wave);
    indices[1] = btHDU.findColumn(flux);
    // findColumn returns a negative index for an absent column: an absent wavelength or flux
    // column is reported, an absent error column leaves the errors out.
    indices[2] = btHDU.findColumn(err);
    if(indices[0] < 0 || indices[1] < 0)
    	throw new FitsException(" Non existent column in "+ ss.getFileName());
    

    Object[] row = null;
    try {
      // A first selected row that cannot be read (e.g. row 0) is reported.
      row = btHDU.getRow(this.rows[0] - 1);
    } catch (Exception _e) {
      throw new FitsException(" Non existent row in "+ ss.getFileName());
    }

	double w[] = readDataArray(indices[0], row);
    double y[] = readDataArray(indices[1], row);
	
	double e[] = null;
	if(indices[2]>= 0)
		e = readDataArray(indices[2], row);

    SingleSpectrum res = new SingleSpectrum(w.length);
    
    XUnits xunits = new XUnits(xunittext);
    YUnits yunits = new YUnits(yunittext);
    
    SingleSpectrum res1 = buildSingleSpectrum(res,ss.toString(),ss,spectrumHeader,w,xunits,
    		y,yunits,e,yunits,null,null);
    // These calls run after buildSingleSpectrum and override what it set for errors, intensity id,
    // header, wavelength id and name.
    res1.selectIntensity(C_FLUX);
    res1.setErrors(e);
    res1.intensity_id = flux;
    res1.setHeader(spectrumHeader);
    res1.setWavelengthID(wave);
    res1.setName(ss.toString());
    return res1;
  }
  
  private double[] readDataArray(int i, Object[] row) {
		try{
			// Float cells are widened to double; anything else is assumed to already be double[].
			return (double[])ArrayFuncs.convertArray((float[])row[i], double.class);    		
		}catch(ClassCastException e){
			return (double[])row[i];    		
		}
  }
 }
