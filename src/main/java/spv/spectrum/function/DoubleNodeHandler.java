package spv.spectrum.function;

import org.w3c.dom.Node;

/** Converts to a Double object as would be expected.
 *  "INDEF" maps to the undefined value -1.1E70.
 */
class DoubleNodeHandler implements NodeHandler {

    public Object handle(Node node) {
        Double value=null;
        // The node must have a child node. "INDEF" matches in any case. Other text that is not a
        // number throws NumberFormatException.
        String dval=node.getFirstChild().getNodeValue();
        if (dval.equalsIgnoreCase("INDEF")) {
            value=new Double(-1.1E70);
        }
        else {
            value=new Double(dval);
        }
        return value;
    }
}
