/*
 * Gives image modules the data of a FITS image as a two-dimensional array in float, double or int.
 * getGroups first turns a one-dimensional kernel into one group, so callers can always index as
 * [group][pixel].
 */
package spv.spectrum.factory;

import nom.tam.fits.ImageHDU;
import nom.tam.util.ArrayFuncs;

/**
 *  Defines what is common among modules that read spectra from group images: the
 *  image is read as [group][pixel], a 1-D image as one group.
 */

public abstract class ImageAbstractFactoryModule
extends AbstractFileFactoryModule {

/** The row of the first selected group (zero-based), as doubles. */

	protected double[] readFloat(ImageHDU image, int[] groups) {
		// Only the first listed group is read; the others in the array are ignored.
		return readFromDoubleArray(image)[groups[0]];
	}

	protected float[][] readFromFloatArray(ImageHDU image) {
		return (float[][]) ArrayFuncs.convertArray(getGroups(image), float.class);
	}

	protected double[][] readFromDoubleArray(ImageHDU image) {
		return (double[][]) ArrayFuncs.convertArray(getGroups(image), double.class);
	}

	protected int[][] readFromIntArray(ImageHDU image) {
		return (int[][]) ArrayFuncs.convertArray(getGroups(image), int.class);
	}

	private Object getGroups(ImageHDU image) {
		Object kernel = image.getKernel();
		// A 1-D image is one group.
		if (!kernel.getClass().getComponentType().isArray()) {
			// A float[100] kernel becomes a float[1][100] holding it.
			Object groups = java.lang.reflect.Array.newInstance(kernel.getClass(), 1);
			java.lang.reflect.Array.set(groups, 0, kernel);
			return groups;
		}
		return kernel;
	}
}
