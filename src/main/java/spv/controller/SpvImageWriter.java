/*
 * Paints the component into an off-screen RGB image of its current size and hands that image to
 * ImageIO.
 */
package spv.controller;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Writes an image of a component (the chart) to a file through ImageIO.
 */
public class SpvImageWriter {

    /**
     * @param imageType the ImageIO format name, e.g. "png" or "jpeg"
     */
    public void write(JComponent comp, String fileName, String imageType) throws IOException {
        // Math.max(1, …) stops a component that has not been laid out (0 by 0) from making
        // BufferedImage throw; such a component gives a 1 by 1 image.
        BufferedImage image = new BufferedImage(Math.max(1, comp.getWidth()),
                Math.max(1, comp.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // An RGB image has no alpha and starts black, so the background is filled first; white is
        // used when the component has no background color.
        g.setColor(comp.getBackground() == null ? Color.white : comp.getBackground());
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        comp.paint(g);
        g.dispose();
        // ImageIO.write returns false when no writer matches the format name; that becomes an
        // exception, so nothing written is not mistaken for success.
        if (!ImageIO.write(image, imageType, new File(fileName)))
            throw new IOException("No writer for images of type " + imageType);
    }
}
