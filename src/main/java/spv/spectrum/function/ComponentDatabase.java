package spv.spectrum.function;

import com.sun.xml.tree.ElementNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.w3c.dom.Document;

import spv.spectrum.function.tree.ComponentDatabaseTreeModel;

/** Holds the model components and their usable flags in array lists.
 */
public class ComponentDatabase implements Cloneable,Serializable {
    static final long serialVersionUID=1L;

    /**
     * comp and usab are parallel lists. Every change to comp makes the same change to usab at the
     * same index.
     */
    private ArrayList comp=new ArrayList();     // components stored here
    private ArrayList usab=new ArrayList();     // usable flag stored here
    /**
     * Cleared by every add, insert or remove, so a reset point never survives a change of
     * components.
     */
    private boolean can_reset=false;            // got reset point?

    /** Creates a new ComponentDatabase with no information in it */
    public ComponentDatabase() {}

    /** Returns number of components in database. */
    public int getNumberOfComponents() {
	return comp.size();
    }

    /** Returns list of components in database as an Enumeration object. */
    public Enumeration getComponentList() {
	return new Enumeration() {
	    // A snapshot is taken, so adding or removing components later does not affect this
	    // enumeration.
	    private Object[] array=comp.toArray();
	    private int current=0;
	    public boolean hasMoreElements() {
		return (current>=0 && current<array.length);
	    }
	    public Object nextElement() {
		// Calling past the end throws ArrayIndexOutOfBoundsException, not NoSuchElementException.
		return array[current++];
	    }
	};
    }


    /** Returns TreeModel for components defined in this database.  Note
     *  that this call creates an entirely new object.
     */
    public TreeModel getComponentTreeModel() {
	ComponentDatabaseTreeModel cdtm=new ComponentDatabaseTreeModel(new DefaultMutableTreeNode());
	cdtm.setComponentDatabase(this);
	return cdtm;
    }


    /** Returns function at position 'index'; returns null if no function there. */
    public Function getComponent(int index) {
	Function function=null;
	try {
	    function=(Function) comp.get(index);
	} catch (IndexOutOfBoundsException e) {}
	return function;
    }


    /** Adds component to database. */
    public void addComponent(Function function) {
	comp.add(function);
	usab.add(new Boolean(true));
	can_reset=false;
	setSerialNumbers();
    }


    /** Inserts component into database at position 'index'. */
    public void insertComponent(Function function,int index) {
	// If index is out of range, ArrayList throws here before usab is touched, so the lists stay
	// aligned.
	comp.add(index,function);
	usab.add(index,new Boolean(true));
	can_reset=false;
	setSerialNumbers();
    }


    /** Removes component from database.  Disposes of component.
     */
    public void removeComponent(int index) {
	// An out-of-range index is a silent no-op. The component is disposed before it is removed.
	Function function=getComponent(index);
	if (function!=null) {
	    function.dispose();
	    comp.remove(index);
	    usab.remove(index);
	    can_reset=false;
	    setSerialNumbers();
	}
    }


    /** Numbers the components by their positions, from 1. */
    private void setSerialNumbers() {
	for (int i=0;i<getNumberOfComponents();i++) {
	    getComponent(i).user_id=i+1;
	}
    }


    /** Frees all the resources set up for these functions.  Goes through all the components
     *  in the database and disposes of each.
     */
    public void dispose() {
	// Components are disposed but stay in the list.
	Enumeration comps=getComponentList();
	while (comps.hasMoreElements()) {
	    Function func=(Function) comps.nextElement();
	    func.dispose();
	}
    }


    /** Returns true if it is OK to reset; returns false if no previous state exists. */
    public boolean canReset() {
	return can_reset;
    }


    /** Indicates by 'boolean' that reset point exists (true) or doesn't exist (false). */
    public void setResetState(boolean b) {
	can_reset=b;
    }


    /** Returns raw components at x values. */
    public void getRawValues(double[] xvalue,double[] yvalue) {
	// Components add into yvalue, so it must start at zero. Unusable components contribute
	// nothing.
	Arrays.fill(yvalue,0);
	for (int i=0;i<getNumberOfComponents();i++) {
	    if (isUsable(i)) {
		getComponent(i).addRawValues(xvalue,yvalue);
	    }
	}
    }


