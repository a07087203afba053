/*
 * Builds one spectrum from a GHRS or FOS exposure split across sibling FITS files, where each
 * primary-image row is one group. makeSpectrum reads flux from the _c1f file and derives the _c0f,
 * _c2f and _cqf names from its URL. It then reads wavelengths, errors and DQ codes through hooks
 * that subclasses implement for their array types, and fills SED metadata from header keywords.
 * isValidInstrument, makeFileDescriptor and makeSpectrumSpecification decide acceptance, group
 * count and group selection.
 */
package spv.spectrum.factory.GHRSFOS;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.ImageHDU;

import spv.spectrum.DQBits;
import spv.spectrum.SingleSpectrum;
import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;
import spv.spectrum.SpectrumHeader;
import spv.spectrum.SpectrumSpecification;
import spv.spectrum.UType;
import spv.spectrum.factory.FileDescriptor;
import spv.spectrum.factory.FitsFileAttributes;
import spv.spectrum.factory.ImageAbstractFactoryModule;
import spv.util.ErrorDialog;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * Abstract factory implementation for GHRS/FOS spectral data
 */
public abstract class GHRSFOSAbstractFactoryModule extends ImageAbstractFactoryModule
{
    
    public Spectrum makeSpectrum(SpectrumSpecification spec, Fits fits) throws ArrayIndexOutOfBoundsException, FitsException, IOException, SpectrumException 
    {
	//get selected groups (>1 not implemented yet)
	GHRSFOSSpectrumSpecification gspec
	    = (GHRSFOSSpectrumSpecification)spec;
	int selGroups[] = gspec.getSelectedGroups();
	// Only one group is read, and every reader below uses selGroups[0].
	if(selGroups.length>1) 
	    throw new FitsException("Only one group can be selected.");
	
	//Define operational variables
	double[] fluxValues=null;
	String fluxUnits="";
	ImageHDU image;

	//Open the file
	image=(ImageHDU)new FitsFileAttributes(spec.getURL()).getFitsFile()
	    .getHDU(0);//the primary HDU
	
	//Get units of flux
	Header header=image.getHeader();
	// A missing BUNIT leaves the units as an empty string rather than null.
	String keyString=header.getStringValue("BUNIT");
	if(keyString==null) keyString=new String("");
	fluxUnits=keyString;
	
	//Get flux
	fluxValues=readFloat(image,selGroups);
	
	//Get number of data points
	int nPoints = fluxValues.length;
	
	//Read the companion files (wavelengths, flux errors, DQ)
	String tempfilename=spec.getURL().toString();
	ImageHDU image2;
	double[] wavelengthValues=null;
	String wavelengthUnits=null;
	double[] fluxErrValues=null;
	String fluxErrUnits="";
	int[] dqValues=null;
	DQBits dqBits;
	// Companion names come from swapping the 9-character suffix, so ".../x_c1f.fits" gives
	// ".../x_c0f.fits", ".../x_c2f.fits" and ".../x_cqf.fits". The same StringBuffer is edited
	// each time, which works because every suffix has the same length and the replaced range stays
	// at the end.
	if (tempfilename.endsWith("_c1f.fits")) {
	    int name_end_index = tempfilename.lastIndexOf("_c1f.fits");
	    StringBuffer sb = new StringBuffer(tempfilename);
	    String wavefilename = new String(sb.replace(name_end_index,name_end_index+9,"_c0f.fits"));
	    String errfilename = new String(sb.replace(name_end_index,name_end_index+9,"_c2f.fits"));
	    String dqfilename = new String(sb.replace(name_end_index,name_end_index+9,"_cqf.fits"));
	    //URLS for the other files
	    URL exturl=null, binsurl=null, dqurl=null;
	    try { 
		exturl = new URL(wavefilename); 
		binsurl = new URL(errfilename); 
		dqurl = new URL(dqfilename); 
	    } catch (MalformedURLException e){
		// A malformed companion URL shows a dialog and yields null instead of a spectrum.
		new ErrorDialog(e.toString());
		return null;
	    }
	    //open wavelengths (c0f)
	    Fits companion = new Fits(exturl);
	    // The wavelength file is required, so its exceptions are not caught and abort the whole
	    // read.
	    image2 = (ImageHDU)companion.getHDU(0);
	    header=image2.getHeader();
	    keyString=header.getStringValue("BUNIT");
	    if(keyString==null) keyString=new String("");
	    
	    //Read wavelengths
	    wavelengthValues = readWavelengths(image2,selGroups);
	    wavelengthUnits = keyString;
	    companion.close();
	    
	    //try to open flux error array (c2f)
	    try { 
		// Error and DQ files are optional; a FITS or I/O failure leaves their arrays null and the
		// spectrum is built without them.
		companion = new Fits(binsurl);
		image2 = (ImageHDU)companion.getHDU(0); 
		header=image2.getHeader();
		keyString=header.getStringValue("BUNIT");
		if(keyString==null) keyString=new String("");
		fluxErrUnits=keyString;
		fluxErrValues =  readFloat(image2,selGroups);
		companion.close();
	    }
	    catch (FitsException e) {
		//if flux errors not present, proceed
	    }
	    catch (IOException e) {
	    }
	    
	    //try to open DQ (cqf)
	    try { 
		companion = new Fits(dqurl);
		dqValues =  readDQ((ImageHDU)companion.getHDU(0),selGroups);
		companion.close();
	    }
	    catch (FitsException e) {
		//if DQ region not present, proceed
	    }
	    catch (IOException e) {}
	    
	} else {
	    // Any other name is rejected, since companions cannot be located without the _c1f suffix.
	    throw new FitsException("Invalid GHRS/FOS file name.");
	}
		
	// header holds the last companion header read (the error file's if it opened, else the
	// wavelength file's), not the flux file's, and all later keyword lookups use it.
	SpectrumHeader fitsHeader = new SpectrumHeader(header);

	XUnits xUnits = new XUnits(wavelengthUnits);
	YUnits yUnits = new YUnits(fluxUnits);
	// buildDQBits rewrites dqValues in place from raw codes to DQ bit values, so it must run
	// before buildSingleSpectrum receives the array; a null array gives an empty DQBits.
	YUnits yErrUnits = new YUnits(fluxErrUnits);
	//Construct GHRSFOS DQBITS
	dqBits = new GHRSFOSDQBitsFactory().buildDQBits(false, dqValues, true, 1);
	
	//construct the object
	SingleSpectrum singleSpectrum = 
	    buildSingleSpectrum(new SingleSpectrum(nPoints),spec.toString(),
				spec,fitsHeader,wavelengthValues,xUnits,
				fluxValues,yUnits,fluxErrValues,yErrUnits,
				dqValues,dqBits);

	maskAll(singleSpectrum);
	    
	getGenericMetaParameter(singleSpectrum);
	    
	getPositionMetaParameter(singleSpectrum,"RA_APER","DEC_APER");
	    
	getTimeMetaParameter(singleSpectrum, "EXPSTART", "EXPEND");
    
	// Coverage location: instrument, detector and grating
	String instrume = singleSpectrum.getHeader().getKeywordValue("INSTRUME");
	String detector = singleSpectrum.getHeader().getKeywordValue("DETECTOR");
	String grating = singleSpectrum.getHeader().getKeywordValue("GRATING");
	// Location joins the present values with spaces: instrument X, detector D and grating G give
	// "X D G", and with no detector it is "X G".
	String detname =instrume;
	if ( detector != null )
        detname = instrume + " " + detector;
	String coverloc = detname;
	if ( grating != null )
	    coverloc = detname + " " + grating;
	singleSpectrum.addMetaParameter(
					"sed:Segment.Coverage.Location.SpectralCoord.Value", 
					coverloc);
	
		
	buildTimeExtentMetaParameter(singleSpectrum, "EXPTIME");
	buildSpectralExtentMetaParameter(singleSpectrum);
	    
	//Set segment id
	singleSpectrum.addMetaParameter("sed:Segment.DataID",
					UType.GetName("sed:Segment.DataID"));
	singleSpectrum.addMetaParameter("sed:Segment.DataID.Creator",
                                        singleSpectrum.getHeader().getKeywordValue("ORIGIN"));
	singleSpectrum.addMetaParameter("sed:Segment.DataID.Date",
                                         singleSpectrum.getHeader().getKeywordValue("FITSDATE"));
	     
	return singleSpectrum;
    }

