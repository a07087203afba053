/*
 * Builds a SingleSpectrum from a FITS table extension. openFITSFile picks the Fits source and,
 * through handleHeader, sets primary_header, extension_header and sp_hdrp; buildBasicSpectrum then
 * stores the table in btp_hdu, resolves columns with columnExists, fixes units with getFixedUnits,
 * reads values with getArrayFromColumn and hands them to buildSpectrum. The addFloatArray,
 * addShortArray and addDQArray helpers read the same btp_hdu, so they only work after
 * buildBasicSpectrum has run for that file.
 */
package spv.spectrum.factory;

import java.io.IOException;
import java.net.URL;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.TableHDU;
import nom.tam.util.ArrayFuncs;

import spv.spectrum.DQBits;
import spv.spectrum.PhotometrySpectrum;
import spv.spectrum.SingleSpectrum;
import spv.spectrum.SpectrumException;
import spv.spectrum.SpectrumHeader;
import spv.spectrum.SpectrumSpecification;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 *  Defines what is common among modules for the creation of Spectrum objects out of FITS 
 *  BinTableHDU extensions.
 */

public abstract class
Fits2DTableAbstractFactoryModule
extends AbstractFileFactoryModule {

/** Some very useful keywords and columns. */

	protected static final String WAVE_COLUMN = C_WAVELENGTH;
	protected static final String FLUX_COLUMN = C_FLUX;
	protected static final String ERR_COLUMN = C_ERROR;
    protected static final String OBNAME_KEYWORD = SpectrumHeader.GetTargetNameKeyword();
    /**
     * Extension 1 is the first HDU after the primary one.
     */
    protected static final int EXTENSION = 1;

/** Ancillary variables. */

	protected SpectrumHeader sp_hdrp;
	/**
	 * Set by buildBasicSpectrum and read by every column helper below.
	 */
	protected TableHDU btp_hdu;
	protected Header primary_header;
	protected Header extension_header;

/**
  *  Builds a generic basic SingleSpectrum, with the given column names, and calls buildSpectrum.
  */

	protected SingleSpectrum buildBasicSpectrum(SpectrumSpecification ss, 
	String wave_id, String intensity_id, String errors_id,
	String o_name_kw, String xunits, String yunits, int extension) throws FitsException, IOException,
	SpectrumException {
		// The given names go into the UCD slots, which columnExists tries first, and the
		// plain-name slots get null, so the lowercase default names become the second choice.
		return(buildBasicSpectrum(ss, wave_id, null, intensity_id, null, errors_id, null, o_name_kw, xunits, yunits, extension));
	}
	
/**
  *  Builds a generic basic SingleSpectrum, with the given possible column names (ucd and name), and calls buildSpectrum.
  */	
	
	protected SingleSpectrum buildBasicSpectrum(SpectrumSpecification ss, 
	String ucd_wave_id, String wave_id, 	String ucd_intensity_id, String intensity_id, 
	String ucd_errors_id, String errors_id, String o_name_kw, String xunits, String yunits, int extension) 
	throws FitsException, IOException,
	SpectrumException { 

	  // Passing null for fits_file makes openFITSFile use the Fits held by the specification or
	  // open one from its URL; headers and sp_hdrp are filled as a side effect.
	  btp_hdu = (TableHDU) openFITSFile(ss, extension, null, o_name_kw).getHDU(extension);
	  if (btp_hdu == null) return(null);
	  
	  //find how many line
	  int rows = btp_hdu.getNRows();

		// All three second choices depend only on wave_id: when it is null they become the
		// lowercase wavelength, flux and error constants, otherwise the given names are used as
		// they are.
		String wave_id_2 = wave_id == null ? C_WAVELENGTH.toLowerCase() : wave_id;
		String intensity_id_2 = wave_id == null ? C_FLUX.toLowerCase() : intensity_id;
		String errors_id_2 = wave_id == null ? C_ERROR.toLowerCase() : errors_id;
	  
	  // Wavelength and flux are required (true makes a missing column throw FitsException); the
	  // error column is optional and comes back null when absent.
	  wave_id = columnExists(btp_hdu, ucd_wave_id, wave_id_2, true);
	  intensity_id = columnExists(btp_hdu, ucd_intensity_id, intensity_id_2, true);
	  errors_id = columnExists(btp_hdu, ucd_errors_id, errors_id_2, false);
	  
	  // Units given by the caller win; otherwise they are read from the column, with Angstrom used
	  // when the column's units are empty or "Angstroms".
	  XUnits xunits_o = null;
	  if(xunits != null)
	  	xunits_o = new XUnits(xunits);
	  else
	 	xunits_o = new XUnits(getFixedUnits(btp_hdu, wave_id, "Angstrom"));
	  	
	  YUnits yunits_o = null;
	  if(yunits != null)
	  	yunits_o = new YUnits(yunits);
	  else
	  	yunits_o = new YUnits(getFixedUnits(btp_hdu, intensity_id, "erg/s/cm**2/Angstrom"));
	  
	  double[] wave_coordinate_array = getArrayFromColumn(wave_id);
	  double[] intensity_array = getArrayFromColumn(intensity_id);	  
	  
	  // With no error column the errors stay an empty array rather than null.
	  double[] errors_array = new double[0];
	  if(errors_id != null)
	  	errors_array = getArrayFromColumn(errors_id);
	  
	  // A single-row table whose cell holds a whole vector is counted by its elements: one row
	  // holding 2000 wavelengths gives rows = 2000.
	  if(rows ==1 && wave_coordinate_array.length > 1 )
	  	rows = wave_coordinate_array.length;
	  
	  return buildSpectrum(rows, ss, wave_coordinate_array, xunits_o, intensity_array,  yunits_o, errors_array);
	}

/**
  *  Once the number of rows (elements) has been derived, builds a SPectrum object, of 
  *  appropriate class (Photometry if few rows).
  */

	protected SingleSpectrum buildSpectrum(int rows, SpectrumSpecification ss, 
	double[] wave_coordinate_array, XUnits xunits_o, double[] intensity_array, YUnits yunits_o,
	double[] errors_array) 
	throws SpectrumException{

	  SingleSpectrum finalResult = makeEmptySpectrum(rows) ;
	  // The flux units are reused for the errors, and the DQ bits are labelled "FITS table".
	  return buildSingleSpectrum(finalResult,ss.toString(),ss,sp_hdrp,wave_coordinate_array,xunits_o,
	 		intensity_array,yunits_o,errors_array,yunits_o,null,new DQBits("FITS table"));		
	}
	

/**
  * Creates the empty spectrum
  */
	protected SingleSpectrum makeEmptySpectrum(int rows) {
		 // More than 50 rows gives a SingleSpectrum; 50 or fewer gives a PhotometrySpectrum, so
		 // rows = 50 is photometry and rows = 51 is not.
		 SingleSpectrum spec = null;
		 if(rows > 50)
	        spec = new SingleSpectrum( rows );
	   	 else 
		   spec = new PhotometrySpectrum( rows );
		return spec;
	}
	
/**
 * Base for the openFITSFile
 */

  protected Fits openFITSFile(SpectrumSpecification ss, int extension, Fits fits_file, String o_name_kw) 
  throws FitsException, IOException{
  	
    // Precedence: an explicit fits_file, then the Fits already held by the specification, then a
    // file opened from the specification's URL.
    Fits fits = null;
	if ( fits_file != null ) 
		fits = fits_file;
	else if( ss.getFits() != null)
		 fits = ss.getFits();
	else
		 fits = new FitsFileAttributes(ss.getURL()).getFitsFile();
	    
	 handleHeader(fits, extension);
	  
	   // store object name
	 String object_name = primary_header.getStringValue(o_name_kw);
	 // The name is read from the primary header first and from the extension header only when
	 // absent there; it is always stored under OBNAME_KEYWORD whatever keyword it was read from.
	 if( object_name == null )
	 	object_name = extension_header.getStringValue(o_name_kw);
	 if(object_name != null )
	 	sp_hdrp.store(OBNAME_KEYWORD, object_name);

	 return fits;
 }
 

/**
 * Base for the x, flux(and it could also be err) access through column names.
 */
  protected double[] getArrayFromColumn(String column_name) 
  	throws FitsException {
    
     // A null name (an optional column not found) gives a null array.
     if(column_name ==null ) return null;
      
	 double[] wave_coordinate_array = null;
      
     // Column types are tried in turn: float[] widened to double, double[], then the first row of
     // float[][] or double[][]; any other type lets the last ClassCastException escape.
     try {
      		wave_coordinate_array = (double[]) ArrayFuncs.convertArray((float[]) btp_hdu.getColumn(column_name), double.class);
      } catch(ClassCastException e) {
      		try {
				wave_coordinate_array = (double[]) btp_hdu.getColumn(column_name);		
      		} catch(ClassCastException e_2) {

				try{
					wave_coordinate_array = (double[]) ArrayFuncs.convertArray(((float[][]) btp_hdu.getColumn(column_name))[0], double.class);
				}catch(ClassCastException e_3) {
				   double[][]  	wave_coordinate_array_multi_dim = (double[][]) btp_hdu.getColumn(column_name);
				   //suppose normalized spectra  for the moment
				   wave_coordinate_array  = new double[wave_coordinate_array_multi_dim[0].length];
				   System.arraycopy(wave_coordinate_array_multi_dim[0], 0, wave_coordinate_array, 0, wave_coordinate_array_multi_dim[0].length);
 				}
      		}  
     }
     return wave_coordinate_array;
  }

/** 
  *Add a Yaxis
  */

	protected void addFloatArray(SingleSpectrum spec, String y_id) 
		throws FitsException{

		// The same y_id is tried as given and in lowercase; a missing column is skipped silently.
		String column_name = columnExists(btp_hdu, y_id, y_id.toLowerCase(), false);
		if(column_name != null){
			double[] array = getArrayFromColumn( column_name);
			if( ! isFullD(array) ) return;
			String unit = getUnits(btp_hdu, column_name);
			// The previous intensity selection is restored afterwards, so adding a column does not
			// change which intensity the spectrum shows.
			String oldKey = spec.getSelectedIntensityID();
			spec.selectIntensity(y_id);
			spec.setValues(array, new YUnits(unit));
			spec.selectIntensity(oldKey);
		}
    }
    

	protected void addShortArray(SingleSpectrum spec, String y_id) 
		throws FitsException{
			
		// Unforced, so the column is stored only when isFullD accepts it.
		addShortArray(spec, y_id, false);
	}
	
	
	protected void addDQArray(SingleSpectrum spec, String column_name) 
	throws FitsException{

	// The lookup may find the lowercase name, yet the DQ entry is always selected under the name
	// the caller passed.
	String column_name_found = columnExists(btp_hdu, column_name, column_name.toLowerCase(), false);
	if(column_name_found != null){
        
		int[] array =  buildIntArrayFromShort(column_name_found);
		if( ! isFullI(array) ) return;		
        spec.selectDQ(column_name);
        spec.setDQValues(array);
	}
	}
    	
	protected void addShortArray(SingleSpectrum spec, String y_id, boolean force) 
		throws FitsException{
			
		String column_name = columnExists(btp_hdu, y_id, y_id.toLowerCase(), false);
		if(column_name != null){
			double[] array =  buildDoubleArrayFromShort(column_name);   
            // force stores the values even when isFullD would reject them.
            if (force || isFullD(array))	storeShortArrayAsDouble(spec, y_id, array);
		}
	}
	
	private void storeShortArrayAsDouble(SingleSpectrum spec, String y_id, double array[])
	{
        String oldKey = spec.getSelectedIntensityID();
        spec.selectIntensity(y_id);
        // Short columns are stored with empty units.
        spec.setValues( array, new YUnits("") );
        spec.selectIntensity(oldKey);
	}
   
    private int[] buildIntArrayFromShort(String column_name) throws FitsException {
    	
       int array[];
       // A short[] column is widened element by element; on ClassCastException only the first row
       // of a short[][] column is used.
       try{
         short shortArray[] = (short[])btp_hdu.getColumn(column_name);
         array = new int[shortArray.length];
         for (int z = 0; z < array.length; z++) { array[z] = shortArray[z];}		
       }catch (ClassCastException e) {
      	short[][] shortArray = (short[][])btp_hdu.getColumn(column_name);
      	array = new int[shortArray[0].length];
        for (int z = 0; z < array.length;z++) {array[z] = shortArray[0][z];}
       }
       return array;
    }
       
    private double[] buildDoubleArrayFromShort(String column_name) throws FitsException {
    	
       // Only short[] is handled here; any other column type throws ClassCastException.
       short shortArray[] = (short[])btp_hdu.getColumn(column_name);			
        double array[] = new double[shortArray.length];
        for (int z = 0; z < array.length;z++) { array[z] = shortArray[z];}
        return array;
    }   
		

	protected void handleHeader(Fits base_file, int extension) 	throws FitsException, IOException {
		/**
		 *  Builds the SpectrumHeader from the primary header and, for
		 *  extensions above 0, the extension header.
		 */

		primary_header = base_file.getHDU(0).getHeader();
		
		BasicHDU hdu = base_file.getHDU(extension);
		
		// When the requested HDU is missing, extension_header and sp_hdrp keep whatever values
		// they held before.
		if (hdu != null) {
			extension_header = hdu.getHeader();
			if (extension > 0)
				sp_hdrp = new SpectrumHeader(primary_header, extension_header);
			else
				sp_hdrp = new SpectrumHeader(primary_header);
		}
	}
	
/**Trying different column names and return the existing one if any*/
 protected String columnExists(TableHDU table, String primary_name, String secundary_name, boolean error) throws FitsException{

	// A null table or a null first name returns null, even when error is true.
	if(table == null || primary_name == null) return null;
	
	String column_name = new String(primary_name);
	// findColumn returns a negative index when the name is absent, which triggers the second name.
	int index = table.findColumn(column_name);
	if(index < 0) {
		column_name = secundary_name;
		index = table.findColumn(column_name);
	}
	if(index >=0 ) return column_name;
	else if ( ! error) return null;
	else throw(new FitsException("Column not found in table." ));
 }

  private String getFixedUnits(TableHDU table, String column_name, String backup_unit_string){

	String unit_string = getUnits(table, column_name);
    
	 // A null unit becomes an empty string; an empty unit, "Angstroms" or "FLAM" becomes the
	 // backup, so a flux column in FLAM is read as erg/s/cm**2/Angstrom.
	 if(unit_string != null){
	 	if( unit_string.length() == 0) unit_string = backup_unit_string;
	    if( unit_string.equals("Angstroms")) unit_string = backup_unit_string;
	    if( unit_string.equals("FLAM")) unit_string = backup_unit_string;
	}else {
		unit_string = "";
	}
	return unit_string;
 }


/** Other minor methods */

	/**
	 *  Returns a DefaultSpectrumSpecification built on the URL and the FITS file.
	 */

	public SpectrumSpecification makeSpectrumSpecification(URL url, Fits fits_file) throws FitsException, IOException {
		// The Fits object is kept so later reads can reuse it instead of reopening the URL.
		return new DefaultSpectrumSpecification(url, fits_file);
	}

/**
  * Just returns a bogus FileDescriptor.
  */

	public FileDescriptor makeFileDescriptor(String filename, Fits base_file) throws FitsException, IOException, SpectrumException {
		// The returned descriptor reports one extension holding one spectrum.
		return new DefaultFileDescriptor(filename);
	}
}