    /** Indicates whether component is usable by having component marked as such in 
     *  'usable' ArrayList.
     */
    public boolean isUsable(int index) {
	// Throws IndexOutOfBoundsException for an index outside the list.
	return ((Boolean) usab.get(index)).booleanValue();
    }
	

    /** Reads parameters of all components to a flat array.
     *  Returns null if there are none.
     */
    public Parameter[] getParameters() {
	int sz=0;
	for (int i=0;i<getNumberOfComponents();i++) {
	    Function function=getComponent(i);
	    for (int j=0;j<function.getNumberOfParameters();j++) {
		sz++;
	    }
	}
	if (sz==0) {
	    return null;
	}
	else {
	    Parameter[] value=new Parameter[sz];
	    int n=0;
	    // This must walk the same order as the counting loop above, so that n ends at sz.
	    for (int i=0;i<getNumberOfComponents();i++) {
		Function function=getComponent(i);
		for (int j=0;j<function.getNumberOfParameters();j++) {
		    // The flat order is component by component, then parameter by parameter.
		    // setParameterValues and setErrorValues expect that same order.
		    value[n++]=function.getParameter(j);
		}
	    }
	    return value;
	}
    }


    /** Reads parameters to a flat array, but only those which are free.
     *  Returns null if there are none.
     */
    public Parameter[] getNonFixedParameters() {
	int sz=0;
	for (int i=0;i<getNumberOfComponents();i++) {
	    Function function=getComponent(i);
	    for (int j=0;j<function.getNumberOfParameters();j++) {
		if (!function.getParameter(j).isFixed()) {
		    sz++;
		}
	    }
	}
	if (sz==0) {
	    return null;
	}
	else {
	    Parameter[] value=new Parameter[sz];
	    int n=0;
	    for (int i=0;i<getNumberOfComponents();i++) {
		Function function=getComponent(i);
		for (int j=0;j<function.getNumberOfParameters();j++) {
		    if (!function.getParameter(j).isFixed()) {
			value[n++]=function.getParameter(j);
		    }
		}
	    }
	    return value;
	}
    }


    /** Copies parameter values from the input array to the current model.
     *  See also {@link #setNonFixedParameterValues(Parameter[]) setNonFixedParameterValues}.
     *  The input array must have exactly the right length.
     */
    public void setParameterValues(Parameter[] pvalue) {
	int n=0;
	for (int i=0;i<getNumberOfComponents();i++) {
	    Function function=getComponent(i);
	    for (int j=0;j<function.getNumberOfParameters();j++) {
		// A short array throws partway through, after the earlier parameters have already been
		// replaced. Extra entries are ignored.
		function.replaceParameterValue(pvalue[n++],j);
	    }
	}

    }


    /** Copies values in the input parameter array to the non-fixed parameters in the
     *  current model.  This method works by running through the non-fixed parameters
     *  in the model and setting them to the values at the corresponding index in the
     *  input array.  The input array is generally taken from the output of the
     *  getNonFixedParameters method.
     *  The input array must have the right length.
     *
     */
    public void setNonFixedParameterValues(Parameter[] pvalue) {
	// The order matches getNonFixedParameters only if no fixed flag has changed in between.
	int n=0;
	for (int i=0;i<getNumberOfComponents();i++) {
	    Function function=getComponent(i);
	    for (int j=0;j<function.getNumberOfParameters();j++) {
		if (!function.getParameter(j).isFixed()) {
		    function.replaceParameterValue(pvalue[n++],j);
		}
	    }
	}
    }


    /** Sets errors for all parameters in the current model to the values
     *  in the corresponding element in the input array.
     */
    public void setErrorValues(double[] error) {
	int n=0;
	for (int i=0;i<getNumberOfComponents();i++) {
	    Function function=getComponent(i);
	    for (int j=0;j<function.getNumberOfParameters();j++) {
		// Indexed like getParameters, so the array includes entries for fixed parameters too.
		function.getParameter(j).setError(error[n++]);
	    }
	}
    }


    /** Enables or disables notifications for all components.
     */
    public void enableNotifications(boolean tf) {
	int sz=getNumberOfComponents();
	for (int i=0;i<sz;i++) {
	    getComponent(i).enableNotifications(tf);
	}
    }


