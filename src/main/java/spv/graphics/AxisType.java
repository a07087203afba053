package spv.graphics;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.util.Enumeration;
import java.util.Map;

import spv.util.XMLUtilities;

/**
 * Class encapsulating the set of possible axis configurations. Used
 * internally by the GraphicsCanvas class to determine the scale
 * and scale-dependent properties of the display.
 * <P>
 * @see spv.graphics.GraphicsCanvas
 */

public final class AxisType {

	/**
	 * The ordinal follows declaration order: LINEAR 0, LOGX 1, LOGY 2, LOGLOG 3.
	 */
	final int ord;

	private String id;
	private boolean is_logX, is_logY;

	private AxisType prev, next;

	/**
	 * These statics must be declared before the constants below. Static initializers run in
	 * textual order, so if they came later they would reset the counter and the list after the
	 * types were built.
	 */
	private static int upperBound = 0;
	private static AxisType first = null;
	private static AxisType last = null;

	/* XML Keyword used for AxisType manipulation. */
	private static final String AXIS_TYPE_ATTRIBUTE = "AxisType";
	private static final String AXIS_TYPE_NAME = "Name";

	/**
	 * Default AxisType.
	 * <P>
	 * @see #GetDefault
	 */

	public static final AxisType LINEAR = new AxisType("Linear", false, false);

	/**
	 * X logarithmic AxisType.
	 */

	public static final AxisType LOGX = new AxisType("Log X", true, false);

	/**
	 * Y logarithmic AxisType.
	 */

	public static final AxisType LOGY = new AxisType("Log Y", false, true);

	/**
	 * XY logarithmic AxisType.
	 */

	public static final AxisType LOGLOG = new AxisType("Log-Log", true, true);

	/**
	 * Get the default AxisType.
	 */

	static AxisType GetDefault() {
		return LINEAR;
	}

	/**
	 * Base constructor, which links the new type into the list of types.
	 *
	 * @param id the unique keyword identifying AxisType.
	 * @param is_logX the abscissa is to be logarithmically scaled
	 * @param is_logY the ordinate is to be logarithmically scaled
	 */

	AxisType(String id, boolean is_logX, boolean is_logY) {
		this.id = id;
		this.is_logX = is_logX;
		this.is_logY = is_logY;

		ord = upperBound++;

		if (first == null) {
			first = this;
		}

		// Each new type is appended to the doubly linked list, so iteration follows construction
		// order.
		if (last != null) {
			prev = last;
			last.next = this;
		}

		last = this;
	}

	boolean isLogX() {
		return is_logX;
	}

	boolean isLogY() {
		return is_logY;
	}

	/**
	 * Get an enumeration of the existing axis types which can
	 * be used to configure a GraphicsCanvas object.
	 *
	 * @return the new Enumeration.
	 */

	static Enumeration elements() {
		// Every call starts a fresh walk from the first type. Calling nextElement past the last
		// type throws a NullPointerException.
		return new Enumeration() {
			private AxisType curr = first;

			public boolean hasMoreElements() {
				return curr != null;
			}

			public Object nextElement() {
				Object obj = curr;

				curr = curr.next();

				return obj;
			}
		};
	}

	public String toString() {
		return id;
	}

	static int size() {
		return upperBound;
	}

	static AxisType first() {
		return first;
	}

	static AxisType last() {
		return last;
	}

	AxisType prev() {
		return prev;
	}

	AxisType next() {
		return next;
	}

	/**
	 * Push the AxisType name string to a DOM object.
	 *
	 * @param doc the resident DOM object.
	 * @param e the topmost tree level element.
	 */

	public void saveAsXML(XmlDocument doc, ElementNode e) {
		ElementNode axis_element = (ElementNode) doc.createElement(AXIS_TYPE_ATTRIBUTE);

		// The id written here is what GetFromXML compares against, so renaming a type breaks
		// reading files saved under the old name.
		XMLUtilities.BuildDOMElement(doc, axis_element, AXIS_TYPE_NAME, id);

		e.appendChild(axis_element);
	}

	/**
	 * Get AxisType identifier from XML document tree.
	 */

	public static AxisType GetFromXML(Map doc) throws GraphicsException {
		// The match is an exact, case-sensitive comparison with the type id; an unknown name
		// throws GraphicsException.
		String aType = XMLUtilities.GetStringValueFromMap(XMLUtilities.BuildMapFromNode(XMLUtilities.GetNodeFromMap(doc, AXIS_TYPE_ATTRIBUTE)), AXIS_TYPE_NAME);

		Enumeration e = AxisType.elements();

		while (e.hasMoreElements()) {
			AxisType el = (AxisType)e.nextElement();

			if (el.toString().equals(aType))
				return el;
		}

		throw new GraphicsException("Error in the axis type in display file");
	}
}
