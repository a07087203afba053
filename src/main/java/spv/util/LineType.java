/*
 * Maps three line type names to strokes and back. The constructor builds dashed or dotted
 * BasicStrokes from fixed dash arrays, and GetName recovers the name by comparing a stroke's dash
 * array with those same arrays, so the two stay inverses only for strokes built here.
 */
package spv.util;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.Arrays;

/**
 * Named line types and their strokes. An unknown or null name is a continuous line.
 */
public class LineType {

    private static final String CONTINUOUS = "continuous";
    private static final String DASHED = "dashed";
    private static final String DOTTED = "dotted";

    private static final float[] DASHES = {6.0f, 4.0f};
    private static final float[] DOTS = {1.0f, 3.0f};

    private final Stroke stroke;

    public LineType(String name) {
        if (DASHED.equals(name)) {
            // equals is called on the constant, so a null name falls through to continuous instead
            // of throwing.
            stroke = BuildStroke(DASHES);
        } else if (DOTTED.equals(name)) {
            stroke = BuildStroke(DOTS);
        } else {
            stroke = GetContinuousStroke();
        }
    }

    public Stroke getStroke() {
        return stroke;
    }

    public static Stroke GetContinuousStroke() {
        return new BasicStroke();
    }

    /**
     * Returns the name of a stroke's line type, read back by the constructor.
     */
    public static String GetName(Stroke stroke) {
        if (stroke instanceof BasicStroke) {
            float[] dashes = ((BasicStroke) stroke).getDashArray();
            // A plain BasicStroke has a null dash array, which matches neither array, so it reads
            // back as continuous.
            if (Arrays.equals(dashes, DASHES)) {
                return DASHED;
            } else if (Arrays.equals(dashes, DOTS)) {
                return DOTTED;
            }
        }
        return CONTINUOUS;
    }

    private static Stroke BuildStroke(float[] dashes) {
        return new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
                               dashes, 0.0f);
    }
}
