/*
 * Holds the machinery shared by model components: an ordered parameter list, forwarding of
 * observer events and constraints to a parent. addParameter makes the function observe each
 * parameter, so a value change reaches update and is passed on to the function's own observers,
 * unless notify is off. constrainTo ties parameters position by position to a component of the
 * same class through OffsetConstraint. saveAsXML writes the class, serial numbers and parameters.
 * Observer lists do not survive serialization, so readObject wires the parameters up again after
 * deserialization.
 */
package spv.spectrum.function;

import com.sun.xml.tree.ElementNode;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Document;

import spv.util.XMLUtilities;
import spv.util.XUnits;
import spv.util.YUnits;

/** Base class of the model components.  A component holds a list of
 *  parameters and adds (or multiplies) its values into an array of
 *  y values at x values in Angstrom.  Observers of a component are
 *  notified when one of its parameters changes value.
 */
public abstract class Function extends Observable implements Observer,Serializable {
    static final long serialVersionUID=1L;

    /* Names of the elements written by saveAsXML and read by ComponentDatabaseReader. */
    static final String COMPONENT="Component";
    static final String CLASS="Class";
    static final String SERIAL_NUMBER="SerialNumber";
    static final String PARENT_SERIAL_NUMBER="ParentSerialNumber";
    static final String PARAMETER="Parameter";
    static final String NAME="Name";
    static final String VALUE="Value";
    static final String FIXED="Fixed";

    protected String name=new String("Function");
    protected String description=new String("");
    protected int user_id=GetInvalidSerialNumber();     // serial number: position in database, from 1
    protected int type=0;                               // component category
    /**
     * Shows at least one and at most four decimals, so 5000 prints as 5000.0 and 1.234567 as
     * 1.2346; subclasses use it in getID.
     */
    protected NumberFormat number_format=new DecimalFormat("0.0###");
    protected boolean notify=true;                      // notify observers on parameter change?

    /**
     * Order matters: getParameter(int), replaceParameterValue and constrainTo match parameters by
     * position, so subclasses must add them in a fixed order.
     */
    private ArrayList parameters=new ArrayList();
    private Function parent=null;                       // set by constrainTo
    int parent_id=GetInvalidSerialNumber();             // parent serial number read from XML


    /** Returns the serial number of a component with no serial number or no parent. */
    public static int GetInvalidSerialNumber() {
        return 0;
    }


    /** Adds 'y' values computed at 'x' (in Angstrom) to the input 'y' array. */
    public abstract void addRawValues(double[] x,double[] y);


    /** Computes a first guess of the parameters from the data in view.
     *  Components with nothing to guess leave their parameters alone.
     */
    public void coarseAdjust(Rectangle2D.Double bounds,XUnits x_units,YUnits y_units,double[] x,double[] y) {}


    /** Returns true if the component adds emission, false if it absorbs. */
    public boolean isEmission() {
        return true;
    }


    public String getID() {
        return new String(user_id+": "+name);
    }


    /** Adds a parameter at the end of the list. */
    protected void addParameter(Parameter param) {
        parameters.add(param);
        param.addObserver(this);
    }


    /** Removes the parameter at position 'index'. */
    protected void removeParameter(int index) {
        Parameter param=(Parameter) parameters.remove(index);
        param.deleteObserver(this);
    }


    /** Returns the parameter named 'pname'; null if there is none. */
    public Parameter getParameter(String pname) {
        // Linear search by exact, case-sensitive name; when names repeat, the first one added
        // wins.
        for (int i=0;i<parameters.size();i++) {
            Parameter param=(Parameter) parameters.get(i);
            if (param.getName().equals(pname)) {
                return param;
            }
        }
        return null;
    }


    public Parameter getParameter(int index) {
        return (Parameter) parameters.get(index);
    }


    public int getNumberOfParameters() {
        return parameters.size();
    }


    /** Sets the value of a parameter of this function. */
    public void setValue(Parameter param,double value) throws OutOfRangeFunctionException {
        param.setValue(value);
    }


