package spv.view;

import java.util.Enumeration;

/**
 * An object that can be plotted.
 */
public interface Plottable {

	/**
	 * Returns the names of the X quantities (units) it can be plotted in.
	 */
	Enumeration getXList();
}
