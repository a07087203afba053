/*
 * Reads and writes the application's XML settings files. OpenXMLDocument parses a URL into a DOM
 * Document, and validateDOMDocument checks that the root element carries a Version attribute
 * before returning that root. BuildMapFromNode or BuildNodeList then index the root's non-text
 * children, and the Get...FromMap helpers read typed values, attributes or reflectively built
 * objects from that map. For writing, createRootElement stamps a new root with Date and Version,
 * BuildDOMElement hangs text-valued children under it, and writeXMLContext writes the tree to a
 * file.
 */
package spv.util;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;
import com.sun.xml.tree.XmlWriteContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import spv.util.properties.SpvProperties;

public class XMLUtilities {
	
	/**
	 * These attribute names are shared by createRootElement when writing and validateDOMDocument
	 * when reading, so changing one breaks reading of files written with the other.
	 */
	private static final String VERSION = "Version";
	private static final String DATE = "Date";
	/*
	 * Open an XML Document with the JAXP parser
	 */
	public static Document OpenXMLDocument(URL documentURL) {

		/*
		 * Open the XML file using the JAXP Parser.
		 */
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		/*
		 * Keep external entities out of the parsed document
		 */
		try {
			// Turning off both kinds of external entity keeps their content out of the tree. A
			// parser that rejects either feature only prints the exception, and parsing then goes
			// on with its default settings.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		// Stays null if opening or parsing fails, so callers must check the result for null.
		Document document = null;
		try (InputStream in = documentURL.openStream()) {
			document = dbf.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException saxe) {
			saxe.printStackTrace();
		}
		return document;
	}

	public static void writeXMLContext(ElementNode properties,String fileName) throws IOException {
		// OutputStreamWriter here uses the platform default charset, and FileOutputStream
		// truncates an existing file before the tree is written.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(fileName))) {
			properties.writeXml(new XmlWriteContext(out, 8));
			out.write("\n");
			out.flush();
		}
	}

	public static ElementNode createRootElement(XmlDocument source, String rootElementName) {
		// The new root is created by the document but not appended to it, so the caller must
		// attach it.
		ElementNode root = (ElementNode) source.createElement(rootElementName);
		Attr date = source.createAttribute(DATE);
		date.setNodeValue(new Date().toString());
		root.getAttributes().setNamedItem(date);
		Attr version = source.createAttribute(VERSION);
		// Version comes from the AppVersion property, and validateDOMDocument requires this
		// attribute when the file is read back.
		version.setNodeValue(SpvProperties.GetProperty("AppVersion"));
		root.getAttributes().setNamedItem(version);
		return root;
	}
	
	public static Node validateDOMDocument(Document domDocument) throws DOMException,NullPointerException  {
		NamedNodeMap nnm = null;
		Node version = null;
		Node rootNode = domDocument.getDocumentElement();
		/* Read the version attribute; fails if it is missing */
		nnm = rootNode.getAttributes();
		// A missing Version attribute makes getNamedItem return null, so the next line throws
		// NullPointerException. That exception is how an invalid file reaches the caller.
		version = nnm.getNamedItem(VERSION);
		version.getNodeValue();
		return rootNode;
	}
	
	public static void BuildDOMElement(Document domDocument, ElementNode parentNode, String elementName, String elementValue) {		
		ElementNode elementNode = (ElementNode) domDocument.createElement(elementName);
		// The value becomes a single text child, which the Get...ValueFromMap helpers read back
		// through getFirstChild.
		elementNode.appendChild(domDocument.createTextNode(elementValue));
		parentNode.appendChild(elementNode);
	}

