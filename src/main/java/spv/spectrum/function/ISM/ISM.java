/*
 * Applies far-ultraviolet interstellar absorption to a spectrum by multiplying its flux in place.
 * The constructor registers nine parameters with their defaults and units and calls toFixed on
 * dtoh, nh2, metl, depl and thrs. It then has one ISMImpl load its tables once. On each
 * addRawValues call, the current parameter values are read, ISMImpl fills a reused buffer with one
 * transmission value per wavelength, and each flux point is scaled by the matching entry.
 */
package spv.spectrum.function.ISM;

import java.awt.geom.Rectangle2D;

import spv.spectrum.SpectrumException;
import spv.spectrum.function.BroadBandFunction;
import spv.spectrum.function.FParameter;
import spv.util.ErrorDialog;
import spv.util.NonSupportedUnits;
import spv.util.XUnits;
import spv.util.YUnits;

public class ISM extends BroadBandFunction {

    /* Parameter IDs */
    private static final String NH = "nh";
    private static final String B = "b";
    private static final String VEL = "vel";
    private static final String TEMP = "temp";
    private static final String DTOH = "dtoh";
    private static final String NH2 = "nh2";
    private static final String METL = "metl";
    private static final String DEPL = "depl";
    private static final String THRS = "thrs";

    /**
     * Holds the tables loaded in the constructor. If loading throws, the dialog is shown and this
     * object keeps whatever tables were read before the failure.
     */
    private ISMImpl ismImpl;
    /**
     * Transmission buffer that compute fills; it is null until the first addRawValues call.
     */
    private double[] values;

    public ISM() {
        super();
        type = 1;
        name = "FUV ISM";
        description = "FUV ISM absorption";

        addParameter(new FParameter(NH , 1e20  , new NonSupportedUnits(
                                                            "cm^-2")));
        addParameter(new FParameter(B  , 10.0  , new NonSupportedUnits(
                                                             "km/s")));
        addParameter(new FParameter(VEL, 0.0   , new NonSupportedUnits(
                                                             "km/s")));
        addParameter(new FParameter(TEMP,250.0 , new NonSupportedUnits(
                                                             "K")));
        addParameter(new FParameter(DTOH, 2.0e-05));
        addParameter(new FParameter(NH2 , 1.0e17 , new NonSupportedUnits(
                                                             "cm^-2")));
        addParameter(new FParameter(METL, 1.0));
        addParameter(new FParameter(DEPL, 0.0));
        addParameter(new FParameter(THRS, 1.0e-02));

        getParameter(DTOH).toFixed();
        getParameter(NH2).toFixed();
        getParameter(METL).toFixed();
        getParameter(DEPL).toFixed();
        getParameter(THRS).toFixed();

        values = null;

        ismImpl = new ISMImpl();
        try {
            // Must run before any compute call, because it fills the atom, line, ionisation and
            // molecule tables that compute indexes into.
            ismImpl.ascfitusermodelinit_();
        }
        catch (SpectrumException e) {
            new ErrorDialog(e.toString());
        }
            
    }
    
    @Override
    public String getID() {
        return new String(user_id + ": " + name);
    }

    @Override
    public boolean isEmission() {
        // Matches addRawValues, which multiplies the flux rather than adding to it.
        return false;
    }

    @Override
    public void coarseAdjust(Rectangle2D.Double b, XUnits x, YUnits y, 
                             double[] xv, double[] yv) {
    }

    @Override
    public void addRawValues(double[] wavelengths,
                                double[] flux) {
        // The buffer is reused while the flux arrays keep their length, and sized again when
        // a later array is of another length.
        if (values == null || values.length != flux.length) {
           values = new double[flux.length];
        }
        else {
           for (int i = 0; i < values.length; i++) values[i] = 0.0;
        }
        // Parameters are read afresh on every call, so values changed between calls take effect at
        // once. depl is passed as a double and truncated to an index inside compute.
        double nh = getParameter(NH).getValue();
        double b = getParameter(B).getValue();
        double vel = getParameter(VEL).getValue();
        double temp = getParameter(TEMP).getValue();
        double dtoh = getParameter(DTOH).getValue();
        double nh2 = getParameter(NH2).getValue();
        double metl = getParameter(METL).getValue();
        double depl = getParameter(DEPL).getValue();
        double thrs = getParameter(THRS).getValue();

        // compute writes wavelengths.length entries into values, which has flux.length entries, so
        // both arrays need the same length.
        try {
           // If compute fails, the dialog reports it and the flux is left unscaled.
           ismImpl.compute(wavelengths, values, wavelengths.length,
                            nh, b, vel, temp, dtoh, nh2, metl, depl, thrs);
        }
        catch (Exception e) {
           new ErrorDialog(e.toString());
           return;
        }
        for (int i = 0; i < flux.length; i++) {
            // Each point is multiplied by the transmission values[i] = exp(-tau).
            flux[i] = flux[i] * values[i];
        }           
    }
}
