/*
 * Reports an error when it is constructed; the modal dialog blocks the calling thread until
 * closed, so constructing one both shows the message and waits.
 */
package spv.util;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Shows an error message in a modal dialog when it is made. Without a display the
 * message goes to stderr.
 */
public class ErrorDialog {

    public ErrorDialog(String message) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("Error: " + message);
        } else {
            JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