    public SpectrumSpecification 
	makeSpectrumSpecification(URL url, Fits fits) throws FitsException, IOException 
    {
	// Groups are parsed from a "[n,...]" URL suffix and shifted to zero-based, so "file[2]"
	// selects row index 1.
	return new GHRSFOSSpectrumSpecification(url);
    }
    
    /**
     * Both implementations here return only row selGroups[0] of the companion image.
     */
    protected abstract double[] readWavelengths(ImageHDU image,int selGroups[]);
    
    protected abstract int[] readDQ(ImageHDU image,int selGroups[]);
    
    protected abstract String getInstrumentKeyword();
    
    public FileDescriptor 
	makeFileDescriptor(String fileName, Fits fits) throws FitsException, IOException
    {
	int ngroups;
	Header header;
	//Open the file
	URL url=getURL(fileName);
	FitsFileAttributes fileAttribute = new FitsFileAttributes(url);
	fits = fileAttribute.getFitsFile();
	//assume primary hdu holds discrete image, get header
	header = fits.getHDU(0).getHeader();
	// Each NAXIS2 row is one group; a value of zero or less is treated as a single group.
	ngroups = header.getIntValue("NAXIS2");
	if(ngroups<=0) ngroups=1;
	
	return new GHRSFOSFileDescriptor(fileName, ngroups);
    }
        
    public boolean isValidInstrument(FitsFileAttributes fileAttribute) 
	throws FitsException, IOException 
    {
	//`instrume` is a good way to test that specific instrument
	String instrume = fileAttribute.getPrimaryHeader()
	    .getStringValue("INSTRUME");
	
	if(instrume!=null) {
	    if(instrume.equals(getInstrumentKeyword())) {
		Fits fitsFile = fileAttribute.getFitsFile();
		//check there is no additional binary table because not group
		if(fileAttribute.getNHDU()>1) {
		    if(fitsFile.getHDU(1) instanceof BinaryTableHDU)
			return false;
		}
	    } else return false;
    	} else return false;
	
	return true;//in the absence of other tests, must be true
    }
    
}