    /** Copies the value of 'param' into the parameter at position 'index'.
     *  A value out of range leaves the parameter as it was.
     */
    public void replaceParameterValue(Parameter param,int index) {
        try {
            // getValue returns the effective value when 'param' is constrained. If the target is
            // constrained, Parameter.setValue turns that value back into its offset, so the target
            // shows the same number.
            getParameter(index).setValue(param.getValue());
        } catch (OutOfRangeFunctionException e) {}
    }


    public void enableNotifications(boolean tf) {
        notify=tf;
    }


    /** Called by a parameter of this function when its value changes. */
    public void update(Observable o,Object arg) {
        // Passing 'o', the parameter that changed, tells observers which one moved; with notify
        // off the change is dropped, not queued, so turning it back on does not replay it.
        if (notify) {
            setChanged();
            notifyObservers(o);
        }
    }


    /** Frees the observers set up for this function and its parameters. */
    public void dispose() {
        // deleteObservers on each parameter also removes this function and any other observer, so
        // a disposed function gets no more updates.
        deleteObservers();
        for (int i=0;i<parameters.size();i++) {
            getParameter(i).deleteObservers();
        }
    }


    /** Makes the parameters notify this function again.  Observer lists are
     *  not serialized, so a copy made by serialization needs this.
     */
    public void resetObservables() {
        for (int i=0;i<parameters.size();i++) {
            getParameter(i).addObserver(this);
        }
    }


    private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
        in.defaultReadObject();
        resetObservables();
    }


    /** Returns the serial number of the component this one is constrained to, or
     *  the invalid serial number if there is none.
     */
    public int getParentSerialNumber() {
        // A linked parent takes priority over parent_id, so after constrainTo the parent's current
        // user_id is reported.
        if (parent!=null) {
            return parent.user_id;
        }
        return parent_id;
    }


    /** Ties every parameter of this function to the parameter at the same position
     *  in 'function', which must be a component of the same class.  The values
     *  stay as they are; from then on they follow the parent's values at a constant
     *  offset.
     */
    public void constrainTo(Function function) throws FunctionException {
        // Compares classes exactly rather than with instanceof, so both parameter lists have the
        // same layout and position i means the same parameter in each.
        if (function==null || function.getClass()!=getClass()) {
            throw new FunctionException(" A component can only be constrained to another component of the same kind. ");
        }
        // Walks up the parent chain from 'function'; finding this function there would close a
        // cycle, e.g. A tied to B and then B to A, and getValue would then recurse without end.
        for (Function f=function;f!=null;f=f.parent) {
            if (f==this) {
                throw new FunctionException(" A component cannot be constrained to itself. ");
            }
        }
        for (int i=0;i<getNumberOfParameters();i++) {
            // Each parameter keeps its current value as an offset, e.g. a center of 5010 tied to a
            // parent center of 5000 stores 10 and reads 6010 once the parent is at 6000.
            getParameter(i).constrainTo(new OffsetConstraint(function.getParameter(i)));
        }
        // Set only after every parameter is tied, so a throw from the checks above leaves parent
        // unchanged.
        parent=function;
    }


    /** Saves the class, serial numbers and parameters of this component as an
     *  element of 'root'.  Undefined values (-1.1E70) are written as INDEF.
     */
    public void saveAsXML(Document document,ElementNode root) {
        ElementNode node=(ElementNode) document.createElement(COMPONENT);
        XMLUtilities.BuildDOMElement(document,node,CLASS,getClass().getName());
        XMLUtilities.BuildDOMElement(document,node,SERIAL_NUMBER,String.valueOf(user_id));
        XMLUtilities.BuildDOMElement(document,node,PARENT_SERIAL_NUMBER,String.valueOf(getParentSerialNumber()));
        for (int i=0;i<getNumberOfParameters();i++) {
            Parameter param=getParameter(i);
            ElementNode pnode=(ElementNode) document.createElement(PARAMETER);
            double value=param.getValue();
            XMLUtilities.BuildDOMElement(document,pnode,NAME,param.getName());
            XMLUtilities.BuildDOMElement(document,pnode,VALUE,(value==-1.1E70) ? "INDEF" : String.valueOf(value));
            XMLUtilities.BuildDOMElement(document,pnode,FIXED,String.valueOf(param.isFixed()));
            node.appendChild(pnode);
        }
        root.appendChild(node);
    }
}
