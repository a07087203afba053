/*
 * Rebuilds a component list from saved XML. Each COMPONENT node is instantiated by class name
 * through reflection. Its stored parameter values and fixed flags are applied, and its parent
 * serial number is recorded. Parent links are resolved only after every component is in the
 * database, so a component can name a parent that appears later in the file.
 */
package spv.spectrum.function;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

import spv.util.XMLUtilities;

/** Rebuilds a ComponentDatabase from the XML written by
 *  {@link ComponentDatabase#saveAsXML ComponentDatabase.saveAsXML}.
 */
public class ComponentDatabaseReader {

    /**
     * One shared handler turns each VALUE node into a Double.
     */
    private static final NodeHandler double_handler=new DoubleNodeHandler();


    /** Reads the components that are children of 'root', in order, sets their
     *  parameters and fixed flags and restores their parent links.
     */
    public static ComponentDatabase GetFromXML(Node root) throws FunctionException {
        ComponentDatabase cd=new ComponentDatabase();
        List nodes=XMLUtilities.BuildNodeList(root);
        // Only COMPONENT children are read and the rest are ignored; component order follows the
        // document.
        for (int i=0;i<nodes.size();i++) {
            Node node=(Node) nodes.get(i);
            if (node.getNodeName().equals(Function.COMPONENT)) {
                cd.addComponent(GetComponent(node));
            }
        }
        // Links are set once all components are present, since a parent may come after its child.
        cd.setParentLinks();
        return cd;
    }


    private static Function GetComponent(Node node) throws FunctionException {
        Map map=XMLUtilities.BuildMapFromNode(node);
        String cname=XMLUtilities.GetStringValueFromMap(map,Function.CLASS);
        Function function=null;
        try {
            // The class needs a public no-argument constructor; any failure becomes a
            // FunctionException and the original cause is dropped.
            function=(Function) Class.forName(cname).getConstructor().newInstance();
        } catch (Exception e) {
            throw new FunctionException(" Cannot make component "+cname);
        }
        function.parent_id=XMLUtilities.GetIntValueFromMap(map,Function.PARENT_SERIAL_NUMBER);

        List pnodes=XMLUtilities.BuildNodeList(node);
        for (int i=0;i<pnodes.size();i++) {
            Node pnode=(Node) pnodes.get(i);
            if (pnode.getNodeName().equals(Function.PARAMETER)) {
                Map pmap=XMLUtilities.BuildMapFromNode(pnode);
                String pname=XMLUtilities.GetStringValueFromMap(pmap,Function.NAME);
                Parameter param=function.getParameter(pname);
                // A parameter the class does not define stops the whole read.
                if (param==null) {
                    throw new FunctionException(" No parameter "+pname+" in "+cname);
                }
                Double value=(Double) double_handler.handle(XMLUtilities.GetNodeFromMap(pmap,Function.VALUE));
                // The value goes through the function's setValue, not straight to the parameter.
                function.setValue(param,value.doubleValue());
                // Both branches run, so the saved flag replaces the one set by the constructor,
                // freeing parameters such as fixed extinction shape terms when saved as free.
                if (XMLUtilities.GetBooleanValueFromMap(pmap,Function.FIXED)) {
                    param.toFixed();
                }
                else {
                    param.toFree();
                }
            }
        }
        return function;
    }
}
