// Stand-in for the old Sun XML tree API (com.sun.xml.tree.ElementNode), written on Xerces' DOM:
// an element that writes itself and its children, indented, as XML text.
package com.sun.xml.tree;

import java.io.IOException;
import java.io.Writer;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ElementNode extends ElementImpl {

    public ElementNode(CoreDocumentImpl ownerDocument, String name) {
        super(ownerDocument, name);
    }

    /**
     * Writes this element, its attributes and its children. An element holding text is
     * written on one line, so the text reads back unchanged; element children are indented
     * two spaces deeper than their parent.
     */
    public void writeXml(XmlWriteContext context) throws IOException {
        write(this, context.getWriter(), context.getLevel());
    }

    private static void write(Node element, Writer out, int level) throws IOException {
        indent(out, level);
        out.write("<" + element.getNodeName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            out.write(" " + attribute.getNodeName() + "=\""
                      + escape(attribute.getNodeValue(), true) + "\"");
        }
        if (!element.hasChildNodes()) {
            out.write("/>");
            return;
        }
        out.write(">");
        boolean has_text = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE
                && child.getNodeValue().trim().length() > 0) {
                has_text = true;
            }
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            switch (child.getNodeType()) {
            case Node.ELEMENT_NODE:
                if (!has_text) {
                    out.write("\n");
                }
                write(child, out, has_text ? 0 : level + 2);
                break;
            case Node.TEXT_NODE:
                if (has_text) {
                    out.write(escape(child.getNodeValue(), false));
                }
                break;
            default:
                break;
            }
        }
        if (!has_text) {
            out.write("\n");
            indent(out, level);
        }
        out.write("</" + element.getNodeName() + ">");
    }

    private static void indent(Writer out, int level) throws IOException {
        for (int i = 0; i < level; i++) {
            out.write(' ');
        }
    }

    // Markup characters become entities; characters outside ASCII become character
    // references, so the text survives whatever encoding the writer uses.
    private static String escape(String text, boolean attribute) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else if (c == '"' && attribute) {
                sb.append("&quot;");
            } else if (c > 126) {
                int code = text.codePointAt(i);
                sb.append("&#").append(code).append(';');
                if (Character.isSupplementaryCodePoint(code)) {
                    i++;
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
