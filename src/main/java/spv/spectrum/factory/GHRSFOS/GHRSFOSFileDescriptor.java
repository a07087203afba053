package spv.spectrum.factory.GHRSFOS;

import java.awt.Component;
import java.net.URL;

import spv.spectrum.SpectrumSelector;
import spv.spectrum.SpectrumSpecification;
import spv.spectrum.factory.FileDescriptor;
import spv.spectrum.factory.FileView;

/**
 * A file descriptor for Multiple Spectra from a single file
 * associated with GHRS/FOS direct extract only (HST primary/data)
 * assumes entire file is a direct extract either GHRS/FOS.
 * 
 */
public class GHRSFOSFileDescriptor extends FileDescriptor
{

  // Constructor
  public GHRSFOSFileDescriptor(String filename, int n_groups)
  {
    name = filename;
    // The group count comes from NAXIS2 and is at least 1.
    ngrp = n_groups;
  }
	
  private String name;
  private int    ngrp;
  
  /**
   * @return a FileView object for this FileDescriptor
   */
  public FileView getFileView(SpectrumSelector spectrumSelector, Component c)
  {
    return new GHRSFOSFileView(this, spectrumSelector, c);
  }
	
  /**
   * Returns a SpectrumSpecification object associated with this FileDescriptor 
   * for the Extension and Spectrum indeces specified.
   *
   * @param location The file location for this SpectrumSpecification
   * @param extension The extension to be associated with the SpectrumSpecification
   * @param spectrum The spectrum within the extension array (off by one)
   * @return the SpectrumSpecification
   */ 
  public SpectrumSpecification getSpectrumSpecification(URL location, int extension, int[] spectrum)
  {
    // extension is ignored; spectrum holds zero-based group indices.
    return new GHRSFOSSpectrumSpecification(location, spectrum);
  }
	
  public String getLabelString()
  {
    return "  Exposure  ";
  }
	
  public String getFileName()
  {
    return name;
  }
	
  /**
   * Assume direct extract only (primary)
   *
   * @return the number of extensions (only 1)
   */
  public int getNExtens()
  {
     // Only the primary HDU holds data, so the count is always 1.
     return 1;
  }
	
  public int getNSpectra(int ext)
  {
    // Every extension argument gets the same group count.
    return ngrp;
  }
	
  public String[] getSpecRepresentation(int spectIndex, int extens)
  {
    String[] rep = new String[1];
		
	// Index 0 is the header label; other indices are shown as given.
	if (spectIndex == 0) { 
      rep[0] = getLabelString(); 
      return rep; 
	}
	  		
    rep[0] = " " + (spectIndex);
    return rep;
  }
}
