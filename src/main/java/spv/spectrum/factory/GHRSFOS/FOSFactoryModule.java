/*
 * FOS variant of the GHRS/FOS reader: wavelengths are read like flux through readFloat, and files
 * qualify only when INSTRUME is "FOS".
 */
package spv.spectrum.factory.GHRSFOS;

import nom.tam.fits.ImageHDU;

/**
 * GHRS/FOS factory implementation for FOS spectral data
 */
public class FOSFactoryModule extends GHRSFOSAbstractFactoryModule
{

    protected double[] readWavelengths(ImageHDU image,int selGroups[])
    {
	return readFloat(image, selGroups);
    }

    protected int[] readDQ(ImageHDU image,int selGroups[])
    {
	// Row selGroups[0] is cast code by code to int.
	float[][] rawData = readFromFloatArray(image);
	int size = rawData[0].length;
	int[] data = new int[size];
	for (int i=0; i<size; i++)
	    data[i] = (int)rawData[selGroups[0]][i];
	return data;
    }

    protected String getInstrumentKeyword() 
    {
	return "FOS";
    }
    
}
