/*
 * The two-step contract of a drawable item: plot turns its data into positions, and draw paints
 * them.
 */
package spv.graphics;

/**
 * Something drawn on a canvas: plot computes its positions, draw paints them.
 */
public interface PlottableGraphics
{
    void plot();

    void draw(java.awt.Graphics g);
}
