/*
 * Shows exceptions through static methods, writing to stderr or opening a modal dialog depending
 * on whether the environment is headless.
 */
package spv.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Reports exceptions to the person using the program, in an error dialog (on stderr when
 * there is no display).
 */
public class ExceptionHandler {

    private static ExceptionHandler instance = null;

    private ExceptionHandler() {
    }

    /**
     * Synchronized so two threads asking at the same time get the same lazily created instance.
     */
    public static synchronized ExceptionHandler GetInstance() {
        if (instance == null) {
            instance = new ExceptionHandler();
        }
        return instance;
    }

    public static void handleException(Exception e) {
        handleException(e, null);
    }

    /**
     * Shows the exception in an error dialog over parent.
     */
    public static void handleException(Exception e, Component parent) {
        // Prints e.toString, the class name and message, without the stack trace.
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("Error: " + e);
        } else {
            JOptionPane.showMessageDialog(parent, e.toString(), "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }
}