	/*
	 * Builds a map from a node
	 */
	public static Map BuildMapFromNode(Node rootNode) {
		Node node = null;
		Map nodeMap = new HashMap();
		String nodeName;
		if (rootNode != null) {
			NodeList nl = rootNode.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				node = nl.item(i);
				/*
				 * Add the node according to its name
				 */
				if (node.getNodeType() != Node.TEXT_NODE) {
					// Only text nodes are skipped, so comment or CDATA children are also stored,
					// under names such as "#comment".
					nodeName = node.getNodeName();
					// For duplicate names the last sibling wins: children <a>1</a><a>2</a> leave
					// "a" mapped to the second element.
					nodeMap.put(nodeName, node);
				}
			}
		}
		return nodeMap;
	}
	/*
	 * Builds a list of the non-text child nodes of a node
	 */
	public static List BuildNodeList(Node rootNode) {
		Node node = null;
		List nodeList = new ArrayList();
		if (rootNode != null) {
			NodeList nl = rootNode.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				node = nl.item(i);
				// Keeps document order and duplicates, unlike BuildMapFromNode.
				if (node.getNodeType() != Node.TEXT_NODE) {
					nodeList.add(node);
				}
			}
		}
		return nodeList;
	}
	
	/*
	 * Finds a node in a map by its name
	 */
	public static Node GetNodeFromMap(Map fromMap, String nodeName) {
		return (Node) fromMap.get(nodeName);
	}
	
	/*
	 * Get an attribute of a node from a Map
	 * Might return null
	 */
	public static String GetAttributeValueFromMap(Map fromMap, String nodeName, String attrName) {
		Node node;
		NamedNodeMap nnm;
		String value = null;
		node = GetNodeFromMap(fromMap,nodeName);
		if (node != null) {
			nnm = node.getAttributes();
			if (nnm != null) {
				// Returns null when the node, its attribute map or the attribute is absent, and
				// nodes that are not elements have no attribute map.
				node = nnm.getNamedItem(attrName);
				if (node != null) {
					value = node.getNodeValue();
				}
			}
		}
		return value;
	}
	
	/*
	 * Get a String value of a node
	 * Might return null
	 */
	public static String GetStringValueFromMap(Map fromMap, String nodeName) {
		Node node;
		String value = null;
		
		node =  GetNodeFromMap(fromMap, nodeName);
		if (node != null) {
			// Only the first child is read, so a value split across several text nodes or preceded
			// by a comment yields just that first piece.
			node = node.getFirstChild();
			if (node != null) {
				/*
				 * We are at the level of VALUE
				 */
				value = node.getNodeValue();
			}
		}
		return value;
	}
	/*
	 * Get a boolean value of a node
	 */
	public static boolean GetBooleanValueFromMap(Map fromMap, String nodeName) {
		Node node;
		boolean value = false;

		node = GetNodeFromMap(fromMap, nodeName);
		if (node != null) {
			// An absent node or an empty element gives false, and so does any text other than
			// "true" in any letter case.
			node = node.getFirstChild();
			if (node != null) {
				/*
				 * We are at the level of VALUE
				 */
				value = Boolean.valueOf(node.getNodeValue()).booleanValue();
			}
		}
		return value;
	}
	
	/*
	 * Get an int value of a node
	 */
	public static int GetIntValueFromMap(Map fromMap, String nodeName) {
		Node node;
		int value = 0;
		node = GetNodeFromMap(fromMap, nodeName);
		if (node != null) {
			// Integer.valueOf does not trim, so a text of " 7 " throws NumberFormatException out
			// of this method, while an absent node gives 0.
			node = node.getFirstChild();
			if (node != null) {
				/*
				 * We are at the level of VALUE
				 */
				value = Integer.valueOf(node.getNodeValue()).intValue();
			}
		}
		return value;
	}
	/*
	 * Get an double value of a node
	 */
	public static double GetDoubleValueFromMap(Map fromMap, String nodeName) {
		Node node;
		// NaN marks an absent node or an empty element, which sets it apart from a real 0.0.
		// Double.valueOf trims blanks, so " 3 " yields 3.0.
		double value = Double.NaN;
		node = GetNodeFromMap(fromMap, nodeName);
		if (node != null) {
			node = node.getFirstChild();
			if (node != null) {
				/*
				 * We are at the level of VALUE
				 */
				value = Double.valueOf(node.getNodeValue()).doubleValue();
			}
		}
		return value;
	}
	/*
	 * Build an object from information in the Map
	 * argKey is the key to the argument to the constructor
	 * classKey is the key to the instantiable class
	 */
	public static Object GetObjectFromMap(Map fromMap, String argKey, String classKey) {
		/*
		 * Get the class from the map
		 */
		String cName = GetStringValueFromMap(fromMap, classKey);
		// A missing argKey gives a null arg, which is still passed to the constructor.
		String arg = GetStringValueFromMap(fromMap, argKey);
		Object newObject = null;
		Class c = null;
		/*
		 * Prepare for a single argumented constructor
		 */
		final Class [] argType = { String.class };
		final Object [] argVal = { arg };
		Constructor constr = null;
		try {
			// The named class must be loadable and must have a public constructor that takes one
			// String. Each failing step prints its exception and leaves the result null.
			c = Class.forName(cName);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		/*
		 * Get the constructor with a single String
		 */
		if (c != null) {
			try {
				constr = c.getConstructor(argType);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		
		if (constr != null) {
			try {
				// Exceptions thrown inside the constructor arrive wrapped in
				// InvocationTargetException.
				newObject = constr.newInstance(argVal);
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
		}
		
		// Null whenever the class lookup, the constructor lookup or the instantiation failed.
		return newObject;
	}
}
