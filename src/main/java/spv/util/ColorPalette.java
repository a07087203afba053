/*
 * Reads the property on each call, so a changed ForegroundColor is used the next time a plot asks.
 */
package spv.util;

import java.awt.Color;

import spv.util.properties.SpvProperties;

/**
 * Colors shared by the drawings.
 */
public class ColorPalette {

    /**
     * The foreground color of plots: the ForegroundColor property, black when it is unset.
     */
    public static Color GetForegroundColor() {
        Color color = SpvProperties.GetColor("ForegroundColor");
        return (color != null) ? color : Color.black;
    }
}
