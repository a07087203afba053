/*
 * Checks ComponentDatabase: summing components over a grid, skipping the ones marked unusable,
 * saving to XML and loading back with the parent link, deep clone, and the cases that constrainTo
 * refuses. model() builds a power law, a CCM and a second power law tied to the first. Its
 * amplitude then follows the first's at the offset they had when linked, 3 - 2 = 1.
 */
package spv.spectrum.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.io.File;

import org.junit.Test;

import spv.util.XMLUtilities;

public class ComponentDatabaseTest {

    /**
     * Wavelength grid shared by values() and the model tests.
     */
    private static final double[] X={1500,3000,5000,8000};

    /** Power law, CCM, and a second power law tied to the first. */
    private ComponentDatabase model() throws Exception {
        ComponentDatabase cd=new ComponentDatabase();
        Powerlaw p1=new Powerlaw(5000,2,-1);
        Powerlaw p2=new Powerlaw(5000,3,-2);
        cd.addComponent(p1);
        cd.addComponent(new CCM(0.2,3.1));
        cd.addComponent(p2);
        // The link is made after both are added, so the offset is 1.
        p2.constrainTo(p1);
        return cd;
    }

    private static double[] values(ComponentDatabase cd) {
        double[] y=new double[X.length];
        cd.getRawValues(X,y);
        return y;
    }

    @Test
    public void sumsOnlyUsableComponents() {
        ComponentDatabase cd=new ComponentDatabase();
        cd.addComponent(new Powerlaw(5000,1,0));
        cd.addComponent(new NarrowBandFunction(6000) {
                public void addRawValues(double[] x,double[] y) {
                    for (int i=0;i<x.length;i++) y[i]+=10;
                }
            });
        double[] y=new double[2];
        cd.markUnusableComponents(new double[] {4000,5000});
        assertFalse(cd.isUsable(1));
        cd.getRawValues(new double[] {4000,5000},y);
        assertArrayEquals(new double[] {1,1},y,0);
        cd.markUnusableComponents(new double[] {5000,6000});
        assertTrue(cd.isUsable(1));
        cd.getRawValues(new double[] {5000,6000},y);
        assertArrayEquals(new double[] {11,11},y,0);
    }

    @Test
    public void savedModelLoadsBackWithItsParentLink() throws Exception {
        ComponentDatabase cd=model();
        // These settings must survive the round trip: R free, E(B-V) fixed, and -1.1E70 as the
        // second power law's index.
        cd.getComponent(1).getParameter("R").toFree();
        cd.getComponent(1).getParameter("E(B-V)").toFixed();
        cd.getComponent(2).setValue(cd.getComponent(2).getParameter(Powerlaw.INDEX),-1.1E70);

        XmlDocument doc=new XmlDocument();
        ElementNode root=XMLUtilities.createRootElement(doc,"Model");
        cd.saveAsXML(doc,root);
        File file=File.createTempFile("model",".xml");
        file.deleteOnExit();
        XMLUtilities.writeXMLContext(root,file.getPath());
        // The written file is read back and validated, and the model is rebuilt from the DOM.
        ComponentDatabase loaded=ComponentDatabaseReader.GetFromXML(
            XMLUtilities.validateDOMDocument(XMLUtilities.OpenXMLDocument(file.toURI().toURL())));

        assertEquals(3,loaded.getNumberOfComponents());
        assertEquals(-1.1E70,loaded.getComponent(2).getParameter(Powerlaw.INDEX).getValue(),0);
        assertFalse(loaded.getComponent(1).getParameter("R").isFixed());
        assertTrue(loaded.getComponent(1).getParameter("E(B-V)").isFixed());
        assertArrayEquals(values(cd),values(loaded),1e-12);
        // Parent serial 1 points at the first component.
        assertEquals(1,loaded.getComponent(2).getParentSerialNumber());

        // the link is live again: the child's amplitude follows its parent's at the same offset
        Function parent=loaded.getComponent(0);
        // An amplitude of 5 on the parent gives the child 5 + 1 = 6.
        parent.setValue(parent.getParameter(Powerlaw.AMPL),5);
        assertEquals(6,loaded.getComponent(2).getParameter(Powerlaw.AMPL).getValue(),1e-12);
    }

    @Test
    public void cloneIsADeepCopy() throws Exception {
        ComponentDatabase cd=model();
        double[] before=values(cd);
        ComponentDatabase copy=(ComponentDatabase) cd.clone();
        Function p1=cd.getComponent(0);
        // Changing the original to 7 leaves the copy's values as they were.
        p1.setValue(p1.getParameter(Powerlaw.AMPL),7);
        assertArrayEquals(before,values(copy),1e-12);

        Function c1=copy.getComponent(0);
        // In the copy the child becomes 4 + 1 = 5. In the original it is already 7 + 1 = 8 from
        // the change above.
        c1.setValue(c1.getParameter(Powerlaw.AMPL),4);
        assertEquals(5,copy.getComponent(2).getParameter(Powerlaw.AMPL).getValue(),1e-12);
        assertEquals(8,cd.getComponent(2).getParameter(Powerlaw.AMPL).getValue(),1e-12);
    }

    @Test
    public void constrainToRefusesOtherKindsAndLoops() throws Exception {
        ComponentDatabase cd=model();
        try {
            // A CCM cannot be tied to a power law.
            cd.getComponent(1).constrainTo(cd.getComponent(0));
            fail();
        } catch (FunctionException e) {}
        try {
            // The first power law cannot be tied to its own child, which would close a loop.
            cd.getComponent(0).constrainTo(cd.getComponent(2));
            fail();
        } catch (FunctionException e) {}
    }
}
