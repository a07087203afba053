/*
 * Lets each kind of XML value be parsed by its own small object.
 */
package spv.spectrum.function;

import org.w3c.dom.Node;

/** Converts the text of an XML node to an object. */
interface NodeHandler {

    Object handle(Node node);
}
