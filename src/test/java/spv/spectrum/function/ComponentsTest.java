/*
 * Checks spectral components by passing wavelength arrays in Å to addRawValues or getRawValues and
 * comparing the filled y arrays with values worked out by hand. The cases are a power law combined
 * with CCM in a ComponentDatabase, CCM on both sides of its branch point, a broken power law on
 * both sides of its break, FM at one point, and ISM. For ISM the test checks absorption, repeated
 * use of one instance and the depl parameter. Arrays that start at 0 measure what a component
 * adds, and arrays that start at 1 or 2 measure the factor it applies.
 */
package spv.spectrum.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import spv.spectrum.function.ISM.ISM;

public class ComponentsTest {

    @Test
    public void powerlawTimesCCMOnAGrid() {
        ComponentDatabase cd=new ComponentDatabase();
        cd.addComponent(new Powerlaw(5000,2,-1));
        cd.addComponent(new CCM(0.5,3.2));
        double[] x={5500,2000,100000};
        double[] y=new double[3];
        cd.getRawValues(x,y);
        // by hand: 2*(x/5000)^-1 * 10^(-0.2*(3.2*a+b)), optical, ultraviolet, outside the curve
        assertEquals(0.4172119871838812,y[0],1e-12);
        assertEquals(0.0866536506180051,y[1],1e-12);
        // 100000 Å is outside the curve, so only the power law remains: 2*(100000/5000)^-1 = 0.1.
        assertEquals(0.1,y[2],1e-12);
    }

    @Test
    public void ccmOpticalAndUltravioletBranchesMeetAt3point3() {
        CCM ccm=new CCM(0.5,3.1);
        // These two wavelengths lie 2e-7 Å apart, on either side of 1e4/3.3 ≈ 3030.3 Å. A ratio of
        // 1 within 1e-3 shows there is no jump where the curve changes branch.
        double[] x={1e4/3.3-1e-7,1e4/3.3+1e-7};
        double[] y={1,1};
        ccm.addRawValues(x,y);
        assertEquals(1,y[0]/y[1],1e-3);
    }

    @Test
    public void brokenPowerlawUsesOneIndexOnEachSide() {
        BrokenPowerlaw bpl=new BrokenPowerlaw(5000,3,2,-1);
        double[] x={2500,5000,10000};
        double[] y=new double[3];
        bpl.addRawValues(x,y);
        // The arrays start at zero, so each value is the broken power law alone. Below the break,
        // index 2 gives 3*(2500/5000)^2 = 0.75. At the break the value is 3, and above it index -1
        // gives 3*(10000/5000)^-1 = 1.5.
        assertEquals(0.75,y[0],1e-12);
        assertEquals(3,y[1],1e-12);
        assertEquals(1.5,y[2],1e-12);
    }

    @Test
    public void fmAtTheBumpCenter() {
        double[] x={1e4/4.6};
        double[] y={1};
        new FM().addRawValues(x,y);
        // k = 3.14 + C1 + C2*X0 + C3/width^2
        assertEquals(Math.pow(10,-0.2*(3.14+0.2+0.1*4.6+0.02/0.0036)),y[0],1e-12);
    }

    @Test
    public void ismAbsorbsAtLymanAlphaOnly() {
        ISM ism=new ISM();
        double[] x={1215.6701,5000};
        double[] y={2,2};
        ism.addRawValues(x,y);
        // Staying below 1e-3 from a start of 2 means the line at this wavelength is almost opaque.
        assertTrue(y[0]<1e-3);
        // With zero tolerance, 5000 Å must be left exactly as it was.
        assertEquals(2,y[1],0);
    }

    @Test(timeout = 10000)
    public void ismOnALongerSpectrumAfterAShorterOne() {
        ISM ism=new ISM();
        // The same instance gets a one-point call first, then a two-point call. The timeout makes
        // a call that never returns fail the test instead of hanging it. The asserts are the same
        // as in the fresh-instance test above.
        ism.addRawValues(new double[]{5000},new double[]{2});
        double[] y={2,2};
        ism.addRawValues(new double[]{1215.6701,5000},y);
        assertTrue(y[0]<1e-3);
        assertEquals(2,y[1],0);
    }

    @Test
    public void ismDepletionColumnsAreDistinct() throws Exception {
        ISM ism=new ISM();
        ism.setValue(ism.getParameter("nh"),1e17);
        double[] x={1260.4221};
        double[] y0={1};
        ism.addRawValues(x,y0);
        ism.setValue(ism.getParameter("depl"),1);
        double[] y1={1};
        ism.addRawValues(x,y1);
        // Si II optical depth scales with the depletion factor 10^-0.3 of atom1.dat
        assertEquals(Math.pow(10,-0.3),Math.log(y1[0])/Math.log(y0[0]),1e-4);
    }
}
