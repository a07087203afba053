/*
 * Wraps a JFrame and keeps a static map from parameter names to the last size and location of a
 * disposed window. Set the parameter names, pack the frame, then call repositionAndResize to apply
 * the remembered values; dispose stores the current ones before closing. Windows that share a name
 * share one remembered value, and the map is held only in memory.
 */
package spv.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * A JFrame wrapper that remembers, for the rest of the session, the size and location its
 * window had when it was disposed, under parameter names, and gives them to the next window
 * that uses the same names.
 */
public class MemoryJFrame {

    /**
     * Size names hold Dimension values and location names hold Point values; a name used for both
     * kinds would make the casts in repositionAndResize fail.
     */
    private static final Map<String, Object> memory = new HashMap<String, Object>();

    private final JFrame frame;
    private String size_parameter = null;
    private String location_parameter = null;

    public MemoryJFrame(String title) {
        frame = new JFrame(title);
    }

    public JFrame getFrame() {
        return frame;
    }

    public void setWindowSizeParameter(String name) {
        size_parameter = name;
    }

    public void setWindowLocationParameter(String name) {
        location_parameter = name;
    }

    /**
     * Makes size the size the contents ask for when the frame is packed.
     */
    public void addSize(Dimension size) {
        frame.getContentPane().setPreferredSize(size);
    }

    /**
     * Gives the frame the size and location remembered under its parameter names, if any.
     * Called after pack().
     */
    public void repositionAndResize() {
        Object size = (size_parameter != null) ? memory.get(size_parameter) : null;
        if (size != null) {
            // Applied after pack, so the remembered size overrides the preferred size that pack
            // chose.
            frame.setSize((Dimension) size);
        }
        Object location = (location_parameter != null) ? memory.get(location_parameter) : null;
        if (location != null) {
            frame.setLocation((Point) location);
        }
    }

    public void addWindowListener(WindowListener listener) {
        frame.addWindowListener(listener);
    }

    /**
     * Remembers the size and location, then disposes of the window.
     */
    public void dispose() {
        if (size_parameter != null) {
            memory.put(size_parameter, frame.getSize());
        }
        if (location_parameter != null) {
            memory.put(location_parameter, frame.getLocation());
        }
        frame.dispose();
    }
}