    /** Refreshes the GUI of all free component parameters.  Along the way,
     *  the first free parameter is set to its own value to force re-evaluation.
     */
    public void notifyComponentListeners() {
	boolean flg=true;
	for (int i=0;i<getNumberOfComponents();i++) {
	    Function function=getComponent(i);
	    for (int j=0;j<function.getNumberOfParameters();j++) {
		Parameter param=function.getParameter(j);
		if (!param.isFixed()) {
		    param.refreshGUI();
		    // Only the first free parameter is set again. An out-of-range exception is ignored.
		    if (flg) {
			flg=false;
			try {
			    param.setValue(param.getValue());  // forces re-evaluation
                        } catch (OutOfRangeFunctionException e) {}
                    }
               }
            }
        }
    }


    /** Marks narrow band components whose center lies outside the range of
     *  the input x values as unusable, and those inside it as usable.
     *  Other components keep their flags.
     */
    public void markUnusableComponents(double[] x) {
	// With an empty x, max stays below min, so every narrow band component is marked unusable.
	double max=-Double.MAX_VALUE;
	double min=Double.MAX_VALUE;
	for (int i=0;i<x.length;i++) {
	    if (x[i]>max) {
		max=x[i];
	    }
	    if (x[i]<min) {
		min=x[i];
	    }
	}
	for (int i=0;i<getNumberOfComponents();i++) {
	    Function function=getComponent(i);
	    if (function instanceof NarrowBandFunction) {
		double x0=function.getParameter(NarrowBandFunction.CENTER).getValue();
		// The bounds are inclusive: a center exactly at min or max stays usable.
		if (x0>max || x0<min) {
		    usab.set(i,new Boolean(false));         // mark off
		}
		else {
		    usab.set(i,new Boolean(true));           // mark on
		}
	    }
	}
    }


    /** Marks all components as being usable.
     */
    public void markAllComponentsAsUsable() {
	// A new list is built, so usab also gets back to the same size as comp.
	usab=new ArrayList();
	for (int i=0;i<getNumberOfComponents();i++) {
	    usab.add(new Boolean(true));
	}
    }


    /** Sets parent links for all components.  Goes through database in order, looking for a 
     *  parent for each component in the array.  Uses 'constrainTo' method of the child,
     *  {@link Function#constrainTo} to tie them.
     */
    public void setParentLinks() throws FunctionException {
	for (int i=0,f=Function.GetInvalidSerialNumber();i<getNumberOfComponents();i++) {
	    Function child=getComponent(i);
	    int sn=child.getParentSerialNumber();
	    if (sn!=f) {
		// Serial numbers count positions from 1, so serial n is the component at index n-1.
		child.constrainTo(getComponent(sn-1));
	    }
	}
    }

    /** Creates a deep copy of this ComponentDatabase by serializing it
     *  and reading it back.
     */
    public Object clone() throws CloneNotSupportedException {
	try {
	    ByteArrayOutputStream baos=new ByteArrayOutputStream();
	    ComponentDatabase newcd=null;
	    ObjectOutputStream oos=new ObjectOutputStream(baos);
	    oos.writeObject(this);
	    byte[] arr=baos.toByteArray();
	    oos.close();
	    ByteArrayInputStream bais=new ByteArrayInputStream(arr);
	    ObjectInputStream ois=new ObjectInputStream(bais);
	    newcd=(ComponentDatabase) ois.readObject();
	    ois.close();

	    // The copy has every component marked usable, whatever the flags of the source are.
	    newcd.markAllComponentsAsUsable();
	    for (int i=0;i<getNumberOfComponents();i++) {
		// This runs on this database's components, not on those of the copy.
		getComponent(i).resetObservables();   // Tricky thing: make the observables work again
	    }

	    return newcd;

	} catch (IOException e) {
	    // The original IOException or ClassNotFoundException is not kept.
	    throw new CloneNotSupportedException();
	} catch (ClassNotFoundException e) {
	    throw new CloneNotSupportedException();
	}

    }


    /** Saves the components as XML data.  Calls the 'saveAsXML' method
     *  of each component in the array.
     */
    public void saveAsXML(Document document,ElementNode root) {
	for (int i=0;i<getNumberOfComponents();i++) {
	    // Components are written in database order.
	    getComponent(i).saveAsXML(document,root);
	}
    }

}
