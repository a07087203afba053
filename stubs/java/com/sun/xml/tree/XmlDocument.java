// Stand-in for the old Sun XML tree API (com.sun.xml.tree.XmlDocument), written on Xerces' DOM:
// a document whose createElement makes ElementNodes that can write themselves as XML.
package com.sun.xml.tree;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class XmlDocument extends DocumentImpl {

    public XmlDocument() {
        super();
    }

    /**
     * Creates an ElementNode owned by this document.
     */
    public Element createElement(String tagName) throws DOMException {
        if (!isXMLName(tagName, false)) {
            throw new DOMException(DOMException.INVALID_CHARACTER_ERR, tagName);
        }
        return new ElementNode(this, tagName);
    }
}
