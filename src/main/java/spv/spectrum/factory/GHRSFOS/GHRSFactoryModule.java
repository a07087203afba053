/*
 * GHRS variant of the GHRS/FOS reader: wavelengths come from a double image and DQ from an int
 * image, and files qualify only when INSTRUME is "HRS".
 */
package spv.spectrum.factory.GHRSFOS;

import nom.tam.fits.ImageHDU;

/**
 * GHRS/FOS factory implementation for GHRS spectral data
 */
public class GHRSFactoryModule extends GHRSFOSAbstractFactoryModule
{

    protected double[] readWavelengths(ImageHDU image,int selGroups[])
    {
	double[][] rawData = readFromDoubleArray(image);
	// Output length is row 0's width; only row selGroups[0] is copied, and readDQ repeats this.
	int size = rawData[0].length;
	double[] data = new double[size];
	for (int i=0; i<size; i++)
	    data[i] = rawData[selGroups[0]][i];
	return data;
    }

    protected int[] readDQ(ImageHDU image,int selGroups[])
    {
	int[][] rawData = readFromIntArray(image);
	int size = rawData[0].length;
	int[] data = new int[size];
	for (int i=0; i<size; i++)
	    data[i] = rawData[selGroups[0]][i];
	return data;
    }

    protected String getInstrumentKeyword() 
    {
	return "HRS";
    }
    
}
